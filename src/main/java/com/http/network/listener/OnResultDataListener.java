package com.http.network.listener;

import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;

/**
 * Result of one request, called once on the main thread with the request as sent and its filled
 * response (also when the call failed).
 */
public interface OnResultDataListener {
    void onResult(RequestWork request, ResponseWork response) throws Exception;
}
