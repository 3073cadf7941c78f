package com.huawei.hmf.tasks;

/** Stand-in for Huawei's task API: called with the exception of a task that failed. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
