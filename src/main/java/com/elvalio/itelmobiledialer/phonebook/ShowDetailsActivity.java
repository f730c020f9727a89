/*
 * Shows one contact as a standalone screen: name, phone numbers, a favourite star and a header
 * photo the user can drag to reveal more of. onCreate reads name, _id and lookup from the intent,
 * loads the photo or a bundled placeholder, scales it to screen width and crops a vertically
 * centered band. onScroll shrinks the crop while dragging down, and onTouchEvent restores the
 * first crop when the finger lifts. Call, SMS and IMS buttons in a hidden options panel strip
 * non-digits from number, send a local broadcast to the dialer and finish the activity. A
 * DialerReceiver listens for the dialpad filter from onCreate until onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener,
        View.OnClickListener {

    /**
     * Screen size in pixels, filled in onCreate and used as the target width of the scaled photo.
     */
    private float screenWidth, screenHeight;
    ListView phoneNumberList;
    private BroadcastReceiver receiver = new DialerReceiver(this);
    private ImageButton favButton = null;
    private ImageView contactImage;
    private String contactName = null;
    private String lookupKey = null;
    /**
     * Becomes -1 when the intent has no _id extra.
     */
    Long contactId = null;
    /**
     * Read when an option button is clicked; onClick strips it to digits before sending it.
     */
    String number = "";
    LinearLayout optionsLayout = null;
    private LinearLayout detailsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    private Handler handler;
    private Bitmap photo = null;
    private Bitmap croppedPhoto = null;
    private GestureDetector gestureDetector;
    /**
     * Set by onScroll so that the next finger lift restores the centered crop.
     */
    private boolean scrolled = false;
    // Vertical offset of the visible part of the contact image
    private int imageOffset;

    // Represents the full height of the contact image
    private float scaledHeight;

    /**
     * Converts dp to pixels against the 160 dpi baseline and never returns less than 1; for
     * example 160 dp at 320 dpi gives 320 px, and 0.1 dp at 160 dpi gives 0.1, raised to 1.
     */
    private static float dpToPx(float dp, Context context) {
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px < 1 ? 1 : px;
    }

    /**
     * Any exception while reading the favourite state is logged and leaves the star off.
     */
    final void updateFavouriteIcon() {
        boolean isFavourite = false;

        try {
            isFavourite = ContactUtil.isFavourite(this, "" + contactId);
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

    /**
     * The action name is the extra's key and the number its value, so each broadcast carries one
     * of startcall, startsms or startims.
     */
    private void sendDialerIntent(String action, String phoneNumber) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(action, phoneNumber);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    // a simple click on back button. someone wants to go back
    public void onBackPressed() {
        // The first back press only closes the options panel; the next one leaves the screen.
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            phoneNumberList.setClickable(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Keeps digits only, so "+44 20 7946" becomes "44207946".
        number = number.replaceAll("\\D", "");
        switch (v.getId()) {
            case R.id.call_button:
                sendDialerIntent("startcall", number);
                // Closes this screen once the dialer has been asked to act.
                finish();
                Log.d("Call", number);
                break;
            case R.id.sms_button:
                sendDialerIntent("startsms", number);
                finish();
                Log.d("Call", number);
                break;
            case R.id.ims_button:
                sendDialerIntent("startims", number);
                finish();
                Log.d("Call", number);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook_show_details);
        handler = new Handler(getMainLooper());
        contactName = getIntent().getStringExtra("name");
        contactId = getIntent().getLongExtra("_id", -1);
        lookupKey = getIntent().getStringExtra("lookup");
        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        // The panel starts hidden; back and the buttons depend on its visibility.
        optionsLayout.setVisibility(View.GONE);
        detailsLayout = (LinearLayout) findViewById(R.id.show_details);

        // Paired with unregisterReceiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        favButton = (ImageButton) findViewById(R.id.fav);
        favButton.setOnClickListener(new FavouriteClickListener(this));
        // Runs after favButton is bound, since it sets that button's background.
        updateFavouriteIcon();

        ArrayList<String> numbers = ContactUtil.getPhoneNumbers(this, "" + contactId);

        // Get screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API 13; older releases use getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // Detect parallax scroll
        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) findViewById(R.id.contact_image);

        // The 160 dp minimum matches the band height used to compute imageOffset.
        contactImage.setMinimumHeight((int) dpToPx(160, this));
        Uri photoUri = ContactUtil.getContactPhotoUri(this, contactId);

        if (photoUri != null) {
            BufferedInputStream input = null;
            // A failed open leaves input null, decodeStream then returns no bitmap, and the
            // placeholder below is used.
            try {
                input = new BufferedInputStream(this.getContentResolver()
                        .openInputStream(photoUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            photo = BitmapFactory.decodeStream(input);
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (photo == null) {
            photo = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.pic_phonebook_no_image);
        }

        // Stretch photo to fill the width
        float scaleRatio = 1;
        // Only upscales: a 180x240 photo on a 360 px wide screen gets ratio 2 and scaledHeight
        // 480, while a wider photo keeps ratio 1.
        if (photo.getWidth() < screenWidth) {
            scaleRatio = screenWidth / photo.getWidth();
        }
        scaledHeight = photo.getHeight() * scaleRatio;
        // Width is set to the screen width and height to scaledHeight, so a photo wider than the
        // screen keeps its height.
        photo = Bitmap.createScaledBitmap(photo, (int) screenWidth, (int) scaledHeight, false);

        // Center the visible part of the image
        imageOffset = (int) ((scaledHeight - dpToPx(160, this)) / 2);
        // Example: scaledHeight 480 and 160 dp = 320 px give offset 80, leaving a 320 px band; a
        // photo shorter than the band gives a negative offset, clamped to 0, so the whole photo
        // shows.
        if (imageOffset <= 0) {
            imageOffset = 0;
        }

        // Crops the same number of rows, imageOffset, from the top and the bottom.
        croppedPhoto = Bitmap.createBitmap(photo, 0, imageOffset, photo.getWidth(), photo.getHeight()
                - (imageOffset * 2));
        contactImage.setImageBitmap(croppedPhoto);

        TextView displayName = (TextView) findViewById(R.id.display_name);
        phoneNumberList = (ListView) findViewById(R.id.phoneno);
        displayName.setText(contactName);

        ContactPhoneAdapter adapter = new ContactPhoneAdapter(this, numbers);
        phoneNumberList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true for the down event lets GestureDetector go on to report scrolls.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.activityResumed();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // How much the parallax should scroll in dp
        scrolled = true;
        // Each scroll callback moves the crop by 5 dp, converted to pixels.
        int scrollDp = 5;
        scrollDp = (int) dpToPx(scrollDp, this);
        // Reveal more of the image while dragging down
        if (distanceY < 0 && imageOffset >= scrollDp) {
            // GestureDetector gives negative distanceY when the finger moves down; each step
            // lowers the offset, e.g. 80 to 70 with a 10 px step, growing the band by 20 px, and
            // the check above keeps the offset from going below zero.
            imageOffset -= scrollDp;
            // A new bitmap is cut from the full scaled photo each step; croppedPhoto stays
            // untouched for the reset.
            contactImage.setImageBitmap(Bitmap.createBitmap(photo, 0, imageOffset, photo.getWidth(),
                    photo.getHeight() - (imageOffset * 2)));
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On finger lift after a drag, the offset is recomputed and the first crop is shown again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Debug", "on Up");
            if (scrolled) {
                scrolled = false;
                imageOffset = (int) ((scaledHeight - dpToPx(160, this)) / 2);
                contactImage.setImageBitmap(croppedPhoto);
            }
        }
        // Every event still reaches the GestureDetector, so scrolls keep being detected.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        AppState.userLeft();
    }
}
