/*
 * Bound service that exposes the device's hardware and payment functions over AIDL. The binder
 * returns a new handler object for each TMS, scan, printer, pin pad, PBOC, LED, device info,
 * beeper, NFC card, APDU or DSYP request. Creating the service writes a power-on byte to a device
 * file and initializes the native library; destroying it unregisters any barcode receiver and
 * writes a power-off byte. A scan runs as a ScanTask: it opens a capture activity, registers
 * mReceiver for the result broadcast and polls until a code arrives or it is cancelled, while
 * startScan waits on it with a timeout. The scan code shares the task, receiver and callback
 * fields.
 */
package com.daldelin.ypos.usdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.daldelin.ypos.usdk.aidl.AidlBarcodeCallBack;
import com.daldelin.ypos.usdk.aidl.AidlDeviceService;
import com.daldelin.ypos.usdk.aidl.AidlScan;
import com.daldelin.ypos.usdk.data.APDUPara;
import com.daldelin.ypos.usdk.data.BeeperPara;
import com.daldelin.ypos.usdk.data.DSYPPara;
import com.daldelin.ypos.usdk.data.DeviceInfoPara;
import com.daldelin.ypos.usdk.data.LEDPara;
import com.daldelin.ypos.usdk.data.NFCCardNoPara;
import com.daldelin.ypos.usdk.data.PBOCPara;
import com.daldelin.ypos.usdk.data.PinpadPara;
import com.daldelin.ypos.usdk.data.PrinterPara;
import com.daldelin.ypos.usdk.data.TMSPara;
import com.ndk.NativeLib;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MyService extends Service {
    private String TAG = MyService.class.getSimpleName();
    private String pos_fileName = "/dev/mtk_pos_power_ctrl";
    /**
     * controlPower writes one of these as its single byte: 1 from onCreate, 0 from onDestroy.
     */
    private final byte POWER_OPEN = 1;
    private final byte POWER_CLOSED = 0;
    /**
     * Latest scan task. stopScan cancels it, and each startScan replaces it.
     */
    private ScanTask task;
    /**
     * Callback of the most recent startScan. mReceiver delivers the barcode to whatever this holds
     * when the broadcast arrives.
     */
    private AidlBarcodeCallBack mAidlBarcodeCallBack;
    /**
     * Holds the last PBOCPara handed out by getPBOC; each call replaces it.
     */
    private PBOCPara pboc;

    /**
     * ScanTask unregisters the previous receiver before registering a new one, so at most one is
     * active, and onDestroy unregisters the last.
     */
    private mReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "service on bind");
        return myBinder;
    }
    @Override
    public void onCreate() {
        Log.d(TAG, "service create");
        // Powers the hardware on before the native layer initializes the device.
        controlPower(POWER_OPEN);
        NativeLib.initDevice(null);

    }
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "service start id=" + startId);
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "service on destroy");
        super.onDestroy();
        if (receiver != null) {
            // Only unregisters when a scan has registered a receiver, because unregistering one
            // that was never registered throws IllegalArgumentException.
            unregisterReceiver(receiver);
        }
        controlPower(POWER_CLOSED);
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "service on unbind");
        return super.onUnbind(intent);
    }
    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "service on rebind");
        super.onRebind(intent);
    }
    private AidlDeviceService.Stub myBinder = new AidlDeviceService.Stub() {
        public IBinder getTMS() throws RemoteException {
            return new TMSPara(getApplicationContext());
        }

        public IBinder getScan() throws RemoteException {
            return new AidlScan.Stub() {
                public void stopScan() throws RemoteException {
                    Log.d(TAG, "stop the current task...");
                    if (task != null) {
                        task.cancel(true);
                    }
                }

                @Override
                public void startScan(long timeout, final AidlBarcodeCallBack barcodeCallBack) throws RemoteException {
                    // Stored before the task starts because the receiver reads this field when the
                    // barcode arrives.
                    mAidlBarcodeCallBack = barcodeCallBack;
                    task = new ScanTask();
                    try {
                        // execute runs doInBackground on the AsyncTask executor, and get blocks
                        // this binder thread until the task ends or timeout milliseconds pass. For
                        // example, a timeout of 30000 waits up to 30 seconds.
                        task.execute().get(timeout, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        // On timeout the task is cancelled, which ends its polling loop, and the
                        // caller is told the scan finished without a result.
                        Log.d(TAG, "alex: To Get Data Out Of Time...");
                        task.cancel(true);
                        mAidlBarcodeCallBack.onFinish();
                    } catch (CancellationException e) {
                        // get raises this when stopScan cancelled the task before it returned. No
                        // onFinish is sent in that case.
                        Log.d(TAG, "the scan was stopped");
                    }
                }
            };
        }

        public IBinder getPrinter() throws RemoteException {
            return new PrinterPara(getApplicationContext());
        }

        public IBinder getPinpad() throws RemoteException {
            return new PinpadPara(getApplicationContext());
        }

        public IBinder getPBOC() throws RemoteException {
            Log.i(TAG, "===================getPBOC=================");
            Log.d(TAG, "==alex isActiveDone = "+MainApplication.isActiveDone + "====" + MainApplication.isSigninDone);
            pboc = new PBOCPara(getApplicationContext());
            return pboc;
        }

        public IBinder getLed() throws RemoteException {
            return new LEDPara();
        }

        public IBinder getDeviceInfo() throws RemoteException {
            return new DeviceInfoPara();
        }

        public IBinder getBeeper() throws RemoteException {
            return new BeeperPara(getApplicationContext());
        }

        @Override
        public void DeviceLogout() throws RemoteException {

        }

        @Override
        public void DeviceLogin() throws RemoteException {

        }

        @Override
        public IBinder getNFCCard() throws RemoteException {

            return new NFCCardNoPara(getApplicationContext());
        }

        @Override
        public IBinder getApdu() throws RemoteException {
            return new APDUPara();
        }

        @Override
        public IBinder getDSYPInfo() throws RemoteException {

            return new DSYPPara(getApplicationContext());
        }
    };

    /**
     * Opens the device file, writes one byte and closes it. If the file is missing or the write
     * fails, the error is only printed and the call returns normally.
     */
    public void controlPower(byte onOff){
        BufferedOutputStream pos = null;
        try {
            pos = new BufferedOutputStream(new FileOutputStream(pos_fileName));
            pos.write(onOff);
            Log.d("controlPower111 =", "nfc + pos + z32= " + onOff);
            pos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class mReceiver extends BroadcastReceiver {
        /**
         * Set on the main thread by onReceive and polled by ScanTask's background loop, so it is
         * volatile to make the change visible to the loop.
         */
        volatile boolean scanned;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.daldelin.myservice")) {
                String code = intent.getStringExtra("barcode");
                // A broadcast without a "barcode" extra is ignored, and the scan keeps waiting.
                if (code != null) {
                    Log.d(TAG, "alex code===" + code);
                    // Set before the callbacks, so the polling loop ends even if delivering the
                    // result throws.
                    scanned = true;
                    try {
                        mAidlBarcodeCallBack.onScanResult(code);
                        mAidlBarcodeCallBack.onFinish();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Its return value is always null. What matters is when doInBackground returns, because
     * startScan's get waits for that.
     */
    public class ScanTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            Intent intent = new Intent("captureActivity");
            // A service is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Drops the receiver of an earlier scan so that only one is registered.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            receiver = new mReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.daldelin.myservice");
            // only this app (its signature) may send the barcode
            registerReceiver(receiver, filter, "com.daldelin.ypos.usdk.permission.BARCODE", null);
            // the task lasts until the barcode comes, so that startScan's timeout can end it
            while (!isCancelled() && !receiver.scanned) {
                // Polls every 100 ms. With a 30000 ms timeout, that is up to about 300 checks
                // before startScan gives up.
                SystemClock.sleep(100);
            }
            return null;
        }
    }
}
