package com.ixralin.wallpaper.hdwallpaper;

/**
 * The ad config that craps keeps as JSON in "directives" and mirrors in Firebase as planetary.jung.
 */
public class teach {
    public Long president;
    public Long frau;
    public Long forces;
    public Long berries;
    public Long bhumi;

    public String outlaw;
    public String select;
    public String alfred;
    public String moore;

    public String combining11;
    public String combining12;
    public String combining21;
    public String combining22;
    public String combining31;
    public String combining32;
    public String combining41;
    public String combining42;

    public teach() {
    }
}
