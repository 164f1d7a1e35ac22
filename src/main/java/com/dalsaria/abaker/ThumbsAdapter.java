/*
 * Adapts a list of MagazineThumb views: each thumb is itself the row view, so getView returns the
 * element and ignores the recycled view.
 */
package com.dalsaria.abaker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.util.List;

public class ThumbsAdapter extends BaseAdapter {
    private List<MagazineThumb> magazinesThumbList;

    public ThumbsAdapter(List<MagazineThumb> magazinesThumbList) {
        this.magazinesThumbList = magazinesThumbList;
    }

    @Override
    public int getCount() {
        return magazinesThumbList.size();
    }

    @Override
    public Object getItem(int i) {
        return magazinesThumbList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id changes whenever items shift.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return magazinesThumbList.get(i);
    }
}
