/*
 * Checks that OutputBaseMagCardInfo keeps tracks and their flags in the Intent it wraps, so a
 * second wrapper over the same Intent reads them back. It also checks that track numbers run from
 * 1 to 3.
 */
package com.daldelin.ypos.usdk.para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutputBaseMagCardInfoTest {
    @Test
    public void tracksTravelInTheIntent() {
        Intent intent = new Intent();
        new OutputBaseMagCardInfo(intent).setTracks(new String[]{"T1", "T2", "T3"})
                .setHasTracks(new boolean[]{false, true, true});

        OutputBaseMagCardInfo info = new OutputBaseMagCardInfo(intent);
        // Track numbers are 1-based: 1 gives T1 and 3 gives T3.
        assertEquals("T1", info.getTrack(1));
        assertEquals("T3", info.getTrack(3));
        assertFalse(info.hasTrack(1));
        assertTrue(info.hasTrack(2));
    }

    @Test
    public void outsideOneToThreeOrUnsetIsNullOrFalse() {
        // Nothing has been set yet.
        OutputBaseMagCardInfo info = new OutputBaseMagCardInfo();
        assertNull(info.getTrack(2));
        assertFalse(info.hasTrack(2));
        info.setTracks(new String[]{"T1", "T2", "T3"}).setHasTracks(new boolean[]{true, true, true});
        // 0 and 4 are out of range and give null or false even with every track set.
        assertNull(info.getTrack(0));
        assertNull(info.getTrack(4));
        assertFalse(info.hasTrack(0));
        assertFalse(info.hasTrack(4));
    }
}
