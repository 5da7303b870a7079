// Stand-in for the maker's HTTP library (platform.http): the answer envelope {code, msg, data}.
package platform.http.response;

/**
 * One answer of the API: {"code":0,"msg":"","data":...}. code 0 means success; transport and
 * parse failures are given code -1 with the error text as msg.
 */
public class HttpResponse {
    public int code;
    public String msg;
    /** Raw JSON text of the envelope's "data" member, or null when it is absent or null. */
    public String data;

    public HttpResponse() {
    }

    public HttpResponse(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
