/*
 * Opens the context menu on a long press of a row, whichever adapter built it. Returning
 * showContextMenu's result reports whether the press was consumed.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A long press on a row opens the list's context menu (context_menu_edit_options) for that row.
 */
final class CallLogItemLongClickListener
    implements android.view.View.OnLongClickListener
{

    CallLogItemLongClickListener(CallLogAdapter calllogadapter)
    {
    }

    CallLogItemLongClickListener(CallLogTypeAdapter calllogtypeadapter)
    {
    }

    @Override
    public final boolean onLongClick(View view)
    {
        // The list finds the row the view sits in and gives the menu that row's id.
        return view.showContextMenu();
    }
}
