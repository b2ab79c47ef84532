package com.calvotra.listeners;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implemented by the activity that hosts the dashboard and scanning pages.
 */
public interface PageChangeListener {

    void hideToolbar(boolean hide);

    /**
     * Shows the given page and keeps the items selected for scanning.
     */
    void onPageChanged(int page, ArrayList<Integer> selectedItems);

    ArrayList<Integer> getSelectedItems();

    Toolbar getToolbar();

    /**
     * Groups the collected files of one extension key by size, each group holding files with the
     * same content.
     */
    HashMap<Long, ArrayList<File>> getDuplicates(String key);
}
