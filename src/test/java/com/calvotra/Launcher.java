/*
 * Runs the app as a single JUnit test and drives Robolectric's paused main looper by hand, because
 * the file collection finishes on another thread and its results appear only once its posted work
 * is run.
 */
package com.calvotra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvotra.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app in Robolectric, the device's part only: mounts -Dstorage=DIR as the external
 * storage, grants the storage permissions, starts MainActivity, waits for the file collection,
 * prints the dashboard and writes a picture of it to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Reads the -Dstorage system property; without it the property is null and Paths.get
        // throws a NullPointerException before the activity starts.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("storage")).toAbsolutePath());
        // Granted before the activity is built, so it starts with storage already allowed instead
        // of waiting on a permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.scanableItemsLayout);
        // Polls at most 600 times with 50 ms sleeps, about 30 seconds. The sleep lets the
        // collecting thread work, and idle() runs what it posted. The fifth row, Scan All, keeps
        // an empty total until then. A timeout does not fail; the test just prints what is there.
        for (int i = 0; i < 600 && ((TextView) rows.getChildAt(4).findViewById(R.id.total)).length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the looper clock by one second so that delayed posts also run before the views
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Title: " + activity.getToolbar().getTitle());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.total)).getText()
                    + (((RadioButton) row.findViewById(R.id.checked)).isChecked() ? "  (selected)" : ""));
        }
        View window = activity.getWindow().getDecorView();
        // At xhdpi's density of 2, the 360dp by 640dp qualifier gives a 720 by 1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws
        // FileNotFoundException if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/dashboard.png");
    }
}
