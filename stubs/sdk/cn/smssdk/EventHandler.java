/*
 * Stand-in for EventHandler of the Mob SMS SDK (not served by any registry this build reaches):
 * what SMSSDK reports to after an event.
 */
package cn.smssdk;

/**
 * Abstract here with only afterEvent; the real EventHandler also has beforeEvent.
 */
public abstract class EventHandler {

    /** Called on a background thread; result is SMSSDK.RESULT_COMPLETE on success. */
    public abstract void afterEvent(int event, int result, Object data);
}
