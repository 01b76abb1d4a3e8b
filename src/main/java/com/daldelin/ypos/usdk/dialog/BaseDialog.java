/*
 * Base for dialogs shown over an Activity. It keeps the owning activity and a layout inflater for
 * subclasses. InitTransDialog sets the content view, optionally blocks cancelling, and gives the
 * window a chosen animation, full screen width and bottom placement.
 */
package com.daldelin.ypos.usdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class BaseDialog extends Dialog {

	protected Activity activity = null;
	protected LayoutInflater inflater;

	public BaseDialog(Activity context, int themeResId) {
		super(context, themeResId);

		activity = context;
		inflater = this.getLayoutInflater();
	}

	protected void InitTransDialog(View layout, int style_resID, boolean isCancelable){
		
		setContentView(layout);
		
		// Only a false flag changes anything; true leaves the Dialog default, which is cancelable.
		if(!isCancelable){
			this.setCancelable(false);
		}

		if (activity != null) {
			Window dialog_window = this.getWindow();
			dialog_window.setWindowAnimations(style_resID);

			// Stretch the dialog to the full screen width and pin it to the bottom
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams params = dialog_window.getAttributes();
			Point size = new Point();
			display.getSize(size);
			// The width matches the display width in pixels, for example 720 on a 720x1280 screen,
			// and the gravity pins the window to the bottom edge.
			params.width = size.x;
			params.gravity = Gravity.BOTTOM;
			dialog_window.setAttributes(params);
		}
	}

	/**
	 * A view in this dialog must hold focus, because getCurrentFocus() is dereferenced to get the
	 * window token.
	 */
	protected void hideSoftInput(){
		InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(), 0);
	}

	protected class NumberInputListener implements View.OnKeyListener{
				
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.d("NumberInputListener", "key event action:" + event.getAction());
			
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				Log.d("NumberInputListener", "ACTION_DOWN key code:" + keyCode);
			}
			else if(event.getAction() == KeyEvent.ACTION_UP){
				Log.d("NumberInputListener", "ACTION_UP key code:" + keyCode);
			}
			else if(event.getAction() == KeyEvent.ACTION_MULTIPLE){
				Log.d("NumberInputListener", "ACTION_MULTIPLE key code:" + keyCode);
			}
			
			// Returning false leaves the key unconsumed, so the view's normal key handling still
			// runs and this listener only logs.
			return false;
		}

	}
	
}
