/*
 * Robolectric tests for the money transfer flow against a MoneyTransferServer stub started afresh
 * for each test. The input form loads countries, transaction types and accounts from the server;
 * quote() picks Kenya, Pay bill and M-Pesa, fills the fields and submits, after which the
 * confirmation page replaces the form in money_transfer_container. Confirming opens a password
 * dialog, and only the right password sends the transfer and shows the server's answer. Other
 * tests cover an unknown transaction type, a refused login, a stopped server and a server that
 * accepts a connection but never answers.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.MoneyTransferServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    private Context app;
    private MoneyTransferServer server;
    private MoneyTransferActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server; one test stops it to check the connection-closed report.
        server = MoneyTransferServer.start(app);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds 20 ms apart, about five seconds, idling the main looper so server
        // replies get delivered.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private MoneyTransferInputFragment startForm() throws InterruptedException {
        activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        MoneyTransferInputFragment form = (MoneyTransferInputFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.money_transfer_container);
        // The account spinner fills only after the server's lists arrive, so an empty spinner
        // means the form is not ready.
        waitFor(() -> form.accountTypeSpinner.getCount() > 0);
        return form;
    }

    private static void select(Spinner spinner, int position, BooleanSupplier done) throws InterruptedException {
        // Changing one spinner reloads the lists that depend on it, so every selection is followed
        // by a wait for its effect.
        spinner.setSelection(position);
        waitFor(done);
    }

    /** Fills the form for Kenya / Pay bill / M-Pesa, submits it and waits for the confirmation page. */
    private MoneyTransferConfirmationFragment quote(MoneyTransferInputFragment form) throws InterruptedException {
        // Position 1 is Kenya, as the confirmation page later shows; its accounts include M-Pesa.
        select((Spinner) activity.findViewById(R.id.country_name), 1, () -> form.accountNames.contains("M-Pesa"));
        // Choosing Pay bill narrows the accounts to one, M-Pesa.
        select(form.transactionTypeSpinner, 1, () -> form.accountNames.size() == 1);
        form.transactionNumberInput.setText("0712345678");
        form.amountInput.setText("200");
        // The notification number ends up as the last field of the server's transfer record.
        form.notificationInput.setText("5550199");
        activity.findViewById(R.id.submit_button).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.money_transfer_container)
                instanceof MoneyTransferConfirmationFragment);
        return (MoneyTransferConfirmationFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.money_transfer_container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void enterPassword(MoneyTransferConfirmationFragment page, String password) {
        // The dialog must already be showing, which confirm_button arranges, or ok_button cannot
        // be found.
        page.passwordInput.setText(password);
        page.passwordDialog.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void listsArriveAndAQuoteOpensTheConfirmationPage() throws Exception {
        MoneyTransferInputFragment form = startForm();
        // Two countries arrive, and the default, Bangladesh, fills its own types and accounts.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.country_name)).getCount());
        assertEquals("Bangladesh", ((Spinner) activity.findViewById(R.id.country_name)).getSelectedItem());
        assertEquals("[Send money, Cash out]", form.transactionTypeNames.toString());
        assertEquals("[bKash, Nagad, Rocket]", form.accountNames.toString());

        quote(form);
        assertEquals("Kenya", text(R.id.country_name));
        assertEquals("Pay bill", text(R.id.transaction_type));
        assertEquals("M-Pesa", text(R.id.account_type));
        assertEquals("1.00", text(R.id.cost)); // 0 + 0.5 % of 200
        assertEquals("Send 200.00 to 0712345678 by M-Pesa (Pay bill) in Kenya for a cost of 1.00",
                text(R.id.money_transfer_confirmation_message_holder));
    }

    @Test
    public void onlyTheRightPasswordTransfersAndTheAnswerLeadsBackToTheForm() throws Exception {
        MoneyTransferConfirmationFragment page = quote(startForm());
        activity.findViewById(R.id.confirm_button).performClick();
        assertTrue(page.passwordDialog.isShowing());

        // A wrong password only toasts: the dialog stays open and the server records no transfer.
        enterPassword(page, "guess");
        assertEquals(app.getString(R.string.password_is_not_correct), ShadowToast.getTextOfLatestToast());
        assertTrue(page.passwordDialog.isShowing());
        assertTrue(server.transfers().isEmpty());

        enterPassword(page, "secret");
        // A progress dialog is shown while waiting; the wait ends when it is replaced by the
        // answer alert.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog answer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sent 200.00 to 0712345678 by M-Pesa (Pay bill) in Kenya, reference MT000001",
                shadowOf(answer).getMessage().toString());
        // The server records tab-separated fields ending in the number, the amount, the quoted
        // cost 1.00 and the notification number.
        assertEquals("[MT000001\t2\tPay bill\tM-Pesa\t0712345678\t200\t1.00\t5550199]", server.transfers().toString());
        // The static flag is cleared once the answer arrives; being static it would otherwise
        // carry into the next test.
        assertFalse(MoneyTransferActivity.transactionInProgress);

        // Accepting the answer returns to a fresh input form.
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.money_transfer_container)
                instanceof MoneyTransferInputFragment);
    }

    @Test
    public void unknownTransactionTypeRefusedLoginAndServerDown() throws Exception {
        MoneyTransferInputFragment form = startForm();
        // A transaction type the server never listed produces the no-service toast.
        form.showAccountsForTransactionType("Lottery");
        assertEquals(app.getString(R.string.no_service_type_found), ShadowToast.getTextOfLatestToast());

        // Changing the stored password makes the server refuse login for the next activity, which
        // then gets no countries.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("password", "old").commit();
        activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.money_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.country_name)).getCount());

        // With the server stopped, the next activity reports the closed connection.
        server.stop();
        Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        waitFor(() -> app.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unansweredTransferTimesOutAndAClosedConnectionIsReported() throws Exception {
        MoneyTransferConfirmationFragment page = quote(startForm());
        SharedPreferences prefs = app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // Port 0 picks a free loopback port; this socket accepts the transfer connection but never
        // answers it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept() gives up after five seconds, so the test fails instead of hanging if the
            // app never connects.
            silent.setSoTimeout(5000);
            // The app reads the port from preferences, so this redirects the transfer to the
            // silent socket.
            prefs.edit().putInt("money_server_port", silent.getLocalPort()).commit();
            activity.findViewById(R.id.confirm_button).performClick();
            enterPassword(page, "secret");
            Socket connection = silent.accept();
            // Advancing 60 seconds of main-looper time runs the app's timeout, which toasts that
            // the transfer is processing and clears the flag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals(app.getString(R.string.your_transaction_is_processing_check_status_later),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(MoneyTransferActivity.transactionInProgress);
            // Closing the connection from the server side must be reported as a closed connection.
            connection.close();
            waitFor(() -> app.getString(R.string.connection_closed_alert).equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
