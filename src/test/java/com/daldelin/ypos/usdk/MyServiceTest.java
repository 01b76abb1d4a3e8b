package com.daldelin.ypos.usdk;

import static com.daldelin.ypos.usdk.Looping.callWhileMainLoops;
import static com.daldelin.ypos.usdk.Looping.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.daldelin.ypos.usdk.aidl.AidlAPDU;
import com.daldelin.ypos.usdk.aidl.AidlBarcodeCallBack;
import com.daldelin.ypos.usdk.aidl.AidlDSYP;
import com.daldelin.ypos.usdk.aidl.AidlDeviceService;
import com.daldelin.ypos.usdk.aidl.AidlNFCCard;
import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;
import com.daldelin.ypos.usdk.aidl.AidlPinpad;
import com.daldelin.ypos.usdk.aidl.AidlPrinter;
import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;
import com.daldelin.ypos.usdk.aidl.AidlScan;
import com.daldelin.ypos.usdk.data.PinPadDialog;
import com.daldelin.ypos.usdk.pinpad.PinpadErrorCode;
import com.daldelin.ypos.usdk.util.PropertyUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.ndk.NativeLib;

import host.DsypServer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the device service, called through the binder MyService hands out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyServiceTest {
    private static final String PPSE = "325041592E5359532E4444463031";
    private AidlDeviceService device;

    @Before
    public void bind() {
        NativeLib.printed.reset();
        NativeLib.paper = NativeLib.printerAnswers = true;
        NativeLib.icCard = NativeLib.track2 = null;
        NativeLib.cpuCard = null;
        NativeLib.mifareCard = null;
        device = AidlDeviceService.Stub.asInterface(
                Launcher.bindMyService().onBind(new Intent()));
    }

    /** Records the printer's callbacks in order. */
    static class PrintEvents extends AidlPrinterListener.Stub {
        final List<String> events = new ArrayList<>();

        public void onStart() {
            events.add("start");
        }

        public void onFinish() {
            events.add("finish");
        }

        public void onError(int errorCode, String detail) {
            events.add("error " + errorCode);
        }
    }

    private List<String> print(String json, List<Bitmap> bitmaps) throws Exception {
        PrintEvents listener = new PrintEvents();
        AidlPrinter.Stub.asInterface(device.getPrinter()).print(json, bitmaps, listener);
        return listener.events;
    }

    /** The printer's dot lines as luminance, 384 dots a line. */
    private static PlanarYUVLuminanceSource printedImage() {
        byte[] dots = NativeLib.printed.toByteArray();
        byte[] luminance = new byte[dots.length * 8];
        for (int i = 0; i < luminance.length; i++) {
            luminance[i] = (dots[i / 8] & (0x80 >> (i % 8))) != 0 ? 0 : (byte) 0xFF;
        }
        int rows = luminance.length / 384;
        return new PlanarYUVLuminanceSource(luminance, 384, rows, 0, 0, 384, rows, false);
    }

    private static String decode(PlanarYUVLuminanceSource image, BarcodeFormat format) throws Exception {
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(image)),
                Map.of(DecodeHintType.POSSIBLE_FORMATS, List.of(format), DecodeHintType.TRY_HARDER, true)).getText();
    }

    /** Longest run of dark dots on one line. */
    private static int longestDarkRun() {
        byte[] dots = NativeLib.printed.toByteArray();
        int longest = 0;
        for (int line = 0; line < dots.length / 48; line++) {
            int run = 0;
            for (int x = 0; x < 384; x++) {
                run = (dots[line * 48 + x / 8] & (0x80 >> (x % 8))) != 0 ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
        }
        return longest;
    }

    @Test
    public void printSendsBarcodesAndImagesAsOneDotImageInChunks() throws Exception {
        Bitmap photo = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        List<String> events = print("[{content-type:\"one-dimension\",size:1,content:\"POS12345\",width:300,height:60},"
                + "{content-type:\"two-dimension\",size:1,content:\"https://example.com/r/1\",width:200,height:200},"
                + "{content-type:\"jpg\"}]", Collections.singletonList(photo));

        assertEquals(List.of("start", "finish"), events);
        assertEquals(0, NativeLib.printed.size() % 1152);
        PlanarYUVLuminanceSource image = printedImage();
        assertEquals("POS12345", decode(image, BarcodeFormat.CODE_128));
        assertEquals("https://example.com/r/1", decode(image, BarcodeFormat.QR_CODE));
        assertEquals(100, longestDarkRun());
    }

    @Test
    public void printPutsEveryImageOfAJpgEntryBeforeTheEntriesAfterIt() throws Exception {
        Bitmap narrow = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888);
        narrow.eraseColor(Color.BLACK);
        wide.eraseColor(Color.BLACK);
        assertEquals(List.of("start", "finish"), print("[{content-type:\"jpg\"},"
                + "{content-type:\"one-dimension\",size:1,content:\"POS12345\",width:300,height:60}]", List.of(narrow, wide)));
        assertEquals(200, longestDarkRun());
        assertEquals("POS12345", decode(printedImage(), BarcodeFormat.CODE_128));
    }

    @Test
    public void printErrorsReachTheListener() throws Exception {
        assertEquals(List.of("start", "error -1"), print("[{content-type:\"txt\",size:1,content:\"x\"}]", null));
        NativeLib.ready = false;
        assertEquals(List.of("start", "error 1"), print("[{content-type:\"txt\",size:1,bold:0,position:\"left\",content:\"x\",border:0}]", null));
    }

    @Test
    public void printDrawsTheBorderOnlyForBorderedText() throws Exception {
        String text = "[{content-type:\"txt\",size:3,bold:1,position:\"center\",content:\"TOTAL 12.00\",border:%d}]";
        assertEquals(List.of("start", "finish"), print(String.format(text, 0), null));
        assertTrue(NativeLib.printed.size() > 0);
        assertTrue(longestDarkRun() < 30);

        NativeLib.printed.reset();
        assertEquals(List.of("start", "finish"), print(String.format(text, 1), null));
        assertTrue(longestDarkRun() > 60);
    }

    @Test
    public void paperOutDuringPrintingReportsErrorAndResetsTheDevice() throws Exception {
        NativeLib.paper = false;
        int inits = NativeLib.inits;

        List<String> events = print("[{content-type:\"txt\",size:1,bold:0,position:\"left\",content:\"x\",border:0}]", null);

        assertEquals(List.of("start", "error 2"), events);
        assertEquals(0, NativeLib.printed.size());
        assertEquals(inits + 1, NativeLib.inits);
        assertTrue(NativeLib.ready);
    }

    @Test
    public void hasPaperReadsThePrinterStatus() throws Exception {
        AidlPrinter printer = AidlPrinter.Stub.asInterface(device.getPrinter());
        assertTrue(printer.hasPaper());
        NativeLib.paper = false;
        assertFalse(printer.hasPaper());
        NativeLib.printerAnswers = false;
        assertFalse(printer.hasPaper());
    }

    /** Runs on the dialog's own thread and waits for it. */
    private static void onDialogThread(PinPadDialog dialog, Runnable action) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        dialog.getWindow().getDecorView().post(() -> {
            action.run();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static class PinEvents extends AidlOnPinInputListener.Stub {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void onInput(int len, int key) {
            events.add("input " + len + " " + key);
        }

        public void onConfirm(byte[] data, boolean isNonePin) {
            events.add("confirm " + new String(data));
        }

        public void onCancel() {
            events.add("cancel");
        }

        public void onError(int errorCode) {
            events.add("error " + errorCode);
        }
    }

    private PinPadDialog openPinpad(AidlPinpad pinpad, PinEvents listener) throws Exception {
        pinpad.setPinLengthLimit(new byte[]{0, 4});
        pinpad.setOnPinInputListener(listener);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof PinPadDialog
                && ShadowDialog.getLatestDialog().isShowing(), 30000));
        return (PinPadDialog) ShadowDialog.getLatestDialog();
    }

    private static Button key(PinPadDialog dialog, int index) {
        return dialog.findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("keyboard_btn" + index, "id", "com.daldelin.ypos.usdk"));
    }

    @Test
    public void pinpadTakesShuffledDigitsAndConfirms() throws Exception {
        AidlPinpad pinpad = AidlPinpad.Stub.asInterface(device.getPinpad());
        PinEvents listener = new PinEvents();
        PinPadDialog dialog = openPinpad(pinpad, listener);

        List<String> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            digits.add(key(dialog, i).getText().toString());
        }
        assertEquals(List.of("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), digits.stream().sorted().toList());

        StringBuilder typed = new StringBuilder();
        onDialogThread(dialog, () -> {
            for (int i : new int[]{3, 1, 4, 1, 5}) {
                key(dialog, i).performClick();
            }
            dialog.findViewById(R.id.keyboard_btn_del).performClick();
            key(dialog, 9).performClick();
        });
        for (int i : new int[]{3, 1, 4, 9}) {
            typed.append(digits.get(i));
        }
        EditText field = dialog.findViewById(R.id.pinText);
        assertEquals(typed.toString(), field.getText().toString().replace(" ", ""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.over_pin_length),
                ShadowToast.getTextOfLatestToast());

        Thread dialogThread = dialog.getWindow().getDecorView().getHandler().getLooper().getThread();
        pinpad.sendKey(13);
        assertEquals(List.of("input 3 101", "confirm " + typed, "input 4 13"), listener.events);
        assertTrue(until(() -> !dialog.isShowing(), 30000));
        dialogThread.join(30000);
        assertFalse(dialogThread.isAlive());
    }

    @Test
    public void pinpadCancelKeyCancels() throws Exception {
        AidlPinpad pinpad = AidlPinpad.Stub.asInterface(device.getPinpad());
        PinEvents listener = new PinEvents();
        PinPadDialog dialog = openPinpad(pinpad, listener);

        onDialogThread(dialog, () -> dialog.findViewById(R.id.keyboard_cancle).performClick());

        assertEquals(List.of("cancel", "input 0 27"), listener.events);
        assertEquals("用户取消", pinpad.getErrorDescription(PinpadErrorCode.ERROR_ABOLISH));
        assertEquals("错误", pinpad.getErrorDescription(PinpadErrorCode.ERROR_NONE));
    }

    @Test
    public void cardNumbersComeFromTheCardPresentedToEachReader() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        NativeLib.icCard = "6222020200112233445";
        NativeLib.track2 = "6222020200112233445=49121200000000000";
        NativeLib.mifareCard = new NativeLib.MifareCard("A1B2C3D4");
        AidlNFCCard cards = AidlNFCCard.Stub.asInterface(device.getNFCCard());

        assertEquals("6222020200112233445", callWhileMainLoops(() -> cards.getICCardNo(10, false, 0)));
        assertEquals("6222020200112233445=49121200000000000", callWhileMainLoops(() -> cards.getSwipeCardNo(10, false, 0)));
        assertEquals("A1B2C3D4", callWhileMainLoops(() -> cards.getNFCCardNo(10, true, 0)));
        MediaPlayer beep = ReflectionHelpers.getField(cards, "mediaPlayer");
        assertTrue(beep.isPlaying());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("2233445")));
    }

    @Test
    public void cardNumberTimesOutWithNoCard() throws Exception {
        AidlNFCCard cards = AidlNFCCard.Stub.asInterface(device.getNFCCard());
        assertEquals("timeout", callWhileMainLoops(() -> cards.getICCardNo(10, false, 0)));
    }

    @Test
    public void apduGoesToTheCardInTheField() throws Exception {
        AidlAPDU apdu = AidlAPDU.Stub.asInterface(device.getApdu());
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0E,
                0x32, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31, 0x00};
        assertEquals(0, apdu.getCardStatus());
        assertEquals("", apdu.APDUExchange(select, select.length));

        NativeLib.cpuCard = Map.of(PPSE, "6F10840E325041592E5359532E4444463031");
        assertEquals(1, apdu.getCardStatus());
        assertEquals("6F10840E325041592E5359532E44444630319000", apdu.APDUExchange(select, select.length));
    }

    static class ScanEvents extends AidlBarcodeCallBack.Stub {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        public void onScanResult(String barcode) {
            events.add("result " + barcode);
        }

        public void onFinish() {
            events.add("finish");
        }
    }

    /** Calls startScan from a client thread; the call's get() throws what startScan threw. */
    private static FutureTask<Void> startScan(AidlScan scan, ScanEvents callback) {
        FutureTask<Void> call = new FutureTask<>(() -> {
            scan.startScan(30000, callback);
            return null;
        });
        new Thread(call).start();
        return call;
    }

    /** Starts a scan, shows the code to the capture screen's camera and returns the scan's callbacks. */
    private List<String> scanShown(AidlScan scan, String text, BarcodeFormat format) throws Exception {
        ScanEvents callback = new ScanEvents();
        FutureTask<Void> call = startScan(scan, callback);
        Intent[] started = new Intent[1];
        assertTrue(until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 30000));
        assertEquals("captureActivity", started[0].getAction());

        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, started[0]).setup();
        Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new MultiFormatWriter().encode(text, format, 200, 200);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = x < 200 && y < 200 && code.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        assertTrue(until(call::isDone, 30000));
        call.get();
        assertTrue(capture.get().isFinishing());
        return callback.events;
    }

    @Test
    public void scansInARowEachDeliverTheirOwnBarcodeOnce() throws Exception {
        AidlScan scan = AidlScan.Stub.asInterface(device.getScan());
        assertEquals(List.of("result 6901234567892", "finish"), scanShown(scan, "6901234567892", BarcodeFormat.QR_CODE));
        assertEquals(List.of("result SKU-48213-77", "finish"), scanShown(scan, "SKU-48213-77", BarcodeFormat.CODE_128));
        // only a sender with this app's signature reaches the barcode receiver
        ShadowApplication.Wrapper receiver = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(registered -> registered.broadcastReceiver instanceof MyService.mReceiver).findFirst().get();
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(receiver.broadcastPermission, 0).protectionLevel);
    }

    @Test
    public void stopScanEndsTheWaitingStartScanWithoutAnError() throws Exception {
        AidlScan scan = AidlScan.Stub.asInterface(device.getScan());
        ScanEvents callback = new ScanEvents();
        FutureTask<Void> call = startScan(scan, callback);
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null, 30000));

        scan.stopScan();

        assertTrue(until(call::isDone, 30000));
        call.get();
        assertEquals(List.of(), callback.events);
    }

    @Test
    public void scanWithNoBarcodeFinishesAtTheTimeout() throws Exception {
        AidlScan scan = AidlScan.Stub.asInterface(device.getScan());
        ScanEvents callback = new ScanEvents();
        callWhileMainLoops(() -> {
            scan.startScan(500, callback);
            return null;
        });
        assertEquals(List.of("finish"), callback.events);
    }

    @Test
    public void dsypReturnsTheServersReply() throws Exception {
        try (DsypServer server = new DsypServer(new URL(PropertyUtil.getProperty("DSYP_Url")).getPort())) {
            AidlDSYP dsyp = AidlDSYP.Stub.asInterface(device.getDSYPInfo());
            String query = "apiId=A1&signature=S&u_mobile=13800000000&m_mobile=13900000000&product_price=1"
                    + "&product_name=test&master_secret=M&busi_no=B";

            JSONObject first = new JSONObject(dsyp.getInfo(query, "示例商城"));
            JSONObject again = new JSONObject(dsyp.getInfo(query, "示例商城"));

            assertEquals(0, first.getInt("code"));
            JSONObject data = new JSONObject(first.getString("data"));
            JSONObject data2 = new JSONObject(again.getString("data"));
            assertEquals(1, data.getInt("isNew"));
            assertEquals(0, data2.getInt("isNew"));
            assertFalse(data.getString("serial_no").equals(data2.getString("serial_no")));
            JSONObject noShop = new JSONObject(dsyp.getInfo(query, ""));
            assertTrue(noShop.getInt("code") != 0);
            assertTrue(noShop.getString("msg").contains("shop_name"));
        }
    }

    @Test
    public void dsypWithNoServerGivesNull() throws Exception {
        assertNull(AidlDSYP.Stub.asInterface(device.getDSYPInfo()).getInfo("u_mobile=1", "shop"));
    }

    @Test
    public void otherHandlesReturnTheirBinders() throws Exception {
        assertNotNull(device.getPBOC());
        assertNotNull(device.getLed());
        assertNotNull(device.getDeviceInfo());
        assertNotNull(device.getBeeper());
        assertNotNull(device.getTMS());
    }
}
