/*
 * Sets the version the shared game server announces, starts the launcher activity and lets it run,
 * then paints every showing dialog over the activity's own drawing. It then writes the picture and
 * prints the whole log. It asserts nothing, so it is for looking at the start screen.
 */
package com.prilelix.bimaru;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app: the stand-in game server first, then the launcher activity, which runs for a few
 * seconds. The screen, with the dialog on top, is saved as target/bimaru-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Unless the gameserver.version property says otherwise, the server announces one more
        // than the installed version code.
        AppDriver.SERVER.version = Integer.getInteger("gameserver.version", BuildConfig.VERSION_CODE + 1);
        AppDriver driver = AppDriver.start();
        driver.run(Long.getLong("bimaru.seconds", 5) * 1000);
        Bitmap screen = driver.draw();
        Canvas canvas = new Canvas(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres each dialog's window on the screen, so a 300-pixel dialog on a 480-pixel
            // screen starts at 90; save and restore limit each shift to one dialog.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/bimaru-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        driver.stop();
    }
}
