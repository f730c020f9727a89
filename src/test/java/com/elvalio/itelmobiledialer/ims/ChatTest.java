/*
 * Robolectric tests of the chat screen and its attachments, contact forwarding, voice recording
 * and group flows. Each test opens chats with an intent carrying a number or group details and
 * plays the engine by writing rows into the contact database and broadcasting the message action.
 * A receiver records every intent the screens send to the engine, and sent(key) finds the first
 * one carrying that key. Every chat built is kept, so tearDown can destroy it. The message list
 * fills from a loader, so tests wait for the expected row count before reading rows.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.AddressBookProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The plain chat number used by most tests; it is also the first presence row in the group
     * test.
     */
    private static final String N = "5550100";
    /**
     * Whole intents are kept, because group and message commands carry string arrays, not single
     * strings.
     */
    private final List<Intent> toDialer = new ArrayList<Intent>();
    private final List<ActivityController<SendMessageActivity>> chats = new ArrayList<ActivityController<SendMessageActivity>>();
    private BroadcastReceiver dialer;
    private Context context;
    private AddressBookProvider addressBook;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        addressBook = AddressBookProvider.install();
        LocalBroadcastManager.getInstance(context).registerReceiver(dialer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                toDialer.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // Sending is only allowed while registered (see nothingIsSentUnregisteredOrEmpty), so each
        // test starts registered.
        SIPProvider.registered = true;
    }

    /** r7's LocalBroadcastManager outlives a test: its receivers are taken off. */
    @After
    public void tearDown() {
        // Every chat a test opened is destroyed, so none stays alive past its test.
        for (ActivityController<SendMessageActivity> chat : chats)
            chat.destroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(dialer);
    }

    private SendMessageActivity chat(Intent intent) {
        // The test's intent only carries extras; this sets the chat screen as its target.
        intent.setClass(context, SendMessageActivity.class);
        chats.add(Robolectric.buildActivity(SendMessageActivity.class, intent).setup());
        SendMessageActivity activity = chats.get(chats.size() - 1).get();
        // With -1 the wait stops at the first cursor, whatever its size, so every chat starts with
        // its list loaded.
        waitForList(activity, -1);
        return activity;
    }

    /** Lets the message loader run until the list has count rows (any count for -1). */
    private static void waitForList(SendMessageActivity activity, int count) {
        // Polls at most 50 times with 20 ms sleeps, about a second, because the loader may deliver
        // on another thread. It returns quietly on a timeout or interrupt, and the assertions that
        // follow then fail.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            if (activity.messageAdapter.getCursor() != null
                    && (count < 0 || activity.messageAdapter.getCount() == count))
                return;
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /** Plays the engine: stores a message and tells the screens. */
    private void engineWrites(String number, String text, int type) {
        // Rows are written straight into the same database the screen reads, then the broadcast
        // names the number so the open chat reloads.
        ContactDatabase.getInstance(context).getWritableDatabase().execSQL("INSERT INTO messages"
                + " (number, messagecontent, messagetype, date) VALUES (?, ?, ?, ?)",
                new Object[]{number, text, type, System.currentTimeMillis()});
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("newmessage", number));
    }

    /** What the screens sent the engine (r7's LocalBroadcastManager delivers on the main looper). */
    private String[] sent(String key) {
        // Delivers pending local broadcasts first; without this a command sent just before would
        // not be in the list yet.
        ShadowLooper.idleMainLooper();
        // Returns the first intent with the key, so tests clear the list before expecting a newer
        // command under the same key. A single string extra is wrapped in a one-element array, and
        // null means nothing was sent.
        for (Intent intent : toDialer)
            if (intent.hasExtra(key))
                return intent.getStringArrayExtra(key) != null ? intent.getStringArrayExtra(key)
                        : new String[]{intent.getStringExtra(key)};
        return null;
    }

    private String rowText(SendMessageActivity activity, int position) {
        // Builds a fresh row from the adapter, so the text comes from the cursor and not from a
        // view that may not have been laid out.
        View row = activity.messageAdapter.getView(position, null, activity.messageList);
        return ((TextView) row.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void typedMessageAndEmoticonAreSentAndEngineMessageAppears() {
        // The contact is stored formatted, yet the chat still shows Alice, and the outgoing
        // command carries the number as digits only, "15550100".
        addressBook.addContact("Alice", null, "+1 555-0100");
        SendMessageActivity activity = chat(new Intent().putExtra("number", "+1 555-0100"));
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        activity.findViewById(R.id.button_emoticon).performClick();
        ShadowLooper.idleMainLooper();
        GridView pad = (GridView) activity.findViewById(R.id.emoticon_grid);
        // The first emoticon is expected to put ":)" into the input, which the next line puts
        // after "Hello ".
        pad.performItemClick(null, 0, 0);
        activity.messageInput.setText("Hello " + activity.messageInput.getText());
        // The keyboard's send action sends the input as number and text and then clears the field.
        activity.messageInput.onEditorAction(EditorInfo.IME_ACTION_SEND);

        assertArrayEquals(new String[]{"15550100", "Hello :)"}, sent("outgoingmessage"));
        assertEquals("", activity.messageInput.getText().toString());

        // Type 1 is a received message here; after the broadcast the list reloads to one row.
        engineWrites("15550100", "Hi Bob", 1);
        waitForList(activity, 1);
        assertEquals("Hi Bob", rowText(activity, 0));
    }

    @Test
    public void nothingIsSentUnregisteredOrEmpty() {
        SendMessageActivity activity = chat(new Intent().putExtra("number", N));
        // An empty input sends nothing and shows no toast.
        activity.sendMessage();
        assertNull(sent("outgoingmessage"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // While unregistered a non-empty message is still not sent, and a toast explains why.
        SIPProvider.registered = false;
        activity.messageInput.setText("Hello");
        activity.sendMessage();
        assertNull(sent("outgoingmessage"));
        assertEquals(context.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupCopiesAndDeletesTheLongPressedMessage() {
        // Both rows exist before the chat opens, and the test expects "first" at position 0.
        engineWrites(N, "first", 1);
        engineWrites(N, "second", 0);
        SendMessageActivity activity = chat(new Intent().putExtra("number", N));
        waitForList(activity, 2);

        ListView list = activity.messageList;
        // A long press on a row opens the popup for that message; copy puts its text on the
        // clipboard.
        activity.messageAdapter.getView(0, null, list).performLongClick();
        assertTrue(activity.messagePopup.isShowing());
        activity.messagePopup.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.messageAdapter.getView(0, null, list).performLongClick();
        // Delete removes the row and the list reloads to one row, leaving "second" on top, with a
        // "deleted" toast.
        activity.messagePopup.deleteButton.performClick();
        waitForList(activity, 1);
        assertEquals("second", rowText(activity, 0));
        assertEquals(context.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers the contact pick with RESULT_OK and a contacts URI built from the contact id that
     * addContact returned.
     */
    private static void picked(ShadowActivity shadow, ShadowActivity.IntentForResult pick, long contact) {
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact))));
    }

    @Test
    public void forwardGoesToThePickedContactsNumber() {
        engineWrites(N, "pass it on", 1);
        SendMessageActivity activity = chat(new Intent().putExtra("number", N));
        waitForList(activity, 1);
        activity.messageAdapter.getView(0, null, activity.messageList).performLongClick();
        // Forward starts a contact pick for a result with request code 100.
        activity.messagePopup.forwardButton.performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);

        // A contact with no numbers gets a toast and starts nothing.
        picked(shadow, pick, addressBook.addContact("Nobody", null));
        assertEquals(context.getString(R.string.no_number_found), ShadowToast.getTextOfLatestToast());

        // A single number starts a new chat right away, with the number in digits only and the
        // forwarded text as "compose".
        picked(shadow, pick, addressBook.addContact("Carol", null, "+1 555-0122"));
        Intent started = shadow.getNextStartedActivity();
        assertEquals("15550122", started.getStringExtra("number"));
        assertEquals("pass it on", started.getStringExtra("compose"));

        // With two numbers the screen asks which one to use through the confirm dialogue, started
        // for a result.
        picked(shadow, pick, addressBook.addContact("Dave", null, "5550133", "5550144"));
        ShadowActivity.IntentForResult choose = shadow.getNextStartedActivityForResult();
        ConfirmDialogue dialogue = Robolectric.buildActivity(ConfirmDialogue.class, choose.intent).setup().get();
        ListView numbers = (ListView) dialogue.findViewById(R.id.number_list);
        // Position 1 is the second number, 5550144; the dialogue's result goes back to the chat,
        // which then opens that number.
        numbers.performItemClick(null, 1, 1);
        shadow.receiveResult(choose.intent, shadowOf(dialogue).getResultCode(), shadowOf(dialogue).getResultIntent());
        assertEquals("5550144", shadow.getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void pickedFilesAndRecordingsAreSentButNotGalleryPicturesElsewhere() throws Exception {
        SendMessageActivity activity = chat(new Intent().putExtra("number", N));
        activity.findViewById(R.id.button_filetransfer).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) activity.findViewById(R.id.multimedia_share_grid_view);
        // Grid item 3's icon opens the file chooser for a result with request code 102.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.sharing_icon).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, choose.requestCode);

        // A real file on external storage lets the chooser list it and return its path.
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        file.getParentFile().mkdirs();
        file.createNewFile();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
        ListView files = chooser.getListView();
        // Rows are matched by name because the order of the chooser's entries is not fixed here.
        for (int i = 0; i < files.getAdapter().getCount(); i++)
            if (files.getAdapter().getItem(i).equals("notes.txt"))
                files.performItemClick(null, i, i);
        shadowOf(activity).receiveResult(choose.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        // The command carries the chat number and the file's absolute path.
        assertArrayEquals(new String[]{"5550100", file.getAbsolutePath()}, sent("outgoingfile"));

        // Cleared so sent() finds the recording's command and not the file's.
        toDialer.clear();
        activity.findViewById(R.id.button_sound).performClick();
        ShadowLooper.idleMainLooper();
        View record = activity.findViewById(R.id.recordSound);
        // Holding the record button for over a second and then lifting it records and sends an
        // .mp3 file.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(sent("outgoingfile")[1].endsWith(".mp3"));

        toDialer.clear();
        // Option 2 opens the gallery; a content URI that is not a local file is refused with a
        // toast and nothing is sent.
        activity.showAttachmentPicker(2);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(sent("outgoingfile"));
        assertEquals(context.getString(R.string.selected_file_is_not_locally_stored),
                ShadowToast.getTextOfLatestToast());

        // A photo taken is sent; a video then cancelled leaves it on the phone.
        ShadowPackageManager apps = shadowOf(context.getPackageManager());
        ComponentName camera = new ComponentName("camera", "camera.Camera");
        apps.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addIntentFilterForActivity(camera, capture);
        activity.showAttachmentPicker(0);
        // A photo result with RESULT_OK and no data is sent using the file the screen prepared;
        // its path is read back from the command.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        File photo = new File(sent("outgoingfile")[1]);
        activity.showAttachmentPicker(1);
        // Cancelling the video capture that follows must not delete the photo sent before.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(photo.exists());
    }

    /** The phone's recorder with no storage for its file (prepare fails, and start then throws), stopped with nothing recorded. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * Static, so the test can switch failures on and off while the shadow is in use.
         */
        static boolean noStorage;

        @Implementation
        protected void prepare() {
            if (noStorage)
                ChatTest.<RuntimeException>raise(new IOException("no storage"));
            super.prepare();
        }

        @Implementation
        protected void start() {
            if (getState() != STATE_PREPARED)
                throw new IllegalStateException("not prepared");
            super.start();
        }

        @Implementation
        protected void stop() {
            throw new RuntimeException("nothing recorded");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable e) throws T {
        throw (T) e;
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void aFailedRecordingFreesTheRecorderAndSendsNothing() {
        SendMessageActivity activity = chat(new Intent().putExtra("number", N));
        activity.findViewById(R.id.button_sound).performClick();
        ShadowLooper.idleMainLooper();
        View record = activity.findViewById(R.id.recordSound);
        AudioRecorderFragment fragment = (AudioRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("soundrecorderfragment");

        FailingRecorder.noStorage = true;
        // With prepare failing, pressing record must leave the fragment with no recorder.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNull(fragment.recorder);

        FailingRecorder.noStorage = false;
        // The second press prepares and starts; lifting calls the stop that throws. The recorder
        // must still end up released and cleared, with a "cancelled" toast and no file sent.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MediaRecorder recorder = fragment.recorder;
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNull(fragment.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
        assertEquals(context.getString(R.string.recording_cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(sent("outgoingfile"));
    }

    @Test
    public void pickingTwoPeopleCreatesTheGroupWhichIsRenamedAndLeft() {
        // Presence rows make these three numbers the people the selection list offers.
        for (String number : new String[]{N, "5550111", "5550122"})
            ContactDatabase.getInstance(context).getWritableDatabase().execSQL(
                    "INSERT INTO presence (number, name) VALUES (?, ?)", new Object[]{number, "P" + number});
        IMSPeopleSelectionActivity selection = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
        ListView people = (ListView) selection.findViewById(R.id.people_list);
        View first = people.getAdapter().getView(0, null, people);
        first.performClick();
        // Scrolling shows another person in the first one's row: the first stays picked.
        people.getAdapter().getView(2, first, people);
        // Row 1 is the second pick, so the result holds the first two numbers.
        people.getAdapter().getView(1, null, people).performClick();
        ((EditText) selection.findViewById(R.id.group_name)).setText("Team");
        selection.findViewById(R.id.button_done).performClick();
        Intent result = shadowOf(selection).getResultIntent();
        ArrayList<String> numbers = result.getStringArrayListExtra("selectednumbers");
        assertEquals(2, numbers.size());

        SendMessageActivity activity = chat(new Intent()
                .putExtra("selectednumbers", numbers.toArray(new String[0]))
                .putExtra("groupname", result.getStringExtra("groupname"))
                .putExtra("create_group", true));
        // Advancing the clock by 200 ms is expected to let the screen send creategroup, with the
        // numbers joined by ";" and the group name.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertArrayEquals(new String[]{"5550100;5550111", "Team"}, sent("creategroup"));
        // Typing stays disabled until the group exists.
        assertFalse(activity.messageInput.isEnabled());

        // The engine's group row plus a broadcast naming "g1" turns the chat into that group and
        // enables the input.
        ContactDatabase.getInstance(context).getWritableDatabase().execSQL(
                "INSERT INTO groups VALUES ('g1', 'Team', '5550100;5550111', 1, 1)");
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("groupid", "g1"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.messageInput.isEnabled());

        activity.findViewById(R.id.textViewChangeGroupName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Friends");
        // Confirming the rename dialog sends the group id with the new name and shows that name as
        // the title.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{"g1", "Friends"}, sent("changegroupname"));
        assertEquals("Friends", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        // Leaving sends the group id and closes the chat.
        activity.findViewById(R.id.textViewLeaveChat).performClick();
        assertArrayEquals(new String[]{"g1"}, sent("leavegroup"));
        assertTrue(activity.isFinishing());
    }
}
