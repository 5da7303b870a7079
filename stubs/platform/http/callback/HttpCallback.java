// Stand-in for the maker's HTTP library (platform.http): callback whose data is parsed into T.
package platform.http.callback;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import platform.http.error.HttpError;
import platform.http.response.HttpResponse;

/**
 * Receives the envelope's data parsed with fastjson into T, where T is read from the generic
 * superclass chain of the (usually anonymous) subclass. A null data gives onSuccess(null).
 * On failure: onFailure(HttpResponse), onFailure(HttpError), onError(HttpResponse), onError().
 * onFinish() always runs last.
 */
public abstract class HttpCallback<T> extends BaseCallback {

    public abstract void onSuccess(T data);

    protected void onFailure(HttpResponse response) {
    }

    protected void onFailure(HttpError error) {
    }

    public void onError() {
    }

    public void onError(HttpResponse response) {
    }

    public void onFinish() {
    }

    @Override
    public Object parseData(String data) throws Exception {
        if (data == null) {
            return null;
        }
        return JSON.parseObject(data, dataType());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deliverSuccess(HttpResponse response, Object parsed) {
        try {
            onSuccess((T) parsed);
        } finally {
            onFinish();
        }
    }

    @Override
    public void deliverFailure(HttpResponse response) {
        try {
            onFailure(response);
            onFailure(new HttpError(response.code, response.msg));
            onError(response);
            onError();
        } finally {
            onFinish();
        }
    }

    /**
     * Walks up from the runtime class to the first generic superclass whose first type argument
     * is concrete (a class or a parameterized type). Object when there is none.
     */
    private Type dataType() {
        Class<?> c = getClass();
        while (c != null && c != Object.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }
}
