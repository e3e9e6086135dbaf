/*
 * Stand-in for the NoHttp HTTP library (com.yanzhenjie.nohttp), which no registry serves, under the
 * shipped names the pay library imports (com.b.a.*). This class stands for download.DownloadQueue.
 */
package com.b.a.d;

/**
 * Download queue. The pay library creates and starts one but never adds a download to it.
 */
public class c {

    /**
     * start(): no download is ever queued, so there is nothing to run.
     */
    public void a() {
    }
}
