package com.obroria.wiire.core.util;

/**
 * The outcome of a background task: either its result or the exception it failed with.
 * {@link #getResult()} hands back the result, or throws the stored exception unchanged.
 */
public class AsyncTaskResult<T> {

    public interface Listener<T> {
        void asyncTaskDone(AsyncTaskResult<T> result);
    }

    private final T result;
    private final Exception exception;

    public AsyncTaskResult(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public T getResult() throws Exception {
        if (exception != null) {
            throw exception;
        }
        return result;
    }
}
