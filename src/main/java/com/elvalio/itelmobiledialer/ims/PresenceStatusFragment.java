/*
 * Lets the user set their presence state, a status note and a profile picture. State and note are
 * loaded from the "MobileDialer" preferences, and postStatus saves both and sends a local
 * broadcast carrying a "changestatus" extra. Tapping one of the four state views goes through
 * selectStatus, which keeps exactly one of them checked, then postStatus; tapping the note area
 * opens an edit dialog limited to 500 characters. A picture is chosen through selectImage with
 * request code 100, handled in onActivityResult and uploaded through ProfilePictureManager. A
 * local "uploadComplete" broadcast, registered in onCreateView and unregistered in onDestroy,
 * reloads the shown picture.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FilePathResolver;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PresenceStatusFragment extends Fragment implements
        View.OnClickListener {

    private ViewGroup rootView = null;
    private String presenceStatus = "", presenceNote = "";
    /**
     * The file prepared for camera output; onActivityResult uses it as the camera result, or
     * deletes it after a gallery pick or a cancel.
     */
    Uri imageUri;

    private SharedPreferences prefs;
    private LinearLayout statusLayout;
    TextView statusText;

    private ImageView ownerImage;
    private TextView currentStateText;

    private CheckedTextView availableCheck, busyCheck, awayCheck, offlineCheck;
    /**
     * The check view that selectStatus last turned on, so that selecting it again does not toggle
     * it off.
     */
    private CheckedTextView selectedCheck = null;

    private String imagePath;
    private String username, password;

    private BroadcastReceiver uploadReceiver;

    // Offers every camera app that can write to a new image file next to a gallery picker
    static void selectImage(PresenceStatusFragment fragment) {
        // If no file can be created the error is only logged, imageUri keeps its earlier value,
        // and the chooser still opens.
        try {
            fragment.imageUri = Uri.fromFile(ImageFileUtil.createImageFile());
        } catch (IOException e) {
            Log.e("Jdoe", "Expetion creating Image File " + e);
            e.printStackTrace();
        }

        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each camera activity gets its own copy of the capture intent, pinned to its package and
        // component and told to write to imageUri.
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
            cameraIntents.add(intent);
        }

        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Gallery GET_CONTENT is the chooser's main intent and the cameras are extra initial
        // entries; request code 100 is the one onActivityResult handles.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        fragment.startActivityForResult(chooserIntent, 100);
    }

    /**
     * Returns false when there is no path, or the file is absent or cannot be deleted. Callers ignore the result.
     */
    private static boolean deleteFile(String path) {
        if (path == null)
            return false;
        return new File(path).delete();
    }

    /**
     * Maps a state view id to its status string, where the offline view stores "closed", and to a
     * presence drawable; an unknown id returns with nothing changed.
     */
    private void selectStatus(int id) {

        CheckedTextView[] checkGroup = {availableCheck, busyCheck, awayCheck, offlineCheck};

        CheckedTextView selectedView = null;
        int drawable = -1;

        switch (id) {
            case R.id.ims_status_available_chek:
                selectedView = availableCheck;
                presenceStatus = "available";
                drawable = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                selectedView = busyCheck;
                presenceStatus = "busy";
                drawable = android.R.drawable.presence_busy;

                break;
            case R.id.ims_status_away_chek:
                selectedView = awayCheck;
                presenceStatus = "away";
                drawable = android.R.drawable.presence_away;

                break;
            case R.id.ims_status_offline_chek:
                selectedView = offlineCheck;
                presenceStatus = "closed";
                drawable = android.R.drawable.presence_offline;
                break;
            default:
                return;
        }

        // Unchecks every other view of the four that is currently checked, which leaves at most
        // the chosen one checked.
        for (int i = 0 ; i<4 ; i++) {

            if(checkGroup[i] == selectedView || selectedView.getId() == checkGroup[i].getId()) {
                continue;
            } else {
                if (checkGroup[i].isChecked()) {
                    checkGroup[i].toggle();
                }

            }

        }

        // Toggles only on a change, so tapping busy twice checks it once and leaves it checked.
        if(selectedCheck != selectedView) {
            selectedView.toggle();
            selectedCheck = selectedView;
        }

        currentStateText.setText(selectedView.getText().toString());
        // The presence drawable goes in the right-hand compound position of the state label.
        currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable,
                0);
    }


    @SuppressWarnings("static-access")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.ims_status_change_new_layout, null);
        prefs = getActivity().getSharedPreferences("MobileDialer",
                Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        statusText = (TextView) rootView.findViewById(R.id.ims_status_textview);
        currentStateText = (TextView) rootView
                .findViewById(R.id.ims_status_current_state);
        
        // With nothing saved the state defaults to "available"; a stored value outside the four
        // known strings selects nothing.
        presenceStatus = prefs.getString("presence_status", "available");

        availableCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);
        busyCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);
        awayCheck = (CheckedTextView) rootView.findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);
        offlineCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

        if (presenceStatus.equals("available"))
            selectStatus(R.id.ims_status_available_chek);
        else if (presenceStatus.equals("busy"))
            selectStatus(R.id.ims_status_busy_chek);
        else if (presenceStatus.equals("away"))
            selectStatus(R.id.ims_status_away_chek);
        else if (presenceStatus.equals("closed"))
            selectStatus(R.id.ims_status_offline_chek);

        statusLayout = (LinearLayout) rootView
                .findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);

        statusText.setText(EmoticonList.parse(getActivity(),prefs.getString(
                "presence_note", "")));

        ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);

        // The picture falls back from the saved profile picture file to the photo URI from
        // ContactUtil, and then to the placeholder.
        File file = ProfilePictureManager.getProfilePictureFile(getActivity(), null);
        Bitmap bitmap = ProfilePictureManager.loadBitmap(file.getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth());

        if(bitmap != null)
        {
            ownerImage.setImageBitmap(bitmap);
        }
        else
        {
            Uri photoUri = ContactUtil.getPhotoUri(getActivity());

            if (photoUri != null)
                ownerImage.setImageURI(photoUri);
            else
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
        }

        ImageView uploadButton = (ImageView) rootView.findViewById(R.id.upload_image);

        // The upload button is hidden when no profile picture base URL is configured, though its
        // listener is still set.
        if(SIPProvider.getInstance().profilePictureBaseUrl.isEmpty())
        {
            uploadButton.setVisibility(View.GONE);
        }

        uploadButton.setOnClickListener(new UploadImageListener(this));

        // Registered here and unregistered in onDestroy(). It shows the picture an upload kept.
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ownerImage.setImageBitmap(ProfilePictureManager.loadBitmap(ProfilePictureManager.getProfilePictureFile(
                        getActivity(), null).getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth()));
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver,
                new IntentFilter("uploadComplete"));

        return rootView;
    }

    public void postStatus() {

        // The note is read back from statusText, so postStatus saves whatever that view holds now
        // together with the last state chosen in selectStatus.
        presenceNote = statusText.getText().toString();

        // commit writes synchronously, so the preferences are stored before the broadcast goes
        // out.
        prefs.edit().putString("presence_note", presenceNote)
                .putString("presence_status", presenceStatus).commit();
        
        Intent intent = new Intent(
                "com.elvalio.itelmobiledialer.dialerguiintent");

        // The extra's value is an empty String array.
        intent.putExtra("changestatus", new String[0]);

        LocalBroadcastManager.getInstance(getActivity())
        .sendBroadcast(intent);

        // Re-parses emoticons in the note while keeping the view's text state, such as the
        // selection.
        statusText.setTextKeepState(EmoticonList.parse(getActivity(),presenceNote));

        Toast.makeText(getActivity(),
                R.string.status_posted, Toast.LENGTH_LONG)
                .show();

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only the request code used by selectImage is handled here.
        if (reqCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("Jdoe", "On activity result");
                Uri returnedUri = null;

                // Null data is treated as a camera result. Data with no action is a gallery pick
                // when it holds the picked image's uri, else a camera result. Otherwise the action
                // decides.
                boolean isCamera = (data == null) ? true : (data.getAction() == null) ? data.getData() == null : data
                        .getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE);

                if (isCamera) {
                    returnedUri = imageUri;
                } else {
                    // A gallery pick leaves the prepared camera file unused, so it is deleted.
                    returnedUri = data.getData();
                    deleteFile(FilePathResolver.getPath(getActivity(), imageUri));
                }

                Log.d("Jdoe", "Image uri "+returnedUri);
                if (returnedUri != null) {

                    // The picture is uploaded only when its URI resolves to a path of an existing
                    // file; otherwise a toast says the path could not be resolved.
                    imagePath = FilePathResolver.getPath(getActivity(), returnedUri);
                    File file = imagePath == null ? null : new File(imagePath);

                    if (imagePath != null && file.exists()) {
                        // The upload gets the base URL, the image view, the saved username and
                        // password, and the local path.
                        new ProfilePictureManager(getActivity()).upload(SIPProvider.getInstance().profilePictureBaseUrl,
                                ownerImage, username, password, imagePath);
                    } else {
                        Toast.makeText(
                                getActivity(),
                                R.string.selected_file_path_could_not_be_resolved,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(),
                            R.string.no_image_was_selected, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {

                Toast.makeText(getActivity(),
                        R.string.no_image_was_selected, Toast.LENGTH_SHORT)
                        .show();
                deleteFile(FilePathResolver.getPath(getActivity(), imageUri));

            }
        }
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The note area opens the edit dialog; any other click, which comes from the four state
        // views, selects that state and posts it at once.
        switch (v.getId()) {
            case R.id.ims_status_layout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.set_status);

                final EditText statusEditText = new EditText(getActivity());
                statusEditText.setText(statusText.getText().toString());
                // The note is capped at 500 characters, and the caret is placed at the end of the
                // current text.
                statusEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });

                statusEditText.setSelection(statusEditText.getText().toString().length());

                builder.setView(statusEditText);

                builder.setPositiveButton(R.string.ok_button,
                        new StatusSaveListener(this, statusEditText));

                builder.setNegativeButton(R.string.cancel, new StatusCancelListener(this));

                builder.create().show();

                break;

            default:
                selectStatus(v.getId());
                postStatus();
                break;
        }
    }

	@Override
	public final void onPause() {
		super.onPause();
		
        // Hides the soft keyboard using statusText's window token when the fragment pauses.
        InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
	}
}
