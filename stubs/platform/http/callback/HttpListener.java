// Stand-in for the maker's HTTP library (platform.http): callback that only needs success or failure.
package platform.http.callback;

import platform.http.response.HttpResponse;

/**
 * onResponse(response) comes first on every answer; then onSuccess() on code 0, or
 * onFailure(response) and onError() otherwise. onFinish() always runs last.
 */
public abstract class HttpListener extends BaseCallback {

    public abstract void onSuccess();

    protected void onResponse(HttpResponse response) {
    }

    protected void onFailure(HttpResponse response) {
    }

    public void onError() {
    }

    public void onFinish() {
    }

    @Override
    public void deliverSuccess(HttpResponse response, Object parsed) {
        try {
            onResponse(response);
            onSuccess();
        } finally {
            onFinish();
        }
    }

    @Override
    public void deliverFailure(HttpResponse response) {
        try {
            onResponse(response);
            onFailure(response);
            onError();
        } finally {
            onFinish();
        }
    }
}
