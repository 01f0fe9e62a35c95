/*
 * Feeds a ViewPager2 from a list of fragments built by the caller, and returns the listed instance
 * for each position. Item ids are the fragments' hash codes, and containsItem checks for the same
 * hash, so the state adapter can tell which pages still exist after the list changes.
 */
package com.lanvano.health.android.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class HomeFragmentAdapter extends FragmentStateAdapter {

    private List<Fragment> mFragmentList;

    public HomeFragmentAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<Fragment> fragmentList) {
        super(fragmentManager,lifecycle);
        this.mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id follows the fragment object rather than its position, so a fragment that moves
        // within the list keeps the same id.
        return mFragmentList.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // The ids are hash codes, not positions, so a page is kept while its fragment is listed.
        for (Fragment fragment : mFragmentList) {
            if (fragment.hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }


}
