/*
 * Robolectric tests of StatusCode's message lookup. Each case sets a numeric code together with an
 * operation type on a fresh StatusCode, then compares getMsg with the app's string resources.
 */
package com.daldelin.ypos.usdk.status;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.daldelin.ypos.usdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusCodeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new StatusCode for every call keeps one assertion's status from reaching the next. The
     * result is whatever getMsg returns after a single setStatus.
     */
    private String msg(int code, HandlerMsgType type) {
        StatusCode status = new StatusCode(context);
        status.setStatus(code, type);
        return status.getMsg();
    }

    @Test
    public void successTextDependsOnTheOperation() {
        assertEquals(context.getString(R.string.msg_status_success_OnlineActive), msg(0, HandlerMsgType.OnlineActive));
        // The same code 0 gives no message for SocketStatus, so getMsg returns null instead of a
        // success text.
        assertEquals(null, msg(0, HandlerMsgType.SocketStatus));
    }

    @Test
    public void localErrorsComeFirst() {
        assertEquals(context.getString(R.string.msg_error_connect_timeout), msg(5004, HandlerMsgType.SocketStatus));
        assertEquals(context.getString(R.string.msg_error_fail) + "-1", msg(StatusCode.FAIL, HandlerMsgType.SocketStatus));
    }

    @Test
    public void hostResponseCodes() {
        assertEquals(context.getString(R.string.msg_POSRespond_status97), msg(97, HandlerMsgType.OnlineActive));
        assertEquals(context.getString(R.string.msg_POSRespond_status0xA6), msg(0xA4, HandlerMsgType.OnlineActive));
    }

    @Test
    public void twoLetterResponseCodes() {
        assertEquals(context.getString(R.string.msg_RTRespond_statusHJ), msg(StatusCode.Status_HJ, HandlerMsgType.OnlineSignin));
        assertEquals(context.getString(R.string.msg_RTRespond_status77), msg(StatusCode.Status_77, HandlerMsgType.OnlineSignin));
    }

    @Test
    public void unknownCodeFallsBackToTheNumber() {
        // Code 99 matches no mapping, so the message is the error_code text followed by the
        // decimal code, "99".
        assertEquals(context.getString(R.string.error_code) + "99", msg(99, HandlerMsgType.OnlineSignin));
    }
}
