/*
 * Tests for the widget column: a tap runs the widget's action, a drag is saved and survives a
 * restart through another start, a drop on "X Remove" deletes the row from the "Widgets" table,
 * and a widget left where Remove later appears is not deleted. At x 265 every tap hits the column,
 * and the y values 34, 94, 154 and 274 step by the 60 px pitch (52 + 8), so each lands on a
 * different widget.
 */
package com.fenvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import com.fenvitra.desktop.DB.ViewItemDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The fixed widgets in a column along the right edge: 110 x 52 px, 8 px apart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    @Before
    public void setUp() {
        Device.installApps();
        Device.start();
    }

    @Test
    public void tapOnAWidgetStartsItsAction() {
        assertEquals(Settings.ACTION_DATE_SETTINGS, Device.tap(Device.desktop(), 265, 34).getAction());
        assertEquals("market://details?id=com.sdcard.cleaner.mobile128gb", Device.tap(Device.desktop(), 265, 154).getDataString());
    }

    @Test
    public void draggedWidgetKeepsItsNewPlaceAfterARestart() {
        // Drags the second widget to (100, 300); the saved spot puts its center at the drop point,
        // so x = 100 - 110/2 = 45 and y = 300 - 52/2 = 274.
        Device.drag(Device.desktop(), 265, 94, 100, 300);
        Device.start();
        View widget = Device.find(Device.desktop(), "Power Battery Saver");
        assertEquals(45f, widget.getX(), 0f);
        assertEquals(274f, widget.getY(), 0f);
        assertEquals("market://details?id=com.booster.batterybooster", Device.tap(Device.desktop(), 100, 300).getDataString());
    }

    @Test
    public void widgetDroppedOnRemoveIsGone() {
        // "X Remove" stands 50 px above the bottom, in the middle
        Device.drag(Device.desktop(), 265, 274, 160, 420);
        assertNull(Device.find(Device.desktop(), "8 GB RAM Memory Booster"));
        // Five widgets start in the table, so removing one leaves 4.
        assertEquals(4, ViewItemDB.getAll("Widgets", "ASC").size());
        Device.start();
        assertNull(Device.find(Device.desktop(), "8 GB RAM Memory Booster"));
        assertTrue(Device.find(Device.desktop(), "Weather Live") != null);
    }

    @Test
    public void dropLeavesAWidgetThatCameToStandOverRemove() {
        // at the bottom, just below the label, on a screen that then grows 30 px taller
        Device.drag(Device.desktop(), 265, 274, 160, 444);
        // Makes the screen taller after the drop, so Remove, which is placed from the bottom,
        // moves down toward where the widget now lies.
        RuntimeEnvironment.setQualifiers("h500dp");
        Device.start();
        int[] mail = Device.cell("Mail");
        // Drags a different item so that a drop happens while the widget stands over Remove; the
        // widget was not the one being dragged, so it must stay in the table and on screen.
        Device.drag(Device.desktop(), mail[0], mail[1], mail[0], mail[1] + 79);
        assertEquals(5, ViewItemDB.getAll("Widgets", "ASC").size());
        assertTrue(Device.find(Device.desktop(), "8 GB RAM Memory Booster") != null);
    }
}
