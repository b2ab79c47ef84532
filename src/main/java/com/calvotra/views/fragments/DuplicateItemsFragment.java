/*
 * Shows one category's duplicate files in a list, keeps a running count and total size of the
 * checked ones, and removes the checked ones after the user confirms. The category comes from the
 * fragment arguments, and the list comes from the hosting activity through
 * DuplicateResultsListener. The same listener receives the chosen files for deletion. Before a
 * delete, if no SD card tree URI is saved and a second external volume exists, the user is sent
 * through a dialog to the system folder picker. A valid SD card root is saved in default shared
 * preferences under "sdCardUri", and the delete then goes ahead. The list holds mixed objects, and
 * only Duplicate entries are counted, checked or removed.
 */
package com.calvotra.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotra.R;
import com.calvotra.helpers.LogHelper;
import com.calvotra.listeners.DuplicateResultsListener;
import com.calvotra.listeners.ItemUncheckedListener;
import com.calvotra.models.Duplicate;
import com.calvotra.utils.Ads;
import com.calvotra.utils.Utility;
import com.calvotra.views.adapters.DuplicateItemAdapter;

import java.io.File;
import java.util.ArrayList;

public class DuplicateItemsFragment extends Fragment implements ItemUncheckedListener {

    private final String TAG = DuplicateItemsFragment.class.getSimpleName();

    private String category;
    /**
     * Every loop in this class skips elements that are not Duplicate. Deleted entries are removed
     * from this list object in place.
     */
    private ArrayList<Object> duplicates;

    private DuplicateItemAdapter adapter;
    private DuplicateResultsListener listener;

    private boolean nativeAdCalled = false;


    LinearLayout noDuplicatesLayout;
    RelativeLayout adView;
    LinearLayout deleteNow;
    LinearLayout deleteNowLayout;
    TextView deleteNowText;
    TextView fileCountAndSize;
    TextView noDuplicates;
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;

    /**
     * Shows a dialog that cannot be cancelled; its OK button is the only way out, and it opens the
     * folder picker. The custom layout is set after show(), replacing the progress dialog's own
     * content.
     */
    private void SDCardDialog() {
        final Dialog dialog = new ProgressDialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.sdcard_dialog);
        (dialog.findViewById(R.id.ok_sd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                performFileSearch();
            }
        });
    }

    /**
     * Request code 100 is the one onActivityResult matches to handle the picked tree.
     */
    public void performFileSearch() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; a cancelled picker leaves the preferences and the
        // list untouched.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            boolean check = false;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (data != null) {
                Uri treeUri = data.getData();
                // The read and write grant is made persistable so the saved URI keeps working
                // after the app or device restarts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getContext() != null) {
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                if (checkIfSDCardRoot(treeUri)) {
                    editor.putString("sdCardUri", treeUri.toString());
                    editor.putBoolean("storagePermission", true);
                    check = true;
                } else {
                    Toast.makeText(getActivity(), "Please Select Right SD Card.", Toast.LENGTH_SHORT).show();
                    // A wrong pick clears the stored URI, so the next delete with an SD card
                    // present shows the picker dialog again.
                    editor.putBoolean("storagePermission", false);
                    editor.putString("sdCardUri", "");
                    check = false;
                }
            } else {
                Toast.makeText(getActivity(), "Please Select Right SD Card.", Toast.LENGTH_SHORT).show();
                check = false;
                editor.putString("sdCardUri", "");
            }
            // The delete continues only when commit() reports a successful write and a valid root
            // was chosen; otherwise the checked items stay listed.
            if (editor.commit()) {
                editor.apply();
                if (check) {
                    deleteSelectedDuplicateItems();
                }
            }
            return;

        }

    }
    /**
     * Accepts only the top of a removable volume. For example, a tree id "ABCD-1234:Music" fails
     * the root test, and "primary:" passes it but is rejected as internal storage.
     */
    private static boolean checkIfSDCardRoot(Uri uri) {
        return isExternalStorageDocument(uri) && isRootUri(uri) && !isInternalStorage(uri);
    }

    private static boolean isRootUri(Uri uri) {
        // The id of a volume's top ends right after the colon; any folder inside adds a path after
        // it.
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }

    public static boolean isInternalStorage(Uri uri) {
        // Matches "primary" anywhere in the tree document id, not only as the volume prefix.
        return isExternalStorageDocument(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * getExternalFilesDirs lists primary storage first and secondary volumes after it, with null
     * for unavailable ones. Two non-null entries therefore mean a second volume is mounted.
     * Returns false when the fragment is detached.
     */
    public boolean SDCardCheck() {
        if (getContext() == null)
            return false;
        File[] listFile = ContextCompat.getExternalFilesDirs(getContext(), null);
        return listFile.length > 1 && listFile[0] != null && listFile[1] != null;
    }


    public DuplicateItemsFragment() {
        // Required empty public constructor
    }

    /**
     * If the host does not implement the interface, listener stays null. The list is then never
     * loaded and deletions are not passed on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DuplicateResultsListener) context;
        } catch (ClassCastException e) {
            LogHelper.logE(TAG, context.toString() + " must implement the DuplicateResultsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_duplicate_items, container, false);
        // Read here because both the delete button and onActivityResult depend on it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // avoid touch event dispersion
        view.findViewById(R.id.parentLayout).setOnClickListener(null);
        adView = view.findViewById(R.id.ad_view);
        deleteNow = view.findViewById(R.id.deleteNow);
        deleteNow.setOnClickListener(v -> onDeleteNowClicked());
        deleteNowLayout = view.findViewById(R.id.deleteNowLayout);
        deleteNowText = view.findViewById(R.id.deleteNowText);
        fileCountAndSize = view.findViewById(R.id.fileCountAndSize);
        noDuplicates = view.findViewById(R.id.noDuplicates);
        noDuplicatesLayout = view.findViewById(R.id.noDuplicatesLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Ads.loadBannerAd(getActivity(), adView);
        // Nothing is shown unless the arguments contain the category key, whose name is a string
        // resource.
        if (getArguments() != null && getArguments().containsKey(getString(R.string.category))) {
            category = getArguments().getString(getString(R.string.category));
            if (listener != null) {
                duplicates = listener.getDuplicateResults(category);
                // An empty list shows the empty state and hides the delete bar.
                if (duplicates.size() == 0) {
                    noDuplicates.setVisibility(View.VISIBLE);
                    noDuplicatesLayout.setVisibility(View.VISIBLE);
                    deleteNowLayout.setVisibility(View.GONE);
                    if (duplicates != null && !nativeAdCalled) {
                        nativeAdCalled = true;
                    }
                } else {
                    // The adapter gets this fragment as ItemUncheckedListener, so its callback
                    // recomputes the totals below.
                    adapter = new DuplicateItemAdapter(getContext(), category, duplicates, this);
                    recyclerView.setAdapter(adapter);
                    getFilesCountAndSize();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemUnchecked() {
        getFilesCountAndSize();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refuses when no item is checked; otherwise asks for confirmation in a custom dialog.
     */
    void onDeleteNowClicked() {
        if (isAllItemsUnChecked()) {
            Toast.makeText(getContext(), "Cannot delete, all items are unchecked", Toast.LENGTH_SHORT).show();
            return;
        }
        // Create AlertDialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        // Create custom view
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.delete_dialog_layout, null);
        alert.setView(customView);
        alert.setCancelable(false);

        final Button cancelButton = customView.findViewById(R.id.cancelButton);
        final Button okButton = customView.findViewById(R.id.okButton);
        final AlertDialog alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the custom layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // There are three cases. With a saved SD URI, it deletes at once. With no URI but
                // a second volume, it asks for the picker, and onActivityResult deletes later.
                // With no second volume, it deletes at once.
                if (!sharedPreferences.getString("sdCardUri", "").equals("")) {
                    deleteSelectedDuplicateItems();
                }else if(SDCardCheck()){
                    // ask the user to pick the SD card root first
                    SDCardDialog();
                }else {
                    deleteSelectedDuplicateItems();
                }
            }
        });
    }

    /**
     * Returns true when no Duplicate entry is checked, including for an empty list.
     */
    private boolean isAllItemsUnChecked() {
        boolean unchecked = true;
        for (Object o : duplicates) {
            if (o instanceof Duplicate) {
                Duplicate duplicate = (Duplicate) o;
                if (duplicate.isChecked()) {
                    unchecked = false;
                }
            }
        }
        return unchecked;
    }


    /**
     * Counts only checked entries whose file still exists, and sums their lengths. For example,
     * checked files of 1000 and 2000 bytes plus one checked file already gone give count 2 and
     * size 3000. The size is formatted by Utility.bytes2String. An empty list switches to the
     * empty state and leaves the text as it was.
     */
    public void getFilesCountAndSize() {
        if (duplicates.size() == 0) {
            noDuplicates.setVisibility(View.VISIBLE);
            noDuplicatesLayout.setVisibility(View.VISIBLE);
            deleteNowLayout.setVisibility(View.GONE);
        } else {
            int count = 0;
            long size = 0;

            for (Object o : duplicates) {
                if (o instanceof Duplicate) {
                    Duplicate duplicate = (Duplicate) o;
                    if (duplicate.isChecked() && duplicate.getFile().exists()) {
                        ++count;
                        size += duplicate.getFile().length();
                    }
                }
            }

            fileCountAndSize.setText(String.format("(%s File(s), %s size)", String.valueOf(count), Utility.bytes2String(size)));
        }
    }

    public void deleteSelectedDuplicateItems() {
        ArrayList<File> filesForDeletion = new ArrayList<>();
        ArrayList<File> filesForScanning = new ArrayList<>();
        // Walks backwards so each removal does not shift indexes still to be visited. Removing
        // index 3 leaves indexes 0 to 2 in place.
        for (int i = duplicates.size() - 1; i >= 0; i--) {
            if (duplicates.get(i) instanceof Duplicate) {
                Duplicate duplicate = (Duplicate) duplicates.get(i);
                if (duplicate.isChecked()) {
                    try {
                        // If the removal throws, the failure is logged and that file is not added
                        // for deletion.
                        duplicates.remove(i);
                        filesForDeletion.add(duplicate.getFile());
                    } catch (Exception e) {
                        LogHelper.logE(TAG, "deleteSelectedDuplicateItems --> failed to remove index " + i + " from duplicates list: " + e.getLocalizedMessage());
                    }
                }
            }
        }

        // adapter is null when the list was empty at creation.
        if (adapter != null) {
            adapter.updateDataSet(duplicates);
        }

        // When every entry was removed, this shows the empty state.
        getFilesCountAndSize();

        if (listener != null) {
            // This method removes no file from storage itself; it hands the category and the
            // collected files to the listener.
            listener.deleteDuplicateFile(category, filesForDeletion, filesForScanning);
        }
    }


}
