package com.http.network.model;

import java.io.Serializable;

/**
 * Base of the data objects carried in responses.
 */
public abstract class ClientModel implements Serializable {
}
