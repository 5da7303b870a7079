// Stand-in for the maker's HTTP library (platform.http): a global handler asked first about every failure.
package platform.http.callback;

/**
 * Registered with HttpClient.addErrorHandler. Returning true takes the failure: no toast is
 * shown for it (the request's own callback still hears of it).
 */
public interface ErrorHandler {
    boolean handleError(int code, String msg, String data);
}
