// Stand-in for the maker's HTTP library (platform.http): the common base of HttpCallback and HttpListener.
package platform.http.callback;

import platform.http.response.HttpResponse;

/**
 * What HttpClient needs from a callback: a parse step run on the network thread and the two
 * deliveries run on the main thread.
 */
public abstract class BaseCallback {

    /**
     * Turns the envelope's raw "data" JSON into the object handed to the success delivery.
     * Runs on the network thread; an exception makes the request fail.
     */
    public Object parseData(String data) throws Exception {
        return null;
    }

    /** Main thread: the answer had code 0 and its data parsed. */
    public abstract void deliverSuccess(HttpResponse response, Object parsed);

    /** Main thread: the request failed, after the error handlers and the toast. */
    public abstract void deliverFailure(HttpResponse response);
}
