/*
 * Sends one request to the app's API through HttpClient, with the url and headers built again on
 * every call so the login state at that moment counts.
 */
package com.landevan.ubabe.core;

import com.landevan.ubabe.core.helper.account.AccountManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import platform.http.HttpClient;
import platform.http.callback.BaseCallback;

/**
 * One call of the app's API: the url is AppConfig.getApiHost() + path, and the account's
 * authorization goes in the "Authorization" header while logged in.
 */
public class ApiRequest {

    private final String path;

    public ApiRequest(String path) {
        this.path = path;
    }

    /**
     * Params go out as the query string.
     */
    public void get(Map<String, String> params, BaseCallback callback) {
        // get, post and upload all share getUrl and getHeaders; only the HttpClient method
        // differs.
        HttpClient.get(getUrl(), getHeaders(), params, callback);
    }

    /**
     * Params go out as a form body.
     */
    public void post(Map<String, String> params, BaseCallback callback) {
        HttpClient.post(getUrl(), getHeaders(), params, callback);
    }

    /**
     * Multipart: params as fields, each file under its map key.
     */
    public void upload(Map<String, String> params, Map<String, File> files, BaseCallback callback) {
        HttpClient.upload(getUrl(), getHeaders(), params, files, callback);
    }

    private String getUrl() {
        // The path is appended with no separator, so it starts with a slash, as in
        // /lesson/videoDetail.
        return AppConfig.getApiHost() + path;
    }

    /**
     * A fresh map on every call; while logged out it stays empty and no Authorization header is
     * added.
     */
    private static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            headers.put("Authorization", accountManager.getAuthorization());
        }
        return headers;
    }
}
