// Stand-in for the maker's HTTP library (platform.http): the error given to HttpCallback.onFailure.
package platform.http.error;

/**
 * A failed request: the envelope's non-zero code and message, or -1 and the error text for a
 * network or parse failure.
 */
public class HttpError {
    public int code;
    public String msg;

    public HttpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
