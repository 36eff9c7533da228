/*
 * Subclasses call addEntry from their createMenu in display order, and entries stack downward, so
 * the first one added sits on top. Nothing here adds the menu to a parent; choosing an entry only
 * removes the menu from whatever parent holds it.
 */
package com.fenvitra.desktop.Menus;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitra.desktop.Util.Utils;

/**
 * A small vertical list of worded entries, 170dp wide. The caller adds {@link #getMenu()} to the
 * desktop and places it with {@link #showMenu(int, int)}; a chosen entry does its action and
 * closes the menu.
 */
public abstract class BaseContextMenu {
    protected final Context mContext;
    private final LinearLayout mMenu;

    protected BaseContextMenu(Context context) {
        mContext = context;
        mMenu = new LinearLayout(context);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        mMenu.setBackgroundColor(Color.parseColor("#F2F2F2"));
        // FrameLayout.LayoutParams suit a FrameLayout parent; the height grows with the number of
        // entries.
        mMenu.setLayoutParams(new FrameLayout.LayoutParams(Utils.convertDpToPixel(context, 170), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getMenu() {
        return mMenu;
    }

    /**
     * setX and setY place the menu in the parent's pixel coordinates when it sits at the parent's
     * top-left.
     */
    public void showMenu(int x, int y) {
        mMenu.setX(x);
        mMenu.setY(y);
    }

    protected void addEntry(String text, final Runnable action) {
        TextView entry = new TextView(mContext);
        entry.setText(text);
        entry.setTextColor(Color.BLACK);
        int padding = Utils.convertDpToPixel(mContext, 12);
        entry.setPadding(padding, padding, padding, padding);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#90CAF9")));
        // The empty state set matches any state, and StateListDrawable takes the first match, so
        // this entry must come after the pressed one.
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        entry.setBackground(background);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs while the menu is still attached; afterwards the menu is removed
                // only if it still has a parent.
                action.run();
                if (mMenu.getParent() != null) {
                    ((ViewGroup) mMenu.getParent()).removeView(mMenu);
                }
            }
        });
        mMenu.addView(entry);
    }
}
