/*
 * Holds an icon id, a screen id and a name, each set once in the constructor; no setters exist, so
 * a Setting does not change after it is built.
 */
package com.rendavan.smartphone.data;

public class Setting {
    private int icon;
    private int screen;
    private String name;

    public Setting(int icon, int screen, String name) {
        this.icon = icon;
        this.screen = screen;
        this.name = name;
    }

    public int getIcon() { return icon; }

    public int getScreen() { return screen; }

    public String getName() { return name; }
}
