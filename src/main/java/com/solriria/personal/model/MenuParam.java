/*
 * Holds one menu entry for a multi-type list adapter: an int or String title, icons, a value, a
 * count, a target Intent or Fragment, remind and division flags, and an arbitrary object. Each
 * constructor fills a different subset of these and leaves the rest at Java defaults (0, null,
 * false). The setters for remind, value and division return this, so they chain after
 * construction.
 */
package com.solriria.personal.model;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MenuParam implements MultiItemEntity {

    private int title;
    private int count;
    private String value;
    private int icon;
    private int sicon;
    private int itemType;
    private int spanSize;
    private Intent intent;
    private boolean remind;
    private Fragment fragment;
    private boolean division;

    private String sTitle;
    private Object obj;

    /**
     * String-titled entry carrying an arbitrary object; the int title, itemType and spanSize stay
     * 0.
     */
    public MenuParam(String title, Object obj) {
        this.sTitle = title;
        this.obj = obj;
    }

    /**
     * Sets itemType 1 and span 4, and is the only constructor that uses item type 1.
     */
    public MenuParam(int title) {
        this.title = title;
        this.itemType = 1;
        this.spanSize = 4;
    }


    public MenuParam(int icon, int title, String value) {
        this.icon = icon;
        this.title = title;
        this.value = value;
    }

    public MenuParam(int icon, int sicon, int title, String value) {
        this.icon = icon;
        this.title = title;
        this.sicon = sicon;
        this.value = value;
    }

    public MenuParam(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }

    /**
     * Sets itemType 0 and span 1; every other constructor except MenuParam(int) leaves the span at
     * 0.
     */
    public MenuParam(int icon, int title, Intent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
        this.itemType = 0;
        this.spanSize = 1;
    }

    public MenuParam(int icon, int title, Fragment fragment) {
        this.icon = icon;
        this.title = title;
        this.fragment = fragment;
    }

    public MenuParam(int title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public MenuParam(int title, Intent intent) {
        this.title = title;
        this.intent = intent;
    }
    public MenuParam(int title, Intent intent, boolean division) {
        this.title = title;
        this.intent = intent;
        this.division = division;
    }

    public MenuParam(int title, Intent intent, String value) {
        this.title = title;
        this.intent = intent;
        this.value = value;
    }

    public MenuParam(int title, String value) {
        this.title = title;
        this.value = value;
    }

    public Object getObj() {
        return obj;
    }

    public String getSTitle() {
        return sTitle;
    }

    public int getSicon() {
        return sicon;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public Intent getIntent() {
        return intent;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public boolean getRemind() {
        return remind;
    }

    /**
     * Chainable, e.g. new MenuParam(t, v).setRemind(true).setDivision(true).
     */
    public MenuParam setRemind(boolean remind) {
        this.remind = remind;
        return this;
    }

    public String getValue() {
        return value;
    }

    public MenuParam setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * Unlike the other setters, this one returns nothing and cannot be chained.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getSpanSize() {
        return spanSize;
    }

    public boolean isDivision() {
        return division;
    }

    public MenuParam setDivision(boolean division) {
        this.division = division;
        return this;
    }
}
