/*
 * Checks the duplicate results screen against files written to the temporary storage. Each test
 * starts from four pair groups (pdf, txt, mp3, jpg) set in DuplicateResultsManager, opens
 * DuplicateResultsActivity with chosen category indexes, and reads pages, rows, summaries, dialogs
 * and toasts. Deletion tests pass through the confirm dialog and then wait for the completion
 * dialog. Two tests add an SD card by shadowing ContextImpl's external files dirs and registering
 * a documents provider over a second temporary folder. The last test drives the whole path from
 * MainActivity's scan to the deletion through a picked tree.
 */
package com.calvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvotra.managers.DuplicateResultsManager;
import com.calvotra.models.DuplicateResults;
import com.calvotra.views.activities.DuplicateResultsActivity;
import com.calvotra.views.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DuplicateResultsActivityTest extends DeviceCase {

    @Rule
    public TemporaryFolder sdCard = new TemporaryFolder();

    private File a, b, x, y, song1, song2, image1, image2;
    private DuplicateResults results;

    @Before
    public void scanResults() throws Exception {
        // Each pair shares its content, so its files share a length: 12 bytes for the pdfs, 4 for
        // the txts, 4 for the mp3s and 3 for the jpgs.
        a = file("docs/a.pdf", "same content");
        b = file("docs/b.pdf", "same content");
        x = file("docs/x.txt", "text");
        y = file("docs/y.txt", "text");
        song1 = file("music/s1.mp3", "song");
        song2 = file("music/s2.mp3", "song");
        image1 = file("pics/i1.jpg", "pic");
        image2 = file("pics/i2.jpg", "pic");
        results = new DuplicateResults();
        results.setPdf(group(a, b));
        results.setTxt(group(x, y));
        results.setMp3(group(song1, song2));
        results.setJpg(group(image1, image2));
        // The results are read from the manager's shared instance, so they must be in place before
        // any activity is opened. Tests that change them do so before open.
        DuplicateResultsManager.getInstance().setDuplicateResults(results);
    }

    private File sdFile(String path) throws IOException {
        File file = new File(sdCard.getRoot(), path);
        file.getParentFile().mkdirs();
        // Every SD card file holds "sd song", which is 7 bytes, so it never shares a size key with
        // the 4-byte primary mp3s.
        Files.write(file.toPath(), "sd song".getBytes());
        return file;
    }

    private static HashMap<Long, ArrayList<File>> group(File... files) {
        HashMap<Long, ArrayList<File>> map = new HashMap<>();
        // Keys the whole group by the first file's length, so the files passed must all be of one
        // size. A single file gives a one-file group, which is the shape expected after a
        // deletion.
        map.put(files[0].length(), new ArrayList<>(Arrays.asList(files)));
        return map;
    }

    private static DuplicateResultsActivity open(Integer... selected) {
        // The indexes travel in the selectedItems extra. In these tests 0 is Documents, 1 Audios,
        // 2 Videos and 3 Images.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DuplicateResultsActivity.class)
                .putIntegerArrayListExtra("selectedItems", new ArrayList<>(Arrays.asList(selected)));
        DuplicateResultsActivity activity = Robolectric.buildActivity(DuplicateResultsActivity.class, intent).setup().get();
        // Runs the work that setup queued on the main looper, so it has happened before the test
        // reads any view.
        idle();
        return activity;
    }

    private static View page(DuplicateResultsActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
        // Looks the fragment up by the tag a fragment pager adapter gives it, which is built from
        // the pager id and the position.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static View row(View page, int position) {
        // Counts among the laid-out children, so position 0 is the first visible row (here the
        // Group 1 header) and 1 is its first file.
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox checked = row.findViewById(R.id.checked);
            // A row without a checkbox is a group header and yields its text. A file row yields
            // its name plus " x" when it is checked for deletion or " -" when it is kept, e.g.
            // "b.pdf x".
            rows.add(checked == null ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.name)).getText() + (checked.isChecked() ? " x" : " -"));
        }
        return rows;
    }

    private static String summary(View page) {
        return ((TextView) page.findViewById(R.id.fileCountAndSize)).getText().toString();
    }

    @Test
    public void tabsOpenOnTheFirstChosenCategory() {
        DuplicateResultsActivity activity = open(1, 3);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Four tabs appear even though only indexes 1 and 3 are chosen, and the pager starts on
        // index 1, the first of them.
        String[] titles = {"Documents", "Audios", "Videos", "Images"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Within a group the first file is unchecked and the rest are checked, so s1.mp3 is kept
        // and s2.mp3 is proposed for deletion.
        assertEquals(Arrays.asList("Group 1", "s1.mp3 -", "s2.mp3 x"), rows(page(activity, 1)));

        View videos = page(activity, 2);
        // Moving to a page sets the action bar title. These results hold no mp4 group, so on
        // Videos the empty layout shows and the delete bar is gone.
        assertEquals("Videos", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.noDuplicatesLayout).getVisibility());
        assertEquals(View.GONE, videos.findViewById(R.id.deleteNowLayout).getVisibility());
    }

    @Test
    public void groupsAreNumberedAcrossExtensions() {
        DuplicateResultsActivity activity = open(0);
        assertEquals("Documents", activity.getSupportActionBar().getTitle().toString());
        View documents = page(activity, 0);
        // The txt group is numbered 2, after the pdf group, so the numbering runs over the whole
        // category and not per extension.
        assertEquals(Arrays.asList("Group 1", "a.pdf -", "b.pdf x", "Group 2", "x.txt -", "y.txt x"), rows(documents));
        // Only checked files count: b.pdf at 12 bytes plus y.txt at 4 bytes gives 2 files and 16
        // bytes.
        assertEquals("(2 File(s), 16 Byte(s) size)", summary(documents));
    }

    @Test
    public void uncheckingAFileUpdatesTheSummary() {
        View documents = page(open(0), 0);
        // Row 2 is b.pdf. Unchecking it leaves y.txt alone, which is 1 file of 4 bytes.
        row(documents, 2).findViewById(R.id.checked).performClick();
        assertEquals("(1 File(s), 4 Byte(s) size)", summary(documents));
    }

    @Test
    public void deleteNeedsACheckedFile() {
        View documents = page(open(0), 0);
        row(documents, 2).findViewById(R.id.checked).performClick();
        // Row 5 is y.txt, so both checked files are now unchecked. The click must then end at a
        // toast, with no dialog.
        row(documents, 5).findViewById(R.id.checked).performClick();
        documents.findViewById(R.id.deleteNow).performClick();
        assertEquals("Cannot delete, all items are unchecked", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deleteRemovesTheCheckedFiles() throws Exception {
        DuplicateResultsActivity activity = open(0);
        deleteNow(page(activity, 0));
        // The delete runs in the background. The dialog with a freeSpace view is the completion
        // one, which replaces the confirm dialog as the latest.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.freeSpace) != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2\n File Removed", ((TextView) done.findViewById(R.id.freeSpace)).getText().toString());
        assertTrue(a.exists() && x.exists());
        assertFalse(b.exists() || y.exists());
        // Deleted files also leave the shared results, so each group shrinks to its kept file.
        assertEquals(group(a), results.getPdf());
        assertEquals(group(x), results.getTxt());

        done.findViewById(R.id.okButton).performClick();
        // Closing the completion dialog returns RESULT_OK to the caller and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopEndsTheDeleteEarly() {
        // A paused executor holds the AsyncTask's work, so Stop is pressed before any file is
        // touched. runAll then lets the task run, and the task sees the stop flag.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        DuplicateResultsActivity activity = open(0);
        deleteNow(page(activity, 0));
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deleting Duplicates", ((TextView) progress.findViewById(R.id.progressTitle)).getText().toString());
        progress.findViewById(R.id.stopButton).performClick();
        background.runAll();
        idle();
        TextView count = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.freeSpace);
        // The flag was set before the first file, so nothing is deleted and the count is 0.
        assertEquals("0\n File Removed", count.getText().toString());
        assertTrue(b.exists() && y.exists());
    }

    @Test
    @Config(shadows = ShadowSdCard.class)
    public void anSdCardFileLeftOnDiskStaysInItsGroupAndIsNotCounted() throws Exception {
        // Set before open, because both the shadow and the provider read this static root.
        ShadowSdCard.root = sdCard.getRoot();
        File sd1 = sdFile("Music/sd1.mp3"), sd2 = sdFile("Music/sd2.mp3");
        HashMap<Long, ArrayList<File>> mp3s = group(song1, song2);
        // The two pairs land under different keys, 4 and 7 bytes, so Audios shows two groups.
        mp3s.putAll(group(sd1, sd2));
        results.setMp3(mp3s);
        // The saved tree is that of a card which is no longer there.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("sdCardUri",
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "9999-0000:").toString()).commit();
        deleteNow(page(open(1), 1));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.freeSpace) != null);
        TextView count = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.freeSpace);
        // Only song2 goes. sd2 lies under the saved tree of the absent card, so it stays on disk
        // and, as the last assert shows, keeps its place in its group.
        assertEquals("1\n File Removed", count.getText().toString());
        assertFalse(song2.exists());
        assertTrue(sd2.exists());
        assertEquals(Arrays.asList(sd1, sd2), results.getMp3().get(sd1.length()));
    }

    /** A device with a second storage volume at root, which Robolectric's ContextImpl doesn't list. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowSdCard extends ShadowContextImpl {
        static File root;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is Robolectric's own primary dir. The second sits under root, at the
            // path an app's files dir has on a removable volume.
            return new File[]{getExternalFilesDir(type), new File(root, "Android/data/com.calvotra/files")};
        }
    }

    /**
     * The device's external-storage documents provider, over the SD card's folder: document ids
     * are "VOLUME:relative/path". Robolectric has none.
     */
    public static class SdCardDocuments extends ContentProvider {
        private static File document(String id) {
            // Drops everything up to the first colon, so "1234-5678:Music/sub/sd2.mp3" maps to
            // root/Music/sub/sd2.mp3 and a bare "1234-5678:" maps to root itself. Any volume part
            // maps to the same root.
            return new File(ShadowSdCard.root, id.substring(id.indexOf(':') + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            // A children query lists the folder's names and builds child ids, adding a slash only
            // below the volume root: "1234-5678:" plus Music gives "1234-5678:Music", then
            // "1234-5678:Music/sub".
            if (uri.getPath().endsWith("/children")) {
                for (String name : document(id).list()) {
                    addRow(cursor, projection, id + (id.endsWith(":") ? "" : "/") + name, name);
                }
            } else {
                // Any other query returns one row for the document itself.
                addRow(cursor, projection, id, document(id).getName());
            }
            return cursor;
        }

        private static void addRow(MatrixCursor cursor, String[] projection, String id, String name) {
            // Fills only the id and display name columns, and only where the caller asked for
            // them; every other requested column is null.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(Document.COLUMN_DOCUMENT_ID) ? id
                        : projection[i].equals(Document.COLUMN_DISPLAY_NAME) ? name : null;
            }
            cursor.addRow(row);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Deleting a document removes the mapped file directly, and the call returns no
            // bundle.
            if (method.equals(DocumentsContract.METHOD_DELETE_DOCUMENT)) {
                Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
                document(DocumentsContract.getDocumentId(uri)).delete();
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        /**
         * Row-level insert, delete and update change nothing and report zero rows or no uri.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    @Config(shadows = ShadowSdCard.class)
    public void sdCardFilesAreScannedAndDeletedThroughThePickedRoot() throws Exception {
        ShadowSdCard.root = sdCard.getRoot();
        File sd1 = sdFile("Music/sd1.mp3"), sd2 = sdFile("Music/sub/sd2.mp3");
        // x.pdf adds a fifth pdf, whose 7 bytes match no other pdf.
        sdFile("Docs/x.pdf");
        ProviderInfo documents = new ProviderInfo();
        documents.authority = "com.android.externalstorage.documents";
        // Registers the provider under the external storage documents authority, so tree and
        // document uris with that authority reach it.
        Robolectric.buildContentProvider(SdCardDocuments.class).create(documents);

        MainActivity main = startMain();
        // Documents has 5 (four primary files plus x.pdf), Audios 4 (two primary, two SD), Videos
        // 0 and Images 2. The fifth row's 11 is their sum.
        assertEquals(Arrays.asList("( 5 )", "( 4 )", "( 0 )", "( 2 )", "( 11 )"), counts(main));
        // Row 1 selects Audios before the scan starts.
        radio(main, 1).performClick();
        main.findViewById(R.id.startScanning).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric records the started activity instead of launching it, so the test builds it
        // from the captured intent.
        DuplicateResultsActivity activity = Robolectric.buildActivity(DuplicateResultsActivity.class, intent).setup().get();
        idle();
        View audios = page(activity, 1);
        // sd2, in Music/sub, groups with sd1 because the walk recurses into folders and both files
        // hold the same 7 bytes.
        assertEquals(Arrays.asList("Group 1", "s1.mp3 -", "s2.mp3 x", "Group 2", "sd1.mp3 -", "sd2.mp3 x"), rows(audios));

        // A subfolder and the primary volume are refused; the SD card's root is saved and deletes.
        for (String tree : new String[]{"1234-5678:DCIM", "primary:", "1234-5678:"}) {
            // Each pass deletes again, accepts the SD prompt and answers the tree picker with the
            // next uri.
            deleteNow(audios);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_sd).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
            Uri treeUri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", tree);
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(treeUri));
            String saved = PreferenceManager.getDefaultSharedPreferences(activity).getString("sdCardUri", null);
            // A subfolder tree or the primary volume saves an empty string. Only the card's root
            // tree is saved, and that pass goes on to delete.
            assertEquals(tree.equals("1234-5678:") ? treeUri.toString() : "", saved);
        }
        // The refused picks leave this toast as the latest one.
        assertEquals("Please Select Right SD Card.", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.freeSpace) != null);
        // The kept first file of each group survives on both volumes, and the second file of each
        // group is gone.
        assertFalse(sd2.exists() || song2.exists());
        assertTrue(sd1.exists() && song1.exists());
    }

    @Test
    public void tappingAMusicVideoOrImageFileOffersAViewer() throws Exception {
        File video = file("movies/v1.mp4", "video");
        // Adds an mp4 pair of 5 bytes each, so the Videos page has a row to tap.
        results.setMp4(group(video, file("movies/v2.mp4", "video")));
        DuplicateResultsActivity activity = open(1);
        row(page(activity, 1), 1).performClick();
        // The started intent wraps the viewer intent in EXTRA_INTENT. The inner intent carries a
        // FileProvider uri for the tapped file and grants read access to it.
        Intent audio = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", audio.getType());
        assertEquals(FileProvider.getUriForFile(activity, "com.calvotra.provider", song1), audio.getData());
        assertTrue((audio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        row(page(activity, 2), 1).performClick();
        Intent movie = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", movie.getType());
        assertEquals(FileProvider.getUriForFile(activity, "com.calvotra.provider", video), movie.getData());
        assertTrue((movie.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Row 1 of Images is i1.jpg, the first file of its group.
        row(page(activity, 3), 1).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.calvotra.provider", image.getData().getAuthority());
        // resolveType asks the FileProvider for the uri's type, which it takes from the .jpg
        // extension.
        assertEquals("image/jpeg", image.resolveType(activity));
    }
}
