/*
 * Stand-in for Platform of the Mob ShareSDK (not served by any registry this build reaches): the
 * share target handed to a PlatformActionListener. The stand-in has one, Android's own share sheet.
 */
package cn.sharesdk.framework;

/**
 * Empty here; the real ShareSDK Platform has members such as getName.
 */
public class Platform {
}
