/*
 * Holds shared constants: the server base URL and a page size.
 */
package com.callezo.fta.util;

public class Constants {
    public static final String BASE_URL = "https://203.0.113.16";
    public static final int PAGE_SIZE = 20;
}
