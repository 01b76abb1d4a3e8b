/*
 * Drives the sign-in screen under Robolectric in four cases: a host that knows the terminal, a
 * host that knows none, no host at all, and the back key. Each test reads MainApplication's static
 * flags, toasts and the progress dialog. The flags are cleared before each activity is built.
 * Network tests close their AcquirerHost through try-with-resources before the final assertions.
 */
package com.daldelin.ypos.usdk;

import static com.daldelin.ypos.usdk.Looping.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.daldelin.ypos.usdk.util.PropertyUtil;

import host.AcquirerHost;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {
    /**
     * Every AcquirerHost here binds this port, and the no-host test depends on nothing listening
     * on it.
     */
    private static final int PORT = PropertyUtil.getPropertyInt("Host_Port");
    private SigninActivity activity;

    @Before
    public void start() {
        MainApplication.isActiveDone = false;
        MainApplication.isSigninDone = false;
        activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
    }

    /**
     * Asserting the dialog right after the click means a later wait for it to close measures the
     * end of the exchange, not a dialog that never opened.
     */
    private void tapPosSignin() {
        GridView grid = activity.findViewById(R.id.MenuGrid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(activity.m_pDialog.isShowing());
    }

    @Test
    public void registeredTerminalIsActivatedAndSignedIn() throws Exception {
        // A one-element set, so the host knows only the terminal number from the properties.
        try (AcquirerHost host = new AcquirerHost(PORT, Collections.singleton(PropertyUtil.getProperty("Terminal_No")))) {
            tapPosSignin();
            assertTrue(until(() -> MainApplication.isSigninDone, 15000));
        }
        assertTrue(MainApplication.isActiveDone);
        assertEquals(activity.getString(R.string.msg_status_success_OnlineSignin), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.m_pDialog.isShowing());
    }

    @Test
    public void unknownTerminalGetsTheHostsAnswerAndNoSignin() throws Exception {
        // An empty set, so the host knows no terminal; its answer ends up as the dialog message
        // and the sign-in flag stays false.
        try (AcquirerHost host = new AcquirerHost(PORT, Collections.emptySet())) {
            tapPosSignin();
            // Waits on the dialog rather than a flag, because on this path no flag turns true.
            assertTrue(until(() -> !activity.m_pDialog.isShowing(), 15000));
        }
        assertEquals(activity.getString(R.string.msg_POSRespond_status97), shadowOf(activity.m_pDialog).getMessage());
        assertFalse(MainApplication.isSigninDone);
    }

    @Test
    public void hostNotListeningReportsTheSocketFailure() throws Exception {
        tapPosSignin();
        assertTrue(until(() -> !activity.m_pDialog.isShowing(), 15000));
        assertEquals(activity.getString(R.string.msg_error_send_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(MainApplication.isActiveDone);
    }

    @Test
    public void backBroadcastsTheSigninFlags() {
        // Active is set to true while sign-in stays false, so each extra must come from its own
        // flag.
        MainApplication.isActiveDone = true;
        activity.onBackPressed();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent flags = sent.get(sent.size() - 1);
        assertEquals("STATIC_BOOLEAN_VALUE", flags.getAction());
        assertTrue(flags.getBooleanExtra("active", false));
        // A default of true means a missing extra fails the check instead of passing.
        assertFalse(flags.getBooleanExtra("singnin", true));
        assertTrue(activity.isFinishing());
    }
}
