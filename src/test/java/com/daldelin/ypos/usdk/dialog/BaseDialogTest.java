/*
 * Checks the window layout and back-key behaviour that BaseDialog gives its subclasses. It uses a
 * minimal subclass shown over a plain activity.
 */
package com.daldelin.ypos.usdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldelin.ypos.usdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
    /**
     * Minimal subclass with a bare TextView as content, 0 as the middle argument, and the
     * cancelable flag taken from the test.
     */
    static class AmountDialog extends BaseDialog {
        AmountDialog(Activity activity, boolean cancelable) {
            super(activity, R.style.common_dialog);
            InitTransDialog(new TextView(activity), 0, cancelable);
        }
    }

    @Test
    public void contentIsFullWidthAtTheBottom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AmountDialog dialog = new AmountDialog(activity, true);
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // After show, the window must span the full display width and sit at the bottom.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), params.width);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertTrue(dialog.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        // Cancelable, so back dismisses it.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nonCancelableStaysOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AmountDialog dialog = new AmountDialog(activity, false);
        dialog.show();
        // Not cancelable, so back is ignored and the dialog is still showing and still listed
        // among shown dialogs.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());
    }
}
