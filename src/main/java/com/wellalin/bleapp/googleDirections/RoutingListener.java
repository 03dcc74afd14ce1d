/*
 * Callback contract reporting start, failure, or success of a route request with its drawn
 * polyline.
 */
package com.wellalin.bleapp.googleDirections;

import com.google.android.gms.maps.model.PolylineOptions;

public interface RoutingListener {
    public void onRoutingFailure();

    public void onRoutingStart();

    public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route);
}
