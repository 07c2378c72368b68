/*
 * Plain holder whose getters return exactly what was set, null until then. getList hands back the
 * same list object, so changes made to it through either reference are seen by both.
 */
package com.workstation.model;

import java.util.List;

/**
 * Description of a framework dialog or picker: title, message and list items.
 */
public class DialogModel {
    private String title;
    private String content;
    private List<String> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
