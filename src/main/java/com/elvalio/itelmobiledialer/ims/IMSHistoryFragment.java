/*
 * Shows the message history list with a search box, a create-group button, and an edit mode for
 * deleting conversations. Loader 0, which creates a HistoryCursorLoader, supplies the cursors.
 * onLoadFinished compares cursorCount with lastCursorCount to decide whether a new page arrived or
 * the end was reached. Edit mode shows a select-all header, and the take-action button deletes
 * either every message or the groups in selectedIds, then notifies the activity and leaves edit
 * mode. onCreateView must run before onActivityCreated, which finds the list in rootView and
 * attaches the adapter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.util.AdapterScrollListener;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class IMSHistoryFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {
    private ViewGroup rootView = null;

    /**
     * Created in onActivityCreated.
     */
    private Handler handler = null;

    EditText searchText;
    ListView historyList;
    CheckBox selectAllCheckBox;
    Bundle savedState = null;
    /**
     * The first visible row and its pixel offset, which the history adapter writes while binding
     * and which are restored after each new page.
     */
    int scrollPosition = 0;
    /**
     * Starts at 1 and goes up by one each time a load changes the row count; pageSize is fixed at
     * 50 rows.
     */
    int pageIndex = 1;
    final int pageSize = 50;
    int cursorCount = 0;
    private int lastCursorCount = 0;
    int scrollOffset = 0;
    android.support.v4.widget.CursorAdapter adapter;
    private AdapterScrollListener scrollListener;
    /**
     * Becomes true once a load returns the same count as the previous one, and false again when
     * the count changes.
     */
    boolean reachedEnd = false;
    /**
     * Group ids ticked in edit mode, created fresh in each onCreateView and joined with commas
     * when deleting.
     */
    ArrayList selectedIds = null;
    private LinearLayout selectAllHeader;

    private boolean loading = false;

    Cursor historyCursor = null;

    HashMap<String, String> contactNames;
    HashMap<String, Bitmap> contactImages;

    boolean editMode = false;

    String pendingQuery;

    /**
     * Uses searchText, so it only works after onCreateView.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);
        searchText = (EditText) rootView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher(this));

        ImageButton createGroup = (ImageButton) rootView.findViewById(R.id.create_group_button);
        createGroup.setOnClickListener(new CreateGroupClickListener(this));

        Button takeAction = (Button) rootView.findViewById(R.id.take_action);
        takeAction.setOnClickListener(this);

        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);

        selectedIds = new ArrayList();
        return rootView;
    }

    /**
     * Calling this again while in edit mode leaves edit mode. historyCursor is read directly, so
     * it has to be assigned first, and a cursor with zero rows means edit mode is not entered.
     */
    public final void enterEditMode() {
        if (!editMode) {
            if (historyCursor.getCount() != 0) {
                editMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                // The activity's delete button changes icon to mark edit mode, and exitEditMode
                // restores the menu icon.
                getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(
                        android.R.drawable.ic_delete);
                adapter.notifyDataSetChanged();
            }
        } else {
            exitEditMode();
        }
    }

    // Result of choosing the recipients of a new group chat
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Only results for request code 1001 are handled; any other request code is ignored.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // On OK, the chosen numbers are passed to SendMessageActivity as a String array,
                // together with the group name and the create_group flag.
                final ArrayList<String> selectedNumbers = data
                        .getStringArrayListExtra("selectednumbers");
                final String groupChatName = data.getStringExtra("groupname");
                Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                intent.putExtra("selectednumbers",
                        selectedNumbers.toArray(new String[selectedNumbers.size()]));
                intent.putExtra("groupname", groupChatName);
                intent.putExtra("create_group", true);
                startActivity(intent);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast
                        .makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Loader 0 starts at creation, and restarting the same id later reloads it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        adapter.swapCursor((Cursor) data);
        // Restore the scroll position when another page was loaded
        if (cursorCount != lastCursorCount) {
            historyList.setSelectionFromTop(scrollPosition, scrollOffset);
            lastCursorCount = cursorCount;
            pageIndex++;
            reachedEnd = false;
        } else {
            reachedEnd = true;
        }

    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        return new HistoryCursorLoader(this, getActivity());
    }

    public final void exitEditMode() {
        if (editMode) {
            editMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(
                    android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handler = new Handler();

        historyList = (ListView) rootView.findViewById(R.id.ims_history);
        adapter = new ImsHistoryAdapter(this);
        scrollListener = new AdapterScrollListener(adapter);
        historyList.setOnScrollListener(scrollListener);
        historyList.setAdapter(adapter);
        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.take_action:
            // Builds a comma-separated list, so ids a, b and c become "a,b,c"; with nothing
            // selected the string stays empty.
            String selectionString = "";
            for (int i = 0; i < selectedIds.size(); i++) {
                if (selectionString.length() == 0) {
                    selectionString += selectedIds.get(i);
                } else {
                    selectionString += "," + selectedIds.get(i);
                }
            }
            // Select-all takes precedence over the individual selection and deletes every message.
            if (selectAllCheckBox.isChecked()) {
                ContactDatabase.getInstance(getActivity()).deleteAllMessages();
            } else {
                ContactDatabase.getInstance(getActivity()).deleteGroupMessages(selectionString);
            }
            ((IMSFragmentActivity) getActivity()).onMessagesDeleted();
            exitEditMode();
            break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume leaves edit mode and hides the keyboard.
        exitEditMode();
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        hideKeyboard();
    }
}
