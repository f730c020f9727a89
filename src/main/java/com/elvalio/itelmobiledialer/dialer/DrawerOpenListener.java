/*
 * Sets the keypad handle to the close-hint image whenever the drawer opens; DrawerCloseListener
 * sets the other image, so together they keep the handle in step with the drawer.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

/** The open keypad's handle shows that a tap closes it. */
final class DrawerOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {

    final CallFrameGUIActivity activity;

    DrawerOpenListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened() {
        activity.handleImage.setImageResource(R.drawable.dialpad_handle_close);
    }
}
