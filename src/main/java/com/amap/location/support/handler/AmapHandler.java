package com.amap.location.support.handler;

/** A message queue on an AmapLooper. Sends and posts return false when nothing was queued. */
public interface AmapHandler {
    boolean hasMessages(int what);

    boolean post(Runnable runnable);

    boolean postDelayed(Runnable runnable, long delayMillis);

    void removeCallbacks(Runnable runnable);

    void removeCallbacks(Runnable runnable, Object token);

    void removeCallbacksAndMessages(Object token);

    void removeMessages(int what);

    boolean sendEmptyMessageDelayed(int what, long delayMillis);

    boolean sendMessage(int what);

    boolean sendMessage(int what, int arg1, int arg2);

    boolean sendMessage(int what, int arg1, int arg2, Object obj);

    boolean sendMessage(int what, Object obj);

    boolean sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis);

    /** The platform handler underneath, typed as Object. */
    Object getAndroidHandlerObject();

    AmapLooper getLooper();
}
