/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for rest.RequestQueue.
 */
package com.b.a.f;

import android.os.Handler;
import android.os.Looper;

import com.b.a.k;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs queued requests on three worker threads and reports each one to its listener on the main
 * thread. Requests added before a() wait until it is called.
 */
public class g {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private ExecutorService workers;

    /**
     * start().
     */
    public synchronized void a() {
        if (workers != null) {
            return;
        }
        workers = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "RequestQueue");
                thread.setDaemon(true);
                return thread;
            }
        });
        for (Runnable work : waiting) {
            workers.execute(work);
        }
        waiting.clear();
    }

    /**
     * add(what, request, listener).
     */
    public synchronized void add(final int what, final d request, final c listener) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                final h response = k.getConfig().execute(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.c() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        };
        if (workers == null) {
            waiting.add(work);
        } else {
            workers.execute(work);
        }
    }
}
