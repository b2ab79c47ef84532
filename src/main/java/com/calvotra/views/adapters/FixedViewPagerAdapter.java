/*
 * Supplies a view pager with two pages. Position 0 returns the dashboard fragment and position 1
 * the scanning fragment. Both are created once with the adapter and reused.
 */
package com.calvotra.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvotra.views.fragments.DashboardFragment;
import com.calvotra.views.fragments.ScanningFragment;

public class FixedViewPagerAdapter extends FragmentStatePagerAdapter {
  private DashboardFragment dashboardFragment = new DashboardFragment();
  private ScanningFragment scanningFragment = new ScanningFragment();

  public FixedViewPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public DashboardFragment getDashboardFragment() {
    return dashboardFragment;
  }

  /**
   * A replacement set here is what getItem returns for position 0 on later calls.
   */
  public void setDashboardFragment(DashboardFragment dashboardFragment) {
    this.dashboardFragment = dashboardFragment;
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return dashboardFragment;
      case 1:
        return scanningFragment;

    }
    // Any position outside 0 and 1 returns null, but getCount keeps the pager to those two.
    return null;
  }

  @Override
  public int getCount() {
    return 2;
  }
}
