/*
 * The grid's adapter reads EmoticonList.emoticons directly, so the grid position, the item id and
 * the emoticon index are the same number. onAttach takes the host activity as the listener, which
 * ties the fragment to hosts that implement OnEmoticonListener. A tap passes the position to that
 * listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/**
 * The emoticon pad: a grid of EmoticonList's pictures; a tap hands the emoticon's index to the
 * host's OnEmoticonListener.
 */
public final class EmoticonPadFragment extends Fragment {
    /**
     * Set in onAttach from the host activity and never cleared here.
     */
    OnEmoticonListener listener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoticon_pad, container, false);
        GridView grid = (GridView) view.findViewById(R.id.emoticon_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return EmoticonList.emoticons.size();
            }

            @Override
            public Object getItem(int position) {
                return EmoticonList.emoticons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one and only swaps its picture, so
                // scrolling shows later emoticons in earlier cell views.
                ImageView image = convertView != null ? (ImageView) convertView
                        : new ImageView(parent.getContext());
                image.setImageResource(EmoticonList.emoticons.get(position).drawable);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is the emoticon index because getItem and getItemId both use it
                // unchanged.
                listener.insertEmoticon(position);
            }
        });
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnEmoticonListener fails here with ClassCastException, at
        // attach time rather than on the first tap.
        listener = (OnEmoticonListener) activity;
    }
}
