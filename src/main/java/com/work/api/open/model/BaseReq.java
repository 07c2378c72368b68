/*
 * Shared request base that adds no members to RequestWork.
 */
package com.work.api.open.model;

import com.http.network.model.RequestWork;

public class BaseReq extends RequestWork {
}
