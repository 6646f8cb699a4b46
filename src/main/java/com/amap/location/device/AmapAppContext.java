package com.amap.location.device;

import android.content.Context;

import com.amap.location.support.AmapContext;

/** The application Context, read from the one holder AmapContext. */
public class AmapAppContext {
    public static Context getContext() {
        return (Context) AmapContext.getContext();
    }
}
