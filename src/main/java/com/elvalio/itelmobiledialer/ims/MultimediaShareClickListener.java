/*
 * Click listener for one grid button of the file panel: it keeps the button's position and passes
 * it to the share fragment's optionListener as the attachment type to pick.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A grid button of the file panel: hands its position (the attachment type) to the host.
 */
final class MultimediaShareClickListener implements View.OnClickListener {
    final MultimediaGridAdapter adapter;
    final int position;

    MultimediaShareClickListener(MultimediaGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.shareFragment.optionListener.showAttachmentPicker(position);
    }
}
