package com.wellalin.bleapp.googleDirections;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a directions request: holds the travel mode and the listeners that hear its outcome.
 */
public abstract class AbstractRouting {
    public enum TravelMode {
        WALKING
    }

    protected final TravelMode travelMode;
    protected final List<RoutingListener> listeners = new ArrayList<RoutingListener>();

    protected AbstractRouting(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    public void registerListener(RoutingListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
