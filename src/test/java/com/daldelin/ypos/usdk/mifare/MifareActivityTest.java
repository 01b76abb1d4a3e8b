/*
 * Drives MifareActivity's open, write, increment, decrement and read buttons against a
 * NativeLib.MifareCard put in a static field before the activity is built. The card's per-sector
 * keys and block bytes are plain arrays. Tests change a key or a byte first, then check the toast
 * or the hex in tv_dis. tap fills the section, block and value fields before each click, and open
 * waits for hasOpen and the Card found toast.
 */
package com.daldelin.ypos.usdk.mifare;

import static com.daldelin.ypos.usdk.Looping.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.daldelin.ypos.usdk.R;
import com.ndk.NativeLib;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MifareActivityTest {
    private ActivityController<MifareActivity> controller;
    private MifareActivity activity;
    private NativeLib.MifareCard card;

    @Before
    public void start() throws Exception {
        // A fresh card for each test, so key and block changes do not carry over.
        card = new NativeLib.MifareCard("11223344");
        NativeLib.mifareCard = card;
        controller = Robolectric.buildActivity(MifareActivity.class).setup();
        activity = controller.get();
        assertTrue(until(() -> ReflectionHelpers.<Boolean>getField(activity, "isInit"), 2000));
    }

    private void open() throws Exception {
        activity.findViewById(R.id.button_open).performClick();
        assertTrue(until(activity::hasOpen, 3000));
        assertEquals("Card found", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the latest toast after a 50 ms wait. A button that shows no toast leaves the
     * previous one in place, so reads are checked through shown instead.
     */
    private String tap(int button, String section, String block, String value) throws Exception {
        ((EditText) activity.findViewById(R.id.section)).setText(section);
        ((EditText) activity.findViewById(R.id.block)).setText(block);
        ((EditText) activity.findViewById(R.id.blockvalue)).setText(value);
        activity.findViewById(button).performClick();
        until(() -> false, 50);
        return ShadowToast.getTextOfLatestToast();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.tv_dis)).getText().toString();
    }

    @Test
    public void writeIncDecChangeTheBlockAndReadShowsIt() throws Exception {
        open();
        // Write 100, add 5, subtract 30, so the block ends at 75.
        assertEquals("write success", tap(R.id.button_write, "2", "1", "100"));
        assertEquals("inc success", tap(R.id.button_inc, "2", "1", "5"));
        assertEquals("dec success", tap(R.id.button_dec, "2", "1", "30"));
        tap(R.id.button_read, "2", "1", "");
        // value 75 (0x4B) little-endian, its inverse, the value again, then the block address
        assertEquals("4B000000B4FFFFFF4B00000001FE01FE", shown());
    }

    @Test
    public void readUsesKeyAInSectionZeroAndKeyBElsewhere() throws Exception {
        // In each sector only the key the read should not use is zeroed. The reads therefore pass
        // only if section 0 uses key A and section 5 uses key B.
        Arrays.fill(card.keyB[0], (byte) 0);
        Arrays.fill(card.keyA[5], (byte) 0);
        // Marker bytes show which block each read returned.
        card.blocks[0][0][0] = 0x11;
        card.blocks[5][2][0] = 0x55;
        open();
        tap(R.id.button_read, "0", "0", "");
        assertEquals("11000000000000000000000000000000", shown());
        tap(R.id.button_read, "5", "2", "");
        assertEquals("55000000000000000000000000000000", shown());
    }

    @Test
    public void wrongKeyFails() throws Exception {
        // Section 3's key B is changed, so write and increment there fail.
        Arrays.fill(card.keyB[3], (byte) 0x12);
        open();
        assertEquals("write fail", tap(R.id.button_write, "3", "0", "1"));
        assertEquals("inc fail", tap(R.id.button_inc, "3", "0", "1"));
    }

    @Test
    public void inputIsChecked() throws Exception {
        assertEquals("Card not opened", tap(R.id.button_write, "1", "1", "1"));
        open();
        // Section 16, block 4 and an empty section all give the range message.
        assertEquals("section must 0-15,block must 0-3", tap(R.id.button_write, "16", "0", "1"));
        assertEquals("section must 0-15,block must 0-3", tap(R.id.button_read, "1", "4", ""));
        assertEquals("section must 0-15,block must 0-3", tap(R.id.button_inc, "", "0", "1"));
        assertEquals("value empty", tap(R.id.button_dec, "1", "1", ""));
    }

    @Test
    public void openRightAfterCloseEndsTheOldSearchThread() throws Exception {
        open();
        // Kept before close, so the test can check that a quick reopen lets the old search thread
        // end within 2 s.
        Thread old = PiccReader.getInstance().mifareThread;
        activity.close();
        assertTrue(activity.open());
        old.join(2000);
        assertFalse(old.isAlive());
    }

    @Test
    public void closingTheScreenStopsTheSearchAndTheDevice() throws Exception {
        open();
        // Teardown must close both the card and the device.
        controller.pause().stop().destroy();
        assertFalse(activity.hasOpen());
        assertFalse(NativeLib.ready);
    }
}
