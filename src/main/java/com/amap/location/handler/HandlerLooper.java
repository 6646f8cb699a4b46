package com.amap.location.handler;

import android.os.Looper;

import com.amap.location.support.handler.AmapLooper;

/** An Android Looper seen as AmapLooper. */
public class HandlerLooper implements AmapLooper {
    private final Looper looper;
    private volatile boolean quit;

    public HandlerLooper(Looper looper) {
        this.looper = looper;
    }

    public Looper getLooper() {
        return looper;
    }

    /** Quits the Looper; from then on isQuit() is true. */
    public void quit() {
        quit = true;
        looper.quit();
    }

    @Override
    public boolean isQuit() {
        return quit;
    }
}
