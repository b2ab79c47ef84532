package com.calvotra.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvotra.R;

/**
 * The one progress dialog of a long task. Its Stop button sets the flag that the task checks
 * through getFlag(), and closes the dialog. setInstanceNull() drops the instance, so the next task
 * starts with the flag cleared.
 */
public class ProgressDialogManager {

    private static ProgressDialogManager instance;
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView progressCount;
    private int max;
    private volatile boolean flag = false;

    public static synchronized ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }

    public static synchronized void setInstanceNull() {
        instance = null;
    }

    /**
     * Shows the title on the header drawable, a bar out of max with "n / max", and a Stop button
     * in the given color.
     */
    public void showProgressDialog(Context context, String title, boolean cancelable, int max, Drawable header, int color) {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        TextView titleView = view.findViewById(R.id.progressTitle);
        titleView.setText(title);
        titleView.setBackground(header);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setMax(max);
        progressCount = view.findViewById(R.id.progressCount);
        this.max = max;
        Button stopButton = view.findViewById(R.id.stopButton);
        stopButton.setBackgroundColor(color);
        stopButton.setOnClickListener(v -> {
            flag = true;
            hideProgressDialog();
        });
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(cancelable).create();
        dialog.show();
        setProgress(0);
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressCount.setText(progress + " / " + max);
        }
    }

    /**
     * True once the user has stopped the task.
     */
    public boolean getFlag() {
        return flag;
    }

    public void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
