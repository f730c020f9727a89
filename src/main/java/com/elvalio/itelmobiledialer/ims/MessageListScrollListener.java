/*
 * Reacts to scroll state changes of the chat's message list: the shared image loader pauses during
 * a fling, and a list that settles at its top asks the chat's loader for one more page.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Pauses thumbnail loading while the list flings, and loads the next page of older messages
 * when the top is reached while older ones may remain.
 */
final class MessageListScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    MessageListScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
        // Only an idle list at position 0 asks for more, and only while scrollToEnd is false;
        // raising newCount from 1 to 2 makes MessageLoader's next query 100 rows instead of 50.
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                && !activity.scrollToEnd) {
            activity.newCount++;
            activity.setPendingReload();
            activity.getSupportLoaderManager().restartLoader(SendMessageActivity.LOADER, null,
                    activity);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
