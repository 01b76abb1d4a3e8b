/*
 * Sign-in menu screen. It shows three options in a three-column grid, and when the first is tapped
 * it runs online activation on a worker thread, reporting progress in a progress dialog.
 * mainHandler is handed to PosOnlineHandle and handles OnlineActive, OnlineSignin and SocketStatus
 * messages. Progress messages update the dialog, a successful activation result starts sign-in,
 * and final results set the shared MainApplication flags and end the dialog. Leaving with Back
 * broadcasts both flags.
 */
package com.daldelin.ypos.usdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.daldelin.ypos.usdk.handle.PosOnlineHandle;
import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.status.HandlerMsgType;
import com.daldelin.ypos.usdk.status.ProcessType;
import com.daldelin.ypos.usdk.status.StatusCode;

public class SigninActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    String log_TAG = SigninActivity.class.getName();
    Handler msgHandler;
    PosOnlineHandle onlineHandle;
    ProgressDialog m_pDialog = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Labels and icons are matched by index, and 3 columns puts all three items on one row.
        // BaseActivity's setup makes this activity the grid's click listener.
        showSubMenuViews(getString(R.string.menu_signin), new String[]{getString(R.string.pos_signin), getString(R.string.operator_signin), getString(R.string.cashier_signin)}, new int[]{R.drawable.revoke, R.drawable.returngoods, R.drawable.transaction_record}, 3, "left");
        // The no-argument Handler binds to the UI thread's looper, so its messages run there and
        // may touch the dialog.
        msgHandler = new mainHandler();
        onlineHandle = new PosOnlineHandle(getApplicationContext(), msgHandler);
        // The dialog must exist before any tap, since the click paths and handler messages all use
        // m_pDialog.
        initProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0, the first item, acts; taps on the other two items do nothing.
        switch (position) {
            case 0:
                //The machine registration
                if (checkDeviceStatus()) {
                    InitOnlineActive();
                }
                break;
            default:
                break;
        }
    }

    protected boolean checkDeviceStatus() {
        Z32Log.d(log_TAG, "checkDeviceStatus");
        // Always reports ready after logging, so a tap on the first item always starts activation.
        return true;
    }
    protected boolean checkSignin() {
        return true;
    }
    protected void showMsg(StatusCode status) {
        // A null status, as in a Processing message without a StatusCode, leaves the dialog
        // untouched.
        if (status != null) {
            String msgStr = status.getMsg();
            Z32Log.i(log_TAG, "statusCode = " + status.getStatusCode() + ";msg = " + msgStr);
            m_pDialog.setTitle(msgStr);
            m_pDialog.setMessage(msgStr);
            // show is skipped when the dialog is already visible, so repeated progress updates
            // only change its text.
            if (!m_pDialog.isShowing()) {
                m_pDialog.show();
            }
        }
    }

    protected void InitOnlineActive() {
        Z32Log.d(log_TAG, "InitOnlineActive");
        m_pDialog.setMessage(getString(R.string.online_activating));
        m_pDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. Only a non-SUCCESS result is handled here, by updating
                // and dismissing the dialog on the UI thread. On SUCCESS the dialog stays open for
                // the handler's OnlineActive messages.
                final StatusCode status = onlineHandle.asyncOnlineActive();
                if (status.getStatusCode() != StatusCode.SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_pDialog.setMessage(status.getMsg());
                            m_pDialog.setTitle(status.getMsg());
                            m_pDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same pattern as InitOnlineActive but for sign-in. The handler starts it once the activation
     * result is SUCCESS.
     */
    protected void InitOnlineSignin() {
        m_pDialog.setMessage(getString(R.string.online_signin));
        m_pDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StatusCode status = onlineHandle.asyncOnlineSignin();
                if (status.getStatusCode() != StatusCode.SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_pDialog.setMessage(status.getMsg());
                            m_pDialog.setTitle(status.getMsg());
                            m_pDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    class mainHandler extends Handler {
        public mainHandler() {
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Z32Log.d(log_TAG, "msgType=" + msg.what + ",arg1=" + msg.arg1 + ",arg2=" + msg.arg2);
            HandlerMsgType msgType = HandlerMsgType.valueOf(msg.what);
            // Message codes that map to no HandlerMsgType are dropped here.
            if (msgType == null) {
                return;
            }
            switch (msgType) {
                case OnlineActive:
                    ProcessType processType = ProcessType.valueOf(msg.arg1);
                    StatusCode status = null;
                    // obj is used only if it is a StatusCode; otherwise status stays null. The
                    // ProcessResult branches call getStatusCode or getMsg on it, so those messages
                    // need a StatusCode in obj.
                    if (msg.obj != null && msg.obj instanceof StatusCode) {
                        status = (StatusCode) msg.obj;
                    }
                    switch (processType) {
                        case Processing:
                            showMsg(status);
                            break;
                        case ProcessResult:
                            // The activation result is stored globally before it is shown. For
                            // example, a SUCCESS status sets isActiveDone to true and then calls
                            // InitOnlineSignin while the dialog stays up.
                            MainApplication.isActiveDone = status.getStatusCode() == StatusCode.SUCCESS;
                            showMsg(status);
                            if (status.getStatusCode() == StatusCode.SUCCESS)
                                InitOnlineSignin();
                            break;
                        default:
                            break;
                    }
                    break;
                case OnlineSignin:
                    processType = ProcessType.valueOf(msg.arg1);
                    status = null;
                    if (msg.obj != null && msg.obj instanceof StatusCode) {
                        status = (StatusCode) msg.obj;
                    }
                    switch (processType) {
                        case Processing:
                            showMsg(status);
                            break;
                        case ProcessResult:
                            // The sign-in result ends the flow: the flag is set, the message is
                            // shown as a toast and the dialog is closed.
                            MainApplication.isSigninDone = status.getStatusCode() == StatusCode.SUCCESS;
                            showToast(status.getMsg());
                            m_pDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                    break;
                case SocketStatus:
                    processType = ProcessType.valueOf(msg.arg1);
                    status = null;
                    if (msg.obj != null && msg.obj instanceof StatusCode) {
                        status = (StatusCode) msg.obj;
                    }
                    switch (processType) {
                        case Processing:
                            showMsg(status);
                            break;
                        case ProcessResult:
                            // A final socket status also ends the flow, closing the dialog before
                            // the toast.
                            m_pDialog.dismiss();
                            showToast(status.getMsg());
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    private void initProgressDialog() {
        // Guarded so that repeated calls keep the same dialog.
        if (m_pDialog == null) {
            m_pDialog = new ProgressDialog(this);
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            m_pDialog.setMessage("");
            m_pDialog.setIndeterminate(false);
            // Not cancelable, so Back or an outside touch can't close it while an online step
            // runs; only code dismisses it.
            m_pDialog.setCancelable(false);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but the broadcast below still goes out.
        super.onBackPressed();
        Z32Log.i(log_TAG, "alex MainApplication.isActiveDone == " + MainApplication.isActiveDone);
        Z32Log.i(log_TAG, "alex MainApplication.isSigninDone == " + MainApplication.isSigninDone);
        // Receivers must read the extras under the keys "active" and "singnin" exactly as written.
        Intent intent = new Intent("STATIC_BOOLEAN_VALUE");
        intent.putExtra("active", MainApplication.isActiveDone);
        intent.putExtra("singnin", MainApplication.isSigninDone);
        sendBroadcast(intent);
    }

    private void showToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        // The message is logged as well as toasted.
        Z32Log.i(log_TAG, "statusCode == " + str);
        toast.show();
    }

}
