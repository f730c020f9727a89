/*
 * Builds a list with an empty view and a SimpleCursorAdapter that has no cursor until onResume.
 * Then a fresh cursor of IM contacts from ContactDatabase replaces the old one. setViewValue draws
 * all three bound views itself, so the cursor needs name, presencestate, presencenote and number
 * columns besides _id.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The IM contacts: the numbers the app's database has presence for, with their name (else the
 * number), presence state and note. Read again each time the page resumes.
 */
public class SubscribedNumbersFragment extends Fragment implements SimpleCursorAdapter.ViewBinder {
    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phonebook_subscribed_numbers, container, false);
        ListView list = (ListView) rootView.findViewById(R.id.subscribed_list);
        list.setEmptyView(rootView.findViewById(R.id.empty));
        // With flag 0 the adapter does not watch the cursor, so changes appear only on the next
        // resume.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.phonebook_subscribed_row, null,
                new String[]{"name", "presencestate", "presencenote"},
                new int[]{R.id.name, R.id.state, R.id.status}, 0);
        adapter.setViewBinder(this);
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // changeCursor closes the previous cursor, so each resume releases the last query's
        // cursor.
        adapter.changeCursor(ContactDatabase.getInstance(getActivity()).getImContacts(null));
    }

    @Override
    public void onDestroyView() {
        // Closes the current cursor along with the view, since the adapter goes with the view.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int column) {
        // Read as a string up front for the name and status cases; the state case reads the same
        // column again as an int.
        String value = cursor.getString(column);
        switch (view.getId()) {
            case R.id.name:
                // An empty or missing name shows the number.
                ((TextView) view).setText(value == null || value.equals("")
                        ? cursor.getString(cursor.getColumnIndex("number")) : value);
                return true;
            case R.id.state:
                // 1 online, 2 busy, 3 away, anything else offline.
                int state = cursor.getInt(column);
                ((ImageView) view).setImageResource(state == 1 ? android.R.drawable.presence_online
                        : state == 2 ? android.R.drawable.presence_busy
                        : state == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline);
                return true;
            case R.id.status:
                ((TextView) view).setText(EmoticonList.parse(getActivity(), value));
                return true;
            default:
                // Any other view is left to the adapter's default binding.
                return false;
        }
    }
}
