/*
 * Checks two static helpers of Utility: the size text, whose unit steps by powers of 1024, and the
 * network check, driven by the shadow ConnectivityManager's active network.
 */
package com.calvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvotra.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void bytes2StringStepsByPowersOf1024() {
        // Below 1024 the value stays in bytes and is written with a grouping comma.
        assertEquals("1,023 Byte(s)", Utility.bytes2String(1023));
        // 1536 / 1024 = 1.5 KB, 1342177280 / 1024^3 = 1.25 GB, and 1.5e12 / 1024^4 ≈ 1.364 shows
        // as 1.36 TB, so at most two decimals are kept and trailing zeros are dropped, as the 1 MB
        // case shows.
        assertEquals("1.5 KB", Utility.bytes2String(1536));
        assertEquals("1 MB", Utility.bytes2String(1048576));
        assertEquals("1.25 GB", Utility.bytes2String(1342177280L));
        assertEquals("1.36 TB", Utility.bytes2String(1500000000000L));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected.
        assertTrue(Utility.isNetworkAvailable(context));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utility.isNetworkAvailable(context));
        // Having no active network at all also reads as unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Utility.isNetworkAvailable(context));
    }
}
