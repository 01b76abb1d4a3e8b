package com.daldelin.ypos.usdk;

import android.app.Application;

public class MainApplication extends Application {
    // set by SigninActivity once the terminal is activated and signed in online
    public static boolean isActiveDone = false;
    public static boolean isSigninDone = false;
}
