/*
 * Calls notifyDataSetChanged only when scrolling stops, so the visible rows are rebound once
 * rather than on every scroll step; onScroll does nothing.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The scroll listener of a list over an adapter that pages itself while binding: when the list
 * comes to rest, its rows are bound again so they show the adapter's latest data.
 */
public final class AdapterScrollListener implements AbsListView.OnScrollListener {
    private final BaseAdapter adapter;

    public AdapterScrollListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
