/*
 * Robolectric tests that start the desktop and check the Intent each tap returns: an installed
 * app's own component, a promoted entry's store page, system screens, and null for empty space.
 * Apps are installed before every test, and each test installs anything extra before it calls
 * start.
 */
package com.fenvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A tap on the desktop opens what it hits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void setUp() {
        Device.installApps();
    }

    /**
     * Finds the label's cell coordinates and taps them, returning the launched Intent or null.
     */
    private static Intent tap(String label) {
        return Device.tap(Device.cell(label));
    }

    @Test
    public void tapOpensEachKindOfItem() {
        Device.start();
        Intent app = tap("Mail");
        assertEquals("org.example.mail", app.getComponent().getPackageName());
        assertEquals("org.example.mail.Inbox", app.getComponent().getClassName());

        // With its package not installed, the promoted entry opens a VIEW Intent on its market
        // details URI.
        Intent promoted = tap("Weather Live");
        assertEquals(Intent.ACTION_VIEW, promoted.getAction());
        assertEquals("market://details?id=com.forcast.weatherapplication", promoted.getDataString());

        assertEquals("android.settings.SETTINGS", tap("Control Panel").getAction());
        assertEquals("android.intent.action.VIEW_DOWNLOADS", tap("Downloads").getAction());

        // an empty spot opens nothing
        assertNull(Device.tap(Device.desktop(), 150, 440));
    }

    @Test
    public void promotedAppThatIsInstalledStartsInsteadOfItsStorePage() {
        // This must come before start so the desktop sees the package and launches the app instead
        // of the store page.
        Device.installApp("com.forcast.weatherapplication", "com.forcast.weatherapplication.Main", "Weather", Color.BLUE);
        Device.start();
        Intent started = tap("Weather Live");
        assertEquals("com.forcast.weatherapplication", started.getComponent().getPackageName());
    }
}
