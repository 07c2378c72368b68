/*
 * Holds a feedback text, an int type and up to three picture strings in the fixed slots pic1 to
 * pic3. A slot left unset stays null, and nothing here checks their order or content.
 */
package com.work.api.open.model;

public class AddFeedbackReq extends BaseReq {
    private String content;
    /**
     * type is not range-checked and reads 0 when never set.
     */
    private int type;
    private String pic1;
    private String pic2;
    private String pic3;
    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }
    public String getPic1() {
        return pic1;
    }
    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }
    public String getPic2() {
        return pic2;
    }
    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }
    public String getPic3() {
        return pic3;
    }
}
