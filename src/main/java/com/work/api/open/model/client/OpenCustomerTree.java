/*
 * Client model that declares no fields beyond those of ClientModel.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenCustomerTree extends ClientModel {
}
