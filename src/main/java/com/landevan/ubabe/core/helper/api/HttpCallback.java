package com.landevan.ubabe.core.helper.api;

/**
 * Project alias for the platform callback type, so callers in this package can write HttpCallback
 * without the full name.
 */
public abstract class HttpCallback<T> extends platform.http.callback.HttpCallback<T> {
}
