package com.calvotra.views.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calvotra.R;
import com.calvotra.helpers.LogHelper;
import com.calvotra.listeners.CollectRequiredDataListener;
import com.calvotra.listeners.PageChangeListener;
import com.calvotra.utils.RateDialog;
import com.calvotra.views.adapters.FixedViewPagerAdapter;
import com.calvotra.views.fragments.ScanningFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The start of the app. It hosts the dashboard (page 0) and the scanning page (page 1), collects
 * the files of the external storage and SD cards by extension and finds the duplicates among them.
 */
public class MainActivity extends AppCompatActivity implements PageChangeListener, CollectRequiredDataListener {

    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * A file whose name ends with "." + one of these is collected under that string. Apk, zip and
     * vcf files are collected under the texts of R.string.apk, zip and vcf.
     */
    private static final int[] EXTENSIONS = {R.string.mp3, R.string.aac, R.string.amr, R.string.m4a,
            R.string.ogg, R.string.wav, R.string.flac, R.string._3gp, R.string.mp4, R.string.mkv,
            R.string.webm, R.string.jpg, R.string.jpeg, R.string.png, R.string.bmp, R.string.gif,
            R.string.doc, R.string.docx, R.string.html, R.string.pdf, R.string.txt, R.string.xml,
            R.string.xlsx, R.string.js, R.string.css, R.string.dat, R.string.cache, R.string.nomedia,
            R.string.emptyshow};

    Toolbar toolbar;
    ViewPager viewPager;
    private FixedViewPagerAdapter adapter;
    private ArrayList<Integer> selectedItems;
    private volatile HashMap<String, ArrayList<File>> requiredContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar, which installs its own navigation listener.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        viewPager = findViewById(R.id.viewpager);
        adapter = new FixedViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * On the scanning page, back stops the scan as the Stop button does. On the dashboard it
     * shows the rate prompt, whose "Not Now" closes the app.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            ((ScanningFragment) adapter.getItem(1)).onStopScanningClicked();
        } else {
            new RateDialog(this);
        }
    }

    @Override
    public void hideToolbar(boolean hide) {
        toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageChanged(int page, ArrayList<Integer> selectedItems) {
        this.selectedItems = selectedItems;
        viewPager.setCurrentItem(page);
        if (page == 0) {
            toolbar.setTitle(getString(R.string.app_name));
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public ArrayList<Integer> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Walks the external storage and each SD card off the UI thread, then hands the files, keyed
     * by extension, to the dashboard. Every key is present, even when no file has its extension.
     */
    @Override
    public void collectRequiredData() {
        new Thread(() -> {
            HashMap<String, String> keys = new HashMap<>();
            for (int extension : EXTENSIONS) {
                keys.put(getString(extension), getString(extension));
            }
            keys.put("apk", getString(R.string.apk));
            keys.put("zip", getString(R.string.zip));
            keys.put("vcf", getString(R.string.vcf));
            HashMap<String, ArrayList<File>> content = new HashMap<>();
            for (String key : keys.values()) {
                content.put(key, new ArrayList<>());
            }
            collectFiles(Environment.getExternalStorageDirectory(), keys, content);
            for (String sdCard : DuplicateResultsActivity.getExtSdCardPaths(MainActivity.this)) {
                collectFiles(new File(sdCard), keys, content);
            }
            runOnUiThread(() -> {
                requiredContent = content;
                adapter.getDashboardFragment().updateDashboardContent(content);
            });
        }).start();
    }

    private void collectFiles(File directory, HashMap<String, String> keys, HashMap<String, ArrayList<File>> content) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Sorted, so the first file of a group, the one kept by default, is the first by path.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, keys, content);
            } else {
                String name = file.getName();
                String key = keys.get(name.substring(name.lastIndexOf('.') + 1));
                if (key != null && name.contains(".")) {
                    content.get(key).add(file);
                }
            }
        }
    }

    /**
     * Groups the files collected under key by size in bytes. A group holds the files of that size
     * whose contents are the same, and only groups of two or more are kept. Where two different
     * contents repeat at one size, the map holds one of them.
     */
    @Override
    public HashMap<Long, ArrayList<File>> getDuplicates(String key) {
        HashMap<Long, ArrayList<File>> duplicates = new HashMap<>();
        if (requiredContent == null) {
            return duplicates;
        }
        HashMap<Long, ArrayList<File>> sizes = new HashMap<>();
        for (File file : requiredContent.get(key)) {
            addTo(sizes, file.length(), file);
        }
        for (Map.Entry<Long, ArrayList<File>> entry : sizes.entrySet()) {
            if (entry.getValue().size() < 2) {
                continue;
            }
            HashMap<String, ArrayList<File>> contents = new HashMap<>();
            for (File file : entry.getValue()) {
                addTo(contents, digest(file), file);
            }
            for (ArrayList<File> files : contents.values()) {
                if (files.size() > 1) {
                    duplicates.put(entry.getKey(), files);
                }
            }
        }
        return duplicates;
    }

    private static <K> void addTo(HashMap<K, ArrayList<File>> map, K key, File file) {
        if (!map.containsKey(key)) {
            map.put(key, new ArrayList<>());
        }
        map.get(key).add(file);
    }

    /**
     * The MD5 of the file's content. A file that can't be read gets its path, which matches no
     * other file.
     */
    private String digest(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                messageDigest.update(buffer, 0, read);
            }
            return new BigInteger(1, messageDigest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            LogHelper.logE(TAG, "digest: " + file.getPath() + " " + e.getLocalizedMessage());
            return file.getPath();
        }
    }
}
