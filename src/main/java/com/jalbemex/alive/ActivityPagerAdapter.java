/*
 * Builds the pages of a three-page ViewPager from the fragment's pages array, one entry per
 * position. Each page's layout is inflated from the id its getCount() returns and added to the
 * container. It is then passed to onItemBound, and after that onRefresh runs.
 */
package com.jalbemex.alive;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class ActivityPagerAdapter extends PagerAdapter {

    private final AddProgramFragment fragment;

    public ActivityPagerAdapter(AddProgramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // Fixed at three, so the pages array must have at least three entries or the lookups by
        // position throw.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragment.getText(fragment.pages[position].getSelection());
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(fragment.getActivity())
                .inflate(fragment.pages[position].getCount(), collection, false);
        collection.addView(layout);
        fragment.pages[position].onItemBound(layout);
        fragment.pages[position].onRefresh();
        // The inflated layout is the page key, which isViewFromObject compares to the view with
        // equals.
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

}
