/*
 * Response to an SMS code request that adds no fields to BaseResp.
 */
package com.work.api.open.model;

public class GetSmsCodeResp extends BaseResp {
}
