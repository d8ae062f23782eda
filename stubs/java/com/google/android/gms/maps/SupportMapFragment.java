// Stand-in for SupportMapFragment of play-services-maps, whose renderer lives in Google Play services (absent here).
// Its view is MapRenderer, the stand-in's map view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.MapRenderer;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private MapRenderer renderer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        renderer = new MapRenderer(inflater.getContext());
        map = new GoogleMap(renderer);
        deliver();
        return renderer;
    }

    @Override
    public void onDestroyView() {
        renderer.release();
        renderer = null;
        map = null;
        super.onDestroyView();
    }

    /** The callback runs later on the main thread, once the map's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) { waiting.add(callback); deliver(); }

    private void deliver() {
        if (map == null || waiting.isEmpty()) { return; }
        new Handler(Looper.getMainLooper()).post(() -> {
            while (map != null && !waiting.isEmpty()) { waiting.remove(0).onMapReady(map); }
        });
    }
}
