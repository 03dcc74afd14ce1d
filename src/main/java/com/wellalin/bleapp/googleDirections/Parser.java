/*
 * Contract for objects that turn directions data into a Route on demand.
 */
package com.wellalin.bleapp.googleDirections;

public interface Parser {
    public Route parse();
}
