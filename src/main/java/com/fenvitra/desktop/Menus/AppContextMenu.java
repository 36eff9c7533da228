package com.fenvitra.desktop.Menus;

import android.content.Context;

import com.fenvitra.MainActivity;
import com.fenvitra.desktop.DB.ViewItemDB;
import com.fenvitra.desktop.Entity.ViewItem;
import com.fenvitra.desktop.Interfaces.OnViewItemClickListener;
import com.fenvitra.model.Attributes;

/**
 * The menu of an app: Open and Remove, each followed by a call to the listener with group 0 and
 * the entry's position. FolderView reads the folder's name from its item at that first index.
 */
public class AppContextMenu extends BaseContextMenu {
    private final OnViewItemClickListener mListener;

    public AppContextMenu(Context context, OnViewItemClickListener listener) {
        super(context);
        mListener = listener;
    }

    public void createMenu(final ViewItem item) {
        addEntry("Open", new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).onItemClickListener(new Attributes(item.label, true, item.pkg, item.infoName), "");
                // Position 0 means Open, and it is reported after the app was started.
                mListener.onItemClick(0, 0);
            }
        });
        addEntry("Remove", new Runnable() {
            @Override
            public void run() {
                removeItem(item);
                // Position 1 means Remove, and it is reported after the row is gone and the item
                // has become an empty cell.
                mListener.onItemClick(0, 1);
            }
        });
    }

    /** Deletes the item's row; its cell stays as an empty one. */
    static void removeItem(ViewItem item) {
        // Only the row goes. The item object stays in its list as an empty cell, so the cells
        // after it do not shift.
        ViewItemDB.deleteItem(item);
        item.type = "AppEmpty";
        item.icon = null;
    }
}
