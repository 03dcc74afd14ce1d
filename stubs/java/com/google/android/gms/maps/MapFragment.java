// Stand-in for Google Maps' MapFragment (every served version lacks getMap(), and the map renderer comes from
// Google Play services, which can't run here): a plain view holding one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xffe5e3df);
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }
}
