/*
 * Robolectric tests of the long-press menus: a long press released in place opens the menu of the
 * item or spot under the finger, and Device.choose taps an entry by its text. Each test checks
 * what the entry did through the started intent, the stored rows or the drawn pixels. setUp drains
 * one started intent, if any is recorded, so later nextStarted calls see only what a menu entry
 * started.
 */
package com.fenvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;

import com.fenvitra.desktop.DB.ViewItemDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A long press opens the menu of what it hits, and each entry does its action. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContextMenusTest {
    @Before
    public void setUp() {
        Device.installApps();
        Device.start();
        Device.nextStarted();
    }

    /**
     * No move comes between press and release; a drag would add one.
     */
    private static void openMenu(int[] at) {
        Device.longPress(Device.desktop(), at[0], at[1]);
        Device.release(Device.desktop(), at[0], at[1]);
    }

    @Test
    public void appMenuOpensTheAppAndRemovesIt() {
        int[] mail = Device.cell("Mail");
        openMenu(mail);
        Device.choose("Open");
        assertEquals("org.example.mail", Device.nextStarted().getComponent().getPackageName());
        // The menu closes once an entry is chosen.
        assertNull(Device.find(Device.desktop(), "Open"));

        openMenu(mail);
        Device.choose("Remove");
        assertTrue(ViewItemDB.getItemByLabel("Mail", "Desktop").isEmpty());
        // mail[1] - 12 is yP + 20, inside the 40 px icon at the top of the cell; alpha 0 means
        // nothing is drawn there now.
        assertEquals(0, Color.alpha(Device.frame().getPixel(mail[0], mail[1] - 12)));
        // Tapping the emptied cell starts no activity.
        assertNull(Device.tap(mail));
    }

    @Test
    public void promotedAppMenuOpensItsStorePageAndRemovesIt() {
        int[] weather = Device.cell("Weather Live");
        openMenu(weather);
        Device.choose("Open");
        // A promoted app opens its store page by URI rather than a component.
        assertEquals("market://details?id=com.forcast.weatherapplication", Device.nextStarted().getDataString());

        openMenu(weather);
        Device.choose("Remove");
        assertTrue(ViewItemDB.getItemByLabel("Weather Live", "Desktop").isEmpty());
        assertEquals(0, Color.alpha(Device.frame().getPixel(weather[0], weather[1] - 12)));
    }

    @Test
    public void systemMenuOpensTheSettings() {
        openMenu(Device.cell("Control Panel"));
        Device.choose("Open");
        assertEquals("android.settings.SETTINGS", Device.nextStarted().getAction());
    }

    @Test
    public void folderMenuOpensTheFolderWindow() {
        int[] camera = Device.cell("Camera");
        int[] folder = Device.cell("New folder");
        // Camera goes into the folder first, so the folder is not empty and its window can open.
        Device.drag(Device.desktop(), camera[0], camera[1], folder[0], folder[1]);
        openMenu(folder);
        // The window's title is absent while only the menu shows.
        assertNull(Device.find(Device.desktop(), "New folder"));
        Device.choose("Open");
        assertNotNull(Device.find(Device.desktop(), "New folder"));
    }

    @Test
    public void desktopMenuRefreshesTheDesktopAndOpensTheWallpaperMenu() {
        int[] mail = Device.cell("Mail");
        // Below the fifth row: rows start at y 14, 93, 172, 251 and 330 and are 65 px tall, so the
        // last ends at 395.
        int[] emptySpot = {150, 440};
        Device.uninstallApp("org.example.mail", "org.example.mail.Inbox");
        // The uninstalled app's red icon stays drawn until the desktop is refreshed.
        assertEquals(Color.RED, Device.frame().getPixel(mail[0], mail[1] - 12));
        openMenu(emptySpot);
        Device.choose("Refresh");
        assertEquals(0, Color.alpha(Device.frame().getPixel(mail[0], mail[1] - 12)));

        openMenu(emptySpot);
        // Wallpaper opens a second menu, whose entry starts the system wallpaper picker and closes
        // it.
        Device.choose("Wallpaper");
        Device.choose("Change wallpaper");
        assertEquals(Intent.ACTION_SET_WALLPAPER, Device.nextStarted().getAction());
        assertNull(Device.find(Device.desktop(), "Change wallpaper"));
    }
}
