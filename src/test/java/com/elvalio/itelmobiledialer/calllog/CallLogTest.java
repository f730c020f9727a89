/*
 * Robolectric tests of the call log screen. Rows are written straight into the app's calllog
 * table, and a stub address book knows one contact. Each test waits for the pages to load before
 * checking rows, headers, paging, deletion, recreation and tapping. waitFor idles the main looper
 * while background loading runs, and shows also requires that the list has laid out at least one
 * row.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.AddressBookProvider;
import com.elvalio.stubs.StartScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    private static final long DAY = 86400000L;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Only 5550100 has a contact, so only that number gets a name; the other numbers stand in
        // as their own names.
        AddressBookProvider.install().addContact("Alice", null, "5550100");
    }

    /** Writes a row as the dialer engine does; type 1 incoming, 0 outgoing, 2 missed. */
    private static long call(String number, long seconds, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("duration", String.valueOf(seconds));
        values.put("type", type);
        values.put("date", date);
        // Returns the new row id; duration is stored as text and date in milliseconds.
        return ContactDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase().insert("calllog", null, values);
    }

    private static int rows(String where) {
        // The where text is pasted into the SQL, so callers quote their own values.
        android.database.Cursor c = ContactDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery("SELECT COUNT(*) FROM calllog WHERE " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            // Each round lets queued main-thread work run for 20 ms, then sleeps 20 ms so that
            // loading on other threads can progress; the loop ends when the condition holds or
            // after about 5 seconds.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        // Checked once more so that a timeout fails with the message timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static CallLogActivity start() throws Exception {
        ActivityController<CallLogActivity> controller = Robolectric.buildActivity(CallLogActivity.class);
        // The screen is tied to a started RootActivity through StartScreen before its own setup.
        StartScreen.hostIn(controller.get(), Robolectric.buildActivity(RootActivity.class).setup().get());
        return controller.setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void shows(ListView list, int count) throws Exception {
        // Waits for both the count and at least one laid-out child, since the tests read row views
        // through getChildAt.
        waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() > 0);
    }

    @Test
    public void browsesAllAndTypedPagesWithDayHeadersAndNames() throws Exception {
        call("5550111", 3725, 0, now - DAY);
        call("5550100", 65, 2, now);
        call("5550122", 9, 1, 1584273600000L); // 15 Mar 2020
        // Newest first: Alice now, 5550111 a day ago, and 5550122 as the oldest.
        CallLogActivity activity = start();
        ListView all = activity.allCallsFragment.listView;
        shows(all, 3);
        View first = all.getChildAt(0), second = all.getChildAt(1), third = all.getChildAt(2);
        assertEquals("Today", text(first, R.id.header));
        assertEquals("Alice", text(first, R.id.pcl_name));
        assertEquals("5550100", text(first, R.id.pcl_number));
        assertEquals("1:05", text(first, R.id.pcl_duration));
        assertEquals("Yesterday", text(second, R.id.header));
        assertEquals("5550111", text(second, R.id.pcl_name));
        // A number with no contact shows itself as the name and Unknown in the number field.
        assertEquals("Unknown", text(second, R.id.pcl_number));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds.
        assertEquals("1:02:05", text(second, R.id.pcl_duration));
        // An older date's header ends with its month and year.
        assertTrue(text(third, R.id.header).endsWith("Mar 2020"));
        // The missed and outgoing pages each list their own type only.
        shows(activity.missedCallsFragment.listView, 1);
        assertEquals("Alice", text(activity.missedCallsFragment.listView.getChildAt(0), R.id.pcl_name));
        shows(activity.outgoingCallsFragment.listView, 1);
        assertEquals("5550111", text(activity.outgoingCallsFragment.listView.getChildAt(0), R.id.pcl_name));
    }

    @Test
    public void loadsFiftyRowsAndMoreAtTheEnd() throws Exception {
        // 120 incoming rows one second apart, so row i is the i-th newest.
        for (int i = 0; i < 120; i++)
            call("555" + i, i, 1, now - i * 1000L);
        CallLogActivity activity = start();
        ListView all = activity.allCallsFragment.listView;
        // Only the first page of 50 is loaded at the start.
        shows(all, 50);
        // Selecting the last loaded row loads the next 50, and selecting row 99 brings the last
        // 20: 50, then 100, then 120.
        all.setSelection(49);
        shows(all, 100);
        all.setSelection(99);
        shows(all, 120);
        all.setSelection(119);
        // After the last row is selected, the count must still be 120 once the fragment reports
        // its scroll restored.
        waitFor(() -> activity.allCallsFragment.scrollRestored);
        assertEquals(120, all.getAdapter().getCount());
    }

    @Test
    public void deletesTickedRowsLongPressedRowAndATypedPagesSelectAll() throws Exception {
        call("5550100", 5, 2, now);
        call("5550111", 5, 0, now - 1000);
        call("5550122", 5, 2, now - 2000);
        call("5550133", 5, 1, now - 3000);
        call("5550144", 5, 0, now - 4000);
        // Newest first: 5550100 missed, 5550111 outgoing, 5550122 missed, 5550133 incoming,
        // 5550144 outgoing.
        CallLogActivity activity = start();
        ListView all = activity.allCallsFragment.listView;
        shows(all, 5);
        // Edit mode: tick the second row and delete it.
        activity.findViewById(R.id.delete_call_log).performClick();
        // Edit mode shows each row's tick box; the wait covers the list rebinding its rows.
        waitFor(() -> all.getChildAt(1).findViewById(R.id.item_select).getVisibility() == View.VISIBLE);
        all.getChildAt(1).findViewById(R.id.item_select).performClick();
        activity.allCallsFragment.getView().findViewById(R.id.take_action).performClick();
        shows(all, 4);
        assertEquals(0, rows("number = '5550111'"));
        // After the delete, the list leaves edit mode and hides the tick boxes again.
        assertEquals(View.GONE, all.getChildAt(0).findViewById(R.id.item_select).getVisibility());
        // Long press, the context menu's delete: that row only.
        all.getChildAt(0).findViewById(R.id.log_item).performLongClick();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = ((android.app.AlertDialog) menu).getListView();
        waitFor(() -> items.getChildCount() > 0);
        // The context menu's first item is delete; it removes only the long-pressed row, 5550100.
        items.performItemClick(items.getChildAt(0), 0, items.getAdapter().getItemId(0));
        shows(all, 3);
        assertEquals(0, rows("number = '5550100'"));
        // The missed page's select-all deletes the missed calls, not the others.
        activity.viewPager.setCurrentItem(1);
        ListView missed = activity.missedCallsFragment.listView;
        // After the two deletes, only 5550122 is still missed.
        shows(missed, 1);
        activity.findViewById(R.id.delete_call_log).performClick();
        activity.missedCallsFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
        activity.missedCallsFragment.getView().findViewById(R.id.take_action).performClick();
        // The all page drops to 2 rows, 5550133 and 5550144, which shows that select all on the
        // missed page took only type 2.
        shows(all, 2);
        assertEquals(0, rows("type = 2"));
        assertEquals(2, rows("type != 2"));
    }

    @Test
    public void theScreenMadeAgainKeepsItsPages() throws Exception {
        call("5550100", 5, 1, now);
        ActivityController<CallLogActivity> controller = Robolectric.buildActivity(CallLogActivity.class);
        StartScreen.hostIn(controller.get(), Robolectric.buildActivity(RootActivity.class).setup().get());
        // recreate destroys and rebuilds the activity, so the fragment fields checked below belong
        // to the new instance.
        controller.setup().recreate();
        CallLogActivity activity = controller.get();
        shows(activity.allCallsFragment.listView, 1);
        activity.findViewById(R.id.delete_call_log).performClick();
        // Edit mode reaches the rebuilt all page, as its visible select-all header shows.
        assertEquals(View.VISIBLE, activity.allCallsFragment.getView().findViewById(R.id.select_all_header).getVisibility());
    }

    @Test
    public void tappingARowCallsTheNumber() throws Exception {
        call("5550100", 5, 1, now);
        CallLogActivity activity = start();
        List<String> calls = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // Registered on the application context for the dialer intent; the startcall extra of each
        // tap is collected.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(intent.getStringExtra("startcall"));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        ListView all = activity.allCallsFragment.listView;
        shows(all, 1);
        all.getChildAt(0).findViewById(R.id.log_item).performClick();
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the check.
        ShadowLooper.idleMainLooper();
        // Exactly one call, to the tapped row's number.
        assertEquals(List.of("5550100"), calls);
    }
}
