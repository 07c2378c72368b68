/*
 * Response carrying a User in data; a new instance returns null.
 */
package com.work.api.open.model;

public class AddPersonalResp extends BaseResp {
    private User data;
    public User getData() { return data; }
}
