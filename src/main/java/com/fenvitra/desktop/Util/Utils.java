package com.fenvitra.desktop.Util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.fenvitra.desktop.DB.ViewItemDB;
import com.fenvitra.desktop.Entity.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class Utils {
    /** The fixed size of a desktop widget, in dp. */
    public static final int WIDGET_WIDTH = 110, WIDGET_HEIGHT = 52;

    public static int convertDpToPixel(Context context, int dp) {
        // Truncates: at density 1.5, 5dp gives 7 px, not 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /** The app's icon, or null when the app is not installed. */
    public static Bitmap getAppsBitmap(Context context, ViewItem item) {
        PackageManager pm = context.getPackageManager();
        try {
            // With infoName it is that activity's icon, else the application's. Both calls throw
            // NameNotFoundException for a missing package or activity.
            Drawable icon = item.infoName != null
                    ? pm.getActivityIcon(new ComponentName(item.pkg, item.infoName))
                    : pm.getApplicationIcon(item.pkg);
            return drawableToBitmap(context, icon);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPkgName(Context context) {
        return context.getPackageName();
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned, not a copy, so recycling the result also
        // affects the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int size = convertDpToPixel(context, 48);
        // Drawables with no intrinsic size, such as a plain color, are drawn at 48dp, for example
        // 96x96 px at density 2.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The drawable resId of package pkg, such as an icon of a theme package. */
    public static Drawable getBitmapFromPKG(Context context, String pkg, int resId) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getResourcesForApplication(pkg).getDrawable(resId, null);
    }

    /** The stored items of a folder, order "ASC" or "DESC" by row id. */
    public static ArrayList<ViewItem> getData(String folder, String order) {
        return new ArrayList<ViewItem>(ViewItemDB.getAll(folder, order));
    }

    /** At most size items of the folder, then the widgets, each with its view. */
    public static ArrayList<ViewItem> getGridData(String folder, String order, int size) {
        // size caps only the folder's items. The widgets are appended after them and are never
        // cut, so the list can be longer than size.
        ArrayList<ViewItem> items = getData(folder, order);
        if (items.size() > size) {
            // subList().clear() removes the tail from the list itself.
            items.subList(size, items.size()).clear();
        }
        for (ViewItem widget : getData("Widgets", order)) {
            // Views are made with the application context that the database was opened with.
            widget.view = createWidgetView(ViewItemDB.getContext(), widget);
            items.add(widget);
        }
        return items;
    }

    /**
     * A plain view showing the widget's label, or a clock for the date widget. It takes no touch,
     * so the desktop gets its taps, long presses and drags.
     */
    private static TextView createWidgetView(Context context, ViewItem widget) {
        // 10001 is the id that ViewItemDB.firstItems gives the date widget. TextClock sets its own
        // text, so no label is set.
        TextView view = widget.widgetId == 10001 ? new TextClock(context) : new TextView(context);
        if (widget.widgetId != 10001) {
            view.setText(widget.label);
        }
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#AA263238"));
        // At its stored place from the first layout, also while a long press has left the desktop
        // in drag mode, where DesktopView moves only the dragged widget.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(convertDpToPixel(context, WIDGET_WIDTH), convertDpToPixel(context, WIDGET_HEIGHT));
        // The orientation is read when the view is made, so only a new view picks up the other
        // orientation's position.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        params.leftMargin = portrait ? widget.xP : widget.xL;
        params.topMargin = portrait ? widget.yP : widget.yL;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Stores the landscape or portrait position of each of the first size items. The empty cells
     * that the grid added are stored in the desktop too, so that they stay drop targets.
     */
    public static void saveData(ArrayList<ViewItem> items, boolean landscape, int size) {
        // Items past size are not stored, whatever their type.
        for (int i = 0; i < items.size() && i < size; i++) {
            ViewItem item = items.get(i);
            if (item.mID > 0) {
                if (landscape) {
                    ViewItemDB.updateItemLandscape(item);
                } else {
                    ViewItemDB.updateItemPortrait(item);
                }
            } else if (item.type.equals("AppEmpty")) {
                ViewItemDB row = new ViewItemDB(item, "Desktop");
                row.save();
                item.mID = row.mID;
            }
        }
    }

    /** Stores an unplaced copy of the item in the folder. */
    public static void addToFolder(String folderLabel, ViewItem item) {
        ViewItemDB row = new ViewItemDB(item, folderLabel);
        // The copy gets a new row, and the original row stays where it was. -1 marks the copy as
        // not yet placed in the folder.
        row.mID = 0;
        row.xP = row.yP = row.xL = row.yL = -1;
        row.save();
    }
}
