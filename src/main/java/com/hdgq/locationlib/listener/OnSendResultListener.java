/*
 * Outcome of a send; unlike OnResultListener, a failure also carries the notes from the answer's
 * data.
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> shippingNoteInfos);

    void onFailure(String code, String message, List<ShippingNoteInfo> failed);
}
