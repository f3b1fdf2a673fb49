/** Stand-in for the Huawei services (not served here): called when a task completes either way. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
