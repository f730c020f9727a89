/*
 * Shows one contact's details as a fragment: name, phone numbers, favourite star, edit button and
 * a photo scrolled by ParallaxScrollView. The contact comes from the fragment's arguments, or from
 * a "dataKey" bundle saved by onSaveInstanceState, or later from showDetails, which refills the
 * existing views in place. With no contact, the views are bound but left empty and the static
 * hasNoArguments flag is set. The option buttons broadcast to the dialer and then hide their
 * panel, without closing anything. The dialer receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances and holds the result of whichever onCreateView ran
     * last.
     */
    public static boolean hasNoArguments;
    /**
     * Set to true by showDetails; nothing here sets it back to false.
     */
    public static boolean fromContainerUpdate = false;
    ParallaxScrollView scrollView;
    private BroadcastReceiver receiver = new FragmentDialerReceiver(this);
    private ImageButton favButton = null;
    private ImageButton editButton = null;
    private ImageView contactImage;
    private String contactName = null;
    Long contactId = null;
    String number = "";
    private LinearLayout optionsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    private Handler handler;
    private ListView phoneNumberList;
    private Bitmap photo = null;
    private View rootView;
    private TextView displayName;
    /**
     * Source of the shown name and id, and the bundle saved under "dataKey" for recreation.
     */
    private Bundle detailsArguments;

    /**
     * A failed favourite lookup is logged and leaves the star off; an id of -1 is looked up as
     * "-1".
     */
    final void updateFavouriteIcon() {
        boolean isFavourite = false;

        try {
            isFavourite = ContactUtil.isFavourite(getActivity(), "" + contactId);
        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause ("
                    + e.getMessage() + ")");
        }

        if (isFavourite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }
    }

    private void sendDialerIntent(String action, String phoneNumber) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(action, phoneNumber);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    private void loadContactImage() {
        // Releases above API 14 use getContactPhoto; older ones use the legacy lookup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            photo = ContactUtil.getContactPhoto(getActivity(), contactId);
        } else {
            photo = ContactUtil.getContactPhotoLegacy(getActivity(), contactId);
        }
        // A null photo leaves the ImageView's current image in place.
        if (photo != null) {
            contactImage.setImageBitmap(photo);
        }
        // Looks up the scroll view if it is not yet set, then hands it the image for parallax.
        if (scrollView == null) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
        }
        scrollView.setParallaxImage(contactImage);
    }

    public void onCall(View view) {
    }

    public void onChat(View view) {
    }

    @Override
    public void onClick(View v) {
        // Keeps digits only before broadcasting, as in the activity version.
        number = number.replaceAll("\\D", "");
        switch (v.getId()) {
            case R.id.call_button:
                sendDialerIntent("startcall", number);
                Log.d("Call", number);
                break;
            case R.id.sms_button:
                sendDialerIntent("startsms", number);
                Log.d("Call", number);
                break;
            case R.id.ims_button:
                sendDialerIntent("startims", number);
                Log.d("Call", number);
                break;
            default:
                break;
        }
        // Runs for every click, including ids not listed above, and closes the panel.
        optionsLayout.setVisibility(View.GONE);
    }

    public void onSMS(View view) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);
        Bundle arguments = null;

        // Arguments set by the caller win; the saved "dataKey" bundle is used only when there are
        // none.
        if (getArguments() != null) {
            arguments = getArguments();
        } else if (savedInstanceState != null) {
            arguments = savedInstanceState.getBundle("dataKey");
        }
        hasNoArguments = arguments == null;

        if (!hasNoArguments) {
            detailsArguments = arguments;
            contactName = detailsArguments.getString("name");
            // A missing _id becomes -1.
            contactId = detailsArguments.getLong("_id", -1);
        }
        handler = new Handler(getActivity().getMainLooper());
        // Call, SMS and IMS option buttons

        optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);

        // Registered on every view creation; the matching unregister call is in onDestroyView().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        displayName = (TextView) rootView.findViewById(R.id.display_name);
        phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);
        favButton = (ImageButton) rootView.findViewById(R.id.fav);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);

        favButton.setOnClickListener(new FragmentFavouriteClickListener(this));
        editButton.setOnClickListener(new EditClickListener(this));

        contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

        // Photo, favourite state, name and numbers are loaded only when a contact is known.
        if (!hasNoArguments) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
            loadContactImage();
        }

        if (!hasNoArguments) {
            updateFavouriteIcon();
            ArrayList<String> numbers = ContactUtil.getPhoneNumbers(getActivity(), ""
                    + contactId);

            displayName.setText(contactName);

            // Built with this fragment so the adapter can work with it.
            FragmentPhoneAdapter adapter = new FragmentPhoneAdapter(this, getActivity(), numbers);
            phoneNumberList.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    // keeps the shown contact so the fragment can be recreated
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing until a contact has been shown, so recreation then starts empty.
        if (detailsArguments != null) {
            outState.putBundle("dataKey", detailsArguments);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Needs the view from onCreateView, since it writes into displayName and phoneNumberList; the
     * container calls it when it finds this fragment by id.
     */
    public final void showDetails(Bundle details) {
        fromContainerUpdate = true;
        detailsArguments = details;
        contactName = detailsArguments.getString("name");
        contactId = detailsArguments.getLong("_id", -1);

        updateFavouriteIcon();
        ArrayList<String> numbers = ContactUtil.getPhoneNumbers(getActivity(), ""
                + contactId);

        displayName.setText(contactName);
        FragmentPhoneAdapter adapter = new FragmentPhoneAdapter(this, getActivity(), numbers);
        phoneNumberList.setAdapter(adapter);
        // The photo is loaded last, after the text and the number list are filled.
        loadContactImage();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppState.activityResumed();
    }

    @Override
    public final void onDestroyView() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }
}
