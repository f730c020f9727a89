/*
 * Robolectric tests for the IMS home screen: the conversation history list, its search and delete
 * mode, and the presence-status page with profile-picture upload. Each test writes rows straight
 * into the contact database's messages and groups tables with message() and group(), then start()
 * builds IMSFragmentActivity and waits until the history page reports reachedEnd with the expected
 * number of rows. rows() and row() read each laid-out row through the HistoryViewHolder stored as
 * its view tag. Results that arrive off the main thread are awaited with waitFor, which alternates
 * idling the main looper and sleeping.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.AddressBookProvider;
import com.elvalio.stubs.ProfilePictureServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Captured once per test instance so all seeded dates are offsets from the same instant; e.g.
     * now - 1000 is newer than now - 2000, which is why Team sorts above Alice in the first test.
     */
    private final long now = System.currentTimeMillis();
    private SQLiteDatabase db;
    private IMSFragmentActivity activity;
    private ProfilePictureServer server;

    @Before
    public void setUp() {
        // Only 5550100 is in the address book, so its row shows the name Alice while 5550111 shows
        // the bare number and "Unknown".
        AddressBookProvider.install().addContact("Alice", null, "5550100");
        db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // SIPProvider is a singleton, so the base URL is reset before every test; empty is the
        // state the busy test expects to hide the upload button, and the upload test overwrites it
        // with the stub server's URL.
        SIPProvider.getInstance().profilePictureBaseUrl = "";
    }

    @After
    public void tearDown() {
        // Only the upload test starts a server, so it is null in the other tests.
        if (server != null)
            server.stop();
    }

    // What the dialer engine stores for a message.
    private void message(String number, String text, int type, long date, String groupId, int read) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("messagecontent", text);
        values.put("messagetype", type);
        values.put("date", date);
        values.put("groupid", groupId);
        // readstatus 0 counts toward a row's unread badge: Alice's two unread messages in the
        // first test give badge "2", while read = 1 leaves the badge hidden.
        values.put("readstatus", read);
        db.insert("messages", null, values);
    }

    private void group(String groupId, String name, String members) {
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("groupname", name);
        // Members are semicolon-separated; three numbers here become "3 Participants" in the
        // history row.
        values.put("members", members);
        db.insert("groups", null, values);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds 50 ms apart, about five seconds, idling the main looper each round so
        // posted results are delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle and an assert turn a timeout into a test failure instead of returning
        // silently.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.ims_history);
    }

    /** Shown rows as "name|number|message|badge", top to bottom. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list().getChildCount(); i++) {
            // Only attached children are read, so a row scrolled out of the list would not appear;
            // the badge is recorded as empty unless notificationText is VISIBLE.
            HistoryViewHolder h = (HistoryViewHolder) list().getChildAt(i).getTag();
            rows.add(h.nameText.getText() + "|" + h.numberText.getText() + "|" + h.durationText.getText() + "|"
                    + (h.notificationText.getVisibility() == View.VISIBLE ? h.notificationText.getText() : ""));
        }
        return rows;
    }

    private HistoryViewHolder row(String name) {
        for (int i = 0; i < list().getChildCount(); i++) {
            HistoryViewHolder h = (HistoryViewHolder) list().getChildAt(i).getTag();
            if (h.nameText.getText().toString().equals(name))
                return h;
        }
        // The failure message lists every shown row so a mismatch shows what was displayed
        // instead.
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private void start(int rows) throws InterruptedException {
        activity = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        // Waits for both reachedEnd and exactly rows children, so callers pass the count they
        // expect; start(0) waits for an empty list.
        waitFor(() -> activity.leftPage.reachedEnd && list().getChildCount() == rows);
    }

    @Test
    public void historyListsTheLatestMessageOfEachConversationAndOpensIt() throws Exception {
        message("5550100", "hello", 1, now - 3000, null, 0);
        message("5550100", "see you", 1, now - 2000, null, 0);
        message("5550111", "[file]:a.jpg", 0, now - 5000, null, 1);
        group("g1", "Team", "5550100;5550111;5550122");
        // The group message from 5550111 carries groupid g1, so it forms the Team conversation,
        // separate from 5550111's own file message.
        message("5550111", "lunch?", 1, now - 1000, "g1", 1);
        start(3);

        // Newest first: Team at now - 1000, Alice at now - 2000 (her later message), 5550111 at
        // now - 5000; a group row shows its member count in the number column, and the file
        // message is shown as "Sending file…".
        assertEquals(List.of("Team|3 Participants|lunch?|", "Alice|5550100|see you|2",
                "5550111|Unknown|Sending file…|"), rows());
        // Only the first row of a day carries the date header; Alice's row on the same day hides
        // it.
        assertEquals(activity.getString(R.string.today), row("Team").headerText.getText().toString());
        assertEquals(View.GONE, row("Alice").headerLayout.getVisibility());

        // Tapping a row's content starts SendMessageActivity with the conversation's number as the
        // "number" extra.
        row("Alice").contentLayout.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("5550100", chat.getStringExtra("number"));
        row("Team").contentLayout.performClick();
        // The started intent is actually launched to check that the chat screen shows the group's
        // name and a lowercase participant count.
        ActivityController<SendMessageActivity> team = Robolectric.buildActivity(SendMessageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("Team", ((TextView) team.get().findViewById(R.id.name)).getText().toString());
        assertEquals("3 participants", ((TextView) team.get().findViewById(R.id.number)).getText().toString());
        team.destroy();
    }

    @Test
    public void searchKeepsTheMatchingConversations() throws Exception {
        message("5550100", "see you", 1, now - 2000, null, 1);
        message("5550111", "dinner", 1, now - 3000, null, 1);
        group("g1", "Team", "5550100;5550111");
        message("5550111", "lunch?", 1, now - 1000, "g1", 1);
        start(3);

        EditText search = (EditText) activity.findViewById(R.id.searchText);
        // "tea" matches the group name "Team" despite the case difference; clearing the text
        // brings all three rows back.
        search.setText("tea");
        waitFor(() -> list().getChildCount() == 1);
        assertEquals("Team|2 Participants|lunch?|", rows().get(0));
        search.setText("");
        waitFor(() -> list().getChildCount() == 3);
    }

    @Test
    public void tickedConversationsAreDeletedAndSelectAllDeletesEverything() throws Exception {
        message("5550100", "one", 1, now - 3000, null, 1);
        message("5550100", "two", 0, now - 2500, null, 1);
        message("5550111", "three", 1, now - 2000, null, 1);
        group("g1", "Team", "5550100;5550111");
        message("5550100", "four", 1, now - 1000, "g1", 1);
        start(3);

        // Enters edit mode, which shows a checkbox on every row and the select-all header.
        activity.findViewById(R.id.delete_ims_log).performClick();
        waitFor(() -> row("Alice").checkBox.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_all_header).getVisibility());
        row("Alice").checkBox.performClick();
        row("Team").checkBox.performClick();
        // Scrolling reuses rows: Team's row shows 5550111 and then Team again; 5550111's row shows Team.
        View teamRow = list().getChildAt(0), otherRow = list().getChildAt(1);
        // Binding a row view to another position and back checks that ticks follow the
        // conversation rather than the reused view.
        list().getAdapter().getView(1, teamRow, list());
        list().getAdapter().getView(0, otherRow, list());
        list().getAdapter().getView(0, teamRow, list());
        // Both views were last bound to position 0, Team, so both must show it ticked.
        assertTrue(((HistoryViewHolder) teamRow.getTag()).checkBox.isChecked());
        assertTrue(((HistoryViewHolder) otherRow.getTag()).checkBox.isChecked());
        // Deletes the ticked conversations: Alice's "one" and "two" and Team's "four", leaving
        // only 5550111's "three".
        activity.findViewById(R.id.take_action).performClick();

        waitFor(() -> list().getChildCount() == 1);
        assertEquals("5550111|Unknown|three|", rows().get(0));
        // Deleting the Team conversation also removed its message row, so one message remains in
        // the table.
        assertEquals(1, count("SELECT COUNT(*) FROM messages"));
        assertFalse(activity.leftPage.editMode);
        assertEquals(View.GONE, activity.findViewById(R.id.select_all_header).getVisibility());

        activity.findViewById(R.id.delete_ims_log).performClick();
        // Select all ticks the last remaining conversation, so the delete empties the messages
        // table.
        activity.findViewById(R.id.edit_option_select_all).performClick();
        activity.findViewById(R.id.take_action).performClick();
        waitFor(() -> list().getChildCount() == 0);
        assertEquals(0, count("SELECT COUNT(*) FROM messages"));
    }

    private int count(String sql) {
        // Returns the first column of the first result row, here the COUNT(*) value.
        return (int) android.database.DatabaseUtils.longForQuery(db, sql, null);
    }

    private void showStatusPage() throws InterruptedException {
        // No messages are seeded on this path, so the history is awaited as empty before switching
        // tabs.
        start(0);
        activity.findViewById(R.id.rightTab).performClick();
        // The status page's views exist only once the pager has created that page, hence the wait
        // instead of a direct lookup.
        waitFor(() -> activity.findViewById(R.id.ims_status_busy_chek) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.delete_ims_log).getVisibility());
    }

    @Test
    public void busyAndTheNoteAreSavedAndAnnouncedAndNoBaseUrlHidesUpload() throws Exception {
        final List<Intent> sent = new ArrayList<Intent>();
        // Registered before the activity starts so every status broadcast to the dialer is
        // captured in sent.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        showStatusPage();
        assertEquals(View.GONE, activity.findViewById(R.id.upload_image).getVisibility());
        SharedPreferences prefs = activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // Choosing busy stores "busy" under presence_status, broadcasts an intent with a
        // changestatus extra, shows the posted toast and ticks only the busy choice.
        activity.findViewById(R.id.ims_status_busy_chek).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("busy", prefs.getString("presence_status", null));
        assertTrue(sent.get(0).hasExtra("changestatus"));
        assertEquals(activity.getString(R.string.status_posted), ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckedTextView) activity.findViewById(R.id.ims_status_busy_chek)).isChecked());
        assertFalse(((CheckedTextView) activity.findViewById(R.id.ims_status_available_chek)).isChecked());

        // The status layout opens a dialog whose view is an EditText; its positive button saves
        // the note, keeps the status busy and sends a second broadcast.
        activity.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("in a meeting");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("in a meeting", prefs.getString("presence_note", null));
        assertEquals("busy", prefs.getString("presence_status", null));
        assertEquals(2, sent.size());
    }

    @Test
    public void anUploadedPictureReachesTheServerAndIsShown() throws Exception {
        server = ProfilePictureServer.start();
        // Credentials stored in MobileDialer preferences below match this stub account.
        server.addAccount("8801711", "secret");
        SIPProvider.getInstance().profilePictureBaseUrl = server.baseUrl();
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("username", "8801711").putString("password", "secret").commit();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 37-pixel-wide image lets the wait below tell this picture apart from the later
            // 41-pixel one.
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        showStatusPage();

        View upload = activity.findViewById(R.id.upload_image);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Answers the chooser with the file's URI, as a gallery pick would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        final ImageView owner = (ImageView) activity.findViewById(R.id.ownerImage);
        waitFor(() -> owner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() == 37);
        // The server's stored picture must equal the file byte for byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), server.picture("8801711"));

        // A camera that answers with an empty intent: the picture it wrote is uploaded.
        PresenceStatusFragment status = (PresenceStatusFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.ims_pager + ":2");
        // The fragment looked up under the pager's switcher tag for position 2 exposes imageUri,
        // which is set by this click, so the click must come before the file is written there.
        upload.performClick();
        try (FileOutputStream out = new FileOutputStream(status.imageUri.getPath())) {
            Bitmap.createBitmap(41, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An empty result intent carries no data URI, so the picture at imageUri is the one
        // expected on screen, 41 pixels wide.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        waitFor(() -> owner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() == 41);
    }
}
