// Stand-in for Google Maps Android API utility library (not served here): keeps items and, on cluster() or camera idle, groups those within a fixed distance and hands the groups to the renderer on the main looper afterwards (the real one groups in a background task, so items added right after setRenderer are drawn).
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    /** Items closer than this to a group's first item join that group. */
    public static final double CLUSTER_DISTANCE_METRES = 100.0;

    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
        cluster();
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    public void cluster() {
        main.post(new Runnable() {
            @Override
            public void run() {
                group();
            }
        });
    }

    private void group() {
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        boolean[] taken = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (taken[i])
                continue;
            final LatLng center = items.get(i).getPosition();
            final List<T> group = new ArrayList<>();
            for (int j = i; j < items.size(); j++) {
                if (!taken[j] && distance(center, items.get(j).getPosition()) < CLUSTER_DISTANCE_METRES) {
                    taken[j] = true;
                    group.add(items.get(j));
                }
            }
            clusters.add(new Cluster<T>() {
                public LatLng getPosition() {
                    return center;
                }

                public Collection<T> getItems() {
                    return Collections.unmodifiableList(group);
                }

                public int getSize() {
                    return group.size();
                }
            });
        }
        renderer.onClustersChanged(clusters);
    }

    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371009.0 * Math.asin(Math.sqrt(Math.min(1.0, h)));
    }
}
