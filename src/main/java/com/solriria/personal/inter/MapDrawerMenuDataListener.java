/*
 * Callbacks for vehicles on a map drawer: marker visibility changes, the end of a marker change, a
 * vehicle click, and a loaded vehicle list with its request and response.
 */
package com.solriria.personal.inter;

import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.model.client.OpenVehicle;

import java.util.List;

public interface MapDrawerMenuDataListener {

    void onCarMarkerVisible(OpenVehicle carMarker, boolean visible);

    void onCarMarkerChangeFinish();

    void onClickVehicle(OpenVehicle carMarker);

    void onVehiclesData(List<OpenVehicle> carMakers, RequestWork requestWork, ResponseWork responseWork);
}
