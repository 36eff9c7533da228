package com.fenvitra.desktop.Entity;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One desktop or folder item as the views draw it. The stored fields mirror a ViewItemDB row;
 * icon, view and isDraging live only in memory.
 */
public class ViewItem {
    /** Row id of the stored item; 0 until it is stored. */
    public long mID;
    public String label;
    /** AppIcon, AppFolderIcon, FileFolderIcon, SystemIcon, AppAdIcon, AppWidget or AppEmpty. */
    public String type;
    public String pkg;
    /** The activity's class name of an app. */
    public String infoName;
    /**
     * "Desktop", "Widgets" or the label of the folder that holds the item.
     */
    public String parentFolder;
    /** Name of the drawable in this app's resources that system and folder items show. */
    public String resIdName;
    /**
     * Where an app that is not installed opens instead of its store page; null or empty means the
     * store page.
     */
    public String url;
    public String time;
    public int widgetId;
    /** Portrait (xP, yP) and landscape (xL, yL) positions; -1 means not placed yet. */
    public int xP = -1, yP = -1, xL = -1, yL = -1;
    public boolean useTheme;
    public boolean useMask;
    public String themePackage;
    public String themeResIdName;

    public Bitmap icon;
    /** A widget's child view, with FrameLayout.LayoutParams. */
    public View view;
    public boolean isDraging;
}
