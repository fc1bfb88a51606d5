package com.torrirex.GCC;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int[] layoutIds;

    /***
     * @param layoutIds integer array contains named resource ids for layouts to be loaded on different pages
     * @param context context used to obtain the layout inflater
     */

    public LayoutPagerAdapter(int[] layoutIds, Context context) {

        this.layoutIds = layoutIds;
        this.context = context;

    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(layoutIds[position], container, false);
        container.addView(layout);
        return layout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
