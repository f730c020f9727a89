/*
 * Drives the top-up screens under Robolectric against a TopUpServer that is started before and
 * stopped after each test. MobileTopUpActivity loads countries when it opens, then loads operators
 * and services for the chosen country, and a quote starts ConfirmTopUpActivity. Confirming stores
 * the top-up in ContactDatabase, and TopUpLogReportActivity later refreshes the stored entries
 * from the server. Server answers arrive off the main thread, so every step goes through await,
 * which polls a condition while running the main looper. The helpers build on each other in order:
 * open, then loadOperators, then quote, then confirm.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.AddressBookProvider;
import com.elvalio.stubs.TopUpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    /**
     * The Robolectric application; SharedPreferences written through it, such as the password key,
     * apply to activities created later in the same test.
     */
    private Context app;
    private TopUpServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // stopServer stops whatever this field holds at the end, so a test that stops the server
        // and starts another must assign the new one here.
        server = TopUpServer.start(app);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // LocalBroadcastManager is one per process; the next test's app gets a fresh one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // mInstance is private, so it is reached by reflection; setting it with a null target
        // works because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Polls for up to 5000 ms, idling the main looper and sleeping 20 ms each round so callbacks
     * posted from background threads run. It never fails on timeout: it just returns, and the
     * caller's assertion reports the failure. The final idle runs main-looper work posted between
     * the last check and the return.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns once the country spinner is filled, which needs a connection and a login. If either
     * fails, it waits the full 5 s and returns an activity whose spinner is empty.
     */
    private MobileTopUpActivity open() throws Exception {
        MobileTopUpActivity activity = Robolectric.setupActivity(MobileTopUpActivity.class);
        await(() -> activity.countrySpinner.getCount() > 0);
        return activity;
    }

    /**
     * country is a spinner position; in these tests position 0 is the country whose numbers the
     * server checks as Bangladesh numbers, and position 1 is Nepal.
     */
    private static void loadOperators(MobileTopUpActivity activity, int country) throws Exception {
        activity.countrySpinner.setSelection(country);
        activity.findViewById(R.id.load_operators).performClick();
        await(() -> activity.operatorSpinner.getCount() > 0);
    }

    /** Asks for the amount; the Intent that opens the confirm screen, or null. */
    private static Intent quote(MobileTopUpActivity activity, int operator, int service, String number) throws Exception {
        activity.operatorSpinner.setSelection(operator);
        activity.serviceSpinner.setSelection(service);
        activity.mobileNumberInput.setText(number);
        activity.findViewById(R.id.get_amount).performClick();
        // The wait ends on either a started activity or any toast, so a refusal also ends it.
        // getNextStartedActivity then takes the intent off the queue and gives null if only a
        // toast came.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the whole path for country 0, operator 1 and service 1. The quote intent is used to
     * build the confirm screen. The wait ends on any text in the info view, whether success or
     * error.
     */
    private ConfirmTopUpActivity confirm() throws Exception {
        MobileTopUpActivity main = open();
        loadOperators(main, 0);
        // Stripping the spaces gives 8801711000000, so every call stores the same 13-digit number.
        ConfirmTopUpActivity confirm = Robolectric.buildActivity(ConfirmTopUpActivity.class, quote(main, 1, 1, "+880 1711000000".replace(" ", ""))).setup().get();
        confirm.findViewById(R.id.confirm).performClick();
        await(() -> text(confirm, R.id.info).length() > 0);
        return confirm;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensLoggedInWithTheServersCountriesAndShowsTheConnection() throws Exception {
        MobileTopUpActivity activity = open();
        assertEquals(2, activity.countrySpinner.getCount());
        assertEquals("Nepal", activity.countrySpinner.getItemAtPosition(1).toString());
        assertEquals(View.GONE, activity.progressView.getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals("Logged in as alice", text(activity, R.id.info));
        // getCreatedFromResId tells which drawable resource the status view's background was
        // loaded from; success here means the login went through.
        assertEquals(R.drawable.ic_mtu_success,
                shadowOf(activity.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());

        // The session is closed from the test side, and the screen must report it on the UI
        // thread; the wait ends once the info text no longer starts with the logged-in text.
        activity.session.close();
        await(() -> !text(activity, R.id.info).startsWith("Logged"));
        assertEquals(app.getString(R.string.connection_closed_alert), text(activity, R.id.info));
    }

    @Test
    public void chosenCountryGetsItsOperatorsAndServices() throws Exception {
        MobileTopUpActivity activity = open();
        loadOperators(activity, 1);
        assertEquals(1, activity.operatorSpinner.getCount());
        assertEquals("Nepal Telecom", activity.operatorSpinner.getSelectedItem().toString());
        assertEquals("100 Rupees", activity.serviceSpinner.getSelectedItem().toString());
        // The session keeps the chosen country's code, and the country spinner stays disabled once
        // operators are loaded.
        assertEquals("NP", activity.session.countries.countryCode);
        assertFalse(activity.countrySpinner.isEnabled());
    }

    @Test
    public void quoteOpensConfirmWithTheChoice() throws Exception {
        MobileTopUpActivity activity = open();
        loadOperators(activity, 0);
        Intent next = quote(activity, 1, 1, "8801711000000");
        assertEquals(ConfirmTopUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("8801711000000", next.getStringExtra("mobile"));
        // The extras carry spinner positions, not names; the operator key must match
        // opeartor_index exactly as written.
        assertEquals(0, next.getIntExtra("country_index", -1));
        assertEquals(1, next.getIntExtra("opeartor_index", -1));
        assertEquals(1, next.getIntExtra("service_index", -1));
        // The server's quote text is kept in session.response; the 0.94 USD price for 100 Taka
        // comes from the server.
        assertEquals("100 Taka to 8801711000000 costs 0.94 USD", activity.session.response.message);
    }

    @Test
    public void confirmPerformsTheTopUpAndKeepsIt() throws Exception {
        ConfirmTopUpActivity confirm = confirm();
        assertTrue(text(confirm, R.id.top_up_details).contains("Operator: Robi\nService: 100 Taka"));
        assertEquals("Top-up of 100 Taka (0.94 USD) to 8801711000000 accepted", text(confirm, R.id.info));
        assertEquals(R.drawable.ic_mtu_pending,
                shadowOf(confirm.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
        // getTopUps returns a Cursor that the caller must close; columns are looked up by name, so
        // their order does not matter.
        Cursor kept = ContactDatabase.getInstance(app).getTopUps();
        assertTrue(kept.moveToFirst());
        assertEquals("8801711000000", kept.getString(kept.getColumnIndex("number")));
        assertEquals(2, kept.getInt(kept.getColumnIndex("status")));
        kept.close();
    }

    @Test
    public void logStartedOnItsOwnListsKeptTopUpsWithTheStatusFromTheServer() throws Exception {
        // Installs the contacts provider with one contact whose number matches the top-ups, so a
        // log row can show the name instead of the number.
        AddressBookProvider.install().addContact("Rahim", null, "8801711000000");
        // Two confirms store two rows, and both count as pending until the log refreshes them.
        confirm();
        confirm();
        // Started on its own, the log screen has a session of its own, connected anew.
        TopUpSession.instance.close();
        // With the static instance cleared, the log activity has to create and connect a session
        // of its own.
        TopUpSession.instance = null;
        Thread.sleep(400);
        TopUpLogReportActivity log = Robolectric.setupActivity(TopUpLogReportActivity.class);
        // selectedIds is checked before any server reply, so it holds the two stored ids read at
        // start.
        assertEquals(2, log.selectedIds.length);
        await(() -> text(log, R.id.info).length() > 0);
        assertEquals(app.getString(R.string.log_updated), text(log, R.id.info));
        // Once the server's status reply is applied, no top-up is pending any more.
        assertEquals(0, ContactDatabase.getInstance(app).getPendingTopUpIds().length);
        // Three items for two top-ups: position 0 is an extra item with view type 1, so the top-up
        // rows start at position 1.
        assertEquals(3, log.adapter.getCount());
        assertEquals(1, log.adapter.getItemViewType(0));
        // The row is built straight from the adapter with the list as parent; the name comes from
        // the address book by number, and the status icon now shows success.
        View row = log.adapter.getView(1, null, (ViewGroup) log.findViewById(R.id.top_up_log));
        assertEquals("Rahim", ((TextView) row.findViewById(R.id.pcl_name)).getText().toString());
        assertEquals("Amount: 100 Taka (0.94 USD)", ((TextView) row.findViewById(R.id.pcl_duration)).getText().toString());
        assertEquals(R.drawable.ic_mtu_success, shadowOf(row.findViewById(R.id.pcl_type).getBackground()).getCreatedFromResId());
    }

    @Test
    public void openingFailsWhenServerDownLoginRefusedOrWaitCancelled() throws Exception {
        // With no server, the connect failure shows a toast and finishes the activity.
        server.stop();
        MobileTopUpActivity down = Robolectric.setupActivity(MobileTopUpActivity.class);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.not_connected_to_server), ShadowToast.getTextOfLatestToast());
        assertTrue(down.isFinishing());

        server = TopUpServer.start(app);
        // The wrong password stays in place for the rest of this test.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        MobileTopUpActivity refused = Robolectric.setupActivity(MobileTopUpActivity.class);
        await(refused::isFinishing);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // A refused login leaves the countries unloaded.
        assertEquals(0, refused.countrySpinner.getCount());

        MobileTopUpActivity cancelled = Robolectric.setupActivity(MobileTopUpActivity.class);
        // Cancelling the dialog shown while the new activity waits ends the request with a toast
        // and finishes the activity; the idle runs queued main-looper work before the checks.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.request_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void requestsAreRefusedWithoutCountriesOperatorsOrGoodInput() throws Exception {
        MobileTopUpActivity activity = open();
        // Asking for an amount before operators are loaded is refused at once, with no server
        // round trip, so no await is needed.
        activity.mobileNumberInput.setText("8801711000000");
        activity.findViewById(R.id.get_amount).performClick();
        assertEquals(app.getString(R.string.operator_not_loaded), ShadowToast.getTextOfLatestToast());

        // Emptying the session's country list makes loading operators refuse, and the country
        // spinner is left enabled.
        activity.session.countries.items.clear();
        activity.findViewById(R.id.load_operators).performClick();
        assertEquals(app.getString(R.string.country_not_loaded_please_restart), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.countrySpinner.isEnabled());

        // A fresh activity is opened because the previous one's country list was emptied.
        activity = open();
        loadOperators(activity, 0);
        // A number containing a letter is refused locally, before any request.
        activity.mobileNumberInput.setText("88017x");
        activity.findViewById(R.id.get_amount).performClick();
        assertEquals(app.getString(R.string.invalid_mobile_number), ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast; otherwise quote's await would see it at once and return before
        // the server answers.
        ShadowToast.reset();
        // The server rejects this number for country 0, so quote sees only a toast and returns
        // null.
        assertNull(quote(activity, 0, 0, "9771234567890"));
        assertEquals("9771234567890 is not a Bangladesh mobile number", ShadowToast.getTextOfLatestToast());

        // Connected anew with a login the server refuses, its answer to the operators shows and the connection stays.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
        // A separate local that is never reassigned, so the lambdas below can capture it; activity
        // was reassigned above and cannot be captured.
        MobileTopUpActivity reconnected = activity;
        reconnected.session.close();
        // The closed state must show before the click, so that loading operators starts a new
        // connection.
        await(() -> text(reconnected, R.id.info).equals(app.getString(R.string.connection_closed_alert)));
        reconnected.findViewById(R.id.load_operators).performClick();
        await(() -> text(reconnected, R.id.info).equals("Please log in"));
        assertEquals("Please log in", text(reconnected, R.id.info));
        assertTrue(reconnected.session.isConnected());
    }

    @Test
    public void logUpdateFailsWhenServerDown() throws Exception {
        // One stored top-up with status 2. With the server down, the refresh fails with a toast,
        // and the list shows the extra item plus that row: two items in all.
        ContactDatabase.getInstance(app).addTopUp(7, "8801711000000", "50 Taka", 2);
        server.stop();
        TopUpLogReportActivity log = Robolectric.setupActivity(TopUpLogReportActivity.class);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.update_failed_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(2, log.adapter.getCount());
    }
}
