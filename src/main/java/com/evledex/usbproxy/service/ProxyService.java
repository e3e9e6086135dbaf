/*
 * Runs a TCP server bound to the loopback address. A start intent with an int "PORT" extra
 * replaces any running ServerThread with a new one on that port. The thread hands each accepted
 * connection to its own SocketClientThread. The listening socket and the set of client sockets are
 * shared between the service and the thread, and both sides touch them only while holding the
 * service's monitor. Stopping clears the thread's running flag and closes the listening socket,
 * and onDestroy also closes every tracked client.
 */
package com.evledex.usbproxy.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evledex.usbproxy.SocketClientThread;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 在指定端口监听socket连接，每个连接交给单独的线程处理
 */
public class ProxyService extends Service {
    private static final String TAG = "ProxyService";

    private ServerSocket serverSocket;
    private ServerThread serverThread;
    /**
     * Accepted client sockets. Closed entries are pruned each time a new client is tracked, and
     * onDestroy closes all of them together.
     */
    private final Set<Socket> clientSockets = new HashSet<Socket>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if(intent==null)
            return;
        // A missing extra reads as -1, so an intent without a port leaves the current server
        // alone. Any other value restarts the listener, even on the same port.
        int port = intent.getIntExtra("PORT", -1);
        if (port != -1) {
            // Stopping closes the old listening socket first, so the new thread can bind the port.
            stopServerThread();
            serverThread = new ServerThread(getApplicationContext(), port);
            serverThread.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopServerThread();
        closeServerSocket();
        closeClientSockets();
        super.onDestroy();
    }

    private synchronized void stopServerThread() {
        if (this.serverThread != null) {
            this.serverThread.stopThread();
            this.serverThread = null;
        }
    }

    private synchronized void closeClientSockets() {
        for (Socket s : clientSockets) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        clientSockets.clear();
    }

    private synchronized void closeServerSocket() {
        if (this.serverSocket != null && !this.serverSocket.isClosed())
            try {
                this.serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                serverSocket = null;
            }
    }

    private final class ServerThread extends Thread {
        private int port = 0;
        private volatile boolean running = true;
        private Context context;

        public ServerThread(Context context, int port) {
            this.port = port;
            this.context = context;
        }

        @Override
        public final void run() {
            super.run();
            try {
                ServerSocket socket = new ServerSocket();
                // Set before bind, so a port whose last listener has just closed can be bound
                // again.
                socket.setReuseAddress(true);
                // Publishing the socket under the service lock pairs with stopThread. If stop ran
                // earlier, closeServerSocket had nothing to close, so the running check here
                // closes the socket instead of binding it.
                synchronized (ProxyService.this) {
                    if (!running) {
                        socket.close();
                        return;
                    }
                    serverSocket = socket;
                }
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), this.port));
                while (running) {
                    Socket client = socket.accept();
                    // trackClient refuses once the thread is stopped. A connection accepted during
                    // shutdown is then closed here instead of being handed to a worker.
                    if (!trackClient(client)) {
                        client.close();
                        break;
                    }
                    SocketClientThread clientThread = new SocketClientThread(
                            context, client);
                    clientThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private boolean trackClient(Socket client) {
            synchronized (ProxyService.this) {
                if (!running)
                    return false;
                Iterator<Socket> it = clientSockets.iterator();
                while (it.hasNext()) {
                    if (it.next().isClosed())
                        it.remove();
                }
                clientSockets.add(client);
                return true;
            }
        }

        public final void stopThread() {
            try {
                running = false;
                closeServerSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
