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
        HttpClient.get(getUrl(), getHeaders(), orEmpty(params), callback);
    }

    /**
     * Params go out as a form body.
     */
    public void post(Map<String, String> params, BaseCallback callback) {
        HttpClient.post(getUrl(), getHeaders(), orEmpty(params), callback);
    }

    /**
     * Multipart: params as fields, each file under its map key.
     */
    public void upload(Map<String, String> params, Map<String, File> files, BaseCallback callback) {
        Map<String, File> fileMap = files != null ? files : new HashMap<String, File>();
        HttpClient.upload(getUrl(), getHeaders(), orEmpty(params), fileMap, callback);
    }

    private String getUrl() {
        return AppConfig.getApiHost() + path;
    }

    private static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            headers.put("Authorization", accountManager.getAuthorization());
        }
        return headers;
    }

    private static Map<String, String> orEmpty(Map<String, String> params) {
        return params != null ? params : new HashMap<String, String>();
    }
}
