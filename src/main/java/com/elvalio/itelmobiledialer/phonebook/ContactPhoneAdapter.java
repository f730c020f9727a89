/*
 * Each row carries its number as its tag, so the one shared click handler knows which row was
 * tapped. DialerReceiver reverses the panel and clickability changes made here.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;

/**
 * The numbers of the contact ShowDetailsActivity shows. A tap on one makes it the activity's
 * number and opens the call/SMS/IMS options panel.
 */
final class ContactPhoneAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    final ShowDetailsActivity activity;

    ContactPhoneAdapter(ShowDetailsActivity activity, ArrayList<String> numbers) {
        super(activity, R.layout.phonebook_phone_row, R.id.number, numbers);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The tag is set on every bind because recycled rows may still hold an earlier position's
        // number.
        row.setTag(getItem(position));
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View row) {
        // The number is stored first and the panel opened after, so the activity holds the tapped
        // number by the time its options show.
        activity.number = (String) row.getTag();
        activity.optionsLayout.setVisibility(View.VISIBLE);
        activity.phoneNumberList.setClickable(false);
    }
}
