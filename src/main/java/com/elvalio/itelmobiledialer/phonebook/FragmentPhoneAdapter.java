/*
 * Fragment counterpart of ContactPhoneAdapter. Rows show each number in R.id.number and carry it
 * as their tag. A tap stores it in fragment.number, shows R.id.show_options_layout and makes
 * R.id.phoneno unclickable until FragmentDialerReceiver reverses both.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;

/**
 * The numbers of the contact ShowDetailsFragment shows. A tap on one makes it the fragment's
 * number and opens the call/SMS/IMS options panel.
 */
final class FragmentPhoneAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    /**
     * The Context is passed separately because a Fragment is not one; it is used to inflate the
     * rows.
     */
    FragmentPhoneAdapter(ShowDetailsFragment fragment, Context context, ArrayList<String> numbers) {
        super(context, R.layout.phonebook_phone_row, R.id.number, numbers);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Set again on each bind because recycled rows may still hold another number.
        row.setTag(getItem(position));
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View row) {
        fragment.number = (String) row.getTag();
        fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
        fragment.getView().findViewById(R.id.phoneno).setClickable(false);
    }
}
