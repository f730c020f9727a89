/*
 * Builds the copy, delete and forward popup for a chosen message as a wrap-content PopupWindow
 * that is focusable and closes on outside touches. Each button's listener receives the popup
 * itself and reads its public context and package-level dataHelper, the shared ContactDatabase
 * instance. Which message is acted on is not held here; DeleteMessageListener reads it from
 * SendMessageActivity statics.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.contacts.ContactDatabase;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

public final class MessageOptionsPopup extends PopupWindow {

	public View contentView;
	
	public Button copyButton;
	public Button deleteButton;
	public Button forwardButton;
	
	public Context context;
	
	ContactDatabase dataHelper;

	public MessageOptionsPopup(Context context) {
		super(context);

		this.context = context;

		LayoutInflater inflater = LayoutInflater
				.from(context);

		contentView = inflater.inflate(
				R.layout.ims_popup_options_layout, null);
		setContentView(contentView);

		dataHelper = ContactDatabase.getInstance(this.context);
		
		copyButton = (Button) contentView
				.findViewById(R.id.im_popup_me_copy_textview);
		deleteButton = (Button) contentView
				.findViewById(R.id.im_popup_me_delete_textview);
		forwardButton = (Button) contentView
				.findViewById(R.id.im_popup_me_forward_textview);

		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setFocusable(true);
		// An empty drawable background lets PopupWindow dismiss on outside touches, which older
		// Android releases honour only when a background is set.
		setBackgroundDrawable(new BitmapDrawable());

		copyButton.setOnClickListener(new PopupCopyListener(this));
		deleteButton.setOnClickListener(new DeleteMessageListener(this));
		forwardButton.setOnClickListener(new PopupForwardListener(this));
	}
}
