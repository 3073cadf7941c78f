package com.huawei.hmf.tasks;

/** Stand-in for Huawei's task API: called with the result of a task that succeeded. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
