package com.daldelin.ypos.usdk.para;

import android.content.Intent;

/** Keeps its values as extras of an Intent. */
public class BaseDecoration {
    protected Intent intent;

    public BaseDecoration() {
        this(new Intent());
    }

    public BaseDecoration(Intent intent) {
        this.intent = intent;
    }
}
