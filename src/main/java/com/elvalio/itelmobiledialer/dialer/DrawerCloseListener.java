/*
 * Sets the keypad handle to the open-hint image whenever the drawer closes; DrawerOpenListener
 * sets the other image, so together they keep the handle in step with the drawer.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/** The closed keypad's handle shows that a tap opens it. */
final class DrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {

    final CallFrameGUIActivity activity;

    DrawerCloseListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed() {
        activity.handleImage.setImageResource(R.drawable.dialpad_handle_open);
    }
}
