/*
 * A tap on the row flips the row's check box through its holder, which fires whatever change
 * listener the box carries, so a row tap has the same effect as tapping the box itself.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Tapping a row ticks or unticks its person. */
final class ContactClickListener implements View.OnClickListener {
    final ImsContactAdapter adapter;
    final ContactViewHolder holder;

    ContactClickListener(ImsContactAdapter adapter, ContactViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.checkBox.toggle();
    }
}
