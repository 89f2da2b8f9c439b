/*
 * Pager adapter that pages through a fixed, caller-built list of views, adding and removing the
 * same instances as pages come and go.
 */
package com.dorratra.androidfwk.utils.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DLViewPageAdapter extends PagerAdapter {
    private List<View> list;

    public DLViewPageAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows zero pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(list.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(list.get(position));
        // The view itself is the page key, so isViewFromObject only has to compare identity.
        return list.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
