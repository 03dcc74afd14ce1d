package com.wellalin.bleapp.googleDirections;

/**
 * Result of a directions request, handed to RoutingListener.onRoutingSuccess.
 */
public class Route {
}
