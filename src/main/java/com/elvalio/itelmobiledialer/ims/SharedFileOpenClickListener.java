/*
 * Handles a tap on a shared file's view. If the stored path points to an existing file,
 * AttachmentSender.openFile opens it; if not, a short file-missing toast appears. A null path is
 * ignored.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.File;

final class SharedFileOpenClickListener implements View.OnClickListener {
    final AttachmentSender attachmentSender;
    final String filePath;

    /**
     * The path is captured once, and the file is checked only when the user taps.
     */
    SharedFileOpenClickListener(AttachmentSender attachmentSender, String filePath) {
        this.attachmentSender = attachmentSender;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(View v) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                AttachmentSender.openFile(attachmentSender, file);
            } else
                Toast.makeText(
                        attachmentSender.activity.getApplicationContext(),
                        R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
        }
    }
}
