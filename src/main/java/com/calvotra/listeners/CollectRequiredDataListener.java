package com.calvotra.listeners;

/**
 * Implemented by the activity that collects the files of the external storage.
 */
public interface CollectRequiredDataListener {

    void collectRequiredData();
}
