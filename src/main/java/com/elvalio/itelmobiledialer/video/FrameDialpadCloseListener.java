/*
 * Restores the activity's DTMF pad button icon and container background when the dialpad closes,
 * writing straight into those activity views.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DialpadCloseListener;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

final class FrameDialpadCloseListener implements DialpadCloseListener 
{
	final VideoCallFrameActivity frameActivity;
	
	FrameDialpadCloseListener(VideoCallFrameActivity activity) {
		frameActivity = activity;
	}

	@Override
	public final void onDialpadClosed() 
	{
		frameActivity.dtmfPadButton.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		frameActivity.dtmfPadContainer.setBackgroundResource(R.drawable.btn_rec_pressed);
	}
}
