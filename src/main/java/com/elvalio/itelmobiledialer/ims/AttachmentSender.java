/*
 * Binds each row of the chat's message cursor to a bubble. Direction comes from messagetype, group
 * chats add the sender's name, and each row shows either emoticon-parsed text or a file's name,
 * transfer state and thumbnail. mimeType decides both the thumbnail and the type that openFile
 * hands to the viewing app. Long-pressing a row writes the message's id, number and text to
 * SendMessageActivity's static selection fields before the popup is shown, so the popup acts on
 * that message.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The chat's message list: text rows show their emoticons; file rows ("[file]:" and the path)
 * show a thumbnail or an icon that opens the file. A long press opens the options popup for the
 * message.
 */
final class AttachmentSender extends CursorAdapter {
    final SendMessageActivity activity;

    AttachmentSender(SendMessageActivity activity) {
        // Starts with no cursor and no auto-requery; rows appear only once the activity hands the
        // adapter a cursor.
        super(activity, null, false);
        this.activity = activity;
    }

    /** Opens the file with an app that views its type. */
    static void openFile(AttachmentSender sender, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType(file.getName()));
        try {
            sender.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(sender.activity, R.string.no_app_to_open_file, Toast.LENGTH_SHORT).show();
        }
    }

    static String mimeType(String name) {
        // Takes everything after the last dot, lowercased: "Photo.JPG" gives "jpg", which
        // MimeTypeMap maps to image/jpeg. A name with no dot gives index -1 + 1 = 0, so the whole
        // name is tried as the extension.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Columns are found by name on every bind, so the cursor must carry _id, number,
        // messagecontent, messagetype, deliverystatus and date.
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String number = cursor.getString(cursor.getColumnIndex("number"));
        final String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        // A messagetype of 0 means the message was sent from here; any other value is drawn as
        // received.
        boolean outgoing = type == 0;

        ((LinearLayout) view).setGravity(outgoing ? Gravity.RIGHT : Gravity.LEFT);
        view.findViewById(R.id.message_bubble).setBackgroundResource(
                outgoing ? R.color.ims_bubble_outgoing : R.color.ims_bubble_incoming);

        TextView sender = (TextView) view.findViewById(R.id.message_sender);
        // Only received messages in a group chat name their sender, falling back to the raw number
        // when displayNames has no entry for it. The view is hidden otherwise, because a recycled
        // row may still be showing it.
        if (SendMessageActivity.isGroup && !outgoing) {
            Object name = activity.displayNames.get(number);
            sender.setText(name == null ? number : name.toString());
            sender.setVisibility(View.VISIBLE);
        } else {
            sender.setVisibility(View.GONE);
        }

        TextView text = (TextView) view.findViewById(R.id.message_text);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.message_thumbnail);
        // A new formatter is built for every row; the time shows as day, short month, hours and
        // minutes.
        String status = new SimpleDateFormat("dd MMM HH:mm").format(
                new Date(cursor.getLong(cursor.getColumnIndex("date"))));

        if (message != null && message.startsWith("[file]:")) {
            // Everything after the prefix is the file path: "[file]:/sdcard/a.jpg" shows a.jpg and
            // opens /sdcard/a.jpg.
            String path = message.substring("[file]:".length());
            text.setText(new File(path).getName());
            // File rows add the transfer state, chosen by direction and deliverystatus, after the
            // time.
            status += " " + activity.getString(fileStatus(outgoing, deliveryStatus));
            thumbnail.setVisibility(View.VISIBLE);
            String mime = mimeType(path);
            // The MIME prefix picks the picture: images load the file itself through the
            // activity's imageLoader, videos and audio get fixed pictures, and anything else gets
            // the generic file icon.
            if (mime.startsWith("image/"))
                activity.imageLoader.loadImage(path, thumbnail);
            else if (mime.startsWith("video/"))
                thumbnail.setImageBitmap(activity.videoPlaceholder);
            else if (mime.startsWith("audio/"))
                thumbnail.setImageResource(R.drawable.ic_audio_file_icon);
            else
                thumbnail.setImageBitmap(activity.fileIcon);
            // Sent and received files get different open listeners, each given this adapter and
            // the path.
            if (outgoing)
                thumbnail.setOnClickListener(new SharedFileOpenClickListener(this, path));
            else
                thumbnail.setOnClickListener(new FileOpenClickListener(this, path));
        } else {
            text.setText(EmoticonList.parse(activity, message));
            // Text rows hide the thumbnail and drop its listener; otherwise a recycled file row
            // would keep showing and opening its old file.
            thumbnail.setVisibility(View.GONE);
            thumbnail.setOnClickListener(null);
        }
        ((TextView) view.findViewById(R.id.message_time)).setText(status);

        // The listener captures this row's id, number and message, so a reused view always acts on
        // the message it shows now.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SendMessageActivity.selectedMessageId = id;
                SendMessageActivity.selectedNumber = number;
                SendMessageActivity.selectedText = message;
                Rect bounds = SendMessageActivity.getScreenBounds(v);
                // Shows the popup at the activity's optionsX and at the row's top edge plus
                // margin, or at y 0 when no bounds come back.
                activity.messagePopup.showAtLocation(v, Gravity.NO_GRAVITY, activity.optionsX,
                        bounds == null ? 0 : bounds.top + activity.margin);
                // Whatever setPendingReload returns tells the view whether the long press was
                // consumed.
                return activity.setPendingReload();
            }
        });
    }

    /** 200 done and 404 failed, for either way; 1000 or anything else: still under way. */
    private static int fileStatus(boolean outgoing, int deliveryStatus) {
        // Example: a sent file with status 404 shows ft_sending_failed, and a received one with
        // 1000 shows ft_receiving_ongoing.
        if (deliveryStatus == 200)
            return outgoing ? R.string.ft_sending_successful : R.string.ft_receiving_sucessful;
        if (deliveryStatus == 404)
            return outgoing ? R.string.ft_sending_failed : R.string.ft_receiving_failed;
        return outgoing ? R.string.ft_sending_ongoing : R.string.ft_receiving_ongoing;
    }
}
