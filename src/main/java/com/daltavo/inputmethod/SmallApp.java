/*
 * Stores the running application in a static field when it is created.
 */
package com.daltavo.inputmethod;

import android.app.Application;

public class SmallApp extends Application {

    public static SmallApp mInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
