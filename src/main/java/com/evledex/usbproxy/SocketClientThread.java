/*
 * Serves one connected socket. run polls for incoming bytes, decodes each chunk as a UTF-8 command
 * and hands it to a CommandDispatcher. The dispatcher's replies come back through send, which
 * writes them length-prefixed to the same socket. The connection is closed after an IOException,
 * after 60 seconds without a command, or whenever the loop ends.
 */
package com.evledex.usbproxy;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * 处理客户端请求
 */
public class SocketClientThread extends Thread implements ResponseSink {
    private static final String TAG = "c";
    private Socket socket;
    private BufferedInputStream inputStream;
    private BufferedOutputStream outputStream;
    private Context context;
    private long lastActivityTime;//最近活动时间
    private CommandDispatcher dispatcher;

    /**
     * Starts the idle clock at construction, so a client that never sends anything is closed about
     * 60 seconds later.
     */
    public SocketClientThread(Context ctx, Socket so) {
        lastActivityTime = System.currentTimeMillis();
        this.context = ctx;
        socket = so;
        // The dispatcher replies through this object's send, on this thread.
        dispatcher = new CommandDispatcher(this.context, this);
    }

    @Override
    public void run() {
        super.run();
        try {
            inputStream = new BufferedInputStream(socket.getInputStream());
            outputStream = new BufferedOutputStream(socket.getOutputStream());
            // close() sets socket to null, which also ends this loop.
            while (socket != null && socket.isConnected()) {
                try {
                    // Null means no bytes appeared during polling; such rounds only count toward
                    // the idle timeout.
                    byte[] packet = readPacket(inputStream);
                    if (packet != null) {
                        String command = new String(packet, "UTF-8");
                        dispatcher.dispatch(command);
                        lastActivityTime = System.currentTimeMillis();
                    } else {
                        if ((System.currentTimeMillis() - lastActivityTime) > 60 * 1000) {
                            close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only I/O errors end the connection; other failures, such as one thrown while
                    // dispatching, are printed and the loop goes on.
                    if (e instanceof IOException) {
                        break;
                    }
                }
                // Pauses 100 ms between reads; an interrupt here escapes to the outer catch and
                // the connection is closed.
                sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Every step checks for null and the method is synchronized, so a second call after a timeout
     * or send error has no further effect; run's finally always calls it once more.
     */
    private synchronized void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
            socket = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spins on available() without blocking and gives up with null after 50 checks. Otherwise it
     * reads at most what was available, so one call may return part of a command or several
     * commands joined together.
     */
    private static byte[] readPacket(InputStream reader) throws IOException {
        byte[] readed = null;
        int avaliableLength = 0;
        int count = 0;

        while (avaliableLength == 0) {
            avaliableLength = reader.available();
            count++;
            if (count >= 50) {
                return null;
            }
        }

        readed = new byte[avaliableLength];
        int readLength = reader.read(readed);

        // A negative read length means end of stream and gives null; otherwise the array is
        // trimmed to the bytes actually read.
        return readLength < 0 ? null : Arrays.copyOf(readed, readLength);
    }

    /**
     * Frames each payload with its length as 8 bytes, least significant first: 300 bytes gives 2C
     * 01 00 00 00 00 00 00, then the payload. Nothing is written for a null payload or a closed
     * stream, and a write failure closes the connection.
     */
    @Override
    public final void send(byte[] rcode) {
        try {
            if (rcode != null && outputStream != null) {
                long data = rcode.length;
                byte[] length = new byte[8];
                for (int i = 0; i < 8; i++) {
                    length[i] = (byte) (data >> (i * 8));
                }
                outputStream.write(length);
                outputStream.write(rcode);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

}
