/*
 * Supplies a four-tab pager of DuplicateItemsFragment pages, one per category. Each fragment
 * receives its category name in its arguments.
 */
package com.calvotra.views.adapters;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvotra.R;
import com.calvotra.views.fragments.DuplicateItemsFragment;

public class DuplicateResultsPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public DuplicateResultsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0–3 map to documents, music, videos and images. This order must match
        // getPageTitle so each tab's title fits its content.
        String category = null;
        switch (position) {
            case 0:
                category = context.getString(R.string.documents);
                break;
            case 1:
                category = context.getString(R.string.music);
                break;
            case 2:
                category = context.getString(R.string.videos);
                break;
            case 3:
                category = context.getString(R.string.images);
                break;
        }

        if (category == null) {
            // Out-of-range positions return null; getCount keeps the pager from asking for them.
            return null;
        }

        DuplicateItemsFragment duplicateItemsFragment = new DuplicateItemsFragment();
        Bundle bundle = new Bundle();
        // The argument key is itself a localized string, so the fragment must read it with the
        // same resource to find its category.
        bundle.putString(context.getString(R.string.category), category);
        duplicateItemsFragment.setArguments(bundle);

        return duplicateItemsFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        switch (position) {
            case 0:
                return context.getString(R.string.documents);
            case 1:
                return context.getString(R.string.music);
            case 2:
                return context.getString(R.string.videos);
            case 3:
                return context.getString(R.string.images);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled in getItem and getPageTitle, since a larger count
        // would produce null pages.
        return 4;
    }
}
