/*
 * Builds the two-entry menu for the promoted item; each entry's action runs before BaseContextMenu
 * closes the menu.
 */
package com.fenvitra.desktop.Menus;

import android.content.Context;

import com.fenvitra.MainActivity;
import com.fenvitra.desktop.Entity.ViewItem;
import com.fenvitra.model.Attributes;

/** The menu of the promoted app: Open and Remove. */
public class AdAppContextMenu extends BaseContextMenu {
    public AdAppContextMenu(Context context) {
        super(context);
    }

    public void createMenu(final ViewItem item) {
        addEntry("Open", new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).onItemClickListener(new Attributes(item.label, true, item.pkg, item.url, item.time), item.time);
            }
        });
        addEntry("Remove", new Runnable() {
            @Override
            public void run() {
                // Reuses AppContextMenu's removal, which deletes the row and leaves an empty cell;
                // unlike AppContextMenu, no listener is called afterwards.
                AppContextMenu.removeItem(item);
            }
        });
    }
}
