package com.calvotra.views.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvotra.R;
import com.calvotra.helpers.LogHelper;
import com.calvotra.listeners.CollectRequiredDataListener;
import com.calvotra.listeners.PageChangeListener;
import com.calvotra.utils.Ads;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Dashboard fragment class should extend {@link Fragment}
 * This class is the main home controller fragment where the user interacts with the content of the
 * app. this class controls the behaviour of the Dashboard when the user is scrolled to dashboard
 */
public class DashboardFragment extends Fragment {

    /**
     * These are checked by hasPermissions and requested with request code 1, the only code
     * onRequestPermissionsResult handles.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final String TAG = DashboardFragment.class.getSimpleName();
    RelativeLayout adView;
    LinearLayout scanableItemsLayout;
    AppCompatButton startScanning;
    public static AdRequest interstitialAdRequest;
    private CollectRequiredDataListener collectDataListener;
    private PageChangeListener listener;// activity listeners
    /**
     * The tag holds the row's child index as a string, set in onActivityCreated. Routing every
     * click through setItemNonScanable keeps one radio button checked across the separate rows.
     */
    OnClickListener buttonClick = view -> {
        String tag = (String) view.getTag();
        Log.i(TAG, "onClick: " + tag);
        setItemNonScanable(Integer.parseInt(tag));
    };
    /**
     * These are static, so they are shared by every instance. con is the application context,
     * assigned in onAttach, so it outlives no activity. LoadAd uses it to build the interstitial,
     * so LoadAd needs an attach to have happened first.
     */
    public static Context con;
    public static InterstitialAd adMobInterstitial;
    private HashMap<String, ArrayList<File>> requiredContent;
    private boolean isRequiredDataCollected = false;// defaulted to false

    @Override
    public void onAttach(final Context con) {
        super.onAttach(con);
        // A failed cast is only logged, not rethrown, so the fields after the failing cast stay
        // unassigned and remain null.
        try {
            listener = (PageChangeListener) con;
            collectDataListener = (CollectRequiredDataListener) con;
            DashboardFragment.con = con.getApplicationContext();
        } catch (final ClassCastException e) {
            LogHelper.logE(TAG, con.toString() + " must implement " +
                    "PageChangeListener & CollectRequiredDataListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getActivity()).setTitle(getString(R.string.app_name));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // setOnClickListener marks the view clickable even with a null listener, so the parent
        // consumes touches instead of passing them to views behind the page.
        view.findViewById(R.id.parentLayout).setOnClickListener(null);// disable touch events to this layout
        scanableItemsLayout = view.findViewById(R.id.scanableItemsLayout);
        adView = view.findViewById(R.id.ad_view);
        startScanning = view.findViewById(R.id.startScanning);
        startScanning.setOnClickListener(click -> startScanningClicked());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Ads.loadBannerAd(getActivity(), adView);
        LoadAd();
        // Rows are added in a fixed order: documents, music, videos, images, then scan all.
        // updateDashboardContent and getSelectedItemsToScan both depend on index 4 being scan all
        // and indexes 0 to 3 being the categories.
        for (int i = 0; i < 5; i++) { // total scanable 5 items with (i)
            CardView scanableItem = (CardView) LayoutInflater.from(getContext())
                    .inflate(R.layout.row_layout_scanable_item, null);

            RelativeLayout button = scanableItem.findViewById(R.id.childlayout);
            TextView name = scanableItem.findViewById(R.id.name);
            ImageView image = scanableItem.findViewById(R.id.image);
            AppCompatRadioButton checked = scanableItem.findViewById(R.id.checked);
            // set data into the scanable item view
            switch (i) {
                case 0:
                    name.setText(getString(R.string.documents));
                    image.setImageDrawable(ContextCompat.getDrawable(Objects.requireNonNull(getContext()),
                            R.drawable.ic_scan_documents));
                    scanableItemsLayout.addView(scanableItem);
                    break;
                case 1:
                    name.setText(getString(R.string.music));
                    image.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.ic_scan_music));
                    scanableItemsLayout.addView(scanableItem);
                    break;
                case 2:
                    name.setText(getString(R.string.videos));
                    image.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.ic_scan_video));
                    scanableItemsLayout.addView(scanableItem);
                    break;
                case 3:
                    name.setText(getString(R.string.images));
                    image.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.ic_scan_image));
                    scanableItemsLayout.addView(scanableItem);
                    break;
                default:
                    name.setText(getString(R.string.scan_all));
                    image.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.ic_scan_all));
                    scanableItemsLayout.addView(scanableItem);
                    break;
            }
            // The tag is the row's position in the layout after addView. It equals i only while
            // the layout starts empty, and buttonClick parses it back into this index.
            int childIndex = scanableItemsLayout.indexOfChild(scanableItem);
            button.setTag(Integer.toString(childIndex));
            checked.setTag(Integer.toString(childIndex));
            checked.setOnClickListener(buttonClick);
        }
        // get permissions
        if (!isRequiredDataCollected) {
            getPermissions();
        }
    }

    /**
     * It detects whether Fragment is Visible or not.
     *
     * @param isVisibleToUser true if fragment is visible to user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onAttach, which is why listener may still be null here.
        if (isVisibleToUser) {// if fragment is visible to user, show toolbar and do other stuff
            // shows the toolbar when users enter this fragment
            if (listener != null) {
                listener.hideToolbar(false);
            }
            // print public external directory location to access files
            LogHelper.logD(TAG, "External storage directory: " +
                    Environment.getExternalStorageDirectory());
        }
    }


    // permission function-below
    // check and return true or false
    private static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or when the context or array is null, the check is skipped and every
        // permission counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    // permission result callback
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collection starts only after both permissions are granted. Otherwise the same request is
        // issued again under code 1, but only while the system would still show it to the user,
        // so "don't ask again" or a refusal without a prompt ends the requests.
        switch (requestCode) {
            case 1:
                if (hasPermissions(getContext(), PERMISSIONS)) {
                    isRequiredDataCollected = true;
                    collectDataListener.collectRequiredData();
                } else if (shouldShowRequestPermissionRationale(PERMISSIONS[0])) {
                    requestPermissions(PERMISSIONS, 1);
                }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * This method checks the type of item selected and if present it
     * sends the list of the items to the MainActivity via. the interface
     * helper method and tells the viewpager to change the current fragment.
     */
    void startScanningClicked() {
        // Both granted paths behave the same. Page 1 is the scanning page, and an empty selection
        // only shows a toast without changing the page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// for older apis (less than api 23)
            ArrayList<Integer> list = getSelectedItemsToScan();
            if (list.size() == 0) {
                Toast.makeText(getContext(), "Please Select Any Option to Start Scanning",
                        Toast.LENGTH_SHORT).show();
            } else {// change page and send list of items to the activity
                if (listener != null) {
                    listener.onPageChanged(1, list);
                }
            }
            // in marshmallow and above
        } else if (hasPermissions(getContext(), PERMISSIONS)) {//has required permissions
            ArrayList<Integer> list = getSelectedItemsToScan();
            if (list.size() == 0) {
                Toast.makeText(getContext(), "Please Select Any Option to Start Scanning",
                        Toast.LENGTH_SHORT).show();
            } else {// change page and send list of items to the activity
                if (listener != null) {
                    listener.onPageChanged(1, list);
                }
            }
        } else {// does not have permissions (not granted)
            getPermissions();
        }
    }

    /**
     * This method tries to collect all the required data from the activity if the data is not
     * fetched from the device else it collects the fetched data.
     */
    private void getPermissions() {
        // Below API 23, permissions are granted at install, so collection starts at once. From API
        // 23 on, it starts here only if already granted, otherwise from
        // onRequestPermissionsResult. Collection also needs an attached host, tested through
        // listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// if device runs marshmallow and above
            if (!hasPermissions(getContext(), PERMISSIONS)) {// whether its not granted
                requestPermissions(PERMISSIONS, 1);
            } else { // else try to collect required data from the device only if
                // mainActivity is attached else ignore it
                if (listener != null) {
                    isRequiredDataCollected = true;
                    collectDataListener.collectRequiredData();
                }
            }
        } else {// if device runs below marshmallow
            if (listener != null) {
                isRequiredDataCollected = true;
                collectDataListener.collectRequiredData();
            }
        }
    }

    /**
     * This method writes the count of files of each category that have been found
     * and are available for scanning.
     *
     * @param hashMap found files, keyed by file type
     */
    public void updateDashboardContent(HashMap<String, ArrayList<File>> hashMap) {
        // The map is stored even before the view exists, but the counts are only written when the
        // rows are already inflated.
        this.requiredContent = hashMap;
        if (scanableItemsLayout != null) {
            int childCount = scanableItemsLayout.getChildCount();
            Log.i(TAG, "updateDashboardContent: " + childCount);
            int totalOfAllItems = 0;
            for (int i = 0; i < childCount; i++) {
                View childAt = scanableItemsLayout.getChildAt(i);
                TextView total = childAt.findViewById(R.id.total);
                int totalOfCategory = 0;
                // Cases run in row order, so by case 4 totalOfAllItems already holds the sum of
                // rows 0 to 3. Every update reselects scan all and replaces the user's choice.
                switch (i) {
                    case 0:
                        // Categories are literal names, while the map keys they expand to are
                        // string resource values.
                        totalOfCategory = getTotalOfCategory("documents");
                        total.setText(String.format("( %s )", String.valueOf(totalOfCategory)));
                        totalOfAllItems += totalOfCategory;
                        break;
                    case 1:
                        totalOfCategory = getTotalOfCategory("audios");
                        total.setText(String.format("( %s )", String.valueOf(totalOfCategory)));
                        totalOfAllItems += totalOfCategory;
                        break;
                    case 2:
                        totalOfCategory = getTotalOfCategory("videos");
                        total.setText(String.format("( %s )", String.valueOf(totalOfCategory)));
                        totalOfAllItems += totalOfCategory;
                        break;
                    case 3:
                        totalOfCategory = getTotalOfCategory("images");
                        total.setText(String.format("( %s )", String.valueOf(totalOfCategory)));
                        totalOfAllItems += totalOfCategory;
                        break;
                    case 4:
                        setItemNonScanable(4);// select "scan all" by default
                        total.setText(String.format("( %s )", String.valueOf(totalOfAllItems)));
                        break;
                }

            }
        }
    }

    /**
     * This sums the per-extension lists of a category. For example, 3 mp3 and 2 wav files with all
     * other audio lists empty gives 5 for "audios". Every extension key read for a category must
     * be present in the map, or get returns null. An unknown category returns 0. The dashboard
     * rows never ask for "others".
     */
    private int getTotalOfCategory(String category) {
        if (category.equals(getString(R.string.apk))) {
            return requiredContent.get(category).size();
        } else if (category.equals(getString(R.string.zip))) {
            // fetch only zip files and return its count
            return requiredContent.get(category).size();
        } else if (category.equals(getString(R.string.vcf))) {
            return requiredContent.get(category).size();
        } else if (category.equals("audios")) {
            return requiredContent.get(getString(R.string.mp3)).size() + requiredContent.get(
                    getString(R.string.aac)).size() +
                    requiredContent.get(getString(R.string.flac)).size() +
                    requiredContent.get(getString(R.string.amr)).size() +
                    requiredContent.get(getString(R.string.m4a)).size() +
                    requiredContent.get(getString(R.string.ogg)).size() +
                    requiredContent.get(getString(R.string.wav)).size();
        } else if (category.equals("videos")) {
            return requiredContent.get(getString(R.string._3gp)).size() + requiredContent.get(
                    getString(R.string.mp4)).size() +
                    requiredContent.get(getString(R.string.mkv)).size() +
                    requiredContent.get(getString(R.string.webm)).size();
        } else if (category.equals("images")) {
            return requiredContent.get(getString(R.string.jpg)).size() + requiredContent.get(
                    getString(R.string.jpeg)).size() +
                    requiredContent.get(getString(R.string.png)).size() +
                    requiredContent.get(getString(R.string.gif)).size() +
                    requiredContent.get(getString(R.string.bmp)).size();
        } else if (category.equals("documents")) {
            return requiredContent.get(getString(R.string.doc)).size() + requiredContent.get(
                    getString(R.string.docx)).size() +
                    requiredContent.get(getString(R.string.pdf)).size() +
                    requiredContent.get(getString(R.string.txt)).size() +
                    requiredContent.get(getString(R.string.xml)).size() +
                    requiredContent.get(getString(R.string.xlsx)).size() +
                    requiredContent.get(getString(R.string.html)).size();
        } else if (category.equals("others")) {
            return requiredContent.get(getString(R.string.js)).size() + requiredContent.get(
                    getString(R.string.css)).size() +
                    requiredContent.get(getString(R.string.cache)).size() +
                    requiredContent.get(getString(R.string.nomedia)).size() +
                    requiredContent.get(getString(R.string.dat)).size() +
                    requiredContent.get(getString(R.string.emptyshow)).size();
        }
        return 0;
    }

    /**
     * Shows the interstitial ad if it is loaded, otherwise loads a new one.
     */

    public void BackPressedAd() {
        // A loaded interstitial is shown, and its onAdClosed listener then loads the next one. In
        // every other case a fresh ad is requested straight away.
        if (adMobInterstitial == null) {
            Log.d("adMobInterstitial", "Null");
            BackScreen();
        } else {
            if (adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
                Log.d("adMobInterstitial", "Isloades");

            } else {
                Log.d("adMobInterstitial", "Nothing");
                BackScreen();
            }
        }

    }

    public void BackScreen() {
        LoadAd();
    }

    public void LoadAd() {
        try {
            Log.d("adMobInterstitial", "Load" + con);
            // Each call replaces the shared static interstitial. Any exception, such as a null
            // activity after detach, is printed and swallowed, leaving the previous or new
            // unloaded instance in place.
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(con);
            adMobInterstitial.setAdUnitId(Objects.requireNonNull(getActivity()).getString(R.string.interstitial_id));
            interstitialAdRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(interstitialAdRequest);
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    Log.d("adMobInterstitial", "onAdLoaded()");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    Log.d("adMobInterstitial", "onAdLoaded() fail");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A shown interstitial cannot be shown again, so closing it triggers loading a
                    // replacement.
                    BackScreen();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only checkedIndex ends up checked and all other rows are cleared. An index outside the row
     * range clears every row.
     */
    private void setItemNonScanable(int checkedIndex) {
        int childCount = scanableItemsLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            AppCompatRadioButton childAt = scanableItemsLayout.getChildAt(i).findViewById(R.id.checked);
            if (i == checkedIndex) {
                childAt.setChecked(true);
            } else {
                childAt.setChecked(false);
            }
        }
    }

    /**
     * This method fetches the list of the selected items to scan from the application
     * main screen which is the dashboard fragment
     *
     * @return arraylist - containing the items to scan
     */
    private ArrayList<Integer> getSelectedItemsToScan() {
        // Scan all (row 4) expands to categories 0 to 3. Because only one row is checked at a
        // time, the list has no duplicates. An empty list means nothing is selected.
        ArrayList<Integer> indexOfItems = new ArrayList<>();//list of checked items
        int childCount = scanableItemsLayout.getChildCount();
        Log.d("ChildCount", ("" + childCount));// log the total child views
        for (int i = 0; i < childCount; i++) {
            View childAt = scanableItemsLayout.getChildAt(i);
            AppCompatRadioButton checked = childAt.findViewById(R.id.checked);
            if (checked.isChecked()) {
                if (i == 4) {// scan all
                    indexOfItems.add(0);
                    indexOfItems.add(1);
                    indexOfItems.add(2);
                    indexOfItems.add(3);
                } else { // scan any of the category
                    indexOfItems.add(i);
                }
            }
        }
        Log.i(TAG, "getSelectedItemsToScan: " + indexOfItems);
        return indexOfItems;
    }
}
