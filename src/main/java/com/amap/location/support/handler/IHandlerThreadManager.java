package com.amap.location.support.handler;

/** Builds handlers for the layer; the host supplies it through AmapContext. */
public interface IHandlerThreadManager {
    AmapHandler createHandler(AmapLooper looper, OnHandleMessage listener);
}
