package com.rendavan.smartphone.data;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A route: bounds, distance in metres, duration in seconds, its steps and its points. The points
 * stay null until a route comes (the map then draws no route); the steps are never null.
 */
public class Directions {
    private LatLng northeast;
    private LatLng southwest;
    private double distance;
    private double duration;
    private ArrayList<Step> steps;
    private ArrayList<LatLng> polylines;

    public Directions() {
        steps = new ArrayList<>();
    }

    public LatLng getNortheast() { return northeast; }

    public void setNortheast(LatLng northeast) { this.northeast = northeast; }

    public LatLng getSouthwest() { return southwest; }

    public void setSouthwest(LatLng southwest) { this.southwest = southwest; }

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public double getDuration() { return duration; }

    public void setDuration(double duration) { this.duration = duration; }

    public ArrayList<Step> getSteps() { return steps; }

    public void addStep(Step step) { steps.add(step); }

    public ArrayList<LatLng> getPolylines() { return polylines; }

    public void setPolylines(ArrayList<LatLng> polylines) { this.polylines = polylines; }
}
