/*
 * Shows the duplicate files found by an earlier scan in a tabbed pager and deletes the files the
 * user picks. Results are read from the DuplicateResultsManager singleton in onCreate.
 * getDuplicateResults turns each extension's size-keyed map into one flat list of group numbers
 * and Duplicate rows. deleteDuplicateFile starts DeleteAsynTask, which deletes files under a
 * progress dialog, using the Storage Access Framework for files on a removable card on API 26 and
 * above, and ordinary File.delete otherwise. Deleted files are removed from the lists inside
 * duplicateResults, and a final dialog reports the count and then leaves the screen.
 */
package com.calvotra.views.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager.widget.ViewPager;

import com.calvotra.R;
import com.calvotra.helpers.LogHelper;
import com.calvotra.listeners.DuplicateResultsListener;
import com.calvotra.managers.ActivityManager;
import com.calvotra.managers.DuplicateResultsManager;
import com.calvotra.managers.ProgressDialogManager;
import com.calvotra.models.Duplicate;
import com.calvotra.models.DuplicateResults;
import com.calvotra.views.adapters.DuplicateResultsPagerAdapter;
import com.calvotra.views.fragments.DashboardFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements DuplicateResultsListener, through which getDuplicateResults and deleteDuplicateFile
 * are called, and listens to its own pager so the action bar title follows the visible page.
 */
public class DuplicateResultsActivity extends AppCompatActivity implements DuplicateResultsListener, ViewPager.OnPageChangeListener {

    private final String TAG = DuplicateResultsActivity.class.getSimpleName();
    TabLayout tabLayout;
    Toolbar toolbar;
    ViewPager viewPager;
    /**
     * Set once in onCreate from DuplicateResultsManager. While it is null, getDuplicateResults
     * returns empty lists and doInBackground deletes nothing.
     */
    private DuplicateResults duplicateResults;
    /**
     * Page indexes passed in the launching intent; only the first element is read, to choose the
     * opening page.
     */
    private ArrayList<Integer> selectedItems;
    /**
     * Indexed by pager position in onPageSelected. The order matches the tab icons in
     * setupTabIcons, so both must change together.
     */
    private String titles[] = new String[]{"Documents", "Music", "Videos", "Images"};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just the home/up arrow, goes back, so onBackPressed sets RESULT_OK
        // before finishing.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_results);
        tabLayout = findViewById(R.id.tabLayout);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewpager);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.documents);
        new DashboardFragment().BackPressedAd();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the manager holds no results, the pager gets no adapter and no tabs, and the rest
        // of the screen stays empty.
        if (DuplicateResultsManager.getInstance().getDuplicateResults() != null) {
            duplicateResults = DuplicateResultsManager.getInstance().getDuplicateResults();
            if (duplicateResults != null) {
                // The adapter must be set before setupWithViewPager, which builds one tab per
                // adapter page, and those tabs must exist before setupTabIcons reads them by
                // index.
                viewPager.setAdapter(new DuplicateResultsPagerAdapter(this, getSupportFragmentManager()));
                tabLayout.setupWithViewPager(viewPager);
                setupTabIcons();
                viewPager.addOnPageChangeListener(this);
                ScaleAnimation anim = new ScaleAnimation(1.0f, 1.25f, 1.0f, 1.25f);
                anim.setDuration(10000);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.REVERSE);
            }
        }
        // The extra's key is the text of a string resource, so the sender must use the same
        // resource.
        if (getIntent().hasExtra(getString(R.string.selectedItems))) {
            selectedItems = getIntent().getIntegerArrayListExtra(getString(R.string.selectedItems));
        }
        if (selectedItems != null) {
            // Expects at least one element; an empty list would throw here instead of leaving the
            // first page open.
            viewPager.setCurrentItem(selectedItems.get(0));
        }
    }

    /**
     * Assumes the adapter produced at least four tabs; getTabAt returns null for a missing index,
     * and setIcon would then throw.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_scan_documents);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_scan_music);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_scan_video);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_scan_image);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current one with the ActivityManager singleton each time it
        // comes to the foreground, so it is registered again after another screen has run.
        ActivityManager.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not get RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public ArrayList<Object> getDuplicateResults(String category) {
        ArrayList<Object> list = new ArrayList<>();
        if (duplicateResults != null) {
            if (category.equals(getString(R.string.apk))) {
                list = mapHashMapToList(duplicateResults.getApk());
            } else if (category.equals(getString(R.string.zip))) {
                list = mapHashMapToList(duplicateResults.getZip());
            } else if (category.equals(getString(R.string.vcf))) {
                list = mapHashMapToList(duplicateResults.getVcf());
            } else if (category.equals(getString(R.string.music))) {
                ArrayList<Object> mp3s = mapHashMapToList(duplicateResults.getMp3());
                if (mp3s.size() > 0)
                    list.addAll(mp3s);
                ArrayList<Object> aacs = mapHashMapToList(duplicateResults.getAac());
                if (aacs.size() > 0)
                    list.addAll(aacs);
                ArrayList<Object> amrs = mapHashMapToList(duplicateResults.getAmr());
                if (amrs.size() > 0)
                    list.addAll(amrs);
                ArrayList<Object> m4as = mapHashMapToList(duplicateResults.getM4a());
                if (m4as.size() > 0)
                    list.addAll(m4as);
                ArrayList<Object> oggs = mapHashMapToList(duplicateResults.getOgg());
                if (oggs.size() > 0)
                    list.addAll(oggs);
                ArrayList<Object> wavs = mapHashMapToList(duplicateResults.getWav());
                if (wavs.size() > 0)
                    list.addAll(wavs);
                ArrayList<Object> flacs = mapHashMapToList(duplicateResults.getFlac());
                if (flacs.size() > 0)
                    list.addAll(flacs);
            } else if (category.equals(getString(R.string.videos))) {
                ArrayList<Object> _3gps = mapHashMapToList(duplicateResults.get_3gp());
                if (_3gps.size() > 0)
                    list.addAll(_3gps);
                ArrayList<Object> mp4s = mapHashMapToList(duplicateResults.getMp4());
                if (mp4s.size() > 0)
                    list.addAll(mp4s);
                ArrayList<Object> mkvs = mapHashMapToList(duplicateResults.getMkv());
                if (mkvs.size() > 0)
                    list.addAll(mkvs);
                ArrayList<Object> webms = mapHashMapToList(duplicateResults.getWebm());
                if (webms.size() > 0)
                    list.addAll(webms);
            } else if (category.equals(getString(R.string.images))) {
                ArrayList<Object> jpgs = mapHashMapToList(duplicateResults.getJpg());
                if (jpgs.size() > 0)
                    list.addAll(jpgs);
                ArrayList<Object> jpegs = mapHashMapToList(duplicateResults.getJpeg());
                if (jpegs.size() > 0)
                    list.addAll(jpegs);
                ArrayList<Object> pngs = mapHashMapToList(duplicateResults.getPng());
                if (pngs.size() > 0)
                    list.addAll(pngs);
                ArrayList<Object> bmps = mapHashMapToList(duplicateResults.getBmp());
                if (bmps.size() > 0)
                    list.addAll(bmps);
                ArrayList<Object> gifs = mapHashMapToList(duplicateResults.getGif());
                if (gifs.size() > 0)
                    list.addAll(gifs);
            } else if (category.equals(getString(R.string.documents))) {
                ArrayList<Object> docs = mapHashMapToList(duplicateResults.getDoc());
                if (docs.size() > 0)
                    list.addAll(docs);
                ArrayList<Object> docxs = mapHashMapToList(duplicateResults.getDocx());
                if (docxs.size() > 0)
                    list.addAll(docxs);
                ArrayList<Object> htmls = mapHashMapToList(duplicateResults.getHtml());
                if (htmls.size() > 0)
                    list.addAll(htmls);
                ArrayList<Object> pdfs = mapHashMapToList(duplicateResults.getPdf());
                if (pdfs.size() > 0)
                    list.addAll(pdfs);
                ArrayList<Object> txts = mapHashMapToList(duplicateResults.getTxt());
                if (txts.size() > 0)
                    list.addAll(txts);
                ArrayList<Object> xmls = mapHashMapToList(duplicateResults.getXml());
                if (xmls.size() > 0)
                    list.addAll(xmls);
                ArrayList<Object> xlsxs = mapHashMapToList(duplicateResults.getXlsx());
                if (xlsxs.size() > 0)
                    list.addAll(xlsxs);
            } else if (category.equals(getString(R.string.others))) {
                ArrayList<Object> jss = mapHashMapToList(duplicateResults.getJs());
                if (jss.size() > 0)
                    list.addAll(jss);
                ArrayList<Object> csss = mapHashMapToList(duplicateResults.getCss());
                Log.i(TAG, "getDuplicateResults: " + csss.size());
                if (csss.size() > 0)
                    list.addAll(csss);
                ArrayList<Object> dats = mapHashMapToList(duplicateResults.getDat());
                if (dats.size() > 0)
                    list.addAll(dats);
                ArrayList<Object> caches = mapHashMapToList(duplicateResults.getCache());
                if (caches.size() > 0)
                    list.addAll(caches);
                ArrayList<Object> nomedias = mapHashMapToList(duplicateResults.getNomedia());
                if (nomedias.size() > 0)
                    list.addAll(nomedias);
                ArrayList<Object> emptyshows = mapHashMapToList(duplicateResults.getEmptyshow());
                if (emptyshows.size() > 0)
                    list.addAll(emptyshows);
            }
        }

        // Each map's list numbers its groups from 1, so joined lists repeat numbers. For example,
        // mp3 gives [1,a,b,2,c,d] and aac gives [1,e,f]. The join is [1,a,b,2,c,d,1,e,f], and this
        // loop rewrites the markers as 1, 2, 3.
        int groupNumber = 1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Integer) {
                list.set(i, groupNumber);
                groupNumber++;
            }
        }
        return list;
    }

    @Override
    public void deleteDuplicateFile(String category, ArrayList<File> filesToDelete, ArrayList<File> filesToRemove) {
        // Deletion runs off the main thread. The task keeps the category so it can choose the
        // progress dialog header and the fallback MIME types.
        new DeleteAsynTask(category, filesToDelete, filesToRemove, DuplicateResultsActivity.this).execute();
    }

    /**
     * Shows a dialog that neither back nor an outside touch can close, so OK is the only way out,
     * and OK leaves the screen.
     */
    private void afterDelete(int i, String cat) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.after_delete_dialog, null);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        Button okButton = view.findViewById(R.id.okButton);
        TextView counts = view.findViewById(R.id.freeSpace);
        // Takes one off the count from doInBackground, which starts at 1. For two files deleted
        // with none failing, i is 3 and the dialog shows 2.
        counts.setText((i - 1) + "\n File Removed");
        AlertDialog alert = dialogBuilder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCanceledOnTouchOutside(false);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();
        okButton.setOnClickListener(view1 -> {
            alert.dismiss();
            // Goes through onBackPressed, so the caller receives RESULT_OK after a deletion as
            // well.
            onBackPressed();
        });
    }

    /**
     * Maps a category to a status bar colour resource, with any unlisted category getting the
     * "others" colour. It returns -1 when there is no application context or a lookup throws.
     */
    private int getColor(String cat) {
        if (getApplicationContext() == null)
            return -1;
        try {
            if (cat.equals(getString(R.string.apk))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarApk);
            } else if (cat.equals(getString(R.string.zip))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarZip);
            } else if (cat.equals(getString(R.string.vcf))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarVcf);
            } else if (cat.equals(getString(R.string.music))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarAudios);
            } else if (cat.equals(getString(R.string.videos))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarVideos);
            } else if (cat.equals(getString(R.string.images))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarImages);
            } else if (cat.equals(getString(R.string.documents))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarApk);
            } else {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorStatusBarOthers);
            }
        } catch (Exception e) {
            LogHelper.logE(TAG, "Failed to set the Delete Now Layout text color: " + e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Maps a category to the drawable used as the header of the deleting progress dialog, with
     * unlisted categories getting the apk gradient. It returns null when there is no application
     * context or a lookup throws.
     */
    public Drawable getHeaderDrawable(String cat) {
        if (getApplicationContext() == null)
            return null;
        try {
            if (cat.equals(getString(R.string.apk))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.doc_dialog_header_back);
            } else if (cat.equals(getString(R.string.zip))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.zip_gradient);
            } else if (cat.equals(getString(R.string.vcf))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.vcf_background);
            } else if (cat.equals(getString(R.string.music))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.audio_dialog_header_back);
            } else if (cat.equals(getString(R.string.videos))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.video_dialog_header_back);
            } else if (cat.equals(getString(R.string.images))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.image_dialog_header_back);
            } else if (cat.equals(getString(R.string.documents))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.doc_dialog_header_back);
            } else {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.apk_gradient);
            }
        } catch (Exception e) {
            LogHelper.logE(TAG, "Failed to set the Delete Now Layout text color: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Converts a file path on a removable card into a DocumentFile inside the tree URI the user
     * granted. It walks the path one segment at a time and creates any missing folders or the
     * final file. It returns null if the file is on no card root, its canonical path cannot be
     * read, or no tree URI is stored.
     */
    private DocumentFile getDocumentFile(String category, final File file, final boolean isDirectory, final Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty default means no tree access has been granted, and the method then returns null
        // further down.
        String value = preferences.getString("sdCardUri", "");
        Log.i(TAG, "getDocumentFile: " + value);
        String baseFolder = getExtSdCardFolder(file, context);

        boolean originalDirectory = false;
        if (baseFolder == null) {
            return null;
        }

        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            if (!baseFolder.equals(fullPath)) {
                // The extra 1 skips the separator after the root. For example, a root of
                // /storage/sd and a file at /storage/sd/Music/a.mp3 give Music/a.mp3.
                relativePath = fullPath.substring(baseFolder.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            // Any other exception falls back to returning the tree root itself, as if the file
            // were the root.
            originalDirectory = true;
        }
        Uri treeUri = null;
        if (!value.equals("")) {
            treeUri = Uri.parse(value);
        }
        if (treeUri == null) {
            return null;
        }

        // The document for the granted tree stands for the card root, and relativePath is resolved
        // against it.
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        if (originalDirectory) {
            return document;
        }
        // For Music/a.mp3 the parts are Music and a.mp3; each step looks up a child of the current
        // document by display name.
        String[] parts = relativePath.split("/");
        for (int i = 0; i < parts.length; i++) {
            DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                // Every segment but the last is a folder, and so is the last one when isDirectory
                // is set.
                if ((i < parts.length - 1) || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    String url = Uri.fromFile(file).toString();
                    String mimeType = null;
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
                    Log.i(TAG, "getDocumentFile: " + fileExtension);
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    // The MIME type comes from the file's extension through the platform
                    // MimeTypeMap, so createFile gets a specific type when the extension is known.
                    mimeType = myMime.getMimeTypeFromExtension(fileExtension);
                    if (mimeType != null && !TextUtils.isEmpty(mimeType)) {
                        nextDocument = document.createFile(mimeType, parts[i]);
                    } else {
                        // With no known MIME type, only the music, images, videos and documents
                        // categories get a generic type. Any other category leaves nextDocument
                        // null.
                        if (category.equals(getString(R.string.music))) {
                            nextDocument = document.createFile("audio", parts[i]);
                        }
                        if (category.equals(getString(R.string.images))) {
                            nextDocument = document.createFile("image", parts[i]);
                        }
                        if (category.equals(getString(R.string.videos))) {
                            nextDocument = document.createFile("video", parts[i]);
                        }
                        if (category.equals(getString(R.string.documents))) {
                            nextDocument = document.createFile("application", parts[i]);
                        }
                    }
                }
            }
            // A null child becomes the current document. A later step would then throw, which the
            // caller in doInBackground catches and counts as a failed delete, and a null last step
            // is returned as is.
            document = nextDocument;
        }
        return document;
    }

    /**
     * Returns the first card root that is a string prefix of the file's canonical path, or null
     * when no root matches or the path cannot be resolved.
     */
    private static String getExtSdCardFolder(final File file, Context context) {
        String[] extSdPaths = getExtSdCardPaths(context);
        try {
            for (int i = 0; i < extSdPaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
                    return extSdPaths[i];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Finds the roots of removable volumes from the app's external files folders, leaving out the
     * primary one returned by getExternalFilesDir.
     */
    static String[] getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            // getExternalFilesDirs can hold null entries for storage that is not available, so
            // those are skipped.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("log", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    // Cuts off everything from /Android/data on. For example,
                    // /storage/ABCD-1234/Android/data/com.calvotra/files/external becomes
                    // /storage/ABCD-1234.
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                        e.printStackTrace();
                    }
                    paths.add(path);
                }
            }
        }

        if (paths.isEmpty()) {
            // With no removable volume found, a fixed path is used, so the returned array always
            // has at least one entry.
            paths.add("/storage/sdcard1");
        }
        return paths.toArray(new String[0]);
    }

    public static boolean isOnExtSdCard(final File file, Context c) {
        // True when the file's canonical path starts with any root from getExtSdCardPaths,
        // including the fixed fallback root.
        return getExtSdCardFolder(file, c) != null;
    }

    /**
     * Chooses the duplicate map for a file by the suffix of its name. It returns null when no
     * suffix matches or the matching map is null or empty. The match is case sensitive, so A.JPG
     * matches nothing. .doc does not catch .docx because the whole suffix must match.
     */
    private HashMap<Long, ArrayList<File>> getAllFilesOfGivenCategory(File file) {
        String fileName = file.getName();
        if (fileName.endsWith(".apk")) {
            if (duplicateResults.getApk() != null && duplicateResults.getApk().keySet().size() > 0) {
                return duplicateResults.getApk();
            }
        } else if (fileName.endsWith(".zip")) {
            if (duplicateResults.getZip() != null && duplicateResults.getZip().keySet().size() > 0) {
                return duplicateResults.getZip();
            }
        } else if (fileName.endsWith(".vcf")) {
            if (duplicateResults.getVcf() != null && duplicateResults.getVcf().keySet().size() > 0) {
                return duplicateResults.getVcf();
            }
        } else if (fileName.endsWith(".mp3")) {
            if (duplicateResults.getMp3() != null && duplicateResults.getMp3().keySet().size() > 0) {
                return duplicateResults.getMp3();
            }
        } else if (fileName.endsWith(".aac")) {
            if (duplicateResults.getAac() != null && duplicateResults.getAac().keySet().size() > 0) {
                return duplicateResults.getAac();
            }
        } else if (fileName.endsWith(".amr")) {
            if (duplicateResults.getAmr() != null && duplicateResults.getAmr().keySet().size() > 0) {
                return duplicateResults.getAmr();
            }
        } else if (fileName.endsWith(".m4a")) {
            if (duplicateResults.getM4a() != null && duplicateResults.getM4a().keySet().size() > 0) {
                return duplicateResults.getM4a();
            }
        } else if (fileName.endsWith(".ogg")) {
            if (duplicateResults.getOgg() != null && duplicateResults.getOgg().keySet().size() > 0) {
                return duplicateResults.getOgg();
            }
        } else if (fileName.endsWith(".wav")) {
            if (duplicateResults.getWav() != null && duplicateResults.getWav().keySet().size() > 0) {
                return duplicateResults.getWav();
            }
        } else if (fileName.endsWith(".flac")) {
            if (duplicateResults.getFlac() != null && duplicateResults.getFlac().keySet().size() > 0) {
                return duplicateResults.getFlac();
            }
        } else if (fileName.endsWith(".3gp")) {
            if (duplicateResults.get_3gp() != null && duplicateResults.get_3gp().keySet().size() > 0) {
                return duplicateResults.get_3gp();
            }
        } else if (fileName.endsWith(".mp4")) {
            if (duplicateResults.getMp4() != null && duplicateResults.getMp4().keySet().size() > 0) {
                return duplicateResults.getMp4();
            }
        } else if (fileName.endsWith(".mkv")) {
            if (duplicateResults.getMkv() != null && duplicateResults.getMkv().keySet().size() > 0) {
                return duplicateResults.getMkv();
            }
        } else if (fileName.endsWith(".webm")) {
            if (duplicateResults.getWebm() != null && duplicateResults.getWebm().keySet().size() > 0) {
                return duplicateResults.getWebm();
            }
        } else if (fileName.endsWith(".jpg")) {
            if (duplicateResults.getJpg() != null && duplicateResults.getJpg().keySet().size() > 0) {
                return duplicateResults.getJpg();
            }
        } else if (fileName.endsWith(".jpeg")) {
            if (duplicateResults.getJpeg() != null && duplicateResults.getJpeg().keySet().size() > 0) {
                return duplicateResults.getJpeg();
            }
        } else if (fileName.endsWith(".png")) {
            if (duplicateResults.getPng() != null && duplicateResults.getPng().keySet().size() > 0) {
                return duplicateResults.getPng();
            }
        } else if (fileName.endsWith(".bmp")) {
            if (duplicateResults.getBmp() != null && duplicateResults.getBmp().keySet().size() > 0) {
                return duplicateResults.getBmp();
            }
        } else if (fileName.endsWith(".gif")) {
            if (duplicateResults.getGif() != null && duplicateResults.getGif().keySet().size() > 0) {
                return duplicateResults.getGif();
            }
        } else if (fileName.endsWith(".doc")) {
            if (duplicateResults.getDoc() != null && duplicateResults.getDoc().keySet().size() > 0) {
                return duplicateResults.getDoc();
            }
        } else if (fileName.endsWith(".docx")) {
            if (duplicateResults.getDocx() != null && duplicateResults.getDocx().keySet().size() > 0) {
                return duplicateResults.getDocx();
            }
        } else if (fileName.endsWith(".html")) {
            if (duplicateResults.getHtml() != null && duplicateResults.getHtml().keySet().size() > 0) {
                return duplicateResults.getHtml();
            }
        } else if (fileName.endsWith(".pdf")) {
            if (duplicateResults.getPdf() != null && duplicateResults.getPdf().keySet().size() > 0) {
                return duplicateResults.getPdf();
            }
        } else if (fileName.endsWith(".txt")) {
            if (duplicateResults.getTxt() != null && duplicateResults.getTxt().keySet().size() > 0) {
                return duplicateResults.getTxt();
            }
        } else if (fileName.endsWith(".xml")) {
            if (duplicateResults.getXml() != null && duplicateResults.getXml().keySet().size() > 0) {
                return duplicateResults.getXml();
            }
        } else if (fileName.endsWith(".xlsx")) {
            if (duplicateResults.getXlsx() != null && duplicateResults.getXlsx().keySet().size() > 0) {
                return duplicateResults.getXlsx();
            }
        } else if (fileName.endsWith(".js")) {
            if (duplicateResults.getJs() != null && duplicateResults.getJs().keySet().size() > 0) {
                return duplicateResults.getJs();
            }
        } else if (fileName.endsWith(".css")) {
            if (duplicateResults.getCss() != null && duplicateResults.getCss().keySet().size() > 0) {
                return duplicateResults.getCss();
            }
        } else if (fileName.endsWith(".dat")) {
            if (duplicateResults.getDat() != null && duplicateResults.getDat().keySet().size() > 0) {
                return duplicateResults.getDat();
            }
        } else if (fileName.endsWith(".cache")) {
            if (duplicateResults.getCache() != null && duplicateResults.getCache().keySet().size() > 0) {
                return duplicateResults.getCache();
            }
        } else if (fileName.endsWith(".nomedia")) {
            if (duplicateResults.getNomedia() != null && duplicateResults.getNomedia().keySet().size() > 0) {
                return duplicateResults.getNomedia();
            }
        } else if (fileName.endsWith(".emptyshow")) {
            if (duplicateResults.getEmptyshow() != null && duplicateResults.getEmptyshow().keySet().size() > 0) {
                return duplicateResults.getEmptyshow();
            }
        }
        return null;
    }

    /**
     * Flattens a map of groups into an Integer group number followed by one Duplicate per file.
     * Groups are numbered from 1 in HashMap iteration order, and null or empty groups are skipped
     * without using a number. For example, {100:[a,b], 200:[]} gives [1, a, b].
     */
    private ArrayList<Object> mapHashMapToList(HashMap<Long, ArrayList<File>> map) {
        ArrayList<Object> list = new ArrayList<>();
        if (map != null && map.size() > 0) {
            ArrayList<Long> keySet = new ArrayList<>(map.keySet());
            int groupNumber = 1;
            for (Long key : keySet) {
                ArrayList<File> files = map.get(key);
                if (files != null && files.size() > 0) {
                    list.add(groupNumber);
                    for (int i = 0; i < files.size(); i++) {
                        Duplicate duplicate = new Duplicate();
                        duplicate.setFile(files.get(i));
                        // Only the first file of each group is set unchecked explicitly; the other
                        // rows keep whatever state Duplicate starts with.
                        if (i == 0) {
                            duplicate.setChecked(false);
                        }
                        list.add(duplicate);
                    }
                    groupNumber++;
                }
            }
        }
        return list;
    }

    @Override
    public void onPageSelected(int position) {
        getSupportActionBar().setTitle(titles[position]);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * An inner class, so besides the weak reference it also holds the activity through the
     * implicit outer reference, and it calls the activity's methods directly.
     */
    public class DeleteAsynTask extends AsyncTask<Void, Void, Integer> {

        String category;
        ArrayList<File> filesToDelete;
        /**
         * Stored with the other arguments; doInBackground reads only filesToDelete.
         */
        ArrayList<File> filesToRemove;
        /**
         * Checked in onPostExecute so the result dialog is not shown on an activity that is
         * finishing or has been collected.
         */
        final WeakReference<DuplicateResultsActivity> activityWeakRef;

        DeleteAsynTask(String category, ArrayList<File> filesToDelete, ArrayList<File> filesToRemove, DuplicateResultsActivity activity) {
            this.category = category;
            this.filesToDelete = filesToDelete;
            this.filesToRemove = filesToRemove;
            this.activityWeakRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            try {
                // The singleton is cleared first, so this run starts with a new dialog and a new
                // cancel flag.
                ProgressDialogManager.getInstance().setInstanceNull();
                // The dialog's maximum is the number of files passed in, and doInBackground moves
                // it forward one file at a time.
                ProgressDialogManager.getInstance().showProgressDialog(DuplicateResultsActivity.this, getString(R.string.deleting_duplicates), false, filesToDelete.size(), getHeaderDrawable(category), getResources().getColor(R.color.colorPrimary));
            } catch (Exception e) {
                // A failure to show the dialog is only printed; the deletion still runs.
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The counter starts at 1 and rises once per file visited, whether or not a match was
            // found or deleted. The returned value is visits plus one, less the files that could not
            // be deleted, and afterDelete subtracts that one back. For example, three files
            // processed without a stop returns 4, and the dialog shows 3.
            int i = 1;
            int failed = 0;
            // With no category or no results, the loop never runs and the returned count is 1, so
            // the dialog reports 0.
            if (category != null && duplicateResults != null) {
                for (File file : filesToDelete) {
                    // The dialog's flag acts as the cancel signal. It is checked before each file
                    // and inside the match loop, so a stop ends the run early.
                    if (ProgressDialogManager.getInstance().getFlag())
                        break;
                    // Looks up the group by file size in bytes, then matches the exact path inside
                    // that group, since one size can hold several files.
                    HashMap<Long, ArrayList<File>> filesOfTypes = getAllFilesOfGivenCategory(file);
                    // Copied to a local variable because the lambda needs an effectively final
                    // value. It reports the number of files handled before this one.
                    int progress = i - 1;
                    runOnUiThread(() -> ProgressDialogManager.getInstance().setProgress(progress));
                    if (filesOfTypes != null) {
                        ArrayList<File> files = filesOfTypes.get(file.length());
                        if (files != null && files.size() > 0) {
                            for (int q = 0; q < files.size(); q++) {
                                if (ProgressDialogManager.getInstance().getFlag())
                                    break;
                                if (files.get(q).getPath().equals(file.getPath())) {
                                    File rm = files.get(q);
                                    Log.i(TAG, "deleteDuplicateFile: " + rm.getAbsolutePath());
                                    boolean deleted = false;
                                    // Files on a removable card are deleted through the granted
                                    // document tree on API 26 and above; all other files use
                                    // File.delete.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isOnExtSdCard(rm, getApplicationContext())) {
                                        try {
                                            DocumentFile document = getDocumentFile(category, rm, false, DuplicateResultsActivity.this);
                                            deleted = document != null && document.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            deleted = rm.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Only a file deleted on disk leaves the in-memory group; one
                                    // that stays is kept there and not counted as removed.
                                    if (!deleted) {
                                        failed++;
                                        continue;
                                    }
                                    // Removing the entry changes the list stored in
                                    // duplicateResults, so a later getDuplicateResults no longer
                                    // shows the file, and a group left empty is skipped by
                                    // mapHashMapToList.
                                    files.remove(q);
                                    // Re-check the element that shifted into this index.
                                    q--;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
            return i - failed;
        }

        @Override
        protected void onPostExecute(Integer i) {
            Log.i(TAG, "onPostExecute: " + i);
            ProgressDialogManager.getInstance().hideProgressDialog();
            if (activityWeakRef.get() != null && !activityWeakRef.get().isFinishing())
                afterDelete(i, this.category);
        }
    }
}
