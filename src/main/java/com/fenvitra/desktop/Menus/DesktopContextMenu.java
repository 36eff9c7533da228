/*
 * Both entries hand their work to the DesktopView that is passed in; the menu keeps no other
 * state.
 */
package com.fenvitra.desktop.Menus;

import android.content.Context;

import com.fenvitra.desktop.CustomViews.DesktopView;

/** The menu of an empty spot of the desktop: Refresh and Wallpaper. */
public class DesktopContextMenu extends BaseContextMenu {
    private final DesktopView mDesktopView;

    public DesktopContextMenu(Context context, DesktopView desktopView) {
        super(context);
        mDesktopView = desktopView;
    }

    public void createMenu() {
        addEntry("Refresh", new Runnable() {
            @Override
            public void run() {
                // The same call MainActivity makes after layout on a later start.
                mDesktopView.refreshAppGrid();
            }
        });
        addEntry("Wallpaper", new Runnable() {
            @Override
            public void run() {
                mDesktopView.createWallpaperMenu();
            }
        });
    }
}
