package com.fenvitra.model;

/**
 * What a tapped item hands to MainActivity.onItemClickListener: an app (isApp) is started from
 * pkg and infoName, or opened at url; any other item starts the intent action held in pkg.
 */
public class Attributes {
    public String label;
    public boolean isApp;
    public String pkg;
    public String infoName;
    public String url;
    public String time;
    public int iconRes;

    /**
     * For an installed app, started from pkg and infoName.
     */
    public Attributes(String label, boolean isApp, String pkg, String infoName) {
        this.label = label;
        this.isApp = isApp;
        this.pkg = pkg;
        this.infoName = infoName;
    }

    /**
     * For an item opened at url; infoName stays null.
     */
    public Attributes(String label, boolean isApp, String pkg, String url, String time) {
        this.label = label;
        this.isApp = isApp;
        this.pkg = pkg;
        this.url = url;
        this.time = time;
    }

    /**
     * For an item drawn from a resource id; pkg holds the intent action it starts.
     */
    public Attributes(String label, boolean isApp, int iconRes, String pkg) {
        this.label = label;
        this.isApp = isApp;
        this.iconRes = iconRes;
        this.pkg = pkg;
    }
}
