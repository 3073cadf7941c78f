package com.huawei.hmf.tasks;

/**
 * Stand-in for Huawei's task API, which no registry reached here serves: a task that is already
 * done, with its result or its exception. A listener added to it is called at once with that
 * result or exception, and the task is handed back so that listeners chain.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /**
     * In this stub the listener is called at once, whereas Huawei's tasks call listeners
     * asynchronously.
     */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
