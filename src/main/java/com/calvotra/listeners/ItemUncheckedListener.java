package com.calvotra.listeners;

/**
 * Told when a duplicate row is checked or unchecked.
 */
public interface ItemUncheckedListener {

    void onItemUnchecked();
}
