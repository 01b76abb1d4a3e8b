package com.daldelin.ypos.usdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Z32ThreadPool {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }
}
