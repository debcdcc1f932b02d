package com.ixralin.wallpaper.hdwallpaper;

/**
 * The Firebase node of the config: its version in inspectors and the config itself in jung.
 */
public class planetary {
    public Long inspectors;
    public teach jung;

    public planetary() {
    }
}
