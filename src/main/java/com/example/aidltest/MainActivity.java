/*
 * Test screen for a device service reached over AIDL. It binds the service at start and, when the
 * connection arrives, fetches one sub-interface each for the printer, card reader, pin pad, APDU
 * channel and an info query. Buttons then each call one of them and report the result in a toast.
 * Binding is asynchronous, so every handler null-checks the interface it uses and does nothing
 * until onServiceConnected has filled it. Printing runs in two steps: a click stores the layout
 * string and bitmap list in fields and shows the shared progress dialog, then mmPrint sends them
 * and the printer listener dismisses the dialog. Remote failures are caught per call and only
 * printed.
 */
package com.example.aidltest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldelin.ypos.usdk.aidl.AidlAPDU;
import com.daldelin.ypos.usdk.aidl.AidlBeeper;
import com.daldelin.ypos.usdk.aidl.AidlDSYP;
import com.daldelin.ypos.usdk.aidl.AidlDeviceInfo;
import com.daldelin.ypos.usdk.aidl.AidlDeviceService;
import com.daldelin.ypos.usdk.aidl.AidlLED;
import com.daldelin.ypos.usdk.aidl.AidlNFCCard;
import com.daldelin.ypos.usdk.aidl.AidlOnPinInputListener;
import com.daldelin.ypos.usdk.aidl.AidlPBOC;
import com.daldelin.ypos.usdk.aidl.AidlPinpad;
import com.daldelin.ypos.usdk.aidl.AidlPrinter;
import com.daldelin.ypos.usdk.aidl.AidlPrinterListener;
import com.daldelin.ypos.usdk.aidl.AidlScan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private String TAG = "MainActivity_Test";
    private Button btn, btn1, btn4, btn5, btn3, btn7, btn8, btn9, btn10, btn11, btn12, btn6, btn13, btn14;
    Button btn2;
    /**
     * Text that handler case 1 puts on btn2.
     */
    String pin_last = null;
    /**
     * Print payload: btn5's click fills both this and string, and mmPrint reads them, so both must
     * be set before mmPrint runs.
     */
    List<Bitmap> bitmaps;
    String string;
    private EditText input_pwd_edit;
    private Editable editable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Sends the hide-navigation action as soon as the screen is created; the btn12 dialog can
        // send the show or hide action later.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.HIDE_NAVIGATION_BAR");
        sendBroadcast(intent);

        btn = (Button) findViewById(R.id.btn);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        btn10 = (Button) findViewById(R.id.btn10);
        btn11 = (Button) findViewById(R.id.btn11);
        btn12 = (Button) findViewById(R.id.btn12);
        btn13 = (Button) findViewById(R.id.btn13);
        btn14 = (Button) findViewById(R.id.btn14);


        editable = btn2.getEditableText();

        //绑定服务
        connectBinderPoolService();
        // The progress dialog must exist before btn5 can be clicked, because that handler and
        // mmPrint use m_pDialog without creating it.
        initProgressDialog();
        // Only the listener registration runs on this thread; clicks are still delivered on the
        // main thread, so every onClick below, and each binder call inside it, runs there and
        // blocks the UI until it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ListenClick();
            }
        }).start();
    }

    /**
     * Null until onServiceConnected assigns it; handlers check their interface for null, so clicks
     * before the bind completes do nothing.
     */
    AidlDeviceService mAidlDeviceService = null;
    AidlPBOC mPBOC = null;
    AidlPinpad mPinpad = null;
    AidlBeeper mAidlBeeper = null;
    AidlLED mAidlLED = null;
    AidlDeviceInfo mDeviceInfo = null;
    AidlScan mScan = null;
    AidlNFCCard myCard = null;
    AidlPrinter mPrinter = null;
    AidlAPDU mApdu = null;
    AidlDSYP mDsyp = null;
    /**
     * Binds by explicit component with BIND_AUTO_CREATE, which starts the service if it is not
     * running; the call returns at once and conn receives the binder later.
     */
    private synchronized void connectBinderPoolService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.daldelin.ypos.usdk", "com.daldelin.ypos.usdk.MyService"));
        getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The sub-interfaces are fetched in a fixed order inside one try: if a remote call
            // throws, that interface and all after it keep their previous value (null on the first
            // connect). For example, a failure in getNFCCard leaves myCard, mPinpad, mApdu and
            // mDsyp unset while mPrinter is set.
            mAidlDeviceService = AidlDeviceService.Stub.asInterface(service);
            try {
                //打印绑定
                mPrinter = AidlPrinter.Stub.asInterface(mAidlDeviceService.getPrinter());
                //刷卡进程绑定
                myCard = AidlNFCCard.Stub.asInterface(mAidlDeviceService.getNFCCard());
                //密码键盘绑定
                mPinpad = AidlPinpad.Stub.asInterface(mAidlDeviceService.getPinpad());
                //apdu接口绑定
                mApdu = AidlAPDU.Stub.asInterface(mAidlDeviceService.getApdu());
                //dsyp
                mDsyp = AidlDSYP.Stub.asInterface(mAidlDeviceService.getDSYPInfo());

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the interface fields keep their old proxies, and later calls on them fail
            // with RemoteException, which the handlers catch and print.
            Log.d(TAG, "===onServiceDisconnected===");
        }
    };

    // 监听事件
    public void ListenClick() {
        //dsyp
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A reply that fails to parse shows nothing, not the values of a previous click.
                if (mDsyp != null) {
                    try {
                        // Request sent as one string of key=value pairs joined by &, with a fixed
                        // display name as the second argument; the reply is parsed as JSON below.
                        String test = "apiId=YOUR_API_ID&signature=YOUR_SIGNATURE&u_mobile=10000000001&m_mobile=10000000002&product_price=1&product_name=test&master_secret=YOUR_MASTER_SECRET&busi_no=YOUR_BUSINESS_NO";
                        // Synchronous binder call on the main thread; a null or empty reply skips
                        // the block and shows nothing.
                        String info = mDsyp.getInfo(test, "示例商城");
                        if (info != null && !"".equals(info)) {
                            try {
                                // Example: for a reply whose code is 0, msg is ok and data is the
                                // text of an object with serial_no A1 and isNew 1, the toast reads
                                // code = 0 ; msg =ok; serial_no = A1 ; isNew = 1. A missing key or
                                // bad JSON throws JSONException and ends the click.
                                JSONObject object = new JSONObject(info);
                                code = object.getInt("code");
                                msg = object.getString("msg");
                                // data is read only on success, so for a non-zero code it keeps
                                // the value from an earlier click; it is then only logged, never
                                // parsed.
                                if (code == 0) {
                                    data = object.getString("data");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            Log.d("testuser", " code ==== " + code);
                            Log.d("testuser", " msg ==== " + msg);
                            Log.d("testuser", " data ==== " + data);
                            // The data text is parsed as a second JSON object that must hold
                            // serial_no and isNew, otherwise the click ends without a toast.
                            if (code == 0) {
                                try {
                                    JSONObject object = new JSONObject(data);
                                    serial_no = object.getString("serial_no");
                                    isNew = object.getInt("isNew");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                Toast.makeText(MainActivity.this, "code = " + code + " ; msg =" + msg + "; serial_no = " + serial_no + " ; isNew = " + isNew, Toast.LENGTH_LONG).show();
                            } else {
                                // Failure path: code 1 with msg denied toasts code = 1 ; msg
                                // =denied.
                                Toast.makeText(MainActivity.this, "code = " + code + " ; msg =" + msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //密码键盘
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "======tester================");
                if (mPinpad != null) {
                    try {
                        // Two-byte limit passed to the pin pad as is, before the listener is
                        // registered.
                        byte[] by = new byte[]{
                                0x00, 0x06
                        };
                        mPinpad.setPinLengthLimit(by);
                        // Each click registers a new listener. Its callbacks are empty and are
                        // invoked on a binder thread, so UI work added to them must go through
                        // runOnUiThread or handler, as mmPrint does.
                        mPinpad.setOnPinInputListener(new AidlOnPinInputListener.Stub() {
                            @Override
                            public void onInput(int len, int key) throws RemoteException {
                                //当前输入回调
                            }

                            @Override
                            public void onConfirm(byte[] data, boolean isNonePin) throws RemoteException {
                                //确认回调
                            }

                            @Override
                            public void onCancel() throws RemoteException {
                                //取消回调
                            }

                            @Override
                            public void onError(int errorCode) throws RemoteException {
                                //异常回调
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //获取打印状态
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mAidlDeviceService != null) {
                    try {
                        // Fetches a fresh printer interface on each click into a local that
                        // shadows the mPrinter field, so this check does not depend on the field
                        // set at connect time.
                        AidlPrinter mPrinter = AidlPrinter.Stub.asInterface(mAidlDeviceService.getPrinter());
                        if (mPrinter != null) {
                            // hasPaper is a synchronous remote call; true shows the ok string and
                            // false the error string.
                            if (mPrinter.hasPaper()) {
                                Toast.makeText(MainActivity.this, R.string.print_status_ok, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, R.string.print_status_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAidlDeviceService != null) {
                    if (mPrinter != null) {
                        // Print layout: an array of two entries, a jpg entry placed left with
                        // offset 0 and a centred text entry whose content is four newlines.
                        string = "[{content-type:\"jpg\",position:\"left\",offset:0},"
                                + "{content-type:\"txt\",border:0,size:1,bold:1,position:\"center\",content:\"\n\n\n\n\"}]";

                        // One bitmap decoded from the print drawable; a new list is built on each
                        // click, replacing the one mmPrint used last time.
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.print);
                        bitmaps = new ArrayList<Bitmap>();
                        bitmaps.add(bitmap1);
                        Toast.makeText(MainActivity.this, "start print", Toast.LENGTH_LONG).show();
                        m_pDialog.setMessage("正在打印...");
                        // The dialog cannot be cancelled by the user; mmPrint dismisses it when the
                        // print finishes or fails.
                        if (!m_pDialog.isShowing()) {
                            m_pDialog.show();
                        }
                        // The Handler is created on the main thread, so mmPrint runs there 100 ms
                        // later, after this click returns and the dialog has had a chance to show.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mmPrint();
                            }
                        }, 100);

                    } else {
                        Log.d("===", "AidlAppInstallListener is null");
                    }
                }
            }
        });

        //接触式
        btn9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCard != null) {
                    try {
                        // Contact, NFC and swipe reads follow the same pattern: the arguments go
                        // straight to the card service, and the call blocks the main thread until
                        // the card-number string returns, which is toasted as is.
                        String str = myCard.getICCardNo(10, false, 500);
                        Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //nfc
        btn10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCard != null) {
                    try {
                        // Same pattern as the contact read, with the second argument true.
                        String str = myCard.getNFCCardNo(10, true, 500);
                        Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btn11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myCard != null) {
                    try {
                        // Same pattern, with a last argument of 1000 instead of 500.
                        String str = myCard.getSwipeCardNo(10, false, 1000);
                        Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        btn12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the code dialog that can send the show or hide navigation-bar broadcast.
                onCreatDialog();

            }
        });
        //判断参数卡是否存在
        btn13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApdu != null) {
                    try {
                        // Status 1 and 0 each map to a toast; any other value shows nothing.
                        int cardStatus = mApdu.getCardStatus();
                        if(cardStatus == 1){
                            Toast.makeText(MainActivity.this, "寻卡成功", Toast.LENGTH_SHORT).show();
                        }else if(cardStatus == 0){
                            Toast.makeText(MainActivity.this, "寻卡失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //apdu 导入参数
        btn14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try wraps the null check here, unlike the other handlers, but with mApdu
                // null nothing happens all the same.
                try {
                    if (mApdu != null) {
                        // Fixed command bytes, sent as is with their own length as the second
                        // argument.
                        byte[] test = new byte[]{
                            0x00, (byte) 0xA4, 0x04, 0x00, 0x0E,
                            0x32, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31,
                            0x00
                        };

                        String apduInfo = mApdu.APDUExchange(test, test.length);
                        // A non-empty reply is toasted; null or empty asks the user to read again.
                        if (apduInfo != null && !"".equals(apduInfo)) {
                            Toast.makeText(MainActivity.this, apduInfo, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "未读取到APDU信息，请重新读取！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Builds a new dialog on each call; input_pwd_edit is reassigned to the new view, and the ok
     * listener reads it when pressed.
     */
    private void onCreatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.keycode_password));
        View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
        builder.setView(view);
        input_pwd_edit = (EditText) view.findViewById(R.id.password);
        input_pwd_edit.setHint(R.string.keycode_password);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entered text is compared with two fixed codes: one sends the show-navigation
                // action, the other the hide action, and anything else, including empty text,
                // toasts the error string.
                if (input_pwd_edit.getText().toString().equals("000000")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SHOW_NAVIGATION_BAR");
                    sendBroadcast(intent);
                } else if (input_pwd_edit.getText().toString().equals("999999")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.HIDE_NAVIGATION_BAR");
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(MainActivity.this, R.string.password_error, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Cancel only closes the dialog; the empty listener adds nothing.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds through the application context, the same one connectBinderPoolService bound
        // with.
        getApplicationContext().unbindService(conn);
    }

    /**
     * Main-thread handler: what 1 copies pin_last onto btn2, what 2 toasts the message object as
     * text (a null object shows the word null), and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    btn2.setText(pin_last);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Results of the last parsed reply from btn's click; as fields they persist between clicks.
     */
    int code;
    int isNew;
    String serial_no;
    String mInfo;
    String data, msg;

    /**
     * Must run after btn5's click has set string and bitmaps and shown m_pDialog; the outcome is
     * reported through the listener below.
     */
    public void mmPrint() {

        try {
            mPrinter.print(string, bitmaps, new AidlPrinterListener.Stub() {
                @Override
                public void onStart() throws RemoteException {
                    // Only logs; the dialog stays up until onFinish or onError.
                    Log.d("TESTUSER", "onStart...");
                }

                @Override
                public void onFinish() throws RemoteException {
                    // the service calls back on a binder thread: toast and dismiss on the main thread
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, "finish print", Toast.LENGTH_LONG).show();
                            Log.d("TESTUSER", "onFinish...");
                            if (m_pDialog != null) {
                                m_pDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onError(final int errorCode, final String detail)
                        throws RemoteException {
                    // Logged on the binder thread; the toast and the dismissal move to the main
                    // thread below.
                    Log.d("TESTUSER", "errorCode = " + errorCode);
                    Log.d("TESTUSER", "detail = " + detail);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Only error code 2 shows the service's detail text, but every error
                            // dismisses the dialog.
                            if (errorCode == 2) {
                                Toast.makeText(MainActivity.this, detail, Toast.LENGTH_LONG).show();
                            }
                            m_pDialog.dismiss();
                        }
                    });
                    Log.d("TESTUSER", "onError...");
                }
            });
        } catch (RemoteException e) {
            // A failed remote call never reaches the listener, so the dialog is dismissed here or
            // it would stay up.
            e.printStackTrace();
            m_pDialog.dismiss();
        }
    }

    // 初始化进度对话框
    ProgressDialog m_pDialog = null;

    /**
     * Creates the dialog once; later calls keep the existing one. Its message starts empty, and
     * btn5 sets the printing text before each show.
     */
    private void initProgressDialog() {
        if (m_pDialog == null) {
            m_pDialog = new ProgressDialog(this);// 加载圈，长时间操作
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_pDialog.setMessage("");
            m_pDialog.setIndeterminate(false);
            m_pDialog.setCancelable(false);
        }
    }

}
