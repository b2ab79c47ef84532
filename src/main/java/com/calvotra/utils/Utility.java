/*
 * Static helpers that format a byte count as a readable size and check whether an active network
 * connection exists.
 */
package com.calvotra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Utility {

    /**
     * Picks the largest 1024-based unit the value reaches and formats it with at most two
     * decimals. For example, 1536 bytes gives 1536 / 1024 = 1.5 KB, and 1073741824 bytes gives 1
     * GB. Negative input falls into the first branch and prints as bytes. Separators follow the
     * default locale's DecimalFormat.
     */
    public static String bytes2String(long sizeInBytes) {
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        if (sizeInBytes < 1024) {
            try {
                return nf.format(sizeInBytes) + " Byte(s)";
            } catch (Exception e) {
                return sizeInBytes + " Byte(s)";
            }
        } else if (sizeInBytes < 1048576) {
            return nf.format(sizeInBytes / (double) 1024) + " KB";
        } else if (sizeInBytes < 1073741824) {
            return nf.format(sizeInBytes / (double) 1048576) + " MB";
        } else if (sizeInBytes < 1099511627776L) {
            return nf.format(sizeInBytes / (double) 1073741824) + " GB";
        } else {
            return nf.format(sizeInBytes / (double) 1099511627776L) + " TB";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline rather than causing a failure.
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
