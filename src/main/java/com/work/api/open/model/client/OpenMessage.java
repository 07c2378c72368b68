/*
 * One message in the message list. id, title, content, msgType and gmtCreated are strings, and
 * hasRead and position are ints.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenMessage extends ClientModel {
    private String id;
    private String title;
    private String content;
    private String msgType;
    /**
     * A creation time kept as a string with no parsing, so ordering by it needs converting first.
     */
    private String gmtCreated;
    /**
     * An int, while msgType is a string; both hasRead and position hold 0 until set.
     */
    private int hasRead;
    /**
     * An int held beside the message data and 0 until set; no method in this class reads it.
     */
    private int position;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
    public String getMsgType() {
        return msgType;
    }
    public void setGmtCreated(String gmtCreated) {
        this.gmtCreated = gmtCreated;
    }
    public String getGmtCreated() {
        return gmtCreated;
    }
    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }
    public int getHasRead() {
        return hasRead;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getPosition() {
        return position;
    }
}
