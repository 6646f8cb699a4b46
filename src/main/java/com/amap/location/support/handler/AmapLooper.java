package com.amap.location.support.handler;

/** The thread an AmapHandler runs on. */
public interface AmapLooper {
    /** True once the looper has quit; handlers then drop their posts and sends. */
    boolean isQuit();
}
