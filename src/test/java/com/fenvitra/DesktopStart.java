package com.fenvitra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, its host: a phone with three apps installed starts the
 * launcher, and what its screen shows is written to target/desktop.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopStart {
    @Test
    public void start() throws Exception {
        Device.installApps();
        Device.start();
        // The system wallpaper that a phone shows behind the desktop.
        Bitmap frame = Device.frame();
        Bitmap screen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Transparent parts of the frame show this colour.
        canvas.drawColor(Color.parseColor("#1F3A5F"));
        canvas.drawBitmap(frame, 0, 0, null);
        File out = new File("target", "desktop.png");
        // The result is ignored; if the folder cannot be made, the write below fails.
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("The desktop as the screen shows it: " + out.getAbsolutePath());
    }
}
