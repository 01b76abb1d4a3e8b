package com.daldelin.ypos.usdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** On a device MyService answers from its own process while the caller's main looper runs. */
public class Looping {
    /** Runs call on another thread while the main looper runs; returns what it returned. */
    public static <T> T callWhileMainLoops(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        until(task::isDone, 60000);
        return task.get();
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
