/*
 * Backs a FragmentPagerAdapter with two parallel public lists, where the fragment and the title at
 * the same index form one page.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public List fragments;
    public List titles;

    public TabPagerAdapter(FragmentManager manager) {
        super(manager);
        fragments = new ArrayList();
        titles = new ArrayList();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() { return fragments.size(); }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    /**
     * Adding both entries together keeps the lists the same length. getCount reads only fragments,
     * so adding to either public list directly can make getPageTitle fail or shift titles onto the
     * wrong pages.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
