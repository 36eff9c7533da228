/*
 * Robolectric tests of the folder window: apps dragged onto "New folder" move into it, and a tap
 * on the folder opens a window whose grid the tests tap, press, drag and draw. Each test starts
 * with three apps installed, a fresh MainActivity and the folder's cell centre on the desktop. The
 * window title is the only TextView carrying the folder's label, so finding it tells whether the
 * window is open.
 */
package com.fenvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenvitra.desktop.CustomViews.FolderView;
import com.fenvitra.desktop.CustomViews.LockableScrollView;
import com.fenvitra.desktop.DB.ViewItemDB;
import com.fenvitra.desktop.Entity.ViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The window of an app folder, opened with a tap on the folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFolderWindowTest {
    /**
     * Centre of the folder's desktop cell, as Device.cell gives it for the current orientation.
     */
    private int[] folder;

    @Before
    public void setUp() {
        Device.installApps();
        Device.start();
        folder = Device.cell("New folder");
    }

    /** Drops Mail, then Camera, into the folder and opens it; the grid shows them side by side. */
    private FolderView openFilledFolder() {
        // Order matters: Mail goes in first, so it takes the grid's first cell at (40, 40) and
        // Camera the second at (120, 40).
        for (String label : new String[]{"Mail", "Camera"}) {
            int[] app = Device.cell(label);
            Device.drag(Device.desktop(), app[0], app[1], folder[0], folder[1]);
        }
        Device.tap(folder);
        // The first FolderView below the desktop, which is the open window's grid.
        return Device.find(Device.desktop(), FolderView.class);
    }

    @Test
    public void tapOnAnAppInTheWindowStartsItAndClosesTheWindow() {
        FolderView grid = openFilledFolder();
        assertNotNull(Device.find(Device.desktop(), "New folder"));
        // (120, 40) falls in the second cell, Camera's, so the tap starts Camera and the window's
        // title is gone afterwards.
        assertEquals("org.example.camera", Device.tap(grid, 120, 40).getComponent().getPackageName());
        assertNull(Device.find(Device.desktop(), "New folder"));
    }

    @Test
    public void appMenuRemoveLaysTheFolderOutAgain() {
        FolderView grid = openFilledFolder();
        // A long press released in place on Mail's cell opens the app menu rather than starting a
        // drag.
        Device.longPress(grid, 40, 40);
        Device.release(grid, 40, 40);
        Device.choose("Remove");
        // Only Camera's row remains in the folder's table.
        assertEquals(1, ViewItemDB.getAll("New folder", "ASC").size());
        // Camera moves up into Mail's cell
        Bitmap shown = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(shown));
        // Camera's green icon is now drawn in the first cell, and the second cell is fully
        // transparent.
        assertEquals(Color.GREEN, shown.getPixel(40, 40));
        assertEquals(0, Color.alpha(shown.getPixel(120, 40)));
    }

    @Test
    public void dragInTheFolderLocksItsScrollingAndEndsInANotice() {
        FolderView grid = openFilledFolder();
        LockableScrollView scroll = Device.find(Device.desktop(), LockableScrollView.class);
        long now = SystemClock.uptimeMillis();
        // Made before the drag and fed straight to the scroll view: false while the long press
        // holds means scrolling is locked, true after the drop means it is free again.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        Device.longPress(grid, 40, 40);
        assertFalse(scroll.onTouchEvent(down));
        Device.move(grid, 120, 40);
        Device.release(grid, 120, 40);
        // A drop inside the folder only shows this notice.
        assertEquals("Feature coming soon.!", ShadowToast.getTextOfLatestToast());
        assertTrue(scroll.onTouchEvent(down));
    }

    @Test
    public void folderShowsTheFileFoldersAndPromotedAppsThatItHolds() {
        // Stored straight into the folder's table, so the folder is not empty and opens; the icon
        // comes from the named resource.
        ViewItemDB downloads = new ViewItemDB("New folder", "FileFolderIcon", "Downloads", "android.intent.action.VIEW_DOWNLOADS");
        downloads.resIdName = "filetype_dir";
        downloads.save();
        Device.tap(folder);
        FolderView grid = Device.find(Device.desktop(), FolderView.class);
        Bitmap shown = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(shown));
        // Some visible pixel in the first cell shows the file folder's icon was drawn.
        assertTrue(Color.alpha(shown.getPixel(40, 40)) > 0);

        // a promoted app whose icon is loaded already gets its 80 px cell
        ViewItem weather = new ViewItem();
        weather.type = "AppAdIcon";
        weather.label = "Weather Live";
        weather.icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ArrayList<ViewItem> items = new ArrayList<>();
        items.add(weather);
        // setViews returns the items; the promoted app's 10 px icon comes back 80 px wide, the
        // size passed in.
        assertEquals(80, grid.setViews(items, 80, 30).get(0).icon.getWidth());
    }

    @Test
    public void emptyFolderSaysSo() {
        // With no rows the tap only shows this toast and opens no grid.
        Device.tap(folder);
        assertEquals("New folder is Empty", ShadowToast.getTextOfLatestToast());
        assertNull(Device.find(Device.desktop(), FolderView.class));
    }
}
