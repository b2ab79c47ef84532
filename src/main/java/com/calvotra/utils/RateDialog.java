/*
 * Shows a rating prompt over the given activity as soon as the object is constructed. The prompt
 * cannot be cancelled and offers two choices: open the app's store page, or close the activity.
 */
package com.calvotra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.calvotra.R;

public class RateDialog {

    private final Activity activity;

    public RateDialog(Activity activity) {
        this.activity = activity;
        // Constructing the object is enough to display the dialog, with no separate show call, so
        // construct it only on the UI thread while the activity is alive.
        ratePrompt();
    }

    private void ratePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rateDialog = inflater.inflate(R.layout.rate_dialog, null);
        builder.setView(rateDialog);
        // With cancel disabled, back presses and outside touches do nothing, so one of the two
        // buttons is the only way out.
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.lets_go),
                (dialogInterface, i) -> {
                    try {
                        // A market-scheme URI needs a store app to handle it; without one the
                        // exception is printed and the dialog still closes.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    dialogInterface.dismiss();
                });
        builder.setNegativeButton(activity.getString(R.string.not_now),
                (dialogInterface, i) -> {
                    // Declining closes the hosting activity, not just the dialog.
                    activity.finish();
                    dialogInterface.dismiss();
                });
        builder.create().show();
    }
}
