/*
 * Shows a grid of multimedia share options and keeps the host activity as an OnAudioListener.
 * onAttach casts the activity, so attaching to an activity that does not implement the interface
 * throws. The grid adapter is given this fragment, plus the activity as its context.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

public final class MultimediaShareFragment extends Fragment {
    /**
     * Set in onAttach; this class has no onDetach, so it is never cleared here.
     */
    OnAudioListener optionListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_share, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.multimedia_share_grid_view);
        gridView.setAdapter(new MultimediaGridAdapter(this, getActivity()));
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            optionListener = (OnAudioListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnOptionClickedListener");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

}
