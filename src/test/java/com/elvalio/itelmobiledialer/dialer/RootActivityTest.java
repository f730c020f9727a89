/*
 * A Robolectric test of the launcher: it builds the root tab activity and reads each tab's spec by
 * tag through ShadowTabHost. It checks the call log tab's label and the activity class each tab's
 * content intent starts. A back press passed up from a child screen is expected to finish the root
 * activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @Test
    public void launcherHoldsTheThreeTabScreensAndBackLeaves() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        ShadowTabHost tabs = shadowOf(root.getTabHost());
        // The tags "calllog", "phonebook" and "messages" are how the tabs are looked up, so
        // renaming a tag breaks this lookup even if the label stays.
        assertEquals("Call log", shadowOf(tabs.getSpecByTag("calllog")).getIndicatorLabel());
        assertEquals("com.elvalio.itelmobiledialer.calllog.CallLogActivity",
                shadowOf(tabs.getSpecByTag("calllog")).getContentAsIntent().getComponent().getClassName());
        assertEquals("com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity",
                shadowOf(tabs.getSpecByTag("phonebook")).getContentAsIntent().getComponent().getClassName());
        assertEquals("com.elvalio.itelmobiledialer.ims.IMSFragmentActivity",
                shadowOf(tabs.getSpecByTag("messages")).getContentAsIntent().getComponent().getClassName());
        // A back press forwarded from a tab's child screen finishes the whole launcher instead of
        // switching tabs.
        root.onChildBackPressed();
        assertTrue(root.isFinishing());
    }
}
