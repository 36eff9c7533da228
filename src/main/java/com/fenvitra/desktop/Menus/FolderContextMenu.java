/*
 * Opens the folder's window through the DesktopView that is passed in.
 */
package com.fenvitra.desktop.Menus;

import android.content.Context;

import com.fenvitra.desktop.CustomViews.DesktopView;
import com.fenvitra.desktop.Entity.ViewItem;

/** The menu of an app folder: Open shows its window. */
public class FolderContextMenu extends BaseContextMenu {
    private final ViewItem mFolder;
    private final DesktopView mDesktopView;

    public FolderContextMenu(Context context, ViewItem folder, DesktopView desktopView) {
        super(context);
        mFolder = folder;
        mDesktopView = desktopView;
    }

    public void createMenu() {
        addEntry("Open", new Runnable() {
            @Override
            public void run() {
                // Folder contents are stored with the folder's label as parentFolder, as
                // Utils.addToFolder shows, so the label is passed rather than the row id.
                mDesktopView.createFolderWindow(mFolder.label);
            }
        });
    }
}
