package com.rallavel.mathdelicious.huawei;

/**
 * Result listener, to return query request results.
 * @param <T> the type of return data.
 */
public interface IapApiCallback<T> {
    /**
     * Query request callback; It is used to obtain query result.
     * @param result query request result
     */
    void onSuccess(T result);

    /**
     * Query request callback; It is used to obtain an exception during query.
     * @param exception Exception thrown
     */
    void onFail(Exception exception);
}
