package com.http.network.model;

/**
 * Base of the request beans; their non-null bean properties are the request parameters.
 */
public abstract class RequestWork {
}
