package com.calvotra.managers;

import com.calvotra.models.DuplicateResults;

/**
 * Carries the results of the last scan from the scanning page to the results screen.
 */
public class DuplicateResultsManager {

    private static DuplicateResultsManager instance;
    private DuplicateResults duplicateResults;

    public static synchronized DuplicateResultsManager getInstance() {
        if (instance == null) {
            instance = new DuplicateResultsManager();
        }
        return instance;
    }

    public DuplicateResults getDuplicateResults() {
        return duplicateResults;
    }

    public void setDuplicateResults(DuplicateResults duplicateResults) {
        this.duplicateResults = duplicateResults;
    }
}
