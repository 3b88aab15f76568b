/*
 * Holds a single WebView in a public static field.
 */
package com.dorlelor.adsdk.util;

import android.webkit.WebView;

public class NetworkConstant {

    public static WebView sWebView = null;
}
