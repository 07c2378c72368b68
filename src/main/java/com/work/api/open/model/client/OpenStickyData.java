package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

/**
 * Base of the rows of the letter-indexed lists; the sort letter is filled on the client.
 */
public abstract class OpenStickyData extends ClientModel {
    private String sortLetter;
    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
    public String getSortLetter() {
        return sortLetter;
    }
    /**
     * The name the sort letter is taken from.
     */
    public abstract String getSortName();
}
