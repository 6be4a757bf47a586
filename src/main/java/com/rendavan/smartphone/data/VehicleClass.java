package com.rendavan.smartphone.data;

import java.util.ArrayList;

/**
 * A class of vehicles (truck, van, ...) with the vehicles of the summary that belong to it.
 */
public class VehicleClass {

    private int id;
    private String name;
    private final ArrayList<Vehicle> vehicles = new ArrayList<>();

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public ArrayList<Vehicle> getVehicles() { return vehicles; }

    public void addVehicle(Vehicle vehicle) { vehicles.add(vehicle); }
}
