/*
 * Robolectric tests of the desktop rows kept in ViewItemDB under "Desktop". They check the order,
 * types and portrait places stored on the first start, the reuse of those places on later starts,
 * a separate landscape layout, swaps on drop and moves into a folder. Positions are the cell's
 * top-left corner; Device.cell adds 32 to reach its centre.
 */
package com.fenvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.fenvitra.desktop.DB.ViewItemDB;
import com.fenvitra.desktop.Util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The desktop's items in storage: the first start, later starts, rotation, swaps, folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopDataTest {
    @Before
    public void setUp() {
        Device.installApps();
    }

    /**
     * The first desktop row with this label; fails if there is none.
     */
    private static ViewItemDB stored(String label) {
        return ViewItemDB.getItemByLabel(label, "Desktop").get(0);
    }

    private static void assertTapStarts(int[] at, String pkg) {
        assertEquals(pkg, Device.tap(at).getComponent().getPackageName());
    }

    @Test
    public void firstStartLaysOutItemsColumnByColumnAndStoresThem() {
        Device.start();
        // 320 x 470 px: cells of 65 px, 5 px apart across and 14 px down, five to a column
        String[] labels = {"Control Panel", "Downloads", "New folder", "Weather Live", "Camera", "Mail", "Notes"};
        String[] types = {"SystemIcon", "FileFolderIcon", "AppFolderIcon", "AppAdIcon", "AppIcon", "AppIcon", "AppIcon"};
        List<ViewItemDB> rows = ViewItemDB.getAll("Desktop", "ASC");
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], rows.get(i).label);
            assertEquals(types[i], rows.get(i).type);
            // Column times 70 (a 65 px cell plus a 5 px gap): Mail, index 5, is in column 1, so x
            // is 70 and y is 14 + 0 * 79 = 14.
            assertEquals(i / 5 * 70, rows.get(i).xP);
            assertEquals(14 + i % 5 * 79, rows.get(i).yP);
            // -1 marks that no landscape place is laid out yet.
            assertEquals(-1, rows.get(i).xL);
        }
        // Index 5 is Mail, which keeps the launcher activity it was installed with.
        assertEquals("org.example.mail.Inbox", rows.get(5).infoName);
        // the empty cells that complete the grid are stored as drop targets
        assertEquals("AppEmpty", rows.get(labels.length).type);
        assertTrue(rows.get(labels.length).xP >= 0);
        // one row a cell of the grid: four columns of five, the widgets held out
        assertEquals(20, rows.size());
        // Portrait is laid out; landscape still waits for its first start.
        assertFalse(Prefs.getPortFirstTime(Device.context()));
        assertTrue(Prefs.getLandFirstTime(Device.context()));
        // the cell just below the last item of its column takes a dropped icon
        int[] notes = Device.cell("Notes");
        // Notes, index 6, sits at (70, 93) with its centre at (102, 125); moving 79 px down lands
        // on the cell at y 172, the next row of the same column.
        Device.drag(Device.desktop(), notes[0], notes[1], notes[0], notes[1] + 79);
        // A new start reads the stored places, so the move must have been saved.
        Device.start();
        assertEquals(70, stored("Notes").xP);
        assertEquals(14 + 2 * 79, stored("Notes").yP);
        assertTapStarts(new int[]{notes[0], notes[1] + 79}, "org.example.notes");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void firstStartThatWaitsForItsSizeKeepsTheCellSize() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        View desktop = controller.get().findViewById(R.id.desktop);
        // no size for the first ten polls
        desktop.setVisibility(View.GONE);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        desktop.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 640 x 940 px: cells of 130 px, 10 px apart across and 28 px down, five to a column
        assertEquals(140, stored("Mail").xP);
        assertEquals(28, stored("Mail").yP);
    }

    @Test
    public void laterStartShowsTheStoredPlaces() {
        Device.start();
        int[] mail = Device.cell("Mail");
        // The second start uses the stored rows rather than laying the grid out again.
        Device.start();
        assertEquals(mail[0], Device.cell("Mail")[0]);
        assertEquals(mail[1], Device.cell("Mail")[1]);
        assertTapStarts(mail, "org.example.mail");
    }

    @Test
    public void landscapeStartLaysOutOnceMoreAndKeepsPortraitPlaces() {
        Device.start();
        // The qualifier turns the next start's screen to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        Device.start();
        ViewItemDB mail = stored("Mail");
        // The portrait place is left as the first start stored it.
        assertEquals(70, mail.xP);
        assertEquals(14, mail.yP);
        // 470 x 320 px holds four rows, so the sixth item is second in the second column
        assertEquals(70, mail.xL);
        // Row 1 of a landscape column: 14 + 79 = 93.
        assertEquals(14 + 79, mail.yL);
        assertFalse(Prefs.getLandFirstTime(Device.context()));
        assertTapStarts(Device.cell("Mail"), "org.example.mail");
    }

    @Test
    public void iconDroppedOnAnotherCellSwapsPlacesWithIt() {
        Device.start();
        int[] mail = Device.cell("Mail");
        int[] camera = Device.cell("Camera");
        // Mail (column 1, row 0) is dropped on Camera (column 0, row 4).
        Device.drag(Device.desktop(), mail[0], mail[1], camera[0], camera[1]);
        assertEquals(camera[1], Device.cell("Mail")[1]);
        assertEquals(mail[1], Device.cell("Camera")[1]);
        Device.start();
        // After a restart each old place starts the other app, so the swap was stored.
        assertTapStarts(camera, "org.example.mail");
        assertTapStarts(mail, "org.example.camera");
    }

    @Test
    public void appDroppedOnFolderMovesIntoItAndASecondCopyIsRefused() {
        // A second app with the label Mail, so two desktop rows carry it.
        Device.installApp("org.example.mail.lite", "org.example.mail.lite.Inbox", "Mail", Color.MAGENTA);
        Device.start();
        int[] folder = Device.cell("New folder");
        int[] mail = Device.cell("Mail");
        // Device.cell picks the first stored Mail row, which is org.example.mail.
        Device.drag(Device.desktop(), mail[0], mail[1], folder[0], folder[1]);
        List<ViewItemDB> inFolder = ViewItemDB.getAll("New folder", "ASC");
        assertEquals(1, inFolder.size());
        assertEquals("org.example.mail", inFolder.get(0).pkg);
        // The folder's row has no desktop place.
        assertEquals(-1, inFolder.get(0).xP);
        assertEquals(1, ViewItemDB.getItemByLabel("Mail", "Desktop").size());

        int[] copy = Device.cell("Mail");
        Device.drag(Device.desktop(), copy[0], copy[1], folder[0], folder[1]);
        // The other Mail is refused by label although its package differs, and it stays on the
        // desktop.
        assertEquals("Shortcut already present", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ViewItemDB.getAll("New folder", "ASC").size());
        assertEquals("org.example.mail.lite", stored("Mail").pkg);
    }
}
