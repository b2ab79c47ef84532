/*
 * Tests MainActivity under Robolectric by writing small files into the emulated storage through
 * the inherited helpers, starting the activity, and checking the row counts, the duplicate maps
 * keyed by byte size, the radio choice, the scanning page and the dialogs. Files must exist before
 * the activity starts or is granted storage, because counting happens then. Scans end off the main
 * thread, so tests wait on the main looper. Their groups reach DuplicateResultsActivity through
 * the DuplicateResultsManager singleton, and that activity's result code is fed back to trigger a
 * recount.
 */
package com.calvotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvotra.managers.DuplicateResultsManager;
import com.calvotra.models.DuplicateResults;
import com.calvotra.views.activities.DuplicateResultsActivity;
import com.calvotra.views.activities.MainActivity;
import com.calvotra.views.adapters.FixedViewPagerAdapter;
import com.calvotra.views.fragments.DashboardFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.ArrayList;

public class MainActivityTest extends DeviceCase {

    /**
     * Order matters: it must match the requested array exactly, and it also names the permissions
     * in the simulated system answers.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private File a, b;

    /** Two identical pdfs, a pdf of the same size with other content, and an mp3. */
    private void storeSampleFiles() throws Exception {
        // "same content" is 12 bytes, which is the 12L key expected below. d.pdf has the same
        // 12-byte size but other content, so it must stay out of the group.
        a = file("Download/a.pdf", "same content");
        b = file("Download/b.pdf", "same content");
        file("Download/d.pdf", "othr content");
        file("Music/c.mp3", "song");
    }

    @Test
    public void startShowsTheDashboard() throws Exception {
        MainActivity activity = startMain();
        assertEquals("Duplicate Finder", activity.getToolbar().getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        LinearLayout rows = activity.findViewById(R.id.scanableItemsLayout);
        String[] names = new String[rows.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText().toString();
        }
        assertArrayEquals(new String[]{"Documents", "Audios", "Videos", "Images", "Scan All"}, names);
        assertEquals("Start Scanning", ((TextView) activity.findViewById(R.id.startScanning)).getText().toString());
    }

    @Test
    public void grantedStorageIsCountedByCategory() throws Exception {
        storeSampleFiles();
        // Built directly, without granting storage first, so start-up requests permission and
        // nothing is counted yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals("", counts(activity).get(4));

        // A denial after "don't ask again" is not asked again; Start Scanning asks, and so does a
        // denial while the system would still show the request.
        deny(activity);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.startScanning).performClick();
        request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        deny(activity);
        // Java evaluates the left argument first, so the old request is compared with the newly
        // fetched one, which the assignment then keeps for the grant below.
        assertNotSame(request, request = shadowOf(activity).getLastRequestedPermission());

        grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> counts(activity).get(4).length() > 0);
        // Documents 3 covers the three pdfs, Audios 1 is c.mp3, and Scan All 4 adds up every
        // category; once counting ends, Scan All is checked.
        assertEquals(Arrays.asList("( 3 )", "( 1 )", "( 0 )", "( 0 )", "( 4 )"), counts(activity));
        assertTrue(radio(activity, 4).isChecked());
    }

    /** The system's answer to the last request: both permissions denied. */
    private static void deny(MainActivity activity) {
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The permission request runs as an activity started for result.
        // getNextStartedActivityForResult takes that intent off the queue, and the returned
        // permission names and results are dispatched to onRequestPermissionsResult.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
    }

    @Test
    public void collectionKeysFilesByTheirLastExtension() throws Exception {
        // The last extension decides: jpeg and jpg both land in Images, notes.pdf.bak is not a
        // document, and a file named pdf with no dot is counted nowhere.
        file("a/b/photo.jpeg", "1");
        file("photo.jpg", "2");
        file("notes.pdf.bak", "3");
        file("pdf", "4");
        File app1 = file("apps/one.apk", "app");
        File app2 = file("apps/two.apk", "app");
        MainActivity activity = startMain();
        // The apks sit in no dashboard row, Scan All included, yet the collection still groups
        // them under their extension.
        assertEquals(Arrays.asList("( 0 )", "( 0 )", "( 0 )", "( 2 )", "( 2 )"), counts(activity));
        // Key 3 is the byte length of "app".
        assertEquals(Collections.singletonMap(3L, Arrays.asList(app1, app2)),
                activity.getDuplicates(activity.getString(R.string.apk)));
    }

    @Test
    public void duplicatesHaveTheSameSizeAndContent() throws Exception {
        storeSampleFiles();
        file("e.pdf", "alone");
        MainActivity activity = startMain();
        HashMap<Long, ArrayList<File>> pdfs = activity.getDuplicates("pdf");
        // Only a and b match: d.pdf shares their 12-byte size but not their content, and e.pdf's 5
        // bytes form a size of their own.
        assertEquals(Collections.singletonMap(12L, Arrays.asList(a, b)), pdfs);
        // A lone mp3 makes no group, so the map is empty rather than holding a one-file list.
        assertTrue(activity.getDuplicates("mp3").isEmpty());
    }

    @Test
    public void oneRadioIsCheckedAtATime() throws Exception {
        MainActivity activity = startMain();
        radio(activity, 1).performClick();
        radio(activity, 3).performClick();
        for (int i = 0; i < 5; i++) {
            // Checking a row clears every other row, so index 3 is the one left checked.
            assertEquals(i == 3, radio(activity, i).isChecked());
        }
    }

    @Test
    public void scanningWithNothingChosenOnlyToasts() throws Exception {
        // Storage is granted only after setup, so no collection ran and no row was checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantStorage();
        activity.findViewById(R.id.startScanning).performClick();
        assertEquals("Please Select Any Option to Start Scanning", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void scanOpensTheResultsAndTheirOkCountsAgain() throws Exception {
        storeSampleFiles();
        // A second identical mp3 would form an audio group, but only Documents is chosen, so the
        // results hold no mp3 map.
        file("Music/e.mp3", "song");
        MainActivity activity = startMain();
        radio(activity, 0).performClick();
        activity.findViewById(R.id.startScanning).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("File Scanning", activity.getToolbar().getTitle().toString());

        // The scan runs on another thread; when it ends, the activity starts the results screen
        // and returns the pager to page 0.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DuplicateResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Collections.singletonList(0), intent.getIntegerArrayListExtra("selectedItems"));
        assertEquals(0, pager.getCurrentItem());
        // The groups travel through this singleton, not through the intent.
        DuplicateResults results = DuplicateResultsManager.getInstance().getDuplicateResults();
        assertEquals(Collections.singletonMap(12L, Arrays.asList(a, b)), results.getPdf());
        assertNull(results.getMp3());

        DuplicateResultsActivity resultsActivity = Robolectric.buildActivity(DuplicateResultsActivity.class, intent).setup().get();
        idle();
        deleteNow(resultsActivity.getWindow().getDecorView());
        // Waits for the confirmation dialog that shows the freed space; pressing OK removes b, the
        // second file of the pair.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.freeSpace) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okButton).performClick();
        assertFalse(b.exists());
        // Passing the results activity's code back makes the main activity recount, and with b
        // gone Documents falls from 3 to 2.
        shadowOf(activity).receiveResult(intent, shadowOf(resultsActivity).getResultCode(), null);
        waitUntil(() -> counts(activity).get(0).equals("( 2 )"));
    }

    @Test
    public void stopAndBackLeaveTheScan() throws Exception {
        MainActivity activity = startMain();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        activity.findViewById(R.id.startScanning).performClick();
        // The navigation icon is present only on the scanning page; Stop and Back both remove it
        // and restore the dashboard title.
        assertNotNull(activity.getToolbar().getNavigationIcon());
        activity.findViewById(R.id.stopScanning).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Duplicate Finder", activity.getToolbar().getTitle().toString());
        assertNull(activity.getToolbar().getNavigationIcon());

        activity.findViewById(R.id.startScanning).performClick();
        assertEquals(1, pager.getCurrentItem());
        // On the scanning page, Back returns to the dashboard instead of asking for a rating.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Duplicate Finder", activity.getToolbar().getTitle().toString());
    }

    @Test
    public void aStopAsTheScanEndsLeavesTheNextScanAlone() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.startScanning).performClick();
        idle();
        // The scan has ended and posted its results when Stop is pressed.
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivityForResult() == null
                && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        activity.findViewById(R.id.stopScanning).performClick();
        idle();
        // Stop pressed this late leaves the already posted results in place; taking them off the
        // queue means the peek below sees only the next scan's.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.startScanning).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void backOnTheDashboardAsksForARating() throws Exception {
        MainActivity activity = startMain();
        activity.onBackPressed();
        // Positive opens the store page for this package; a second Back followed by Negative
        // finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.calvotra", store.getDataString());

        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsGoThroughTheStandIn() throws Exception {
        MainActivity activity = startMain();
        DashboardFragment dashboard = ((FixedViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager))
                .getAdapter()).getDashboardFragment();
        RelativeLayout adView = dashboard.getView().findViewById(R.id.ad_view);
        assertTrue(adView.getChildAt(0) instanceof AdView);
        InterstitialAd interstitial = DashboardFragment.adMobInterstitial;
        assertNotNull(interstitial);
        // BackPressedAd replaces the static interstitial with a new instance, which assertNotSame
        // checks against the one held before.
        dashboard.BackPressedAd();
        assertNotSame(interstitial, DashboardFragment.adMobInterstitial);
    }
}
