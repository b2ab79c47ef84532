/*
 * Runs a duplicate-file scan behind a ripple animation, then opens the results screen. Each time
 * the page becomes visible, it reads the selected category indexes and the toolbar from the host
 * through PageChangeListener. It then starts a background thread that queues one WorkerThread per
 * selected category into a thread pool. Each worker asks the listener for duplicates by extension
 * and stores them in one shared DuplicateResults. When the pool ends, the newest scan thread
 * either returns to page 0, if the user pressed stop, or hands the results to
 * DuplicateResultsManager and starts DuplicateResultsActivity. A RESULT_OK return from that
 * activity asks the host to collect required data.
 */
package com.calvotra.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calvotra.R;
import com.calvotra.helpers.LogHelper;
import com.calvotra.listeners.CollectRequiredDataListener;
import com.calvotra.listeners.PageChangeListener;
import com.calvotra.managers.DuplicateResultsManager;
import com.calvotra.models.DuplicateResults;
import com.calvotra.utils.Ads;
import com.calvotra.views.activities.DuplicateResultsActivity;
import com.calvotra.views.activities.MainActivity;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScanningFragment extends Fragment {
    private static final String TAG = ScanningFragment.class.getSimpleName();

    /**
     * Indexes 0 to 3 select documents, music, videos and images in findDuplicates; other values
     * queue nothing.
     */
    private ArrayList<Integer> selectedItems;
    private PageChangeListener listener;
    private CollectRequiredDataListener collectDataListener;
    /**
     * Written by the stop button on the UI thread and read by the scan thread once the pool has
     * finished.
     */
    private boolean isScanningStopped = false;
    /**
     * Marks the newest scan. Being volatile, a replacement made on the UI thread is seen by an
     * older scan thread, which then does nothing.
     */
    private volatile Thread scanThread;
    /**
     * Assigned on the scan thread and read by the stop button to interrupt the workers.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Created fresh for each scan, shared by all of that scan's workers, and then published for
     * the results screen.
     */
    private DuplicateResults duplicateResults;
    AppCompatButton stopScanning;
    private RippleBackground rippleBackground;

    public ScanningFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PageChangeListener) context;
            // If the host implements only PageChangeListener, the second cast throws. listener is
            // then set while collectDataListener stays null.
            collectDataListener = (CollectRequiredDataListener) context;
        } catch (ClassCastException e) {
            LogHelper.logE(TAG, context.toString() + " must implement PageChangeListener & CollectRequiredDataListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_scanning, container, false);
        view.findViewById(R.id.parentLayout).setOnClickListener(null); // avoid touch event dispersion
        RelativeLayout ads = view.findViewById(R.id.ad_view);
        Ads.loadBannerAd(getActivity(), ads);
        stopScanning = view.findViewById(R.id.stopScanning);
        stopScanning.setOnClickListener(v -> onStopScanningClicked());
        rippleBackground = view.findViewById(R.id.ripple_scan);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            rippleBackground.startRippleAnimation();
        } catch (Exception e) {
            LogHelper.logE(TAG, "Error is setting the X position of scanner: " + e.getLocalizedMessage());
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming invisible does nothing; every time the page becomes visible, a new scan starts,
        // and only when listener is set.
        if (isVisibleToUser) {
            try {
                if (listener != null) {
                    selectedItems = listener.getSelectedItems();
                    Toolbar toolbar = listener.getToolbar();
                    toolbar.setTitle(getString(R.string.file_scanning));
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    if (listener != null) {
                        selectedItems = listener.getSelectedItems();
                    }

                    // A new scan clears an earlier stop. An older scan thread still running is
                    // no longer scanThread, so it leaves the page and the flag to this one. The
                    // texts are read here, while the fragment is surely attached.
                    isScanningStopped = false;
                    Context context = getContext();
                    scanThread = new Thread(() -> findDuplicates(context));
                    scanThread.start();
                }
            } catch (Exception e) {
                LogHelper.logE(TAG, "setUserVisibleHint: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stopping sets the flag, interrupts running workers and drops queued ones through
     * shutdownNow. It then returns to page 0 and restores the title, which assumes the host is
     * MainActivity.
     */
    public void onStopScanningClicked() {
        if (getActivity() == null)
            return;
        isScanningStopped = true;
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();
        }
        if (listener != null) {
            listener.onPageChanged(0, null);
        }
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.app_name));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Collect required data
                    if (collectDataListener != null) {
                        collectDataListener.collectRequiredData();
                    }
                }
                break;
        }
    }



    /**
     * Runs on scanThread, so the wait below never holds the UI thread.
     */
    private void findDuplicates(Context context) {
        duplicateResults = new DuplicateResults();

        // Tasks go straight into this queue rather than through execute(), so they wait there
        // until pool threads take them.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

        if (selectedItems != null) {
            // Each category name comes from a string resource. WorkerThread switches on that text,
            // so a name that matches no case stores nothing.
            if (selectedItems.contains(0)) {
                queue.add(new WorkerThread(context.getString(R.string.documents), this.listener, duplicateResults));
            }
            if (selectedItems.contains(1)) {
                queue.add(new WorkerThread(context.getString(R.string.music), this.listener, duplicateResults));
            }
            if (selectedItems.contains(2)) {
                queue.add(new WorkerThread(context.getString(R.string.videos), this.listener, duplicateResults));
            }
            if (selectedItems.contains(3)) {
                queue.add(new WorkerThread(context.getString(R.string.images), this.listener, duplicateResults));
            }

            // Eight core threads and at most four tasks, so every selected category runs at once.
            // Idle extra threads would live for two seconds.
            threadPoolExecutor = new ThreadPoolExecutor(8, 8, 2L, TimeUnit.SECONDS, queue);
            // Needed because the tasks were placed directly in the queue; without prestarted
            // threads nothing would take them.
            threadPoolExecutor.prestartAllCoreThreads();
            // Accepts no new tasks but still runs the queued ones. The threads then exit, which
            // lets isTerminated become true.
            threadPoolExecutor.shutdown();

            // wait until all workers have finished
            while (!threadPoolExecutor.isTerminated()) {
            }

            // Both outcomes hop to the UI thread. Only the newest scan acts, and it resets the stop
            // flag for the next scan only when the activity is still attached.
            if (getActivity() != null && scanThread == Thread.currentThread()) {
                // After a stop the page is switched again here, in case the stop came while the
                // workers were still running.
                if (isScanningStopped) {
                    getActivity().runOnUiThread(() -> {
                        if (listener != null) {
                            listener.onPageChanged(0, null);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(this::BackScreen);
                }
                isScanningStopped = false;
            }
        }
    }

    /**
     * Results go through the DuplicateResultsManager singleton rather than the intent; only the
     * selected indexes travel as an extra. The switch to page 0 means the scanning page is not
     * shown on return.
     */
    public void BackScreen() {
        DuplicateResultsManager.getInstance().setDuplicateResults(duplicateResults);
        Intent intent = new Intent(getContext(), DuplicateResultsActivity.class);
        intent.putIntegerArrayListExtra(getString(R.string.selectedItems), selectedItems);
        startActivityForResult(intent, 1);

        if (listener != null) {
            listener.onPageChanged(0, null);
        }
    }

    /**
     * One task per category, holding its own references to the listener and the shared results.
     * Workers from the same scan call setters on the same DuplicateResults object at the same
     * time.
     */
    private class WorkerThread implements Runnable {
        public String category;
        private PageChangeListener listener;
        private DuplicateResults duplicateResults;

        WorkerThread(String category, PageChangeListener listener, DuplicateResults duplicateResults) {
            this.category = category;
            this.listener = listener;
            this.duplicateResults = duplicateResults;
        }


        @Override
        public void run() {
            LogHelper.logD(TAG, "Thread started: " + category);
            // With no listener, the worker only logs its start and end and stores nothing.
            if (this.listener != null) {
                // The category text must match a case exactly; any other text stores nothing.
                switch (category) {
                    // These three cases pass the category name itself to getDuplicates; the others
                    // query one extension at a time.
                    case "Apk Files": {
                        this.duplicateResults.setApk(this.listener.getDuplicates(category));
                    }
                    break;
                    case "Zip Files": {
                        this.duplicateResults.setZip(this.listener.getDuplicates(category));
                    }
                    break;
                    case "Vcf Files": {
                        this.duplicateResults.setVcf(this.listener.getDuplicates(category));
                    }
                    break;
                    // Seven audio extensions, each stored through its own setter.
                    case "Audios": {
                        this.duplicateResults.setMp3(this.listener.getDuplicates("mp3"));
                        this.duplicateResults.setAac(this.listener.getDuplicates("aac"));
                        this.duplicateResults.setAmr(this.listener.getDuplicates("amr"));
                        this.duplicateResults.setM4a(this.listener.getDuplicates("m4a"));
                        this.duplicateResults.setOgg(this.listener.getDuplicates("ogg"));
                        this.duplicateResults.setWav(this.listener.getDuplicates("wav"));
                        this.duplicateResults.setFlac(this.listener.getDuplicates("flac"));
                    }
                    break;
                    case "Videos": {
                        this.duplicateResults.set_3gp(this.listener.getDuplicates("3gp"));
                        this.duplicateResults.setMp4(this.listener.getDuplicates("mp4"));
                        this.duplicateResults.setMkv(this.listener.getDuplicates("mkv"));
                        this.duplicateResults.setWebm(this.listener.getDuplicates("webm"));
                    }
                    break;
                    case "Images": {
                        this.duplicateResults.setJpg(this.listener.getDuplicates("jpg"));
                        this.duplicateResults.setJpeg(this.listener.getDuplicates("jpeg"));
                        this.duplicateResults.setPng(this.listener.getDuplicates("png"));
                        this.duplicateResults.setBmp(this.listener.getDuplicates("bmp"));
                        this.duplicateResults.setGif(this.listener.getDuplicates("gif"));
                    }
                    break;
                    // Each document extension is queried one after another on this one worker
                    // thread.
                    case "Documents": {
                        this.duplicateResults.setDoc(this.listener.getDuplicates("doc"));
                        this.duplicateResults.setDocx(this.listener.getDuplicates("docx"));
                        this.duplicateResults.setHtml(this.listener.getDuplicates("html"));
                        this.duplicateResults.setPdf(this.listener.getDuplicates("pdf"));
                        this.duplicateResults.setTxt(this.listener.getDuplicates("txt"));
                        this.duplicateResults.setXml(this.listener.getDuplicates("xml"));
                        this.duplicateResults.setXlsx(this.listener.getDuplicates("xlsx"));
                    }
                    break;
                    // Six further extensions, stored like the cases above.
                    case "Others": {
                        this.duplicateResults.setJs(this.listener.getDuplicates("js"));
                        this.duplicateResults.setCss(this.listener.getDuplicates("css"));
                        this.duplicateResults.setDat(this.listener.getDuplicates("dat"));
                        this.duplicateResults.setCache(this.listener.getDuplicates("cache"));
                        this.duplicateResults.setNomedia(this.listener.getDuplicates("nomedia"));
                        this.duplicateResults.setEmptyshow(this.listener.getDuplicates("emptyshow"));
                    }
                    break;
                }
            }
            LogHelper.logD(TAG, "Thread completed: " + category);
        }
    }
}
