/*
 * Robolectric tests that draw the desktop's frames and read pixels inside 65 px cells. They check
 * where an app icon, its shadow and its label fall, that an uninstalled app's cell is blank, how a
 * masked icon stands on the icon background and that a dragged icon outlines the cell under the
 * finger.
 */
package com.fenvitra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvitra.desktop.DB.ViewItemDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The icons as the desktop draws them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {
    @Before
    public void setUp() {
        Device.installApps();
    }

    /** How many pixels of the 65 px cell at (x, y) match. */
    private static int count(Bitmap frame, int x, int y, boolean white) {
        // Visible pixels in the 65 x 65 square from (x, y); with white set, only those whose red,
        // green and blue all exceed 200. The square must lie inside the frame.
        int count = 0;
        for (int i = x; i < x + 65; i++) {
            for (int j = y; j < y + 65; j++) {
                int pixel = frame.getPixel(i, j);
                boolean isWhite = Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
                if (Color.alpha(pixel) > 0 && (!white || isWhite)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void appIconIsDrawnWithAShadowOverItsLabelAndLeftBlankOnceUninstalled() {
        Device.start();
        ViewItemDB mail = ViewItemDB.getItemByLabel("Mail", "Desktop").get(0);
        Bitmap frame = Device.frame();
        // the 40 px icon stands 12 px in, at the top of the cell, with its label below
        assertEquals(Color.RED, frame.getPixel(mail.xP + 32, mail.yP + 20));
        // Just under the icon: partly transparent and dark, which is the shadow.
        int shadow = frame.getPixel(mail.xP + 32, mail.yP + 41);
        assertTrue(Color.alpha(shadow) > 0 && Color.alpha(shadow) < 255 && Color.red(shadow) < 100);
        // White pixels from 45 px down are the label's text.
        assertTrue(count(frame, mail.xP, mail.yP + 45, true) > 0);

        Device.uninstallApp("org.example.mail", "org.example.mail.Inbox");
        Device.start();
        // Counting every visible pixel, not only white ones, shows the whole cell is blank after
        // the restart.
        assertEquals(0, count(Device.frame(), mail.xP, mail.yP, false));
    }

    @Test
    public void maskedIconStandsOnTheBackgroundScaledToTheIcon() {
        Device.start();
        ViewItemDB mail = ViewItemDB.getItemByLabel("Mail", "Desktop").get(0);
        // a theme without a package masks the app's own icon
        mail.useTheme = true;
        mail.save();
        Bitmap background = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        Device.desktop().setIconBg(background);
        // (150, 440) lies below every row, so this opens the desktop menu.
        Device.longPress(Device.desktop(), 150, 440);
        Device.release(Device.desktop(), 150, 440);
        Device.choose("Refresh");
        Bitmap frame = Device.frame();
        // the background takes the 40 px of the icon, which stands 22 px wide on it
        assertEquals(Color.BLUE, frame.getPixel(mail.xP + 14, mail.yP + 2));
        // The icon's centre is still red over the blue background.
        assertEquals(Color.RED, frame.getPixel(mail.xP + 32, mail.yP + 20));
        // The lower right of the cell lies outside the background.
        assertTrue(frame.getPixel(mail.xP + 58, mail.yP + 50) != Color.BLUE);
    }

    @Test
    public void dragDrawsTheOutlineOnTheCellUnderTheFinger() {
        Device.start();
        int[] mail = Device.cell("Mail");
        // the first empty cell that the first start stored
        ViewItemDB target = null;
        // Rows come in ascending order and only the first empty one is kept.
        for (ViewItemDB row : ViewItemDB.getAll("Desktop", "ASC")) {
            if (target == null && row.type.equals("AppEmpty")) {
                target = row;
            }
        }
        // No white pixels in that cell before the drag.
        assertEquals(0, count(Device.frame(), target.xP, target.yP, true));
        Device.longPress(Device.desktop(), mail[0], mail[1]);
        Bitmap during = Device.move(Device.desktop(), target.xP + 32, target.yP + 32);
        // More than 20 white pixels show the outline drawn on the target cell.
        assertTrue(count(during, target.xP, target.yP, true) > 20);
        // The release ends the drag; nothing about the drop is checked here.
        Device.release(Device.desktop(), target.xP + 32, target.yP + 32);
    }
}
