/*
 * Drives IDCardActivity's open and read buttons against the card given by the static
 * NativeLib.cpuCard. Null means no card; otherwise it is a map whose key appears in the select
 * command and whose value is the reply. Each test resets that field, builds the activity and waits
 * for its private isInit flag before clicking. Results are read from toasts and the tv_dis text.
 */
package com.daldelin.ypos.usdk.idcard;

import static com.daldelin.ypos.usdk.Looping.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.daldelin.ypos.usdk.R;
import com.ndk.NativeLib;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IDCardActivityTest {
    private ActivityController<IDCardActivity> controller;
    private IDCardActivity activity;

    @Before
    public void start() throws Exception {
        // Static, so it is cleared before the activity is built; null leaves open to time out.
        NativeLib.cpuCard = null;
        controller = Robolectric.buildActivity(IDCardActivity.class).setup();
        activity = controller.get();
        assertTrue(until(() -> ReflectionHelpers.<Boolean>getField(activity, "isInit"), 2000));
    }

    private void open() throws Exception {
        activity.findViewById(R.id.button_open).performClick();
        // Waits for any toast, since both a found card and a timeout end the search with one.
        assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null, 8000));
    }

    private void read(String apdu) {
        ((EditText) activity.findViewById(R.id.inputarr)).setText(apdu);
        activity.findViewById(R.id.button_read).performClick();
    }

    @Test
    public void openFindsTheCardAndReadExchangesAnApdu() throws Exception {
        NativeLib.cpuCard = Map.of("A0000000031010", "6F07840507A0000000031010");
        open();
        assertEquals("Card found", ShadowToast.getTextOfLatestToast());

        read("00A4040007A0000000031010");
        // The condition is never true, so this only lets 100 ms pass for the exchange to finish.
        until(() -> false, 100);
        // The shown reply is the mapped value with 9000 appended.
        assertEquals("6F07840507A00000000310109000", ((TextView) activity.findViewById(R.id.tv_dis)).getText().toString());
    }

    @Test
    public void openTimesOutWithNoCard() throws Exception {
        open();
        assertEquals("time out", ShadowToast.getTextOfLatestToast());
        read("00A4040000");
        // After a timeout the card stays unopened, and read reports that.
        assertEquals("Card not opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readNeedsAnApdu() throws Exception {
        // An empty map rather than null, followed by an empty input field; the expected toast is
        // array empty.
        NativeLib.cpuCard = Map.of();
        open();
        read("");
        assertEquals("array empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheScreenStopsTheSearchAndTheDevice() throws Exception {
        // Closes the screen without waiting for the search. Teardown must leave the device not
        // ready and the reader ticket at 0.
        activity.findViewById(R.id.button_open).performClick();
        controller.pause().stop().destroy();
        assertFalse(NativeLib.ready);
        assertEquals(0, PiccReader.getInstance().ticket);
    }
}
