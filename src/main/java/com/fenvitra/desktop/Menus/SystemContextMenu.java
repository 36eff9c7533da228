/*
 * Builds a one-entry menu that opens a system item.
 */
package com.fenvitra.desktop.Menus;

import android.content.Context;

import com.fenvitra.MainActivity;
import com.fenvitra.R;
import com.fenvitra.desktop.CustomViews.DesktopView;
import com.fenvitra.desktop.Entity.ViewItem;
import com.fenvitra.model.Attributes;

/** The menu of a system item: Open. */
public class SystemContextMenu extends BaseContextMenu {
    public SystemContextMenu(Context context, DesktopView desktopView) {
        super(context);
    }

    public void createMenu(final ViewItem item) {
        // MainActivity treats the pkg of an item that is not an app as an intent action; Control
        // Panel, for one, stores the settings action there.
        addEntry("Open", new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).onItemClickListener(new Attributes(item.label, false, R.drawable.transparent, item.pkg), "");
            }
        });
    }
}
