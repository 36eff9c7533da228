/*
 * Stores desktop and folder items in SQLite and hands them back as ViewItemDB rows. open must run
 * first: it creates the helper that every static method reaches through db(), and the first
 * getWritableDatabase call on a new database file creates the table and fills it from firstItems.
 * Rows are read back by folder in row-id order. save writes a whole row, while the position and
 * delete calls touch single rows by mID. Folder contents are matched on the parentFolder text, so
 * a folder's label acts as its key.
 */
package com.fenvitra.desktop.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.fenvitra.desktop.Entity.ViewItem;
import com.fenvitra.desktop.Util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored desktop or folder item: a row of the single table {@link #TABLE}, whose row id is
 * mID. The database is opened once per start of the app by {@link #open(Context)}; its
 * first creation puts the first items on the desktop.
 */
public class ViewItemDB extends ViewItem {
    static final String TABLE = "view_items";
    private static final String DB_NAME = "desktop.db";
    /**
     * Held statically so that every instance and static call shares one helper; each open replaces
     * it.
     */
    private static Helper sHelper;
    /**
     * The application context rather than the activity, so that holding it statically does not
     * keep the activity alive.
     */
    private static Context sContext;

    /**
     * Leaves mID at 0 and the positions at -1, as ViewItem sets them, so save inserts a new,
     * unplaced row.
     */
    public ViewItemDB(String parentFolder, String type, String label, String pkg) {
        this.parentFolder = parentFolder;
        this.type = type;
        this.label = label;
        this.pkg = pkg;
    }

    /** A row holding the stored fields of the item, in folder parentFolder. */
    public ViewItemDB(ViewItem item, String parentFolder) {
        // Copies only the stored fields; icon, view and isDraging stay unset.
        this(parentFolder, item.type, item.label, item.pkg);
        // Keeping mID makes save update the original row, so a caller that wants a new row resets
        // mID to 0 first, as Utils.addToFolder does.
        mID = item.mID;
        infoName = item.infoName;
        resIdName = item.resIdName;
        url = item.url;
        time = item.time;
        widgetId = item.widgetId;
        xP = item.xP;
        yP = item.yP;
        xL = item.xL;
        yL = item.yL;
        useTheme = item.useTheme;
        useMask = item.useMask;
        themePackage = item.themePackage;
        themeResIdName = item.themeResIdName;
    }

    private ViewItemDB(Cursor c) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor must hold every column; query asks for all of them.
        this(c.getString(c.getColumnIndexOrThrow("parentFolder")), c.getString(c.getColumnIndexOrThrow("type")),
                c.getString(c.getColumnIndexOrThrow("label")), c.getString(c.getColumnIndexOrThrow("pkg")));
        mID = c.getLong(c.getColumnIndexOrThrow("id"));
        infoName = c.getString(c.getColumnIndexOrThrow("infoName"));
        resIdName = c.getString(c.getColumnIndexOrThrow("resIdName"));
        url = c.getString(c.getColumnIndexOrThrow("url"));
        time = c.getString(c.getColumnIndexOrThrow("time"));
        widgetId = c.getInt(c.getColumnIndexOrThrow("widgetId"));
        xP = c.getInt(c.getColumnIndexOrThrow("xP"));
        yP = c.getInt(c.getColumnIndexOrThrow("yP"));
        xL = c.getInt(c.getColumnIndexOrThrow("xL"));
        yL = c.getInt(c.getColumnIndexOrThrow("yL"));
        // Flags are stored as 0 or 1, and any non-zero value reads as true.
        useTheme = c.getInt(c.getColumnIndexOrThrow("useTheme")) != 0;
        useMask = c.getInt(c.getColumnIndexOrThrow("useMask")) != 0;
        themePackage = c.getString(c.getColumnIndexOrThrow("themePackage"));
        themeResIdName = c.getString(c.getColumnIndexOrThrow("themeResIdName"));
    }

    /**
     * Leaves out id, so insert lets SQLite assign it and update never changes it.
     */
    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("type", type);
        values.put("pkg", pkg);
        values.put("infoName", infoName);
        values.put("parentFolder", parentFolder);
        values.put("resIdName", resIdName);
        values.put("url", url);
        values.put("time", time);
        values.put("widgetId", widgetId);
        values.put("xP", xP);
        values.put("yP", yP);
        values.put("xL", xL);
        values.put("yL", yL);
        values.put("useTheme", useTheme ? 1 : 0);
        values.put("useMask", useMask ? 1 : 0);
        values.put("themePackage", themePackage);
        values.put("themeResIdName", themeResIdName);
        return values;
    }

    /** Opens the app's database, closing the one that an earlier start opened. */
    public static void open(Context context) {
        // Without this, a second onCreate of the activity would leave the earlier helper's
        // database open.
        if (sHelper != null) {
            sHelper.close();
        }
        sContext = context.getApplicationContext();
        sHelper = new Helper(sContext);
    }

    /** The application context that the database was opened with. */
    public static Context getContext() {
        return sContext;
    }

    /**
     * getWritableDatabase opens the database on its first call and returns the same one later; on
     * a new file that first call runs Helper.onCreate. Throws NullPointerException if open has not
     * run.
     */
    private static SQLiteDatabase db() {
        return sHelper.getWritableDatabase();
    }

    /** Inserts the row, or updates it when it is stored already. */
    public void save() {
        // AUTOINCREMENT ids start at 1, so 0 marks a row that is not stored yet.
        if (mID > 0) {
            db().update(TABLE, toValues(), "id = ?", new String[]{String.valueOf(mID)});
        } else {
            // insert returns -1 when it fails; mID then stays below 1, so a later save tries to
            // insert again.
            mID = db().insert(TABLE, null, toValues());
        }
    }

    /**
     * selection and args are bound as ? parameters, and all columns are returned.
     */
    private static List<ViewItemDB> query(String selection, String[] args, String order) {
        List<ViewItemDB> result = new ArrayList<>();
        // Any order but DESC, null included, sorts ascending, so only those two words reach the
        // SQL. The cursor closes when the block ends.
        try (Cursor c = db().query(TABLE, null, selection, args, null, null,
                "id " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC"))) {
            while (c.moveToNext()) {
                result.add(new ViewItemDB(c));
            }
        }
        return result;
    }

    /** The rows of a folder by id, order "ASC" or "DESC". */
    public static List<ViewItemDB> getAll(String folder, String order) {
        // Rows whose parentFolder equals folder exactly; an unknown folder gives an empty list.
        return query("parentFolder = ?", new String[]{folder}, order);
    }

    /**
     * The label must match exactly within folder; duplicate labels all come back, lowest id first.
     */
    public static List<ViewItemDB> getItemByLabel(String label, String folder) {
        return query("label = ? AND parentFolder = ?", new String[]{label, folder}, "ASC");
    }

    /**
     * Writes only the portrait columns; the row's other fields keep their stored values.
     */
    public static void updateItemPortrait(ViewItem item) {
        updatePosition(item, "xP", item.xP, "yP", item.yP);
    }

    public static void updateItemLandscape(ViewItem item) {
        updatePosition(item, "xL", item.xL, "yL", item.yL);
    }

    /**
     * Updates by mID; an item whose mID is 0 matches no row, and nothing changes.
     */
    private static void updatePosition(ViewItem item, String xColumn, int x, String yColumn, int y) {
        ContentValues values = new ContentValues();
        values.put(xColumn, x);
        values.put(yColumn, y);
        db().update(TABLE, values, "id = ?", new String[]{String.valueOf(item.mID)});
    }

    /**
     * Deletes by id; the in-memory item keeps its mID.
     */
    public static void deleteItem(ViewItem item) {
        db().delete(TABLE, "id = ?", new String[]{String.valueOf(item.mID)});
    }

    /**
     * Removes every AppWidget row with this widgetId, in any folder; rows of other types that
     * share the widgetId stay.
     */
    public static void removeWidget(int widgetId) {
        db().delete(TABLE, "type = ? AND widgetId = ?", new String[]{"AppWidget", String.valueOf(widgetId)});
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            // Version 1; onCreate runs only when the database file does not exist yet.
            super(context, DB_NAME, null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, type TEXT,"
                    + " pkg TEXT, infoName TEXT, parentFolder TEXT, resIdName TEXT, url TEXT, time TEXT,"
                    + " widgetId INTEGER, xP INTEGER, yP INTEGER, xL INTEGER, yL INTEGER, useTheme INTEGER,"
                    + " useMask INTEGER, themePackage TEXT, themeResIdName TEXT)");
            // Inserts through the db that is passed in, because reaching it through sHelper while
            // the helper is still opening would call getWritableDatabase recursively. Insert order
            // sets the ids, so ascending reads show the fixed items first, then the apps, then the
            // widgets.
            for (ViewItemDB item : firstItems(context)) {
                db.insert(TABLE, null, item.toValues());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** What the first start shows: the fixed desktop items, every launchable app, the widgets. */
    private static List<ViewItemDB> firstItems(Context context) {
        List<ViewItemDB> items = new ArrayList<>();
        // For system and file folder items, pkg holds an intent action, which MainActivity starts
        // for items that are not apps.
        ViewItemDB controlPanel = new ViewItemDB("Desktop", "SystemIcon", "Control Panel", Settings.ACTION_SETTINGS);
        controlPanel.resIdName = "control_panel";
        items.add(controlPanel);
        ViewItemDB downloads = new ViewItemDB("Desktop", "FileFolderIcon", "Downloads", "android.intent.action.VIEW_DOWNLOADS");
        downloads.resIdName = "filetype_dir";
        items.add(downloads);
        // The folder item has no pkg; its label names the folder that its contents are stored
        // under.
        ViewItemDB folder = new ViewItemDB("Desktop", "AppFolderIcon", "New folder", null);
        folder.resIdName = "app_folder";
        items.add(folder);
        // The promoted item carries both an app pkg and a store url, which MainActivity opens when
        // the package is not installed.
        ViewItemDB weather = new ViewItemDB("Desktop", "AppAdIcon", "Weather Live", "com.forcast.weatherapplication");
        weather.url = "market://details?id=com.forcast.weatherapplication";
        items.add(weather);

        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo app : pm.queryIntentActivities(launcher, 0)) {
            // Skips this app's own launcher activities, so the desktop does not list itself.
            if (!app.activityInfo.packageName.equals(context.getPackageName())) {
                // One item per launcher activity, so a package with two such activities gives two
                // items, told apart by infoName.
                ViewItemDB item = new ViewItemDB("Desktop", "AppIcon", app.loadLabel(pm).toString(), app.activityInfo.packageName);
                item.infoName = app.activityInfo.name;
                items.add(item);
            }
        }

        // The widgets stand in a column along the right edge of the screen, in each orientation.
        String[] widgetLabels = {"Date and time", "Power Battery Saver", "128 GB Storage Cleaner : SSD",
                "Weather Live", "8 GB RAM Memory Booster"};
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Utils.convertDpToPixel(context, Utils.WIDGET_WIDTH);
        int height = Utils.convertDpToPixel(context, Utils.WIDGET_HEIGHT);
        int gap = Utils.convertDpToPixel(context, 8);
        for (int i = 0; i < widgetLabels.length; i++) {
            ViewItemDB widget = new ViewItemDB("Widgets", "AppWidget", widgetLabels[i], null);
            // Ids 10001 to 10005 follow label order; Utils shows 10001, the first label, as a
            // clock.
            widget.widgetId = 10001 + i;
            // The shorter screen side is the portrait width whatever the current orientation, so
            // both positions are right at first creation.
            widget.xP = Math.min(metrics.widthPixels, metrics.heightPixels) - width;
            widget.xL = Math.max(metrics.widthPixels, metrics.heightPixels) - width;
            // Example at density 3: width 330, height 156 and gap 24 px; on a 1080x1920 screen xP
            // is 750 and xL 1590, and y is 24, 204 and 384 for i = 0, 1 and 2.
            widget.yP = widget.yL = gap + i * (height + gap);
            items.add(widget);
        }
        return items;
    }
}
