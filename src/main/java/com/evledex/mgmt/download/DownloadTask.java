/*
 * Downloads one file over HTTP on a worker thread, resuming from bytes already on disk and
 * recording progress, total size, ETag and the final state in the download table. run() first
 * resolves the address to request through resolveDownloadUrl. It then loops: each pass builds a
 * client with createHttpClient, sends a GET (with Range and If-Match when resuming), sorts the
 * status code, checks lengths, and streams the body to the file through readFromResponse and
 * writeToFile. Failures are turned into numeric states through DownloadStopException,
 * DownloadResultException and DownloadTaskException, and updateStatus saves the result. The
 * httpClient and request fields are shared between run() and cancel(), which both go through the
 * synchronized releaseConnection.
 */
package com.evledex.mgmt.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.data.api.to.BaseResponse;
import com.evledex.db.schema.DownloadInfoTable;
import com.evledex.db.sqlite.ContentHelper;
import com.evledex.dao.DownloadDao;
import com.evledex.mgmt.apk.DownloadStateManager;
import com.evledex.mgmt.domain.DownloadInfo;
import com.evledex.mgmt.link.BaiduPanResolver;
import com.evledex.mgmt.link.FormatLinkResolver;
import com.evledex.mgmt.link.LinkResolver;
import com.evledex.provider.DatabaseProvider;
import com.evledex.util.JsonParser;
import com.evledex.util.StorageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Runs once per DownloadInfo. All per-download state lives in that object, which this task changes
 * directly and writes back through DownloadDao and ContentHelper.
 */
public class DownloadTask implements Runnable {
    /**
     * 如果网络传输速度小于由 speedThreshold 决定的下限，且超过此最大次数则切换备用下载地址
     */
    private final int slowLimit = 20;
    /**
     * 30 * 1024 = 30720 bytes per second. A smoothed speed below this counts as one slow sample
     * toward slowLimit.
     */
    private final int speedThreshold = 30 * 1024;
    // 备用地址最多切换的次数
    private final int maxAttempts = 2;
    /**
     * Client and request of the current pass. They are held in fields so cancel() on another
     * thread can abort them, and releaseConnection sets them back to null.
     */
    private HttpClient httpClient;
    private HttpGet request;
    private DownloadEnvironment downloadEnvironment;
    private DownloadInfo downloadInfo;
    private StorageSpaceChecker fileStorage;
    private int slowCount;// 计算连续速度过慢的次数
    /**
     * Set only after a URL switch has been written to the database. It ends the read loop and
     * makes run() restart the service at the end, so the next run uses the switched URL.
     */
    private boolean stopped = false;
    /**
     * Receives the smoothed speed through setProgress at most every 500 ms. Its startService() is
     * called when run() ends after a URL switch.
     */
    private DownloadTaskManager speedListener;
    private Context context;
    private Exception lastException = null;
    /**
     * HTTP status of the latest response, or -1 before any response arrives.
     */
    private int statusCode = -1;

    private static final String TAG = "f";

    private static final List<String> mirrorHosts = new ArrayList<String>();

    static {
        mirrorHosts.add("g.androidgame-store.com");
        mirrorHosts.add("res3.d.cn");
        mirrorHosts.add("res5.d.cn");
        mirrorHosts.add("s.androidgame-store.com");
        mirrorHosts.add("app.d.cn");
    }

    /**
     * Only stores references. The storage checker comes from getInstance(context) and is used by
     * writeToFile before each write.
     */
    public DownloadTask(Context context,
                              DownloadEnvironment downloadEnvironment,
                              DownloadInfo downloadInfo,
                              DownloadTaskManager speedListener) {
        this.downloadEnvironment = downloadEnvironment;
        this.downloadInfo = downloadInfo;
        fileStorage = StorageSpaceChecker.getInstance(context);
        this.speedListener = speedListener;
        this.context = context;
    }


    /**
     * 下载主流程，遇到重定向或文件长度不符时重新发起请求
     */
    @Override
    public void run() {
        // Lowers the worker thread's priority so the transfer yields CPU to foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        downloadInfo.prepare();
        String status = null;
        String errMsg = null;
        String fileLocation = null;
        PowerManager.WakeLock wakeLock = null;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            // A partial wake lock keeps the CPU running with the screen off for the whole
            // download. The outer finally releases it after the final state is saved.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.acquire();
            String subDir = downloadInfo.subDir;
            Uri subDirUri = TextUtils.isEmpty(subDir) ? null : Uri.parse(subDir);
            String userAgent;
            // Links on this host get a desktop browser User-Agent. The request below also sends
            // the original link as Referer for the same host.
            if (subDirUri != null && "pan.baidu.com".equalsIgnoreCase(subDirUri.getHost())) {
                userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/35.0.1916.153 Safari/537.36";
            } else {
                // 在 User-Agent 中附带当前下载的状态信息
                boolean isWifiRequired = downloadEnvironment.isWifi();
                long curSize = downloadInfo.getLength();
                // Example shape: a Wi-Fi download with 1048576 bytes done, last error 5, 2
                // failures and delay 10 gives "true|1048576|5|2|10|<now>|<status>|<thread id>".
                // This is appended after the app version and SDK level.
                String poststring = String
                        .format("%b|%d|%d|%d|%d|%d|%d|%d", isWifiRequired,
                                curSize,
                                downloadInfo.lastErrorCode,
                                downloadInfo.failCount,
                                downloadInfo.delayMillis,
                                System.currentTimeMillis(),
                                downloadInfo.status,
                                Thread.currentThread().getId());
                userAgent = String.format("GuildApp%s/(Android%d);", SygApp.versionName, android.os.Build.VERSION.SDK_INT);
                userAgent += poststring;
            }

            // 文件已下载完成时不再发起请求
            long totalBytes = downloadInfo.getOffset();
            // Throughout this method getOffset() holds the expected total and getLength() the
            // bytes on disk. When they are equal and non-zero, the loop is skipped and state 80 is
            // set after it.
            boolean skipPastHeadRequest = false;
            if (totalBytes > 0
                    && downloadInfo.getLength() == downloadInfo.getOffset()) {
                skipPastHeadRequest = true;
                new StringBuilder("Skipping initiating request for download， mTotalBytes = ")
                        .append(downloadInfo.getOffset()).append("; already completed");
            }

            // State 1 is recorded before address resolution. State 2 replaces it once a response
            // is received.
            downloadInfo.setStatusWithMessage(1, "");
            // Stores the address to request in checksum. A failure throws DownloadStopException
            // with 8, which the outer handler catches, so the loop never starts.
            resolveDownloadUrl();

            // Each pass is one HTTP request. A redirect, or a length mismatch on the plain
            // address, ends the pass but stays in the loop, so the next pass uses the updated
            // checksum.
            while (!skipPastHeadRequest) {
                // A new client is built for every pass, because the finally below shuts down the
                // previous client's connection manager.
                HttpClient client = createHttpClient(userAgent);
                httpClient = client;
                // checksum holds the address actually requested. It is set by resolveDownloadUrl
                // or by the redirect handling below.
                HttpGet req = new HttpGet(downloadInfo.checksum.trim());
                request = req;
                try {
                    final byte[] buffer = new byte[4096];
                    DownloadInfo info = downloadInfo;
                    // Reconciles the file on disk with the stored progress before asking for
                    // bytes.
                    if (!TextUtils.isEmpty(info.path)) {
                        File file = new File(info.path);
                        if (file.exists()) {
                            long fileLength = file.length();
                            long infoTotalBytes = info.getOffset();
                            // Example: a total of 5000000 with 6000000 bytes on disk cannot be a
                            // partial copy. The file is deleted and progress is reset to 0.
                            if (infoTotalBytes > 0
                                    && fileLength > infoTotalBytes) {
                                // 文件大于总大小时删除文件重新下载
                                StorageUtil.deleteFileOrDir(file);
                                info.setLength(0);
                                DownloadDao.updateProgress(context, info, 0);
                            } else {
                                // 否则表示这个文件大小是已下载的大小(断点下载)
                                info.setLength(fileLength);
                                // finished marks this pass as a resume, even when the existing
                                // file is empty. It selects the Range header, the 206 requirement
                                // and the resume length check below.
                                info.finished = true;
                            }
                        } else {
                            try {
                                // Creates the parent directories and an empty file. A failure ends
                                // the pass through DownloadResultException 11, which the inner
                                // handler catches.
                                StorageUtil.makeDir(file.getParent());
                                file.createNewFile();
                                // 初始化文件时，设置当前 URL 的下载进度为0
                                info.setLength(0);
                                DownloadDao.updateProgress(context, info, 0);
                            } catch (IOException ex) {
                                lastException = ex;
                                throw new DownloadResultException(
                                        11, context.getString(R.string.lack_file), ex);
                            }
                        }
                    }

                    // 断点续传时带上 Range 请求头
                    // Example: with 1048576 bytes on disk, the header is "Range: bytes=1048576-".
                    // If-Match asks the server to refuse if the entity's ETag has changed since it
                    // was stored.
                    if (info.finished) {
                        if (info.etag != null) {
                            req.addHeader("If-Match", info.etag);
                        }
                        req.addHeader("Range", "bytes=" + info.getLength() + "-");
                    }
                    // Sends the original link as Referer.
                    if (info.subDir.contains("pan.baidu.com")) {
                        req.addHeader("Referer", info.subDir);
                    }
                    // The network is checked before connecting and again before each read, so
                    // losing it mid-transfer ends the task at the next chunk.
                    checkNetworkUsable();
                    HttpResponse response = executeRequest(client,
                            req);
                    downloadInfo.setStatusWithMessage(2, "");
                    statusCode = response.getStatusLine().getStatusCode();
                    // Only 200 and 206 go on to the transfer. Every other code is sorted here and
                    // ends in an exception.
                    if (statusCode != 200 && statusCode != 206) {
                        if (statusCode != 301 && statusCode != 302
                                && statusCode != 303 && statusCode != 307) {
                            // Client errors: a 403 whose JSON body carries code 4004001 ends with
                            // the server's message as a DownloadTaskException (state 18). A 404
                            // stops with 404 itself as the state. Any other 4xx, including an
                            // unmatched 403, becomes retryable result 15.
                            if (statusCode >= 400 && statusCode < 500) {
                                if (statusCode == 403) {
                                    // 服务器返回下载地址失效时提示用户重新下载
                                    try {
                                        // Only one read of up to 4096 bytes is parsed. Any read or
                                        // parse error is printed and ignored, so the 403 falls
                                        // through to result 15.
                                        String body = "";
                                        InputStream content = response.getEntity().getContent();
                                        byte[] head = new byte[4096];
                                        int read = content.read(head, 0, 4096);
                                        if (read != -1) {
                                            body = new String(head, 0, read, "UTF-8");
                                        }
                                        if (!TextUtils.isEmpty(body)) {
                                            BaseResponse result = JsonParser.getInstance()
                                                    .fromJson(body, BaseResponse.class);
                                            if (result != null && result.getCode() == 4004001) {
                                                String msg = result.getMsg();
                                                if (TextUtils.isEmpty(msg)) {
                                                    msg = "\u4e0b\u8f7d\u5730\u5740\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d";
                                                }
                                                throw new DownloadTaskException(msg);
                                            }
                                        }
                                    } catch (DownloadTaskException e) {
                                        // Rethrown explicitly, because the generic catch below
                                        // would otherwise swallow it.
                                        throw e;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (statusCode == 404) {
                                    throw new DownloadStopException(statusCode,
                                            context.getString(R.string.resource_not_found));
                                }
                                throw new DownloadResultException(15,
                                        context.getString(R.string.request_error));
                            }
                            // Server errors stop with 16. A 503 first stores its Retry-After value
                            // in delayMillis as given: "Retry-After: 30" stores 30, while an
                            // absent or zero value stores 10.
                            if (statusCode >= 500) {
                                if (statusCode == 503) {
                                    Header retryHeader = response.getFirstHeader("Retry-After");
                                    int retryAfter = 0;
                                    if (retryHeader != null) {
                                        String value = retryHeader.getValue();
                                        if (TextUtils.isDigitsOnly(value)) {
                                            retryAfter = Integer.parseInt(value);
                                        }
                                    }
                                    if (retryAfter == 0) {
                                        retryAfter = 10;
                                    }
                                    downloadInfo.delayMillis = retryAfter;
                                }
                                throw new DownloadStopException(16,
                                        context.getString(R.string.connect_exception));
                            }
                        } else {
                            // 手动处理重定向
                            if (downloadInfo.redirectCount >= 5) {
                                // redirectCount lives in downloadInfo, so the limit holds across
                                // passes. Five redirects are followed, and a sixth redirect
                                // response stops with 12.
                                throw new DownloadStopException(12,
                                        context.getString(R.string.exception_redirect_too_much));
                            }
                            Header location = response.getFirstHeader("Location");
                            if (location != null) {
                                String newUrl;
                                try {
                                    newUrl = new URI(downloadInfo.checksum)
                                            .resolve(new URI(location.getValue()))
                                            .toString();
                                } catch (URISyntaxException ex) {
                                    throw new DownloadStopException(8,
                                            context.getString(R.string.exception_resolve_uri_failed));
                                }
                                downloadInfo.redirectCount++;
                                // Both checksum and subDir take the new address. The
                                // RedirectException is caught inside the loop, which sets state 6
                                // and starts another pass without calling resolveDownloadUrl
                                // again.
                                downloadInfo.checksum = newUrl;
                                downloadInfo.subDir = newUrl;
                                throw new RedirectException(downloadInfo.status,
                                        context.getString(R.string.exception_redirect));
                            }
                        }
                        // Reached for any other non-2xx code, such as 304, and for a redirect
                        // without a Location header.
                        throw new DownloadStopException(-1,
                                context.getString(R.string.connect_exception));
                    }
                    // The file is opened for appending, so a resumed pass must get 206. A 200
                    // would send the body again from byte 0, so it is refused with 10.
                    if (downloadInfo.finished && statusCode != 206) {
                        throw new DownloadStopException(10,
                                context.getString(R.string.exception_can_not_resume));
                    }

                    // 下面是收集下载的相关信息
                    Header headerContentLength = response.getFirstHeader("Content-Length");
                    // On a resume with a known total and a positive resource id, the remaining
                    // Content-Length plus the bytes on disk must equal the total. Example: total
                    // 10000000, 4000000 on disk and Content-Length 6000000 passes. A missing
                    // header counts as 0.
                    if (info.finished && info.getOffset() > 0) {
                        if (info.resourceId.getId() > 0) {
                            File file = new File(info.path);
                            long contentLength = headerContentLength == null ? 0
                                    : Long.parseLong(headerContentLength.getValue());
                            if (info.getOffset() != contentLength + file.length()) {
                                throw new LengthMismatchException();
                            }
                        }
                    } else {
                        // With no resume check above, a stored total must match Content-Length
                        // when the resource id is positive; otherwise the total is taken from the
                        // response. On a resume it adds the bytes on disk: 1048576 + 3145728 =
                        // 4194304.
                        if (headerContentLength != null) {
                            long contentLength = Long.parseLong(headerContentLength.getValue());
                            if (info.getOffset() > 0 && info.resourceId.getId() > 0) {
                                if (info.getOffset() != contentLength) {
                                    throw new LengthMismatchException();
                                }
                            } else {
                                info.setOffset(info.finished ? contentLength + info.getLength() : contentLength);
                            }
                        }
                        // The ETag is kept for the If-Match header of a later resumed pass.
                        Header etagHeader = response.getFirstHeader("ETag");
                        if (etagHeader != null) {
                            info.etag = etagHeader.getValue();
                        }
                        // Only the fields learned from this response are written. Observers of the
                        // per-task URI are then notified, and DownloadStateManager also receives
                        // the total.
                        ContentValues values = new ContentValues();
                        if (!TextUtils.isEmpty(info.etag)) {
                            values.put("ETAG", info.etag);
                        }
                        if (info.getOffset() > 0) {
                            values.put("TOTAL_BYTES", info.getOffset());
                            DownloadStateManager.setTotalSize(info.taskId, info.getOffset());
                        }
                        if (values.size() > 0) {
                            ContentResolver resolver = context.getContentResolver();
                            Uri uri = DownloadInfoTable.CONTENT_URI;
                            String[] args = {String.valueOf(info.taskId)};
                            ContentHelper.update(context, resolver, uri,
                                    values, "_id=?", args);
                            context.getContentResolver().notifyChange(
                                    DatabaseProvider.getDownloadInfoUri(info.taskId), null);
                        }
                    }

                    // 准备好了文件准备下载
                    InputStream entityStream = openResponseStream(response);
                    try {
                        // Opened in append mode so resumed bytes follow those already on disk. The
                        // inner finally closes it after every pass.
                        downloadInfo.outputStream = new FileOutputStream(downloadInfo.path, true);
                    } catch (FileNotFoundException ex) {
                        lastException = ex;
                        throw new DownloadResultException(11,
                                context.getString(R.string.lack_file), ex);
                    }

                    // Each iteration checks the states, the size and the network, reads up to 4096
                    // bytes, appends them and updates the counters.
                    while (true) {
                        // States 3 and 4 end the task with that same state as soon as the next
                        // chunk is due.
                        if (downloadInfo.status == 4 || downloadInfo.status == 3) {
                            releaseConnection();
                            throw new DownloadStopException(downloadInfo.status, "");
                        }
                        // Having more bytes than the known total stops the task without changing
                        // its state.
                        if (downloadInfo.getOffset() > 0 && downloadInfo.getLength() > downloadInfo.getOffset()) {
                            throw new DownloadStopException(downloadInfo.status, "");
                        }
                        checkNetworkUsable();
                        int bytesRead = readFromResponse(downloadInfo, buffer, entityStream);
                        // End of stream: progress is saved and the read loop ends normally.
                        if (bytesRead == -1) {
                            saveProgress(downloadInfo);
                            break;
                        }
                        writeToFile(downloadInfo, buffer, bytesRead);
                        // A chunk written successfully clears countRetry and failCount.
                        downloadInfo.countRetry = false;
                        downloadInfo.failCount = 0;
                        downloadInfo.setLength(downloadInfo.getLength() + bytesRead);

                        // 每隔 500ms 计算一次平均速度
                        long now = downloadEnvironment.currentTime();
                        // Speed is sampled at most every 500 ms as bytes since the last sample
                        // times 1000 over the elapsed ms: 16384 bytes in 500 ms gives 32768
                        // bytes/s. The stored value is smoothed as (old*3 + new)/4, so 40000 and a
                        // 20000 sample give 35000.
                        long elapsed = now - info.lastSpeedTime;
                        boolean tooSlow;
                        if (elapsed >= 500) {
                            long speed = (info.getLength() - info.lastSpeedBytes) * 1000 / elapsed;
                            if (info.speed == 0) {
                                info.speed = speed;
                            } else {
                                info.speed = (info.speed * 3 + speed) / 4;
                            }
                            info.lastSpeedTime = now;
                            info.lastSpeedBytes = info.getLength();
                            speedListener.setProgress(info.taskId, info.speed);
                            // Slow samples are counted only while the current scheme has a backup
                            // address and fewer than maxAttempts switches have been made. One fast
                            // sample resets the count, so 21 consecutive slow samples, at least
                            // 10.5 seconds, trigger a switch.
                            if (!stopped) {
                                int switchCount = info.urlSwitchCount;
                                String backupUrl = info.backupUrl;
                                if (info.useSsl()) {
                                    switchCount = info.sslUrlSwitchCount;
                                    backupUrl = info.sslBackupUrl;
                                }
                                if (switchCount < maxAttempts && !TextUtils.isEmpty(backupUrl)) {
                                    if (info.speed < speedThreshold) {
                                        slowCount++;
                                    } else {
                                        slowCount = 0;
                                    }
                                    tooSlow = slowCount > slowLimit;
                                } else {
                                    tooSlow = false;
                                }
                            } else {
                                tooSlow = false;
                            }
                        } else {
                            tooSlow = false;
                        }

                        long currentBytes = info.getLength();
                        // Progress is written only when more than 2048 bytes and more than 1000 ms
                        // have passed since the last write. elapsedTime adds getPosition() to the
                        // time spent in this run. An update that affects no rows stops the task
                        // with -1.
                        if (currentBytes - info.lastUpdateBytes > 2048 && now - info.lastUpdateTime > 1000) {
                            long elapsedTime = now - info.startTime + info.getPosition();
                            if (DownloadDao.updateProgress(context, info, elapsedTime) <= 0) {
                                throw new DownloadStopException(-1, "");
                            }
                            info.lastUpdateBytes = currentBytes;
                            info.lastUpdateTime = now;
                        }

                        // 速度持续过慢时记录切换备用地址
                        if (!stopped && tooSlow) {
                            // A switch increments and saves the counter for the current scheme,
                            // and resolveDownloadUrl picks the backup address when that counter is
                            // odd. Only a database update that changes a row sets stopped;
                            // otherwise the download continues from the same address.
                            if (info.useSsl()) {
                                info.sslUrlSwitchCount++;
                            } else {
                                info.urlSwitchCount++;
                            }
                            ContentValues values = new ContentValues();
                            if (info.useSsl()) {
                                values.put("SSL_URL_SWITCH_COUNT", info.sslUrlSwitchCount);
                            } else {
                                values.put("URL_SWITCH_COUNT", info.urlSwitchCount);
                            }
                            ContentResolver resolver = context.getContentResolver();
                            Uri uri = DownloadInfoTable.CONTENT_URI;
                            String[] args = {String.valueOf(info.taskId)};
                            if (ContentHelper.update(context, resolver,
                                    uri, values, "_id=?", args) > 0) {
                                stopped = true;
                            }
                        }
                        if (stopped) {
                            // Progress is saved before leaving so the restarted run resumes from
                            // these bytes.
                            saveProgress(downloadInfo);
                            break;
                        }
                    }
                    // Reached after end of stream or a switch, and ends the outer loop.
                    skipPastHeadRequest = true;
                } catch (RedirectException e) {
                    // Sets state 6 and loops again with the redirected address.
                    downloadInfo.status = 6;
                    releaseConnection();
                } catch (LengthMismatchException e) {
                    // A mismatch is retried once over the SSL address. With no sslUrl, or when SSL
                    // is already in use, it stops with 17. Otherwise useHttpsUrlTag is set to 1
                    // and the address is resolved again before the next pass.
                    if (TextUtils.isEmpty(downloadInfo.sslUrl) || downloadInfo.useSsl()) {
                        throw new DownloadStopException(17,
                                context.getString(R.string.exception_file_invalidate_error));
                    }
                    downloadInfo.useHttpsUrlTag = 1;
                    releaseConnection();
                    resolveDownloadUrl();
                } catch (DownloadResultException e) {
                    // A retryable failure records error 5, sets countRetry and leaves the loop.
                    // State 6 is set unless the state is already 3, 80, 4, 11 or 15; updateStatus
                    // in the outer finally then saves it.
                    e.printStackTrace();
                    downloadEnvironment.isWifi();
                    downloadInfo.lastErrorCode = 5;
                    downloadInfo.countRetry = true;
                    if (downloadInfo.status != 3 && downloadInfo.status != 80
                            && downloadInfo.status != 4 && downloadInfo.status != 11
                            && downloadInfo.status != 15) {
                        downloadInfo.status = 6;
                    }
                    releaseConnection();
                    break;
                } finally {
                    // Runs after every pass, including redirect and mismatch retries, so each pass
                    // opens its own stream and client.
                    closeOutputStream(downloadInfo);
                    releaseConnection();
                }
            }

            // Sets state 80 when the bytes equal the total, or when no total is known and the run
            // did not end with a switch. Example: after a switch with 3000000 of 5000000 bytes,
            // the state is left unchanged.
            if (skipPastHeadRequest && (downloadInfo.getLength() == downloadInfo.getOffset()
                    || (downloadInfo.getOffset() <= 0 && !stopped))) {
                downloadInfo.status = 80;
            }
        } catch (DownloadStopException e) {
            // A stop saves its errorCode as the state and its message as the status text.
            status = e.getMessage();
            downloadInfo.status = e.errorCode;
            releaseConnection();
        } catch (DownloadTaskException e) {
            // A task exception from the 403 body check becomes state 18, and its message is saved
            // both as the error and as the status text.
            errMsg = e.getMessage();
            fileLocation = errMsg;
            downloadInfo.status = 18;
            releaseConnection();
        } catch (Exception e) {
            // Anything else, including runtime failures, becomes state -1.
            errMsg = e.getMessage();
            downloadInfo.status = -1;
            releaseConnection();
        } finally {
            // releaseConnection skips fields that are already null, so calling it again here does
            // nothing more than ensure the release.
            releaseConnection();
            // The status text falls back to the stop message when no task message was set.
            if (TextUtils.isEmpty(fileLocation)) {
                fileLocation = status;
            }
            // The final state is always saved before the wake lock is released and before the
            // service is restarted after a switch.
            updateStatus(downloadInfo.status, fileLocation, errMsg);
            if (wakeLock != null) {
                wakeLock.release();
            }
            if (stopped) {
                speedListener.startService();
            }
        }
    }


    /**
     * 解析实际的下载地址
     */
    private String resolveDownloadUrl() throws DownloadStopException {
        // Picks the address by scheme and switch parity, then resolves non-http links and
        // pan.baidu.com share links into the address stored in checksum. Example: urlSwitchCount 1
        // with a backupUrl picks backupUrl, while 0 or 2 picks subDir. Any RuntimeException,
        // including one from a null choice, stops with 8.
        String dUrl = null;
        try {
            if (downloadInfo.useSsl()) {
                if (downloadInfo.sslUrlSwitchCount % 2 == 1 && !TextUtils.isEmpty(downloadInfo.sslBackupUrl)) {
                    dUrl = downloadInfo.sslBackupUrl;
                } else {
                    dUrl = downloadInfo.sslUrl;
                }
            } else {
                if (downloadInfo.urlSwitchCount % 2 == 1 && !TextUtils.isEmpty(downloadInfo.backupUrl)) {
                    dUrl = downloadInfo.backupUrl;
                } else {
                    dUrl = downloadInfo.subDir;
                }
            }
            // startsWith("http") already matches https. Anything else goes through
            // FormatLinkResolver.
            if (!dUrl.startsWith("http") && !dUrl.startsWith("https")) {
                FormatLinkResolver formatLinkResolver = new FormatLinkResolver(context);
                dUrl = formatLinkResolver.resolve(dUrl);
            } else {
                Uri uri = Uri.parse(dUrl);
                if ("pan.baidu.com".equals(uri.getHost())) {
                    // A share link is resolved again only when checksum is empty or the last
                    // resolution is older than 2 * 60 * 60 * 1000 = 7200000 ms. Otherwise the
                    // stored checksum is reused.
                    LinkResolver resolver = null;
                    if (!TextUtils.isEmpty(downloadInfo.checksum)) {
                        if (System.currentTimeMillis() - downloadInfo.realUrlParseTime > 2 * 60 * 60 * 1000) {
                            resolver = new BaiduPanResolver(context);
                        }
                    } else {
                        resolver = new BaiduPanResolver(context);
                    }
                    if (resolver != null) {
                        dUrl = resolver.resolve(dUrl);
                        if (!TextUtils.isEmpty(dUrl)) {
                            // A successful resolution stores the address and its time in the
                            // REAL_URL columns, then notifies observers of this task's row.
                            downloadInfo.realUrlParseTime = System.currentTimeMillis();
                            // 更新相应的真实地址到数据库中
                            long id = downloadInfo.taskId;
                            long parseTime = downloadInfo.realUrlParseTime;
                            ContentValues v = new ContentValues();
                            String[] params = {String.valueOf(id)};
                            v.put("REAL_URL", dUrl);
                            v.put("REAL_URL_PARSE_TIME", parseTime);
                            ContentHelper.update(context, context.getContentResolver(),
                                    DownloadInfoTable.CONTENT_URI, v, "_id = ? ", params);
                            context.getContentResolver().notifyChange(DatabaseProvider.getDownloadInfoUri(id), null);
                        }
                    } else {
                        // 无需解析
                        dUrl = downloadInfo.checksum;
                    }
                }
            }
            // An empty result, such as a resolver returning nothing, stops with 8.
            if (!TextUtils.isEmpty(dUrl)) {
                downloadInfo.checksum = dUrl;
            } else {
                throw new DownloadStopException(8, context.getString(R.string.exception_resolve_uri_failed));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new DownloadStopException(8, context.getString(R.string.exception_resolve_uri_failed));
        }
        return dUrl;
    }


    /**
     * Synchronized because run() and cancel() can call it from different threads. Aborting the
     * request and shutting down the connection manager unblock a pending execute or read. That
     * call then fails with an IOException, which executeRequest or readFromResponse handles.
     */
    synchronized private void releaseConnection() {
        try {
            if (request != null) {
                request.abort();
                request = null;
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from another thread to interrupt the transfer. The state saved afterwards
     * comes from run()'s handlers.
     */
    public final void cancel() {
        releaseConnection();
    }

    /**
     * Flushes and closes the append stream and clears the reference so the next pass opens its
     * own. A failure while closing is only logged.
     */
    private static void closeOutputStream(DownloadInfo info) {
        try {
            if (info.outputStream != null) {
                info.outputStream.flush();
                info.outputStream.close();
                info.outputStream = null;
            }
        } catch (IOException e2) {
            Log.v(TAG, "exception when closing the file after download : " + e2);
        }
    }

    /**
     * Writes the state, status text and error message to the database, then updates the in-memory
     * state.
     */
    private void updateStatus(int newState, String s, String errMsg) {
        DownloadDao.updateStatusAndRetry(context, newState, downloadInfo, s, errMsg);
        downloadInfo.status = newState;
    }

    private void checkNetworkUsable() throws DownloadStopException {
        // A network state other than 1 ends the task with state 7.
        if (downloadInfo.getNetworkState() != 1) {
            throw new DownloadStopException(7, "");
        }
    }

    /**
     * Failing to get the body stream stops the task with 14, whereas a failed read is retryable.
     */
    private InputStream openResponseStream(HttpResponse response)
            throws DownloadStopException {
        InputStream stream = null;
        try {
            stream = response.getEntity().getContent();
        } catch (IOException e) {
            lastException = e;
            throw new DownloadStopException(14, context.getString(R.string.exception_connect_timeout), e);
        }
        return stream;
    }

    /**
     * 设置当前地址下载的总进度
     */
    private void saveProgress(DownloadInfo info) {
        // Stores the current byte count when a pass ends or a read fails, separately from the
        // throttled updateProgress.
        DownloadDao.updateCurrentBytes(context, info);

    }

    /**
     * 读取HTTP返回的数据流
     */
    private int readFromResponse(DownloadInfo info, byte[] buffer,
                   InputStream entityStream) throws DownloadResultException, DownloadStopException {
        // Returns the count read, or -1 at end of stream. On an IOException the network check runs
        // first, so a lost network reports stop 7; otherwise progress is saved and retryable
        // result 14 is thrown.
        int bytesRead = -1;
        try {
            bytesRead = entityStream.read(buffer, 0, buffer.length);
        } catch (IOException e) {
            checkNetworkUsable();
            DownloadDao.updateCurrentBytes(context, info);
            throw new DownloadResultException(14, e.toString());
        }
        return bytesRead;
    }

    /**
     * An IllegalArgumentException from execute, such as one from an unusable address, stops with
     * 8. An IOException is retryable result 14, unless the network check stops with 7 first.
     */
    private HttpResponse executeRequest(HttpClient client, HttpGet request)
            throws DownloadStopException, DownloadResultException {
        HttpResponse response = null;
        try {
            response = client.execute(request);
        } catch (IllegalArgumentException ex) {
            lastException = ex;
            throw new DownloadStopException(8,
                    context.getString(R.string.exception_connect_error), ex);
        } catch (IOException ex) {
            lastException = ex;
            checkNetworkUsable();
            throw new DownloadResultException(14,
                    context.getString(R.string.exception_connect_timeout), ex);
        }
        return response;
    }

    private void writeToFile(DownloadInfo info, byte[] buffer, int bytesRead) throws DownloadResultException, DownloadStopException {
        // Makes sure there is room before every write. On an IOException, the free space is checked
        // for bytesRead (13 when short) and the write is tried once more; a second failure ends the
        // pass with 11.
        fileStorage.ensureSpace(info.path, bytesRead);

        // 写入失败时检查剩余空间后重试一次
        boolean retry = false;
        // The loop runs at most twice: a successful write returns, the first failure sets retry,
        // and the second throws.
        while (true) {
            try {
                info.outputStream.write(buffer, 0, bytesRead);
                return;
            } catch (IOException e) {
                lastException = e;
                if (retry) {
                    throw new DownloadResultException(11, context.getString(R.string.local_file_error));
                }
                fileStorage.ensureSpaceAt(info.path, bytesRead);
                retry = true;
            }
        }
    }


    /**
     * Create and configure a non-proxy {@link HttpClient} for use by this
     * thread.
     */
    private static HttpClient createHttpClient(String userAgent) {
        // The 30 second limits apply to waiting for a pooled connection, to connecting and to each
        // socket read. Automatic redirects are off so run() can count them and update the stored
        // address. If building the scheme registry throws, a default client with the same params
        // is returned.
        final int REQUEST_ETHERNET_CONNECTION_TIMEOUT = 1000 * 30;
        final int REQUEST_ETHERNET_SOCKET_TIMEOUT = 1000 * 30;
        final BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, userAgent);
        ConnManagerParams.setTimeout(params,
                REQUEST_ETHERNET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params,
                REQUEST_ETHERNET_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, REQUEST_ETHERNET_SOCKET_TIMEOUT);
        HttpClientParams.setRedirecting(params, false); // Don't follow

        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params,
                    registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            return new DefaultHttpClient(params);
        }
    }

}
