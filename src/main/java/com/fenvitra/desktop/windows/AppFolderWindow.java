/*
 * Builds a folder's window: a white vertical panel with a blue title strip showing the label,
 * above a LockableScrollView that holds a FolderView of the given items. The FolderView is given
 * the desktop view, its scroll view and the desktop's icon background before setViews fills it, so
 * those are in place when the items are laid out. The caller gets the panel from getMenu, places
 * it with showMenu and routes item taps through setOnViewClickListener to the FolderView.
 */
package com.fenvitra.desktop.windows;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitra.desktop.CustomViews.DesktopView;
import com.fenvitra.desktop.CustomViews.FolderView;
import com.fenvitra.desktop.CustomViews.LockableScrollView;
import com.fenvitra.desktop.Entity.ViewItem;
import com.fenvitra.desktop.Interfaces.OnViewItemClickListener;
import com.fenvitra.desktop.Util.Utils;

import java.util.ArrayList;

/** The window of an app folder: its label as the title over a scrolling grid of its apps. */
public class AppFolderWindow {
    private final LinearLayout mWindow;
    private final FolderView mFolderView;

    public AppFolderWindow(Context context, ArrayList<ViewItem> items, String label, DesktopView desktopView) {
        mWindow = new LinearLayout(context);
        mWindow.setOrientation(LinearLayout.VERTICAL);
        mWindow.setBackgroundColor(Color.WHITE);
        // Both sizes wrap their content, so the panel is only as big as the title and the grid,
        // and showMenu's setX and setY place it.
        mWindow.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        title.setText(label);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.parseColor("#1E88E5"));
        int padding = Utils.convertDpToPixel(context, 8);
        title.setPadding(padding, padding, padding, padding);
        mWindow.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // FolderView sizes itself with LinearLayout.LayoutParams, so a LinearLayout holds it.
        LockableScrollView scroll = new LockableScrollView(context);
        LinearLayout grid = new LinearLayout(context);
        mFolderView = new FolderView(context);
        // Clears the flag that lets the framework skip this view's own onDraw.
        mFolderView.setWillNotDraw(false);
        mFolderView.desktopView = desktopView;
        // The grid holds its scroll view; the folder tests show scrolling locked while an item is
        // dragged and free again after the drop.
        mFolderView.setFolderViewScroll(scroll);
        mFolderView.setIconBg(desktopView.getIconBg());
        grid.addView(mFolderView);
        scroll.addView(grid);
        mWindow.addView(scroll);
        // Filled last, with two sizes of 80 and 30 dp turned into pixels; at a density of 1 these
        // stay 80 and 30.
        mFolderView.setViews(items, Utils.convertDpToPixel(context, 80), Utils.convertDpToPixel(context, 30));
    }

    public View getMenu() {
        return mWindow;
    }

    /**
     * Only moves the panel: it must already be in a parent, taken from getMenu.
     */
    public void showMenu(int x, int y) {
        mWindow.setX(x);
        mWindow.setY(y);
    }

    public void setOnViewClickListener(OnViewItemClickListener listener) {
        mFolderView.setOnViewClickListener(listener);
    }
}
