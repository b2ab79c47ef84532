package com.calvotra.listeners;

import java.io.File;
import java.util.ArrayList;

/**
 * Implemented by the activity that shows the duplicate results of each category.
 */
public interface DuplicateResultsListener {

    /**
     * Returns the rows of one category: Integer group headers, each followed by its Duplicates.
     */
    ArrayList<Object> getDuplicateResults(String category);

    void deleteDuplicateFile(String category, ArrayList<File> filesToDelete, ArrayList<File> filesToRemove);
}
