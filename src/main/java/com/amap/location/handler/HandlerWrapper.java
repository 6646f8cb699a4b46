/*
 * Adapts an Android Handler to the AmapHandler interface, so callers post runnables and send
 * what/arg1/arg2/obj messages without building Message objects. Each delivered message is unpacked
 * into those four fields and passed to the OnHandleMessage listener, between instrumentation begin
 * and end calls. Every post, send and remove first checks the wrapped AmapLooper. When it is null
 * or has quit, sends return false and removes do nothing. The Android Handler and AmapLooper are
 * fixed at construction and shared by all calls.
 */
package com.amap.location.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.openrum.sdk.agent.engine.external.AsynchronousInstrumentation;
import com.openrum.sdk.agent.engine.external.Instrumented;

@Instrumented
public class HandlerWrapper implements AmapHandler {

    /**
     * Its isQuit state decides whether the Android handler is touched at all; getLooper returns
     * this object.
     */
    private AmapLooper looper;

    private Handler handler;

    /**
     * Wraps the raw Looper in a HandlerLooper, so quit checks and getLooper refer to the same
     * thread the handler runs on. A null listener means delivered messages are dropped without
     * effect.
     */
    public HandlerWrapper(Looper looper, final OnHandleMessage listener) {
        this.looper = new HandlerLooper(looper);
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                AsynchronousInstrumentation.handlerMessageBegin(this, msg);
                if (listener != null) {
                    listener.handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
                AsynchronousInstrumentation.handlerMessageEnd();
            }
        };
    }

    /**
     * The Android Looper is recovered only from a HandlerLooper. For any other AmapLooper the
     * handler runs on the main looper, while quit checks still use the given AmapLooper, so the
     * two can refer to different threads.
     */
    public HandlerWrapper(AmapLooper looper, final OnHandleMessage listener) {
        this.looper = looper;
        Looper realLooper = null;
        if (looper instanceof  HandlerLooper) {
            realLooper = ((HandlerLooper) looper).getLooper();
        }
        if (realLooper == null) {
            realLooper = Looper.getMainLooper();
        }
        this.handler = new Handler(realLooper) {
            @Override
            public void handleMessage(Message msg) {
                AsynchronousInstrumentation.handlerMessageBegin(this, msg);
                if (listener != null) {
                    listener.handleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
                AsynchronousInstrumentation.handlerMessageEnd();
            }
        };
    }

    /**
     * Not gated by the quit check, so the handler is still queried after the looper has quit.
     */
    @Override
    public boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    @Override
    public boolean post(Runnable runnable) {
        if(looper == null || looper.isQuit()) {
            return false;
        }
        return handler.post(runnable);
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if(looper == null || looper.isQuit()) {
            return false;
        }
        return handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        if(looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    public void removeCallbacks(Runnable runnable, Object token) {
        if(looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacks(runnable, token);
    }

    @Override
    public void removeCallbacksAndMessages(Object token) {
        if(looper == null || looper.isQuit()) {
            return;
        }
        handler.removeCallbacksAndMessages(token);
    }

    @Override
    public void removeMessages(int what) {
        if(looper == null || looper.isQuit()) {
            return;
        }
        handler.removeMessages(what);
    }

    @Override
    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        if(looper == null || looper.isQuit()) {
            return false;
        }
        // Message.obtain takes a pooled Message and only what is set, so the listener receives
        // arg1, arg2 and obj as 0, 0 and null.
        Message msg = Message.obtain();
        msg.what = what;
        return handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    public boolean sendMessage(int what) {
        if(looper == null || looper.isQuit()) {
            return false;
        }

        // The immediate sends go through the instrumentation sendMessage helper, while the delayed
        // sends call the handler directly.
        Message msg = Message.obtain();
        msg.what = what;
        if (handler == null) {
            return handler.sendMessage(msg);
        }else {
            return AsynchronousInstrumentation.sendMessage(handler ,msg);
        }
    }

    @Override
    public boolean sendMessage(int what, int arg1, int arg2) {
        if(looper == null || looper.isQuit()) {
            return false;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (handler == null) {
            return handler.sendMessage(msg);
        }else {
            return AsynchronousInstrumentation.sendMessage(handler ,msg);
        }
    }

    @Override
    public boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        if(looper == null || looper.isQuit()) {
            return false;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        if (handler == null) {
            return handler.sendMessage(msg);
        }else {
            return AsynchronousInstrumentation.sendMessage(handler ,msg);
        }
    }

    @Override
    public boolean sendMessage(int what, Object obj) {
        if(looper == null || looper.isQuit()) {
            return false;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        if (handler == null) {
            return handler.sendMessage(msg);
        }else {
            return AsynchronousInstrumentation.sendMessage(handler ,msg);
        }
    }

    /**
     * Handler.sendMessageDelayed schedules against uptime, so time the device spends in deep sleep
     * does not count toward delayMillis.
     */
    @Override
    public boolean sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delayMillis) {
        if(looper == null || looper.isQuit()) {
            return false;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return handler.sendMessageDelayed(msg, delayMillis);
    }


    /**
     * Returns the underlying android.os.Handler as Object for callers that need the platform type;
     * it shares the same queue and listener.
     */
    @Override
    public Object getAndroidHandlerObject() {
        return handler;
    }

    @Override
    public AmapLooper getLooper() {
        return looper;
    }
}
