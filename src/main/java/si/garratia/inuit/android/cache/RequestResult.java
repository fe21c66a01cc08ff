/*
 * Holds the outcome of one request: either a result or an error, never both. The static factories
 * are the only way to build one, and they reject null arguments.
 */
package si.garratia.inuit.android.cache;

import si.garratia.inuit.android.util.Response;

class RequestResult<TRequest, TResult> {
    private TRequest request;

    private Response<TResult> result;

    private Throwable error;

    private RequestResult(TRequest request) {
        this.request = request;
    }

    /**
     * A null request raises the same error-worded exception as a null error.
     */
    public static <TRequest, TResult> RequestResult<TRequest, TResult> failure(TRequest request, Throwable error) {
        if (error == null || request == null) {
            throw new IllegalArgumentException("Error cannot be null");
        }
        RequestResult<TRequest, TResult> requestResult = new RequestResult<TRequest, TResult>(request);
        requestResult.error = error;
        return requestResult;
    }

    public TRequest getRequest() {
        return request;
    }

    public Response<TResult> getResult() {
        return result;
    }

    /**
     * Callers can tell success from failure by whether getResult or getError returns non-null.
     */
    public static <TRequest, TResult> RequestResult<TRequest, TResult> success(TRequest request, Response<TResult> result) {
        if (result == null || request == null) {
            throw new IllegalArgumentException("Success result cannot be null");
        }
        RequestResult<TRequest, TResult> requestResult = new RequestResult<TRequest, TResult>(request);
        requestResult.result = result;
        return requestResult;
    }
    /**
     * Null for results made by success.
     */
    public Throwable getError() {
        return error;
    }
}
