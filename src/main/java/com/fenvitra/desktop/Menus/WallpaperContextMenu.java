/*
 * A one-entry menu whose action leaves the app for the wallpaper picker.
 */
package com.fenvitra.desktop.Menus;

import android.content.Context;
import android.content.Intent;

import com.fenvitra.desktop.CustomViews.DesktopView;

/** Opens the system's wallpaper picker; the desktop shows the system's wallpaper. */
public class WallpaperContextMenu extends BaseContextMenu {
    public WallpaperContextMenu(Context context, DesktopView desktopView) {
        super(context);
    }

    public void createMenu() {
        addEntry("Change wallpaper", new Runnable() {
            @Override
            public void run() {
                // ACTION_SET_WALLPAPER lets the user pick a wallpaper app; no result comes back
                // here.
                mContext.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
            }
        });
    }
}
