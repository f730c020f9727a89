/*
 * Watches the history search field: after every edit it stores the whole text as the fragment's
 * pendingQuery and restarts loader 0, with the fragment as callback, so the history is queried
 * again with the new text.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the history with the typed search text.
 */
final class SearchTextWatcher implements TextWatcher {
    private final IMSHistoryFragment fragment;

    SearchTextWatcher(IMSHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.pendingQuery = s.toString();
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
