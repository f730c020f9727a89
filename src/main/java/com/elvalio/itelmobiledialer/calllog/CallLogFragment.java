/*
 * Shows the full call log in a list backed by a CallLogAdapter and a CallLogCursorLoader.
 * onCreateView must run before onActivityCreated: the first builds the layout and select-all
 * controls, the second creates the handler, list and adapter and posts a restore runnable.
 * onLoadFinished and the adapter's bindView share the scroll and count fields to decide when
 * reloading stops. Selection mode shows row checkboxes and a select-all header; the take_action
 * button deletes the chosen rows, or every call log when select-all is checked.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import java.util.ArrayList;

public final class CallLogFragment extends Fragment
    implements LoaderManager.LoaderCallbacks, android.view.View.OnClickListener
{

    CallLogAdapter adapter;
    private boolean actionPending;
    Cursor cursor;
    /**
     * Row count compared with lastCursorCount in onLoadFinished and with the bound position in the
     * adapter.
     */
    int cursorCount;
    Handler handler;
    int listOffset;
    ListView listView;
    private int lastCursorCount;
    /**
     * Starts at 1 and grows by one each time a load finishes with a changed cursorCount.
     */
    int loadCount;
    final int pageSize = 50;
    CheckBox selectAllCheckBox;
    private LinearLayout selectAllHeader;
    /**
     * Ids of checked rows as Long values; null until onCreateView runs.
     */
    ArrayList selectedIds;
    boolean selectionMode;
    /**
     * True once a load finishes with an unchanged count; while true, bindView no longer restarts
     * the loader.
     */
    boolean scrollRestored;
    private ViewGroup rootView;
    /**
     * Static, so every instance shares it. Whichever instance ran onCreateView or onActivityCreated last set it,
     * and the adapter inflates rows with it.
     */
    static Bundle savedState;
    int firstVisiblePosition;

    /**
     * Views, handler and selectedIds stay null here; onCreateView and onActivityCreated create
     * them.
     */
    public CallLogFragment()
    {
        listView = null;
        handler = null;
        firstVisiblePosition = 0;
        loadCount = 1;
        cursorCount = 0;
        lastCursorCount = 0;
        listOffset = 0;
        scrollRestored = false;
        selectedIds = null;
        actionPending = false;
        cursor = null;
        selectionMode = false;
        rootView = null;
    }

    // Passes the value on to the RootActivity hosting this fragment's activity.
    static void sendToRootActivity(CallLogFragment fragment, String entry)
    {
        ((RootActivity)fragment.getActivity().getParent()).handleCallLogEntry(entry);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        savedState = bundle;
        rootView = (ViewGroup)layoutinflater.inflate(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.layout.calllog_main, null);
        ((Button)rootView.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout)rootView.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.select_all_header);
        selectAllCheckBox = (CheckBox)rootView.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.edit_option_select_all);
        selectAllCheckBox.setOnClickListener(new CallLogSelectAllListener(this));
        selectedIds = new ArrayList();
        return rootView;
    }

    public final void toggleEditMode()
    {
        if (!selectionMode)
        {
            // Entering needs a cursor with rows; with zero rows the call does nothing.
            if (cursor.getCount() != 0)
            {
                selectionMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                // The activity's delete_call_log view switches to ic_delete while selecting;
                // exitEditMode sets it back to ic_menu_delete.
                getActivity().findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
                // Rebinding every row makes bindView show the checkboxes.
                adapter.notifyDataSetChanged();
                return;
            }
        } else
        {
            exitEditMode();
            return;
        }
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
        // Drops the adapter's cursor when the loader's data goes away.
        adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data)
    {
        adapter.swapCursor((Cursor) data);
        // A changed count restores the recorded scroll position and clears scrollRestored so
        // bindView may ask again; e.g. cursorCount 50 against lastCursorCount 0 restores, stores
        // 50 and raises loadCount to 2, and a later load still at 50 sets scrollRestored instead.
        if (cursorCount != lastCursorCount)
        {
            listView.setSelectionFromTop(firstVisiblePosition, listOffset);
            lastCursorCount = cursorCount;
            loadCount = 1 + loadCount;
            scrollRestored = false;
            return;
        } else
        {
            scrollRestored = true;
            return;
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
        case com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.delete_item:
        {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
            if (menuInfo != null)
            {
                // The long-pressed row's id is passed as a one-id string; a null menuInfo deletes
                // nothing but still consumes the event.
                ContactDatabase.getInstance(getActivity()).deleteCallLogs((new StringBuilder()).append(menuInfo.id).toString());
            }
            return true;
        }

        default:
            return super.onContextItemSelected(menuitem);
        }
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle bundle)
    {
        // The id and bundle are ignored; the loader is handed this fragment.
        return new CallLogCursorLoader(this, getActivity());
    }

    public final void exitEditMode()
    {
        if (selectionMode)
        {
            selectionMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        savedState = bundle;
        // The handler must exist before the adapter binds rows, since bindView posts name and
        // photo loaders to it.
        handler = new Handler();
        // rootView is set by onCreateView, which must have run first.
        listView = (ListView)rootView.findViewById(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.list_call_logs);
        adapter = new CallLogAdapter(this);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // The restore runnable runs after this callback returns, with list and adapter already in
        // place.
        handler.post(new CallLogRestoreRunnable(this));
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.id.take_action:
        {
            String ids = "";
            // Joins the selected ids with commas, e.g. 7, 9 and 12 become "7,9,12"; an empty
            // selection leaves "".
            for (int i = 0; i < selectedIds.size(); i++)
                if (ids.length() == 0)
                    ids = (new StringBuilder()).append(selectedIds.get(i)).toString();
                else
                    ids = (new StringBuilder()).append(ids).append(",").append(selectedIds.get(i)).toString();

            // With select-all checked the joined ids are ignored and the whole call log is
            // deleted.
            if (selectAllCheckBox.isChecked())
                ContactDatabase.getInstance(getActivity()).deleteAllCallLogs();
            else
                ContactDatabase.getInstance(getActivity()).deleteCallLogs(ids);
            // Header and checkbox are reset here unconditionally; exitEditMode then restores the
            // delete icon and leaves selection mode.
            selectAllHeader.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            adapter.notifyDataSetChanged();
            exitEditMode();
            break;
        }

        default:
            break;
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        // Every long-pressed row gets the same edit menu; its delete_item is handled in
        // onContextItemSelected.
        getActivity().getMenuInflater().inflate(com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R.menu.context_menu_edit_options, contextmenu);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Selection mode is always dropped after super.onResume().
        exitEditMode();
    }
}
