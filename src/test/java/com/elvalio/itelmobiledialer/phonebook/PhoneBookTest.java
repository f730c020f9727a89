/*
 * Robolectric tests for the phone book: PhoneBookContainerActivity hosted in a RootActivity
 * through StartScreen.hostIn, its ViewPager pages found by the tags "phonebook:page:<index>", a
 * contact's details fragment and number options panel, the favourite star, the system editor
 * intent and the subscribed-numbers page shown only with IM on. setUp seeds the stub address book
 * with Alice (two numbers), Bob and Nobody, who has no number and appears in no list. Broadcasts
 * to the dialer are captured in sent by listenToDialer, and rows() polls a list adapter before
 * reading every item's text.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;
import com.elvalio.stubs.AddressBookProvider;
import com.elvalio.stubs.StartScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    private AddressBookProvider addressBook;
    private long alice;
    private RootActivity root;
    private final List<Intent> sent = new ArrayList<Intent>();

    @Before
    public void setUp() {
        // SIPProvider is a singleton, so IM is set back on before every test; the last test
        // switches it off.
        SIPProvider.getInstance().IM = true;
        addressBook = AddressBookProvider.install();
        // Alice's contact id keys the details intent, the favourite flag and the editor URI.
        alice = addressBook.addContact("Alice", null, "+1 (555) 010-0", "5550199");
        addressBook.addContact("Bob", null, "5550111");
        addressBook.addContact("Nobody", null);
    }

    private PhoneBookContainerActivity startPhoneBook() throws Exception {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ActivityController<PhoneBookContainerActivity> controller =
                Robolectric.buildActivity(PhoneBookContainerActivity.class);
        // Hosted before setup so RootActivity is the host; the last back press is expected to
        // finish it.
        StartScreen.hostIn(controller.get(), root);
        return controller.setup().get();
    }

    private void listenToDialer(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    /** The rows' texts of a page's list once its loader has delivered that many rows. */
    private static List<String> rows(ListView list, int id, int count) throws Exception {
        // Polls up to 100 times, 50 ms apart, but does not assert; a wrong count shows up in the
        // caller's assertion on the returned texts.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }

    private static ViewPager pager(PhoneBookContainerActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewPager);
    }

    private static ListView page(PhoneBookContainerActivity activity, int index) {
        // Gives the pager 100 ms of main-looper time to attach its page fragments before the tag
        // lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListFragment page = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("phonebook:page:" + index);
        return page.getListView();
    }

    private ShowDetailsFragment openAlice(PhoneBookContainerActivity activity) throws Exception {
        activity.findViewById(R.id.favourites_tab).performClick();
        // With IM on, the contacts list is page 2; Nobody is missing because he has no number.
        ListView contacts = page(activity, 2);
        assertEquals(List.of("Alice", "Bob"), rows(contacts, R.id.name, 2));
        contacts.performItemClick(null, 0, contacts.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        return (ShowDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
    }

    @Test
    public void contactsAreListedAndATapShowsTheirDetails() throws Exception {
        PhoneBookContainerActivity activity = startPhoneBook();
        ShowDetailsFragment details = openAlice(activity);

        assertNotNull(details);
        assertEquals("Alice", ((TextView) details.getView().findViewById(R.id.display_name)).getText().toString());
        ListView numbers = (ListView) details.getView().findViewById(R.id.phoneno);
        // Numbers are listed as stored, formatting included.
        assertEquals(List.of("+1 (555) 010-0", "5550199"), rows(numbers, R.id.number, 2));
    }

    @Test
    public void aNumbersImsButtonSendsStartimsWithDigitsOnly() {
        // The details activity is driven only by these extras: display name, contact id and lookup
        // key.
        Intent intent = new Intent().putExtra("name", "Alice").putExtra("_id", alice).putExtra("lookup", "lookup-Alice");
        ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        listenToDialer(activity);
        View options = activity.findViewById(R.id.show_options_layout);
        // The options panel stays hidden until a number is tapped.
        assertEquals(View.GONE, options.getVisibility());

        ListView numbers = (ListView) activity.findViewById(R.id.phoneno);
        numbers.getAdapter().getView(0, null, numbers).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        activity.findViewById(R.id.ims_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, sent.size());
        // The IMS request carries only the digits of "+1 (555) 010-0", giving "15550100", and the
        // details screen then finishes.
        assertEquals("15550100", sent.get(0).getStringExtra("startims"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheOptionsPanelThenTheDetailsThenGoesToTheLauncher() throws Exception {
        PhoneBookContainerActivity activity = startPhoneBook();
        listenToDialer(activity);
        ShowDetailsFragment details = openAlice(activity);
        ListView numbers = (ListView) details.getView().findViewById(R.id.phoneno);
        View options = details.getView().findViewById(R.id.show_options_layout);

        // Position 1 is Alice's second number, 5550199.
        numbers.getAdapter().getView(1, null, numbers).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        // The dialer bringing up its dial pad closes the panel too.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, options.getVisibility());

        numbers.getAdapter().getView(1, null, numbers).performClick();
        // Calling sends the raw number as startcall and closes the panel.
        activity.findViewById(R.id.call_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5550199", sent.get(0).getStringExtra("startcall"));
        assertEquals(View.GONE, options.getVisibility());

        numbers.getAdapter().getView(1, null, numbers).performClick();
        // Back first closes the panel, then the details, and only the third press finishes the
        // hosting RootActivity.
        activity.onBackPressed();
        assertEquals(View.GONE, options.getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
        assertFalse(root.isFinishing());

        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment"));
        assertFalse(root.isFinishing());

        activity.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void theStarTogglesTheStoredFlagTheIconAndTheFavourites() throws Exception {
        PhoneBookContainerActivity activity = startPhoneBook();
        ShowDetailsFragment details = openAlice(activity);
        View star = details.getView().findViewById(R.id.fav);
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getBackground()).getCreatedFromResId());

        // One tap stores the favourite flag under Alice's id and switches the icon to the on star.
        star.performClick();
        assertTrue(ContactUtil.isFavourite(activity, "" + alice));
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getBackground()).getCreatedFromResId());

        activity.onBackPressed();
        // After starring, page 0, reached through all_tab, lists only Alice.
        activity.findViewById(R.id.all_tab).performClick();
        assertEquals(List.of("Alice"), rows(page(activity, 0), R.id.name, 1));

        details = openAlice(activity);
        star = details.getView().findViewById(R.id.fav);
        // A second tap on a freshly opened details page clears the flag and restores the off star.
        star.performClick();
        assertFalse(ContactUtil.isFavourite(activity, "" + alice));
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getBackground()).getCreatedFromResId());
    }

    @Test
    public void editOpensTheSystemEditorForThatContact() throws Exception {
        PhoneBookContainerActivity activity = startPhoneBook();
        ShowDetailsFragment details = openAlice(activity);

        details.getView().findViewById(R.id.edit).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        // The editor is opened on the contacts URI built from Alice's id.
        assertEquals("content://com.android.contacts/contacts/" + alice, editor.getData().toString());
    }

    @Test
    public void subscribedNumbersAreAPageOnlyWithIm() throws Exception {
        ContentValues carol = new ContentValues();
        carol.put("number", "5550122");
        carol.put("name", "Carol");
        // Rows go straight into the presence table; the unnamed row has only a number, so it is
        // listed by that number with an empty status.
        carol.put("presencestate", 2);
        carol.put("presencenote", "in a meeting");
        ContentValues unnamed = new ContentValues();
        unnamed.put("number", "5550133");
        // The database is reached through an activity that is built but not set up, only as a
        // context.
        ContactDatabase db = ContactDatabase.getInstance(Robolectric.buildActivity(RootActivity.class).get());
        db.getWritableDatabase().insert("presence", null, carol);
        db.getWritableDatabase().insert("presence", null, unnamed);

        PhoneBookContainerActivity activity = startPhoneBook();
        activity.findViewById(R.id.subscribed_numbers_tab).performClick();
        assertEquals(1, pager(activity).getCurrentItem());
        ListView subscribed = (ListView) activity.findViewById(R.id.subscribed_list);
        // Sorted by shown name: "5550133" before "Carol".
        assertEquals(List.of("5550133", "Carol"), rows(subscribed, R.id.name, 2));
        assertEquals(List.of("", "in a meeting"), rows(subscribed, R.id.status, 2));

        // With IM off, a new phone book hides the subscribed tab, has two pages and no subscribed
        // list.
        SIPProvider.getInstance().IM = false;
        activity = startPhoneBook();
        assertEquals(View.GONE, activity.findViewById(R.id.subscribed_numbers_tab).getVisibility());
        assertEquals(2, pager(activity).getAdapter().getCount());
        // The right tab still reaches the contacts, now the second page.
        activity.findViewById(R.id.favourites_tab).performClick();
        assertEquals(1, pager(activity).getCurrentItem());
        // The right tab takes its selected background and the left tab its unselected one.
        assertEquals(R.drawable.viewpager_tab_background_right_selected,
                shadowOf(activity.findViewById(R.id.favourites_tab).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.viewpager_tab_background_left,
                shadowOf(activity.findViewById(R.id.all_tab).getBackground()).getCreatedFromResId());
        assertEquals(List.of("Alice", "Bob"), rows(page(activity, 1), R.id.name, 2));
        assertNull(activity.findViewById(R.id.subscribed_list));
    }
}
