/*
 * Runs non-blocking TCP and SSL networking on one service thread built around a Selector. Other
 * threads hand work over through post, which queues a Runnable and wakes the selector. The loop
 * runs queued tasks, selects, passes each ready key to its attached ChannelHandler, then runs
 * tasks again. Channels from listen, connect and connectSsl are registered by a posted
 * RegisterChannelEvent. stop, which a JVM shutdown hook also calls, posts a ShutdownTask that
 * cancels keys, closes the handlers and the selector, and ends the loop.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

//连接网络的地方
public class NioService {
    public final ByteBuffer buffer;
    /**
     * True while a selector wakeup has been requested and the loop has not yet cleared it, which
     * limits selector.wakeup to one call per loop pass.
     */
    public final AtomicBoolean wakeupPending = new AtomicBoolean();
    public final Queue<Runnable> taskQueue;
    public final Selector selector;
    public Thread shutdownThread;
    public Thread serviceThread;
    public List<ServerEndpoint> servers;
    public volatile SSLContext serverContext;
    public volatile SSLContext clientContext;
    public volatile boolean running;

    public NioService(NioService service) throws IOException {
        this(service.getServerContext(), service.getClientContext());
    }

    public static void closeOutbound(SSLContext context) {
        SSLEngine engine = context.createSSLEngine();
        engine.closeOutbound();
    }

    /**
     * readyOps take precedence: when any are set, only they are tested, and interestOps count only
     * when readyOps is 0. For example, readyOps 0 with interestOps 1 still matches opCode 1, but
     * readyOps 4 with interestOps 1 does not.
     */
    public static boolean matches(int interestOps, int readyOps, int opCode) {

        if (readyOps != 0) {
            return (readyOps & opCode) != 0;
        }

        return (interestOps & opCode) != 0;
    }

    public void start() {
        if (running) {
            return;
        }
        // Set before the thread exists, so a second start call returns early instead of spawning
        // another loop.
        running = true;
        serviceThread = new Thread() {
            public void run() {
                FileLogger.logDebug("NIOService", "Service thread started");
                running = true;

                while (running) {
                    try {
                        // Clearing the flag before each step lets a post that races with the loop
                        // call selector.wakeup again. A wakeup issued before select makes that
                        // select return at once, so the queued task is not left waiting.
                        wakeupPending.getAndSet(false);
                        runQueuedTasks();
                        wakeupPending.getAndSet(false);
                        int selectKeys = selector.select();
                        if (selectKeys > 0) {
                            handleSelectedKeys();
                        }
                        runQueuedTasks();
                    } catch (Exception e) {
                        FileLogger.logError("NIOService", e, "Exception in service thread");
                    }
                }
            }
        };
        // Non-daemon, so the thread keeps the JVM alive until stop's ShutdownTask ends the loop.
        serviceThread.setDaemon(false);
        serviceThread.start();
        // The hook calls stop on JVM shutdown, and stop removes the hook again when called from
        // any other thread.
        Runtime.getRuntime().addShutdownHook(shutdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }));
    }

    public void stop() {
        if (!running) {
            return;
        }
        if (shutdownThread != null) {
            // removeShutdownHook throws IllegalStateException once the JVM is shutting down, so
            // the removal is skipped when stop runs on the hook thread itself.
            if (shutdownThread.getId() != Thread.currentThread().getId()) {
                Runtime.getRuntime().removeShutdownHook(shutdownThread);
            }
        }
        shutdownThread = null;

        // Shutdown happens on the service thread through the queue, and stop returns without
        // waiting for it.
        post(new ShutdownTask());
    }

    public void wakeup() {
        // The service thread needs no wakeup because it drains the queue itself after select, and
        // compareAndSet lets only the first of several concurrent posts call selector.wakeup.
        if (!isServiceThread()) {
            if (wakeupPending.compareAndSet(false, true)) {
                selector.wakeup();
            }
        }
    }

    public final void runQueuedTasks() {
        Runnable task;
        do {
            // Drains the queue until poll returns null, so tasks added by a running task run in
            // the same pass; a task that throws is logged and the rest still run.
            task = taskQueue.poll();
            if (task == null) {
                break;
            }
            try {
                task.run();
            } catch (Throwable t) {
                FileLogger.logError("NIOService", t, "Exception in executeQueue");
            }
        } while (true);
    }

    public SSLContext getClientContext() {
        return clientContext;
    }

    public SSLContext getServerContext() {
        return serverContext;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public final void handleKey(SelectionKey key) {
        ChannelHandler handler;
        int readyOps;
        int interestOps;
        if (!key.isValid()) {
            return;
        }

        readyOps = key.readyOps();
        interestOps = key.interestOps();
        handler = (ChannelHandler) key.attachment();
        try {

            // 16, 8, 4 and 1 are SelectionKey's OP_ACCEPT, OP_CONNECT, OP_WRITE and OP_READ, tried
            // in that order with one handler call per key per pass. readyOps 5 (write and read)
            // yields only handleWrite here.
            if (matches(interestOps, readyOps, 16)) {
                handler.handleAccept();
                return;
            }
            if (matches(interestOps, readyOps, 8)) {
                handler.handleConnect();
                return;
            }
            if (matches(interestOps, readyOps, 4)) {
                handler.handleWrite();
                return;
            }
            if (matches(interestOps, readyOps, 1)) {
                handler.handleRead();
                return;
            }
        } catch (Exception e) {
            // A handler failure is logged and passed to that handler's onError, so it never
            // reaches the loop.
            FileLogger.logError("NIOService", e, "Exception in handleKey");
            handler.onError(e);
        }
    }

    public final void handleSelectedKeys() {

        Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
        while (iterator.hasNext()) {
            SelectionKey key = iterator.next();

            // Removing the key is required because the Selector never clears its selected-key set;
            // a key left in it would be handled again after the next select.
            iterator.remove();
            try {

                handleKey(key);
            } catch (Throwable t) {
                FileLogger.logError("NIOService", t, "Exception in handleSelectedKeys");
            }
        }
    }

    public boolean isServiceThread() {
        return serviceThread == Thread.currentThread();
    }

    public final boolean isSelectorOpen() {
        return selector.isOpen();
    }

    public ServerConnection listen(InetSocketAddress address) throws IOException {
        ServerSocketChannel ac;
        ac = ServerSocketChannel.open();
        ServerEndpoint ge;
        try {
            ac.configureBlocking(false);
            configureServerSocket(ac.socket());
            // Uses a backlog of 100; on any failure the channel is closed and the original
            // throwable is rethrown unchanged through sneakyThrow.
            ac.socket().bind(address, 100);
            InetSocketAddress localAddress = (InetSocketAddress) ac.socket().getLocalSocketAddress();
            ge = new ServerEndpoint(this, ac, localAddress);
        } catch (Throwable t) {
            ac.close();
            throw sneakyThrow(t);
        }
        // The endpoint is returned before its RegisterChannelEvent runs, so it is not yet
        // registered with the selector when the caller receives it.
        servers.add(ge);
        post(new RegisterChannelEvent(ge));
        return ge;
    }

    public SslConnection connectSsl(SSLEngine ssl, InetSocketAddress address, ChannelListener cb) throws IOException {
        SocketChannel channel;

        channel = SocketChannel.open();
        try {
            channel.configureBlocking(false);
            configureSocket(channel.socket());
            // In non-blocking mode connect normally returns before the connection is established;
            // completion arrives later through handleConnect, when the key reports OP_CONNECT.
            channel.connect(address);
            return createSslConnection(channel, address, ssl, cb, true);
        } catch (Throwable t) {
            channel.close();
            throw sneakyThrow(t);
        }
    }

    public PlainConnection connect(InetSocketAddress address, ChannelListener cb) throws IOException {
        SocketChannel channel = SocketChannel.open();
        try {
            channel.configureBlocking(false);
            configureSocket(channel.socket());
            channel.connect(address);
            return createPlainConnection(channel, address, cb, true);
        } catch (Throwable t) {
            channel.close();
            throw sneakyThrow(t);
        }
    }

    public void post(Runnable task) {
        taskQueue.add(task);
        wakeup();
    }

    public void setSslContexts(SSLContext server, SSLContext client) {
        serverContext = server;
        clientContext = client;
        closeOutbound(serverContext);
        closeOutbound(clientContext);
    }

    public SslConnection createSslConnection(SocketChannel channel, InetSocketAddress address, SSLEngine ssl, ChannelListener cb, boolean clientMode) {
        try {
            channel.configureBlocking(false);

            // Calls with clientMode true come from connect or connectSsl, which have already set
            // the socket options; only calls with clientMode false get them here.
            if (!clientMode)
                configureSocket(channel.socket());

            ssl.setUseClientMode(clientMode);

            SslConnection sc = new SslConnection(this, channel, address, ssl, cb, clientMode);

            cb.onConnectionCreated(sc);

            post(new RegisterChannelEvent(sc));


            return sc;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public PlainConnection createPlainConnection(SocketChannel channel, InetSocketAddress address, ChannelListener cb, boolean clientMode) throws IOException {
        channel.configureBlocking(false);

        if (!clientMode)
            configureSocket(channel.socket());

        PlainConnection pc = new PlainConnection(this, channel, address, cb, clientMode);

        cb.onConnectionCreated(pc);

        post(new RegisterChannelEvent(pc));

        return pc;
    }

    public final void configureServerSocket(ServerSocket socket) {
        try {
            socket.setReuseAddress(true);
            // 1048576 bytes is 1 MiB, and 15000 ms is a 15-second accept timeout. A
            // SocketException is logged rather than thrown, and the options after the failing one
            // are skipped.
            socket.setReceiveBufferSize(1048576);
            socket.setSoTimeout(15000);
        } catch (SocketException e) {
            FileLogger.logError("NIOService", e, "Exception in setServerSocketOptions:");

        }
    }

    public final void configureSocket(Socket socket) {
        try {
            socket.setReuseAddress(true);
            // 300000 ms is five minutes; TCP_NODELAY turns off Nagle's algorithm so that small
            // writes go out at once.
            socket.setSoTimeout(300000);
            socket.setSendBufferSize(1048576);
            socket.setReceiveBufferSize(1048576);
            socket.setTcpNoDelay(true);
        } catch (SocketException e) {
            FileLogger.logError("NIOService", e, "Exception in setSocketOptions:");
        }
    }

    public NioService(SSLContext serverContext, SSLContext clientContext) throws IOException {

        servers = new ArrayList<>();

        running = false;
        this.serverContext = serverContext;
        this.clientContext = clientContext;


        closeOutbound(this.serverContext);
        closeOutbound(this.clientContext);

        selector = Selector.open();
        taskQueue = new ConcurrentLinkedQueue<>();
        // One 1 MiB buffer serves the whole service and is handed out by getBuffer to every
        // caller.
        buffer = ByteBuffer.allocate(1048576);

    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class RegisterChannelEvent implements Runnable {
        public final ChannelHandler handler;

        public RegisterChannelEvent(ChannelHandler handler) {
            this.handler = handler;
        }

        public void run() {
            try {
                FileLogger.logDebug("NIOService:RegisterChannelEvent", "Opened channel to address: " + handler.getAddress());
                // Registration runs here on the service thread because registering with a Selector
                // blocks while a select is in progress; attaching the handler lets handleKey find
                // it again.
                SelectionKey key = handler.getChannel().register(selector, handler.getInterestOps());
                handler.setKey(key);
                key.attach(handler);

            } catch (Exception e) {
                FileLogger.logError("NIOService:RegisterChannelEvent", e, "Exception in run for address" + handler.getAddress());
                handler.onError(e);
            }
        }
    }

    public class ShutdownTask implements Runnable {
        public ShutdownTask() {

        }

        public void run() {
            // Clearing running ends the loop after this pass, and nulling serviceThread makes
            // isServiceThread false from then on.
            running = false;
            serviceThread = null;
            if (!NioService.this.isSelectorOpen()) {
                return;
            }
            Iterator<SelectionKey> keys = selector.keys().iterator();
            while (keys.hasNext()) {
                SelectionKey key = keys.next();
                try {
                    // Each key is cancelled and its handler closed inside its own try, so one
                    // failure still lets the remaining keys be processed.
                    SelectionKeyUtil.cancelKeySilently(key);
                    ((ChannelHandler) key.attachment()).close();
                } catch (Exception e) {

                }
            }
            try {
                selector.close();

            } catch (IOException e) {

            }

            // Only when this service opened listeners are its server endpoints closed, followed by
            // the ServerRegistry and SessionManager instances.
            if (servers.size() > 0) {
                for (ServerEndpoint ge : servers) {
                    ge.close();
                }
                ServerRegistry.getInstance().shutdown();
                SessionManager.getInstance().closeAll();
            }
        }
    }
}
