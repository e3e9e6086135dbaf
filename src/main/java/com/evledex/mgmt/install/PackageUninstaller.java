/*
 * Runs package uninstalls one at a time from a static queue. enqueue adds a package unless it is
 * already waiting or running. processNext then starts an UninstallTask, but only when the active
 * count is zero. That task calls onUninstallFinished when done, which frees the slot and starts
 * the next package. The two static helpers either open the system uninstall screen or run pm
 * uninstall through RootCommandThread and report states to a callback.
 */
package com.evledex.mgmt.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 卸载队列管理器
 * <p/>
 * 负责管理卸载任务的队列，确保同一时间只有一个卸载任务执行。
 * 卸载流程包括：确认弹窗 -> 删除关联数据 -> 静默卸载（或系统卸载器）
 */
public final class PackageUninstaller {

    /** 等待卸载的包名队列 */
    private static final LinkedList<String> pendingQueue = new LinkedList<String>();

    /** 正在卸载的包名列表 */
    private static final ArrayList<String> activeQueue = new ArrayList<String>();

    /** 当前活跃卸载任务数量 */
    private static final AtomicInteger activeCount = new AtomicInteger(0);

    /**
     * 将包名加入卸载队列
     *
     * @param context         上下文
     * @param packageName     待卸载的包名
     * @param addAtTop        是否添加到队列头部（优先处理）
     */
    public static void enqueue(Context context, String packageName, boolean addAtTop) {
        // A package already waiting or running is not added again, but processNext is still called
        // either way.
        boolean isQueued = pendingQueue.contains(packageName);
        boolean isActive = activeQueue.contains(packageName);

        if (!isQueued && !isActive) {
            if (addAtTop) {
                // addAtTop puts the package ahead of all waiting ones; it still waits for any
                // running task.
                pendingQueue.addFirst(packageName);
            } else {
                pendingQueue.add(packageName);
            }
        }

        processNext(context);
    }

    /**
     * 处理队列中的下一个卸载任务
     */
    private static void processNext(Context context) {
        // Locking on the counter makes the check-and-start one step across callers; the failure
        // path below re-enters this monitor through onUninstallFinished, which Java monitors
        // allow.
        synchronized (activeCount) {
            // 同一时间只允许一个卸载任务执行
            if (activeCount.get() > 0) {
                return;
            }

            // poll returns null on an empty queue, which isEmpty treats as nothing to start.
            String packageName = pendingQueue.poll();
            if (!TextUtils.isEmpty(packageName)) {
                try {
                    activeCount.incrementAndGet();
                    activeQueue.add(packageName);
                    new UninstallTask(context, packageName).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Gives back the slot taken just above so the next package can start.
                    onUninstallFinished(context, packageName);
                }
            }
        }
    }

    /**
     * 卸载任务完成回调
     */
    static void onUninstallFinished(Context context, String packageName) {
        // Dropping the count back to zero lets the following processNext start the next package.
        activeCount.decrementAndGet();
        activeQueue.remove(packageName);
        processNext(context);
    }

    /**
     * 唤起系统卸载界面
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public static void launchSystemUninstall(Context context, String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        // Needed because the context passed in may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 执行静默卸载
     * <p/>
     * 通过执行 pm uninstall 命令进行静默卸载
     *
     * @param context     上下文
     * @param packageName 包名
     * @param callback    结果回调
     */
    static void uninstallSilently(Context context, String packageName, ApkInstaller.InstallCallback callback) {
        try {
            callback.onResult(packageName, ApkInstaller.InstallState.INSTALLING);

            List<String> commands = new ArrayList<String>();
            commands.add("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm uninstall " + shellQuote(packageName));

            RootCommandThread rootThread = new RootCommandThread(context, commands);
            rootThread.start();
            // Waits up to 20 seconds; if the exit code is then 257 the thread is interrupted,
            // otherwise it is polled every 200 ms until finished.
            rootThread.join(20000L);

            if (rootThread.getExitCode() == 257) {
                rootThread.interrupt();
            } else {
                // 等待命令执行完成
                while (!rootThread.isFinished()) {
                    Thread.sleep(200L);
                }

                rootThread.getExitCode();
            }

            // SUCCESS here only means the command ran without an exception; UninstallCallback then
            // checks whether the package is still installed.
            callback.onResult(packageName, ApkInstaller.InstallState.SUCCESS);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            callback.onResult(packageName, ApkInstaller.InstallState.FAILURE);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(packageName, ApkInstaller.InstallState.FAILURE);
        }
    }

    /**
     * 将参数包裹为 shell 单引号字符串
     */
    private static String shellQuote(String value) {
        // Closes the quote, adds an escaped quote and reopens it, so a'b becomes 'a'\''b' and the
        // name reaches pm as one literal argument.
        return "'" + value.replace("'", "'\\''") + "'";
    }
}
