/*
 * Supplies a fixed list of fragments to a view pager. Each fragment gets the activity set through
 * setActivity whenever it is requested, and its own title is used as the tab title.
 */
package com.solriria.personal.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.fragment.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    private BaseActivity activity;

    public TabPagerAdapter(FragmentManager manager, List<BaseFragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Whatever activity is held at call time is passed, so setActivity must run before the
        // pager asks for pages or the fragment receives null.
        fragments.get(position).setActivity(activity);
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTitle();
    }
}
