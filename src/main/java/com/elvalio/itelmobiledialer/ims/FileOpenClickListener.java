/*
 * When its view is tapped, opens an attachment file through AttachmentSender.openFile. If the file
 * at the stored path no longer exists, it shows a short toast instead, and a null path makes the
 * tap do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.File;

final class FileOpenClickListener implements View.OnClickListener {
    final AttachmentSender attachmentSender;
    final String filePath;

    /**
     * The path is fixed when the listener is built, and the file's existence is checked on every
     * tap rather than here.
     */
    FileOpenClickListener(AttachmentSender attachmentSender, String filePath) {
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
