/*
 * Builds every server url from one base read from a System property, and holds a mutable push
 * client id.
 */
package com.landevan.ubabe.core;

/**
 * Server addresses. They all derive from the System property "ubabe.server" (read on every call),
 * which defaults to the API server stand-in on this machine.
 */
public class AppConfig {

    private static final String SERVER_PROPERTY = "ubabe.server";

    private static final String DEFAULT_SERVER = "http://127.0.0.1:18321";

    /**
     * The push client id, sent as apns_token when the push binding goes out. Empty until the push
     * service hands one over.
     */
    public static String pushClientId = "";

    private static String getServer() {
        // Read on each call, so setting the property later changes every url built afterwards.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * Base of every API path, also the feedback page.
     */
    public static String getApiHost() {
        return getServer();
    }

    /**
     * The pay page.
     */
    public static String getPayPageUrl() {
        // Each page url is the base followed by its /h5 path.
        return getServer() + "/h5/pay";
    }

    /**
     * The service page.
     */
    public static String getServicePageUrl() {
        return getServer() + "/h5/service";
    }

    /**
     * The about page.
     */
    public static String getAboutPageUrl() {
        return getServer() + "/h5/about";
    }
}
