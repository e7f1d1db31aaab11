/*
 * Server base address that NetworkConnectService prefixes to request paths, plus an image upload
 * address.
 */
package com.quarario.utils;

public class URLUtil {
    public static String URL = "https://api.shop.example";
    public static String UPLODIMAG_URL="https://api.shop.example/upload/image/";
}
