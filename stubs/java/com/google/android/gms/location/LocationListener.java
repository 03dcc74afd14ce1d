// Stand-in for Google Play services location (a host service on the device that can't run here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
