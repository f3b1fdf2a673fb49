/** Stand-in for the Huawei services (not served here): a failed purchase call (this stand-in raises none). */
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class IapApiException extends ApiException {
    private final Status status;

    public IapApiException(int statusCode, Status status) {
        super(statusCode);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
