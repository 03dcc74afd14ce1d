package com.wellalin.bleapp.googleDirections;

/**
 * A directions request for one travel mode; RunActivity builds it and registers itself.
 */
public class Routing extends AbstractRouting {
    public Routing(TravelMode travelMode) {
        super(travelMode);
    }
}
