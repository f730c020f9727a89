/*
 * Loads the people to choose from with ContactDatabase.getImContacts, passing the members extra or
 * null, into an ImsContactAdapter whose ticks collect numbers. Done returns those numbers with the
 * typed group name. When a members extra is given, the name box is hidden, though its prefilled
 * value is still returned. ContactImageLoader keeps one picture per number for the rows, and
 * pendingPhotoNumbers is public and static so code outside this activity can mark numbers for
 * reload.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Picks people among the IM contacts (the presence list), or among the numbers given in the
 * "members" extra, and a group name. Returns "selectednumbers" (ArrayList) and "groupname".
 */
public class IMSPeopleSelectionActivity extends Activity {

    /** Numbers whose picture changed since it was last shown; their next row reloads it. */
    public static final Set<String> pendingPhotoNumbers = new HashSet<String>();

    ContactImageLoader imageLoader;
    ImsContactAdapter adapter;
    EditText groupNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        imageLoader = new ContactImageLoader(this);
        String[] members = getIntent().getStringArrayExtra("members");

        groupNameInput = (EditText) findViewById(R.id.group_name);
        groupNameInput.setText(getIntent().getStringExtra("groupname"));
        if (members != null)
            groupNameInput.setVisibility(View.GONE);

        ListView list = (ListView) findViewById(R.id.people_list);
        // The empty view shows whenever the cursor has no rows.
        list.setEmptyView(findViewById(R.id.people_empty));
        adapter = new ImsContactAdapter(this);
        adapter.changeCursor(ContactDatabase.getInstance(this).getImContacts(members));
        list.setAdapter(adapter);

        findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
    }

    void returnSelection() {
        // The numbers are copied into an ArrayList because putStringArrayListExtra takes only that
        // type.
        ArrayList<String> selected = new ArrayList<String>(adapter.getSelectedNumbers());
        // Pressing Done with nothing ticked shows a toast and keeps the screen open; no result is
        // set.
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("selectednumbers", selected);
        // Sent even when the name box is hidden, carrying the groupname extra it was prefilled
        // with, or an empty string when there was none.
        result.putExtra("groupname", groupNameInput.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Hands the adapter a null cursor before teardown, so the list no longer holds the
        // contacts query.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /** Contact pictures by number, kept once read; reload reads the picture again. */
    static final class ContactImageLoader {
        /**
         * The activity's context, held for as long as the loader lives.
         */
        private final Context context;
        private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

        ContactImageLoader(Context context) {
            this.context = context;
        }

        /**
         * Example: the first load of a number with no picture stores null, and later loads find
         * the key and show the placeholder without querying again. Passing reload as true always
         * reads the picture again and replaces any kept one.
         */
        void load(String number, ImageView view, boolean reload) {
            if (reload || !images.containsKey(number))
                images.put(number, ContactUtil.getContactPhoto(context, number));
            Bitmap image = images.get(number);
            if (image == null)
                view.setImageResource(R.drawable.pic_phonebook_no_image);
            else
                view.setImageBitmap(image);
        }
    }
}
