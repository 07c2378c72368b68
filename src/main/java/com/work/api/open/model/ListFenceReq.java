/*
 * Request for the fence list that adds no fields to BaseReq.
 */
package com.work.api.open.model;

public class ListFenceReq extends BaseReq {
}
