package com.example.aidltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.daldelin.ypos.usdk.Launcher;
import com.ndk.NativeLib;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        NativeLib.printed.reset();
        NativeLib.paper = true;
        Launcher.bindMyService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // ListenClick attaches the listeners on a worker thread
        while (!activity.findViewById(R.id.btn14).hasOnClickListeners()) {
            Thread.sleep(10);
        }
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void printSendsTheImageAndTextToThePrinter() {
        activity.findViewById(R.id.btn5).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(200);

        byte[] dots = NativeLib.printed.toByteArray();
        assertTrue(dots.length > 0);
        assertEquals(0, dots.length % 1152);
        // the print image, a black bar 192 dots wide from row 8, centred on the 384-dot line
        int row = 20 * 48;
        assertEquals(0, dots[row + 11]);
        for (int i = 12; i < 36; i++) {
            assertEquals((byte) 0xFF, dots[row + i]);
        }
        assertEquals(0, dots[row + 36]);
        assertEquals("finish print", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
