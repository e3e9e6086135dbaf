package com.evledex.analytics;

import com.google.gson.JsonObject;
import com.evledex.SygApp;
import com.evledex.util.StorageUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes tracked events to the statistics log on a background thread, one JSON object per event.
 * The log is sent with the next API request (see StorageUtil.flushStatisticLog).
 */
public final class LogWriterThread implements EventLogger, Runnable {

    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    private Thread thread;
    private volatile boolean running;

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        running = true;
        thread = new Thread(this, "stats-log-writer");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Ends the background thread; events still queued are written on the calling thread.
     */
    public void stop() {
        synchronized (this) {
            running = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }
        String line;
        while ((line = queue.poll()) != null) {
            write(line);
        }
    }

    @Override
    public void track(int eventId, String data) {
        JsonObject event = new JsonObject();
        event.addProperty("id", eventId);
        if (data != null) {
            event.addProperty("data", data);
        }
        event.addProperty("time", System.currentTimeMillis());
        queue.offer(event.toString());
    }

    @Override
    public void run() {
        while (running) {
            try {
                write(queue.take());
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private synchronized void write(String line) {
        SygApp app = SygApp.getInstance();
        if (app != null) {
            StorageUtil.logDownloadEvent(app, line);
        }
    }
}
