package com.bokecc.dance.interfacepack;

import com.bokecc.dance.models.BaseModel;

/**
 * Result of an ActiveRequest, on the main thread: the parsed reply (an ActiveModel) or the
 * exception that stopped the request.
 */
public interface ActiveCallback {
    void onSuccess(BaseModel model);

    void onError(Exception e);
}
