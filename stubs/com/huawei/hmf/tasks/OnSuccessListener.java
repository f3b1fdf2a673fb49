/** Stand-in for the Huawei services (not served here): called with a task's result. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
