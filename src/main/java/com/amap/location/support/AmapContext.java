package com.amap.location.support;

import com.amap.location.support.handler.IHandlerThreadManager;
import com.amap.location.support.signal.ISignalManager;

/**
 * Static holder of what the host hands to the location layer: the application context (kept as
 * Object so this layer names no platform type), the signal manager and the handler manager.
 */
public class AmapContext {
    private static volatile Object context;
    private static volatile ISignalManager signalManager;
    private static volatile IHandlerThreadManager handlerThreadManager;

    public static Object getContext() {
        return context;
    }

    public static void setContext(Object context) {
        AmapContext.context = context;
    }

    public static ISignalManager getSignalManager() {
        return signalManager;
    }

    public static void setSignalManager(ISignalManager signalManager) {
        AmapContext.signalManager = signalManager;
    }

    public static IHandlerThreadManager getHandlerThreadManager() {
        return handlerThreadManager;
    }

    public static void setHandlerThreadManager(IHandlerThreadManager handlerThreadManager) {
        AmapContext.handlerThreadManager = handlerThreadManager;
    }
}
