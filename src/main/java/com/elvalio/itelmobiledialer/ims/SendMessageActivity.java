/*
 * Runs the chat screen for one number or for a group. onCreate reads the intent extras to pick
 * between a single normalized number and a list of participants, builds the header, input bar and
 * bottom panels, and starts a loader whose cursor fills the message list. Outgoing text, files and
 * group changes go out as local broadcasts on the dialer GUI action, and only while
 * SIPProvider.registered is true. Pictures, videos, files, contacts and group edits come back
 * through onActivityResult, keyed by request code, and mediaPath carries a capture path from the
 * request to its result. The public static fields keep their values across instances; onCreate
 * sets them and onDestroy clears number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.asyncloading.DensityUtil;
import com.elvalio.itelmobiledialer.asyncloading.LoaderConfig;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtil;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.itelmobiledialer.util.PhoneNumberPicker;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks,
        PopupWindow.OnDismissListener, OnMessageEventListener, OnEmoticonListener, OnAudioListener
{

    /**
     * Set by sendMessage just before the broadcast, and cleared at the end of every non-null
     * onLoadFinished, so only the next load after a send scrolls to the last row.
     */
    public static boolean messageSent = false;
    /**
     * True from onResume until onPause.
     */
    public static boolean isVisible = false;
    public static Long selectedMessageId;
    public static String number = "";
    public static boolean isGroup = false;
    /**
     * Passed on as the compose extra when a picked contact reopens this screen with another
     * number.
     */
    public static String selectedText = "";
    public static String selectedNumber = "";
    public static String groupId;


    /**
     * Read in onDismiss. When true, dismissing the popup clears it and opens the system contact
     * picker with request code 100, so the picker opens once per setting.
     */
    public static boolean pendingContactPick = false;

    /**
     * onCreate subtracts this width, turned into pixels, from the screen width to get optionsX.
     */
    private static float optionsWidthDp = 150;

    /**
     * Gets the loader's cursor in onLoadFinished and gives it up in onLoaderReset.
     */
    AttachmentSender messageAdapter;

    ImageView stateIcon;
    TextView nameView;
    ImageView menuImage;
    Bitmap placeholderMedium;
    Bitmap videoPlaceholder;
    Bitmap fileIcon;
    private Bitmap audioIcon;

    EditText messageInput;
    ListView messageList;

    String groupName;
    boolean scrollToEnd;
    /**
     * Path of the file a camera capture writes to. It is set before the capture activity starts
     * and read when the result comes back. Being static, it keeps its value across instances of
     * the activity.
     */
    private static String mediaPath = null;

    /**
     * Created in onCreate, so the updaters that showTitle and setAudioActive post run on the
     * thread that ran onCreate.
     */
    private Handler uiHandler;

    /**
     * Display names of the chat participants, keyed by number
     */
    HashMap displayNames;
    private int screenWidth;
    int screenHeight;
    /**
     * Both are negative pixel values, worked out in onCreate from 40 dp and 190 dp for the current
     * display density.
     */
    int popupOffsetX, popupOffsetY;
    int selectionIndex;
    int optionsX;

    Rect anchorRect;
    Rect popupRect;
    HashSet selectedItems;
    /**
     * 5 dp turned into pixels in onCreate.
     */
    int margin;
    /**
     * A quarter of the screen width in pixels, for example 270 on a display 1080 pixels wide.
     */
    int thumbnailSize;

    /**
     * Id of the bottom-bar button whose panel was shown last. togglePanel compares against it so a
     * second tap on the same button hides the panel.
     */
    int lastClickedId;
    int sizeLimit;
    /**
     * Cache directory name handed to LoaderConfig in onCreate.
     */
    private static final String ThumbnailCacheDir = "thumbs";

    ThumbnailLoader imageLoader;

    public MessageOptionsPopup messagePopup;
    MessageOptionsPopup optionsPopup;

    private LinearLayout showOptionsLayout;

    private ImageButton fileTransferButton;

    ContactDatabase contactManager;

    FrameLayout emoPadContainer;

    private ImageView headerImage;
    private TextView numberView;
    private LinearLayout contactInfoBar;
    ImageButton sendButton;
    private ImageButton emoticonButton;
    ImageButton soundButton;
    private boolean pendingLoad;

    private volatile boolean running = true;

    /**
     * Loader id shared by initLoader in onCreate and restartLoader in onDismiss, so both refer to
     * the same loader.
     */
    static final int LOADER = 0;
    /**
     * Request code for the member picker whose result adds people to a group or turns this chat
     * into a new group.
     */
    static final int ADD_TO_GROUP = 1001;

    /**
     * Normalized numbers from the selectednumbers extra. It stays null for a one-to-one chat, and
     * updateParticipants needs it to be non-null.
     */
    String[] participants = null;
    /**
     * Both flags default to true and are only overwritten in onCreate when groupId is known, so
     * one-to-one chats always keep the options and the sending bar.
     */
    private boolean canAdmin = true;
    private boolean canSend = true;

    /**
     * onLoadFinished compares loadedPosition with this value: below 50 it uses loadedPosition as
     * loadCount and scrolls to the end, otherwise loadCount becomes 50.
     */
    private final int pageSize = 50;
    private final int limit = 100;
    /**
     * Cursor count saved after a reload that moved the list. It is later compared with
     * loadedPosition to choose between keeping the position and jumping to the end.
     */
    private int lastCount = 0;
    int loadCount;

    /**
     * onLoadFinished compares loadedPosition, newCount and oldCount to decide how to move the list
     * after a reload; oldCount takes newCount's value after each load.
     */
    int loadedPosition = 0;
    int newCount = 1;
    private int oldCount = 1;
    private String composeDraft = "";

    Map contactNames = new HashMap();

    CountDownTimer countDownTimer = null;
    /**
     * Set by setPendingReload. When true, onLoadFinished moves the list after the cursor is
     * swapped.
     */
    boolean pendingReload;

    /**
     * Shown and hidden by toggleOptions, from the menu image or the options menu.
     */
    View optionsLayout;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, on the message intent
     * action.
     */
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);

    /**
     * Undoes what onCreate does when canSend is false: it shows the menu image and the sending
     * layout again.
     */
    void showSendingLayout()
    {
        menuImage.setVisibility(View.VISIBLE);
        findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Returns the view's rectangle in screen coordinates, or null for a null view or when
     * getLocationOnScreen throws. Example: a 50x30 view whose top-left is at (100, 200) gives left
     * 100, top 200, right 150, bottom 230.
     */
    public static Rect getScreenBounds(View v)
    {
        Rect r = null;
        int[] locations = new int[2];

        if (v != null)
        {
            try
            {
                v.getLocationOnScreen(locations);
            }
            catch (NullPointerException e)
            {
                // Case when view has been detached
                return r;
            }
            r = new Rect();
            r.left = locations[0];
            r.top = locations[1];
            r.right = r.left + v.getWidth();
            r.bottom = r.top + v.getHeight();
        }

        return r;
    }

    /**
     * Reads the MediaStore DATA column of the first row for the URI; the video capture result uses
     * it to get a file path. The finally block closes the cursor whether the read returns or
     * throws.
     */
    @SuppressWarnings("deprecation")
    private static String getRealPathFromUri(Context context, Uri contentUri)
    {
        Cursor cursor = null;
        try
        {
            String[] proj =
            { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Hides the bottom panel when the same button is clicked again, otherwise shows the
     * fragment belonging to the clicked button.
     */
    void togglePanel(View view)
    {
        // Hides the panel only when the same button is tapped while it is showing. Tapping another
        // button, or the same one while hidden, shows the panel and swaps in that button's
        // fragment.
        if (lastClickedId == view.getId() && emoPadContainer.getVisibility() == View.VISIBLE)
        {
            emoPadContainer.setVisibility(View.GONE);
        }
        else
        {
            lastClickedId = view.getId();
            emoPadContainer.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.button_emoticon)
            {
                // replace drops whichever panel fragment was in the container, so only one panel
                // fragment is ever attached there.
                getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new EmoticonPadFragment(), "emopadfragment").commit();
            }
            else if (view.getId() == R.id.button_filetransfer)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new MultimediaShareFragment(), "filetransferfragment").commit();
            }
            else if (view.getId() == R.id.button_sound)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.emo_pad_container, new AudioRecorderFragment(), "soundrecorderfragment").commit();
            }
        }
    }

    void changeGroupName(String name)
    {
        // The dialer is told first; the local name and header change right after, without waiting
        // for any reply.
        broadcastToDialer("changegroupname", groupId, name);
        groupName = name;
        nameView.setText(name);
    }

    /**
     * Sends a single string under the key, unlike broadcastToDialer, which sends a two-string
     * array.
     */
    void sendToDialer(String key, String value)
    {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void showMembersDialog(String[] members)
    {
        // An earlier dialog tagged "dialog" is removed in the same transaction, so at most one
        // members dialog is shown. Adding the transaction to the back stack lets Back dismiss it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null)
        {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        GroupMembersDialog.newInstance(members, groupName, groupId).show(transaction, "dialog");
    }

    void createGroup(String[] members, String name)
    {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Members are joined with ";" into the first array item and the name goes in the second,
        // the same two-string form broadcastToDialer uses.
        intent.putExtra("creategroup", new String[]{ImageFileUtil.join(";", members), name});
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The action name becomes the extra key and the value is a two-string array. Every group
     * change and outgoing message in this screen goes through here.
     */
    private void broadcastToDialer(String action, String first, String second)
    {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(action, new String[]{first, second});
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void sendMessage()
    {
        // Empty input does nothing. When not registered, a toast is shown and the typed text is
        // kept. A group with no groupId yet never reaches this, because onCreate disables its
        // input.
        String message = messageInput.getText().toString();
        if (SIPProvider.registered)
        {
            if (!messageInput.getText().toString().equals(""))
            {
                // Set before the broadcast so the reload that follows scrolls to the newest
                // message.
                messageSent = true;
                if (groupId == null)
                {
                    broadcastToDialer("outgoingmessage", contactManager.normalizeNumber(number), message);
                }
                else
                {
                    broadcastToDialer("outgoinggroupmessage", groupId, message);
                }
                // The input is cleared only after a send has been broadcast.
                messageInput.setText("");
            }
        }
        else
        {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always addressed to the normalized single number, never to groupId. onCreate hides the
     * attachment and sound buttons for groups.
     */
    private void sendFile(String path)
    {
        if (SIPProvider.registered){
            broadcastToDialer("outgoingfile", contactManager.normalizeNumber(number), path);
        }else{
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
            
        }
    }

    /**
     * Fills displayNames with each participant's contact name, or with the number itself when no
     * name is found. The header shows only the count, for example "3 participants". An empty array
     * hides the input.
     */
    final void updateParticipants()
    {
        String title = "";

        for (int i = 0; i < participants.length; i++)
        {
            String contactName = ContactUtil.getContactName(SendMessageActivity.this, participants[i]);
            String separator = i < participants.length - 1 ? ", " : "";

            if (contactName != null && !contactName.equals(""))
            {
                title += contactName + separator;
                displayNames.put(participants[i], contactName);
            }
            else
            {
                title += participants[i] + separator;
                displayNames.put(participants[i], participants[i]);
            }
        }
        numberView.setText(participants.length + " participants");

        if (participants.length <= 0)
        {
            messageInput.setVisibility(View.GONE);
        }
        else
        {
            messageInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the options layout between GONE and VISIBLE; INVISIBLE counts as visible and becomes
     * GONE.
     */
    final void toggleOptions()
    {
        if (optionsLayout.getVisibility() == View.GONE)
        {
            optionsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null path is skipped, and failures are only printed. Called when a capture is cancelled,
     * to remove the file made for it.
     */
    private static void deleteMediaFile(String path)
    {
        if (path != null)
        {
            try
            {
                File f = new File(path);
                f.delete();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Always returns true.
     */
    boolean setPendingReload()
    {
        pendingReload = true;
        return true;
    }

    @Override
    public final void onLoaderReset(Loader loader)
    {
        // Drops the adapter's cursor when the loader is reset.
        messageAdapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;

        if (cursor != null)
        {
            messageAdapter.swapCursor(cursor);
            // With fewer than pageSize rows loaded, everything fits, so the list is pinned to the
            // end. Otherwise loadCount is capped at 50 and the scroll position is left alone.
            if (loadedPosition < pageSize)
            {
                loadCount = loadedPosition;
                scrollToEnd = true;
            }
            else
            {
                loadCount = pageSize;
                scrollToEnd = false;
            }
            Log.d("Position", "" + loadCount);

            // Moving the list happens only once setPendingReload has run. The four branches are
            // checked in order, and the first one that matches wins.
            if (pendingReload)
            {
                if (messageSent)
                {
                    /* scroll to bottom for new message sent */
                    messageList.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            messageList.setSelection(messageAdapter.getCount() - 1);
                        }
                    });
                    lastCount = cursor.getCount();
                }
                else if (newCount != oldCount && loadedPosition != lastCount)
                {
                    messageList.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            messageList.setSelection(messageAdapter.getCount() - 1 - loadedPosition);
                        }
                    });
                    lastCount = cursor.getCount();
                }
                else if (newCount != oldCount && loadedPosition == lastCount)
                {
                    scrollToEnd = true;
                    messageList.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            messageList.setSelection(messageList.getAdapter().getCount() - 1);
                        }
                    });
                }
                else if (newCount == oldCount && loadedPosition == oldCount)
                {
                    scrollToEnd = true;
                }
            }
            // Runs for every non-null cursor, so a send affects only the first load after it.
            // oldCount is updated so the next load compares against this one.
            messageSent = false;
            oldCount = newCount;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        // id and args are ignored; the only loader is LOADER.
        return new MessageLoader(this, this);
    }

    @Override
    public final void insertEmoticon(int index)
    {
        // The emoticon's text is added at the end of the input, not at the cursor;
        // setTextKeepState keeps the view's state. The index must be valid in
        // EmoticonList.emoticons.
        Emoticon emoticon = EmoticonList.emoticons.get(index);
        messageInput.setTextKeepState(messageInput.getText() + emoticon.text);
    }

    @Override
    public void onAudioRecorded(String filePath)
    {
        // A null path means nothing was recorded. Otherwise the panel closes and the file is sent
        // like any other attachment.
        if (filePath != null)
        {
            Log.d("MobileDialer", "Audio file path " + filePath);
            emoPadContainer.setVisibility(View.GONE);
            sendFile(filePath);
        }
    }

    public final void setAudioActive(boolean active)
    {
        // Only the drawable id is chosen here; AudioStateUpdater runs on uiHandler to apply it.
        final int resourceId = active ? R.drawable.active : R.drawable.inactive;
        uiHandler.post(new AudioStateUpdater(this, resourceId));
    }

    @Override
    public final void showAttachmentPicker(int type)
    {
        // Type 0 takes a photo (request 101), 1 records a video (103), 2 picks from the gallery
        // (104) and 3 opens the file chooser (102). Type 4 and other values do nothing.
        if (type == 0)
        {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                // Create the File where the photo should go
                File photoFile = null;
                try
                {

                    // The name prefix is the current time in GMT in the pattern yyyyMMdd_HHmmss,
                    // between "JPEG_" and a trailing underscore.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String timeStamp = "JPEG_" + dateFormat.format(new Date()) + "_";
                    File storageDir = null;
                    // Uses the public Pictures directory when supported, otherwise a Pictures
                    // folder under external storage. Either one is created if it is missing.
                    if (StorageUtil.supportsPublicDirectories())
                    {
                        storageDir =
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (!storageDir.exists())
                        {
                            storageDir.mkdir();
                        }
                    }
                    else
                    {
                        storageDir =
                                new File(Environment.getExternalStorageDirectory(), "Pictures");
                        if (!storageDir.exists())
                        {
                            storageDir.mkdir();
                        }

                    }
                    // createTempFile adds a unique part to the prefix and appends ".jpg". The path
                    // is saved before the camera starts because the capture result is handled
                    // later in onActivityResult.
                    photoFile = File.createTempFile(timeStamp, ".jpg", storageDir);
                    mediaPath = photoFile.getAbsolutePath();

                }
                catch (IOException ex)
                {
                    // Error occurred while creating the File
                    Log.e("MobileDialer", String.valueOf(ex));
                }
                // Continue only if the File was successfully created
                if (photoFile != null)
                {
                    // With EXTRA_OUTPUT set, the camera writes to this file. That is why the 101
                    // result sends mediaPath rather than reading the returned data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, 101);
                }
            }
        }
        else if (type == 1)
        {
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (takeVideoIntent.resolveActivity(getPackageManager()) != null)
            {
                // No file is made before a video: a cancel then has none to delete.
                mediaPath = null;
                startActivityForResult(takeVideoIntent, 103);
            }
        }
        else if (type == 4)
        {

        }
        else if (type == 3)
        {
            // The file chooser's result comes back as a content URI, which the 102 branch turns
            // into a path.
            startActivityForResult(new Intent(this, FileChooserActivity.class), 102);
        }
        else if (type == 2)
        {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // A failure to start the gallery picker is only printed, and nothing else happens.
            try
            {
                startActivityForResult(intent, 104);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts TitleUpdater through uiHandler, which runs it on the handler's thread.
     */
    public final void showTitle(String text)
    {
        uiHandler.post(new TitleUpdater(this, text));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // For a group, the picked numbers are joined with ";" and sent as addgroupmember. For a
        // one-to-one chat, this screen closes and a new one starts with the picked numbers plus
        // the current number and create_group set, so its onCreate creates the group.
        if (requestCode == ADD_TO_GROUP)
        {
            if (resultCode == RESULT_OK)
            {

                ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String name = data.getStringExtra("groupname");

                if (isGroup)
                {
                    String numbers = ImageFileUtil.join(";",
                            selectedNumbers.toArray(new String[selectedNumbers.size()]));
                    broadcastToDialer("addgroupmember", groupId, numbers);
                }
                else
                {
                    finish();
                    selectedNumbers.add(number);

                    Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                    Intent intent = new Intent(this, SendMessageActivity.class);
                    intent.putExtra("selectednumbers",
                            selectedNumbers.toArray(new String[selectedNumbers.size()]));
                    intent.putExtra("groupname", name);
                    intent.putExtra("create_group", true);
                    startActivity(intent);
                }

            }
        }
        else if (requestCode == 1002)
        {
            if (resultCode == RESULT_OK)
            {
                ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String numbers = ImageFileUtil.join(";",
                        selectedNumbers.toArray(new String[selectedNumbers.size()]));
                broadcastToDialer("removegroupmember", groupId, numbers);
            }
        }
        else if (requestCode == 100)
        {
            if (resultCode == RESULT_OK)
            {

                List<String> phones =
                        PhoneNumberPicker.getInstance().getPhoneNumbers(this, data.getData());

                // If the touched contact contains one contact number
                int count = phones.size();
                if (count < 2)
                {
                    Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                }
                else if (count == 2)
                {

                    Intent intent = new Intent(this, SendMessageActivity.class);
                    // REORDER_TO_FRONT brings a running instance of this screen forward instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Every non-digit is stripped, so "+12 (34) 5-6" becomes "123456".
                    intent.putExtra("number", phones.get(1).replaceAll("\\D", ""));
                    intent.putExtra("compose", selectedText);
                    this.startActivity(intent);
                }
                else
                {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PhoneList", (Serializable) phones);
                    Intent chooseNumber = new Intent(this, ConfirmDialogue.class);
                    chooseNumber.putExtra("Action", "PickFromMultipleContactsForText");
                    chooseNumber.putExtra("ListOfNumbers", bundle);

                    // Request code 0 matches no branch above; only the Return Action check at the
                    // end handles this result.
                    this.startActivityForResult(chooseNumber, 0);
                }
            }
            else if (resultCode == RESULT_CANCELED)
            {

                Toast.makeText(SendMessageActivity.this,
                        R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
            }

        }
        else if (requestCode == 101)
        {

            // Camera photo: the file is first offered to the media scanner so the gallery can list
            // it, then sent. A failed scan is logged and does not stop the send.
            if (resultCode == RESULT_OK)
            {
                if (mediaPath != null)
                {
                    String path = mediaPath;

                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    try
                    {
                        File file = new File(path);
                        Uri contentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);
                    }
                    catch (Exception e)
                    {
                        Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
                        e.printStackTrace();
                    }

                    Log.d("MobileDialer", "On activity result ok for image capture");
                    Log.d("MobileDialer", "Current photo path : " + mediaPath);
                    sendFile(mediaPath);
                }
                else
                {
                    Toast.makeText(SendMessageActivity.this,
                            R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // On cancel, the empty file made before the capture is deleted.
                Toast.makeText(getApplicationContext(),
                        R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
                deleteMediaFile(mediaPath);
                Log.d("MobileDialer", "Image capture canceled");
            }

        }
        else if (requestCode == 102)
        {
            if (resultCode == RESULT_OK)
            {
                String path = "";
                // The resolved path is sent and also shown in a toast.
                path = FilePathResolver.getPath(this, data.getData());
                sendFile(path);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();

            }
            else if (resultCode == RESULT_CANCELED)
            {
                Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
            }

        }
        else if (requestCode == 103)
        {

            if (resultCode == RESULT_OK)
            {
                Log.d("MobileDialer", "On activity result ok for Video capture");
                // The video app chooses the file, so its path is read from the returned URI's DATA
                // column rather than made in advance.
                mediaPath = getRealPathFromUri(this, data.getData());
                Log.d("MobileDialer", "Current video path " + mediaPath);
                sendFile(mediaPath);
            }
            else if (resultCode == RESULT_CANCELED)
            {
                Toast toast =
                        Toast.makeText(getApplicationContext(),
                                R.string.video_capture_cancelled, Toast.LENGTH_SHORT);
                toast.show();
                deleteMediaFile(mediaPath);
                Log.d("MobileDialer", "Video capture canceled");
            }

        }
        // 104 for image selection from gallery
        else if (requestCode == 104)
        {
            // Gallery pick: only a non-empty path that FilePathResolver.isLocal accepts is sent;
            // other picks get a toast saying the file is not stored locally.
            if (resultCode == RESULT_OK)
            {
            	Uri uri = data.getData();
                Log.d("MobileDialer", "Uri " + uri);
            	
                String filePath = FilePathResolver.getPath(this, uri);
            	Log.d("MobileDialer", "File path " + filePath);
            	
            	if (filePath != null && filePath.length() != 0 && FilePathResolver.isLocal(filePath)) {
            		sendFile(filePath);
            	} else {
            		Toast toast = Toast.makeText(this, R.string.selected_file_is_not_locally_stored,
            				Toast.LENGTH_LONG);
            		toast.show();
            	}
             }
            else if (resultCode == RESULT_CANCELED)
            {
                Toast toast =
                        Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT);
                toast.show();

            }

        }
        // Checked after every request code. It reacts only to data tagged with Return Action
        // PickFromMultipleContactsForText, and opens a chat with the chosen number stripped to
        // digits.
        if (data != null && data.hasExtra("Return Action")
                && data.getStringExtra("Return Action").equals("PickFromMultipleContactsForText"))
        {
            String phone = data.getStringExtra("NumberPicked");

            Intent intent = new Intent(this, SendMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("number", phone.replaceAll("\\D", ""));
            intent.putExtra("compose", selectedText);
            this.startActivity(intent);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the bottom panel, then the options layout, and only then leaves the
        // screen.
        if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        }
        else if (showOptionsLayout.getVisibility() == View.VISIBLE)
        {
            showOptionsLayout.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Order matters below: the adapter is attached before the loader starts, and the views are
        // found before their flags and listeners are set.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ims_message);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        uiHandler = new Handler();
        contactManager = ContactDatabase.getInstance(this);

        // A null groupId means a one-to-one chat or a group that has not been created yet.
        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupname");
        // A missing or empty name falls back to "Group".
        if (groupName == null || groupName.length() == 0)
        {
            groupName = "Group";
        }

        number = getIntent().getStringExtra("number");
        number = contactManager.normalizeNumber(number);

        boolean createGroup = getIntent().getBooleanExtra("create_group", false);

        // Density-independent sizes turned into pixels for the current display.
        popupOffsetX =
                -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        getResources().getDisplayMetrics());
        popupOffsetY =
                -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,
                        getResources().getDisplayMetrics());
        margin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());

        messagePopup = new MessageOptionsPopup(this);
        messagePopup.setOnDismissListener(this);

        displayNames = new HashMap();

        // number is read again here, unnormalized. The branch below normalizes it again when
        // present and leaves it null otherwise.
        number = getIntent().getStringExtra("number");

        // isGroup is set to true only when selectednumbers is present. If neither extra is given,
        // it keeps whatever value the static field already had.
        if (number == null)
        {
            String[] groupParticipants = getIntent().getStringArrayExtra("selectednumbers");
            if (groupParticipants != null)
            {
                isGroup = true;
                participants = new String[groupParticipants.length];
                Log.d("MobileDialer", "Group members ");
                for (int i = 0; i < groupParticipants.length; i++)
                {
                    participants[i] = contactManager.normalizeNumber(groupParticipants[i]);
                    Log.d("MobileDialer", participants[i] + "");
                }
            }

        }
        else
        {
            isGroup = false;
            number = contactManager.normalizeNumber(number);
        }

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Before HONEYCOMB_MR2, the deprecated getWidth is used; later versions read the size
        // through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            screenWidth = display.getWidth(); // deprecated
        else
        {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }

        final Display screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            screenHeight = screen.getHeight(); // deprecated
        else
        {
            Point size = new Point();
            screen.getSize(size);
            screenHeight = size.y;
        }

        // Left edge, in pixels, for an options panel of optionsWidthDp that ends at the right edge
        // of the screen.
        optionsX = screenWidth - DensityUtil.dpToPx(optionsWidthDp, this);

        showOptionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        showOptionsLayout.setVisibility(View.GONE);

        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

        messageInput = (EditText) findViewById(R.id.message_out);
        messageInput.setOnEditorActionListener(new MessageEditorActionListener(this));
        // The send and sound buttons switch places only for one-to-one chats with file transfer.
        // Otherwise the send button always shows and the sound button stays hidden.
        if (SIPProvider.getInstance().FILE_TRANSFER && !isGroup)
        {
            // Switch between the send button and the sound button depending on the typed text
            messageInput.addTextChangedListener(new TextWatcher()
            {
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                public void afterTextChanged(Editable s)
                {
                    // Empty input shows the sound button, any text shows the send button. The
                    // watcher uses both buttons, which are assigned below, before the compose
                    // draft first changes the text.
                    boolean empty = s.length() == 0;
                    sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                    soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
                }

            });
        }

        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();
        messageAdapter = new AttachmentSender(SendMessageActivity.this);
        messageList.setAdapter(messageAdapter);

        // Started after the adapter is attached, because onLoadFinished swaps the cursor into
        // messageAdapter.
        getSupportLoaderManager().initLoader(LOADER, null, this);

        sendButton = (ImageButton) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                sendMessage();
            }
        });

        emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

        fileTransferButton = (ImageButton) findViewById(R.id.button_filetransfer);

        fileTransferButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                togglePanel(v);
            }
        });

        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);

        emoticonButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                togglePanel(v);
            }
        });

        soundButton = (ImageButton) findViewById(R.id.button_sound);

        soundButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                togglePanel(v);
            }
        });

        stateIcon = (ImageView) findViewById(R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);

        if (isGroup)
        {
            stateIcon.setVisibility(View.GONE);
        }

        // This first icon is replaced below when getPresence returns 1 to 4; other presence values
        // keep it.
        if (contactManager.getOnlineStatus(number) == 1)
        {
            stateIcon.setImageResource(android.R.drawable.presence_online);
        }
        else
        {
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        }

        if (!SendMessageActivity.isGroup)
        {
            String contactName = ContactUtil.getContactName(SendMessageActivity.this, number);

            if (contactName == null || contactName.equals(""))
            {
                nameView.setText(number);
                numberView.setText(R.string.unknown);
                displayNames.put(number, number);
            }
            else
            {
                nameView.setText(contactName);
                numberView.setText(number);
                displayNames.put(number, contactName);
            }

        }
        else
        {
            // A group with no groupId is still being created, so input is disabled with a wait
            // hint. A known groupId takes its name from the database, replacing the extra.
            updateParticipants();
            if (groupId == null)
            {
                nameView.setText(groupName);
                messageInput.setEnabled(false);
                messageInput.setHint("Please wait...");
            }
            else
            {
                groupName = ContactDatabase.getInstance(this).getGroupName(groupId);
                nameView.setText(groupName);
            }
        }

        // 1 online, 4 offline, 2 busy, 3 away.
        int presence = contactManager.getPresence(number);
        if (presence == 1)
        {
            stateIcon.setImageResource(android.R.drawable.presence_online);
        }
        else if (presence == 4)
        {
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        }
        else if (presence == 2)
        {
            stateIcon.setImageResource(android.R.drawable.presence_busy);
        }
        else if (presence == 3)
        {
            stateIcon.setImageResource(android.R.drawable.presence_away);
        }

        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        contactInfoBar.setOnClickListener(new ContactInfoClickListener(this));

        menuImage = (ImageView) findViewById(R.id.imageViewMenu);

        menuImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                toggleOptions();
            }
        });

        optionsLayout = findViewById(R.id.include_options_layout);
        TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
        TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView changeGroupName = (TextView) findViewById(R.id.textViewChangeGroupName);

        // One-to-one chats keep only the option to add people.
        if (!isGroup)
        {
            leaveChat.setVisibility(View.GONE);
            removePeople.setVisibility(View.GONE);
            changeGroupName.setVisibility(View.GONE);
        }

        // Rights are read only for a known group: admin status 1 allows removing members, active
        // status 1 allows sending.
        if (null != groupId)
        {
            canAdmin =
                    1 == (ContactDatabase.getInstance(SendMessageActivity.this).getAdminStatus(groupId));
            canSend =
                    1 == (ContactDatabase.getInstance(SendMessageActivity.this).getActiveStatus(groupId));
        }

        // showSendingLayout brings these views back.
        if (!canSend)
        {
            menuImage.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }

        if (!canAdmin)
        {
            removePeople.setVisibility(View.GONE);

        }

        optionsLayout = findViewById(R.id.include_options_layout);

        addPeople.setOnClickListener(new AddPeopleClickListener(this));

        removePeople.setOnClickListener(new RemovePeopleClickListener(this));

        leaveChat.setOnClickListener(new LeaveChatClickListener(this));

        changeGroupName.setOnClickListener(new ChangeGroupNameClickListener(this));

        // The placeholder and icon bitmaps are decoded once here and kept for the life of the
        // activity.
        placeholderMedium =
                BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_medium);
        videoPlaceholder =
                BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);

        fileIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_icon_big);
        audioIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file_icon);

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Example: a width of 1080 gives thumbnails of 270 pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
            thumbnailSize = defaultDisplay.getWidth() / 4; // deprecated
        else
        {
            Point size = new Point();
            defaultDisplay.getSize(size);
            thumbnailSize = size.x / 4;
        }

        messageList.setOnScrollListener(new MessageListScrollListener(this));

        // Example for the cache size below: a maxMemory of 268435456 bytes gives 10 percent as
        // 26843545.6, and dividing by 1024 rounds to 26214. The config reaches the loader through
        // addImageCache, not the constructor.
        LoaderConfig config = new LoaderConfig(SendMessageActivity.this, ThumbnailCacheDir);
        // assign 10% of RAM, as 1/1024 MB as unit size.
        config.cacheSize = Math.round(10 / 100F * (Runtime.getRuntime().maxMemory()) / 1024);
        imageLoader = new ThumbnailLoader(SendMessageActivity.this, thumbnailSize);

        imageLoader.setLoadingImage(placeholderMedium);
        imageLoader.addImageCache(getSupportFragmentManager(), config);
        imageLoader.resume();

        // A compose extra fills the input, and the watcher above switches the buttons.
        if (getIntent().hasExtra("compose"))
        {
            composeDraft = getIntent().getStringExtra("compose");
            messageInput.setText(composeDraft);
        }

        // Registered before the changestatus broadcast below, which uses the same action, so this
        // screen's own receiver also gets it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
          
        Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        dialerIntent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(dialerIntent);
        showTitle(ITelMobileDialerGUI.statusText);
        // The audio icon starts out matching the current SIP registration state.
        setAudioActive(SIPProvider.registered);
        
        sizeLimit = ImageFileUtil.getSizeLimit(this);
        // Group creation is posted 100 ms later on uiHandler, with the participants and name read
        // above.
        if (createGroup)
        {
            uiHandler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    createGroup(participants, groupName);
                }
            }, 100);
        }
        selectedItems = new HashSet();
        if (SIPProvider.getInstance().FILE_TRANSFER && !isGroup)
        {
            sendButton.setVisibility(View.GONE);
        }
        else
        {
            fileTransferButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
    }

    /**
     * The receiver is unregistered first so no broadcast reaches a destroyed screen. number is
     * reset to empty, and the thumbnail cache is closed after super.onDestroy.
     */
    @Override
    protected void onDestroy()
    {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        number = "";
        super.onDestroy();
        imageLoader.closeCache();
    }

    @Override
    public void onDismiss()
    {
        // The popup may have deleted the message: the list is read again.
        getSupportLoaderManager().restartLoader(LOADER, null, this);
        // Checked after the reload, so a contact pick asked for from the popup starts once the
        // popup is gone.
        if (pendingContactPick)
        {
            pendingContactPick = false;
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI), 100);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Background thumbnail work is told to stop early and the cache is flushed while the
        // screen is hidden; onResume allows work again.
        isVisible = false;
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
        imageLoader.flushCache();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Each time the options menu is prepared, the options layout is flipped, so the menu key
        // works like tapping the menu image.
        toggleOptions();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        // Marks the screen visible, hides the show-options layout and reports the resume to
        // AppState.
        isVisible = true;
        super.onResume();
        showOptionsLayout.setVisibility(View.GONE);

        AppState.activityResumed();
        imageLoader.setExitTasksEarly(false);
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Tells AppState the user is leaving.
        super.onUserLeaveHint();
        AppState.userLeft();
    }
}
