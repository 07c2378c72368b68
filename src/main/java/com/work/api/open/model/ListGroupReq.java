/*
 * Request for the group list that adds no fields to BaseReq.
 */
package com.work.api.open.model;

public class ListGroupReq extends BaseReq {
}
