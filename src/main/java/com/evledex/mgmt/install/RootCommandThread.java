/*
 * Runs a list of shell commands in one su process on its own thread. Each command is written to
 * su's stdin, followed by exit; stderr is read in full, and the process exit code replaces the 257
 * starting value. Callers start the thread, wait or poll isFinished, then read exitCode and
 * output, which are volatile so the polling thread sees what run wrote.
 */
package com.evledex.mgmt.install;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

/**
 * Root 执行线程
 */
public final class RootCommandThread extends Thread {

    /** 返回码，初始值为 257，su 启动后加 1 */
    private volatile int exitCode = 257;

    /** 返回信息 */
    private volatile String output;

    /** 执行的命令 */
    private List<String> commands = null;

    /** 上下文 */
    private Context context;

    /** 结束标志 */
    private volatile boolean finished = false;

    public RootCommandThread(Context context, List<String> commands) {
        this.commands = commands;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();

        Process process = null;
        PrintStream os = null;
        InputStream is = null;

        try {
            process = new ProcessBuilder("su").start();
            // Moves exitCode from 257 to 258, so a caller can tell su has started before waitFor
            // returns.
            exitCode++;
            os = new PrintStream(process.getOutputStream());
            if (commands != null) {
                for (String command : commands) {
                    os.println(command);
                }
            }
            // Writing exit and closing stdin lets the shell end after the last command, so
            // readStream reaches end of stream and waitFor can return.
            os.println("exit");
            os.flush();
            os.close();
            is = process.getErrorStream();
            // 读取错误输出
            output = readStream(is);
            // On IOException or interruption exitCode stays at 257 or 258, which callers treat as
            // nonzero, so as failure.
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Set in finally so it becomes true on errors too, ending a caller's polling loop.
            finished = true;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getOutput() {
        return output;
    }

    private static String readStream(InputStream stream) {
        BufferedReader is = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuffer buffer = new StringBuffer();
        try {
            while ((line = is.readLine()) != null) {
                // Lines are joined without separators, which is enough for substring checks such
                // as "Failure"; a read error returns what was read so far.
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
