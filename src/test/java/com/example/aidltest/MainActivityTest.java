/*
 * Drives MainActivity under Robolectric with native graphics by clicking its buttons, then checks
 * the toasts, dialogs, broadcasts and bytes that reached the printer. Everything the device
 * reports comes from NativeLib's static fields. start() resets those fields before each test, and
 * a test sets paper or cards before it clicks. The DSYP tests start an HTTP server on the port
 * taken from the DSYP_Url property. Buttons that call the service from a client thread are clicked
 * on a looping worker thread while the main looper keeps running.
 */
package com.example.aidltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.EditText;

import com.daldelin.ypos.usdk.Launcher;
import com.daldelin.ypos.usdk.Looping;
import com.daldelin.ypos.usdk.data.PinPadDialog;
import com.daldelin.ypos.usdk.util.PropertyUtil;
import com.ndk.NativeLib;
import com.sun.net.httpserver.HttpServer;

import host.DsypServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // NativeLib's fields are static and shared across tests, so each test begins with an empty
        // printer buffer, paper loaded and no card presented, whatever the previous test left.
        NativeLib.printed.reset();
        NativeLib.paper = true;
        NativeLib.icCard = NativeLib.track2 = null;
        NativeLib.mifareCard = null;
        NativeLib.cpuCard = null;
        Launcher.bindMyService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-looper tasks queued during setup, so the activity's start-up work is done
        // before the wait for btn14's listener.
        shadowOf(Looper.getMainLooper()).idle();
        // ListenClick attaches the listeners on a worker thread
        while (!activity.findViewById(R.id.btn14).hasOnClickListeners()) {
            Thread.sleep(10);
        }
    }

    /**
     * Reads the latest toast right after the click, so this helper suits only buttons whose toast
     * is already shown when performClick returns.
     */
    private String toastAfterClick(int button) {
        activity.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The client calls the service on its own thread: click on a looping thread (it toasts) while the main looper runs. */
    private String toastAfterClickOffMain(int button) throws Exception {
        HandlerThread client = new HandlerThread("client");
        client.start();
        // The FutureTask carries the toast text from the client thread back to the test, and get
        // blocks until the click has run.
        FutureTask<String> click = new FutureTask<>(() -> {
            activity.findViewById(button).performClick();
            return ShadowToast.getTextOfLatestToast();
        });
        new Handler(client.getLooper()).post(click);
        try {
            return Looping.callWhileMainLoops(click::get);
        } finally {
            // Runs even when the wait fails, so the client thread's looper does not outlive the
            // test.
            client.quitSafely();
        }
    }

    /**
     * Advances the paused main looper's clock by the given milliseconds and runs everything that
     * falls due in that time.
     */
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
        // Each 384-dot line is 384 / 8 = 48 bytes, so 1152 bytes is 24 lines, and the printed data
        // must be whole blocks of that size.
        assertEquals(0, dots.length % 1152);
        // the print image, a black bar 192 dots wide from row 8, centred on the 384-dot line
        int row = 20 * 48;
        // Centring 192 of 384 dots leaves 96 dots, or 12 bytes, on each side. Byte 11 must be
        // white, bytes 12 to 35 (24 bytes = 192 dots) black, and byte 36 white again.
        assertEquals(0, dots[row + 11]);
        for (int i = 12; i < 36; i++) {
            assertEquals((byte) 0xFF, dots[row + i]);
        }
        assertEquals(0, dots[row + 36]);
        assertEquals("finish print", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void printFinishedOnABinderThreadClosesTheProgressDialog() throws Exception {
        activity.findViewById(R.id.btn5).performClick();
        // from the service's own process the callbacks come on a binder thread, which has no looper
        Thread binder = new Thread(activity::mmPrint);
        binder.start();
        // join makes sure mmPrint has returned before the main looper runs, so whatever it posted
        // is there to be run.
        binder.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("finish print", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dsypShowsTheServersAnswer() throws Exception {
        // The server binds the port named in DSYP_Url, so the app's request reaches it, and
        // try-with-resources stops it after the test.
        try (DsypServer server = new DsypServer(new URL(PropertyUtil.getProperty("DSYP_Url")).getPort())) {
            assertEquals("code = 0 ; msg =success; serial_no = 000000000001 ; isNew = 1", toastAfterClick(R.id.btn));
            // The server counts serial numbers per instance and marks a u_mobile as new only the
            // first time. The second click therefore gets serial 2 and isNew 0.
            assertEquals("code = 0 ; msg =success; serial_no = 000000000002 ; isNew = 0", toastAfterClick(R.id.btn));
        }
    }

    @Test
    public void dsypErrorShowsCodeAndMessageOnly() throws Exception {
        // A one-off server on the same port answers code 3 with no data field. The expected toast
        // then carries only the code and message, with no serial_no or isNew.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                new URL(PropertyUtil.getProperty("DSYP_Url")).getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"code\":3,\"msg\":\"shop closed\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            assertEquals("code = 3 ; msg =shop closed", toastAfterClick(R.id.btn));
        } finally {
            // stop(0) frees the port without delay, so a later test can bind it again.
            server.stop(0);
        }
    }

    @Test
    public void pinpadButtonOpensTheKeyboard() throws Exception {
        activity.findViewById(R.id.btn2).performClick();
        // The pin pad dialog does not appear at once, so the test polls for up to 30000 ms until
        // the latest dialog is a showing PinPadDialog.
        assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog() instanceof PinPadDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30000));
        // close it on its own thread, so that no frame of it is drawn after the test
        PinPadDialog dialog = (PinPadDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().post(dialog::dismiss);
        // Waits until the posted dismiss has run before the test ends.
        assertTrue(Looping.until(() -> !dialog.isShowing(), 30000));
    }

    @Test
    public void paperStatus() {
        assertEquals(activity.getString(R.string.print_status_ok), toastAfterClick(R.id.btn4));
        NativeLib.paper = false;
        assertEquals(activity.getString(R.string.print_status_error), toastAfterClick(R.id.btn4));
    }

    @Test
    public void cardNumberButtonsShowThePresentedCards() throws Exception {
        // Gives every media source a duration of 100 ms and no preparation delay, so a MediaPlayer
        // started by a click has a known source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        NativeLib.icCard = "6222020200112233445";
        NativeLib.mifareCard = new NativeLib.MifareCard("A1B2C3D4");
        NativeLib.track2 = "6222020200112233445=4912";
        // These buttons reach the service from a client thread, so they are clicked through
        // toastAfterClickOffMain rather than toastAfterClick.
        assertEquals("6222020200112233445", toastAfterClickOffMain(R.id.btn9));
        assertEquals("A1B2C3D4", toastAfterClickOffMain(R.id.btn10));
        assertEquals("6222020200112233445=4912", toastAfterClickOffMain(R.id.btn11));
    }

    /**
     * Opens the password dialog, types the password and confirms. It then runs 10 ms of looper
     * time so the resulting broadcast or toast has happened.
     */
    private AlertDialog enterPassword(String password) {
        activity.findViewById(R.id.btn12).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        return dialog;
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last recorded broadcast is the one the latest password produced. This throws when
        // nothing has been sent.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void navigationBarPassword() {
        enterPassword("000000");
        assertEquals("android.intent.action.SHOW_NAVIGATION_BAR", lastBroadcast());
        enterPassword("999999");
        assertEquals("android.intent.action.HIDE_NAVIGATION_BAR", lastBroadcast());
        // An empty password must toast an error and send nothing, so the broadcast count taken
        // here must be unchanged afterwards.
        int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        enterPassword("");
        assertEquals(activity.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void apduButtons() {
        // With no CPU card in the field, the search fails and the APDU button has no reply to
        // show.
        assertEquals("寻卡失败", toastAfterClick(R.id.btn13));
        assertEquals("未读取到APDU信息，请重新读取！", toastAfterClick(R.id.btn14));
        // The key is the AID and the value its FCI. NativeLib answers a SELECT for that AID with
        // the FCI followed by status word 9000, which is what the second toast shows.
        NativeLib.cpuCard = Map.of("325041592E5359532E4444463031", "6F63F8DB85D617D97896C00229A14C3313CB");
        assertEquals("寻卡成功", toastAfterClick(R.id.btn13));
        assertEquals("6F63F8DB85D617D97896C00229A14C3313CB9000", toastAfterClick(R.id.btn14));
    }
}
