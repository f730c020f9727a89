/*
 * One listener exists per row and holds that row's number; checking the box adds the number to
 * selectedNumbers and unchecking removes it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/** Keeps the adapter's selectedNumbers in step with a row's check box. */
final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ImsContactAdapter adapter;
    final String number;

    ContactCheckListener(ImsContactAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checking a number that is already listed, as when a bound row is set checked again,
            // adds no second copy.
            if (!adapter.selectedNumbers.contains(number))
                adapter.selectedNumbers.add(number);
        } else {
            // Unchecking a number that is not in the list changes nothing.
            adapter.selectedNumbers.remove(number);
        }
    }
}
