/*
 * Gives the Robolectric tests a shared device. Before each test a fresh temporary folder is
 * mounted as the external storage, and helpers write files into it. Static helpers grant the
 * storage permissions, drain the main looper and poll for background results. startMain chains
 * these: grant, launch MainActivity, then wait until the dashboard shows its totals. The counting
 * and clicking helpers read rows by position from the dashboard list and from the latest dialog.
 */
package com.calvotra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvotra.views.activities.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part for the tests: a temporary folder as the external storage, the storage
 * permissions, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class DeviceCase {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void mountStorage() {
        // The TemporaryFolder rule has created the folder before any @Before method runs, so its
        // root exists here.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
    }

    File file(String path, String content) throws IOException {
        File file = new File(storage.getRoot(), path);
        // Makes intermediate folders, such as docs/ for docs/a.pdf. The file's length is the byte
        // count of content, e.g. 12 for "same content".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, so for about 5 seconds, idling the main looper
        // each time so that posts from background threads run. The final assert fails the test on
        // timeout.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the app with the storage permissions granted and waits for the dashboard counts. */
    static MainActivity startMain() throws InterruptedException {
        // The permissions are granted before the activity is built, so its start already sees
        // them.
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> counts(activity).get(4).length() > 0);
        return activity;
    }

    /** Delete Now, then OK in the confirm dialog. */
    static void deleteNow(View page) {
        page.findViewById(R.id.deleteNow).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okButton).performClick();
    }

    static List<String> counts(Activity activity) {
        LinearLayout rows = activity.findViewById(R.id.scanableItemsLayout);
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            counts.add(((TextView) rows.getChildAt(i).findViewById(R.id.total)).getText().toString());
        }
        return counts;
    }

    static RadioButton radio(Activity activity, int row) {
        LinearLayout rows = activity.findViewById(R.id.scanableItemsLayout);
        return rows.getChildAt(row).findViewById(R.id.checked);
    }
}
