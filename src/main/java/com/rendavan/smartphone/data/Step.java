package com.rendavan.smartphone.data;

/**
 * One step of a route: its distance as text (e.g. "2.5 km") and its HTML instructions.
 */
public class Step {
    private String distance;
    private String instructions;

    public Step(String distance, String instructions) {
        this.distance = distance;
        this.instructions = instructions;
    }

    public String getDistance() { return distance; }

    public String getInstructions() { return instructions; }
}
