/*
 * Stands in for the vendor library that FpsHelper starts before the databases are keyed (class com.fps, not served
 * anywhere): its start-up takes the application context; the platform's own providers do the crypto work here.
 */
package com;

import android.content.Context;

public class fps {

    public static volatile Context context;

    public static void a(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
