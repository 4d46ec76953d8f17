/*
 * Runs a client session with the game server on a background worker thread that drains a queue of
 * Element requests one at a time, dispatching on each element's depth code: 5 enters a room, 9
 * leaves, 8 keeps alive, 6 sends a message, 7 fetches updates, 24 runs the element's own process,
 * and others go to the subclass's handleRequest. A java.util.Timer ticks once a second to queue
 * the polling and keep-alive elements and to age queued requests. Handlers log in lazily through
 * connect, sendLogin and the follow-up profile and room fetches, all built on one shared
 * TokenStack. Failures disconnect, clearing userId so the next request logs in again, and are
 * reported to the element through attach.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Coordinates authenticated communication between the client and the game server.
 */
public abstract class ServerSession implements Runnable {
    // 0: auto-detect, 1: socket, 2: HTTP fallback
    public static int connectionMode = 0;
    public static String socketUrl = "socket://203.0.113.10:20000";
    public static String proxyUrl = "http://gateway.example/internationalproxy.aspx";

    /**
     * Server-assigned id; null means not logged in, and login() only talks to the server while it
     * is null.
     */
    public Integer userId = null;
    public GameCore client;
    public ServerConnection connection;
    /**
     * One request builder reused by every call; each request method first resets it with
     * replaceWith or setPair before pushing arguments.
     */
    public TokenStack writer = new TokenStack();
    public java.util.Vector requestQueue;
    private Thread worker;
    /**
     * Set by signalWork and cleared by resetWork; the worker waits while it is false and the queue
     * is empty.
     */
    private boolean hasWork;
    public boolean stopped;
    public java.util.Timer timer;
    public TimerTask timerTask;

    /**
     * Ticks between update polls; handleFetchUpdates raises it by backoffStep after empty replies
     * while below 10 and lowers it after other replies while above 1.
     */
    private int pollInterval = 1;
    private int pollCounter = 0;
    private int backoffStep = 0;

    private String loginName = null;
    private Integer loginKey = null;
    /**
     * Counts timer ticks since the last keep-alive was queued.
     */
    private int keepAliveCounter = 0;

    /**
     * The depth-7 update-fetch element for the current room; non-null means a room is entered, and
     * login() uses it to re-enter that room after logging in again.
     */
    private Element pendingRequest = null;
    /**
     * A single reused element, so the contains check in updateKeepAlive never queues it twice.
     */
    private Element keepAliveRequest = new Element(8);
    /**
     * Creates a server session for the supplied game core implementation.
     *
     * @param client game core implementation used while processing server responses
     */
    public ServerSession(GameCore client) {
        requestQueue = new java.util.Vector();
        this.client = client;

        // connectionMode is static, so creating a session restarts socket auto-detection for all
        // sessions.
        connectionMode = 0;
        Object[] queueData;
        // Saved credentials are used only when the "login" record holds exactly two objects, a
        // String name and an Integer key.
        if ((queueData = GameCore.gotouryStore.loadObjects("login")) != null && queueData.length == 2) {
            loginName = (String) queueData[0];
            loginKey = (Integer) queueData[1];
        }
        stopped = false;
        worker = new Thread(this);
        worker.start();

        resetWork();

        timer = new Timer();

        timerTask = new TimerTask() {
            public final void run() {
                try {
                    updatePoll();
                    updateKeepAlive();
                    cleanupStaleRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // First tick after 100 ms, then every 1000 ms; the poll, keep-alive and timeout counters
        // all count these ticks.
        timer.schedule(timerTask, 100, 1000);
        if (backoffStep < 1) {
            backoffStep = 1;
        }
    }

    public final void clearPendingRequest() {
        pendingRequest = null;
    }

    /** Enqueues a pre-configured request element. */
    public final synchronized Element enqueue(Element request) {
        requestQueue.addElement(request);
        signalWork();
        return request;
    }

    /**
     * Enqueues an enter-room request for the supplied listener, cancelling pending update fetches.
     *
     * @throws IllegalArgumentException if the listener is null
     */
    public final synchronized Element sendRequest(PacketListener listener)
            throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException();
        } else {
            // Queued update fetches are marked dirty before the enter-room request is added behind
            // them.
            cancelPendingRequests();
        }

        Element request = new Element(5, listener);
        requestQueue.addElement(request);
        signalWork();
        return request;
    }

    /**
     * Enqueues a leave-room request for the supplied listener.
     *
     * @throws IllegalArgumentException if the listener is null
     */
    public final synchronized Element sendNotify(PacketListener listener)
            throws IllegalArgumentException {
        if (listener == null) {
            throw new IllegalArgumentException();
        } else {
            Element notify = new Element(9, listener);
            requestQueue.addElement(notify);
            signalWork();
            return notify;
        }
    }

    public final void disconnect() {
        try {
            userId = null;
            connection.setStreams(null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final boolean isLoggedIn() {
        // Reports whether credentials are held, not whether the server session is live; userId
        // tracks that.
        return loginName != null;
    }

    /** Stores the current credentials used for future logins. */
    public final void setCredentials(String name, Integer key) {
        loginName = name;
        loginKey = key;
    }

    /** Generates a simple non-negative hash of the given string. */
    public static Integer hashString(String value) {
        // Alternates two shift-and-xor steps by character position, and the final mask clears the
        // sign bit. For "a" the result is 97; for "ab" the odd step leaves hash at -198657, masked
        // to 2147284991; null and "" give 0.
        int hash = 0;
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                hash ^= (i & 1) == 0
                        ? (hash << 7) ^ value.charAt(i) ^ (hash >> 3)
                        : ~((hash << 11) ^ value.charAt(i) ^ (hash >> 5));
            }
        }
        return new Integer(hash & Integer.MAX_VALUE);
    }

    /**
     * Worker loop that processes queued requests until the session is stopped.
     */
    public void run() {

        while (!stopped) {
            // Process all queued requests
            while (!requestQueue.isEmpty()) {
                // The head stays in the queue while it is handled and is removed in finally, so
                // the timer's contains checks see it and do not queue a duplicate poll or
                // keep-alive.
                Element currentRequest = (Element) requestQueue.firstElement();

                try {
                    if (currentRequest.depth == 5) {
                        handleEnterRoom(currentRequest);
                    } else if (currentRequest.depth == 9) {
                        handleLeaveRoom(currentRequest);
                    } else if (currentRequest.depth == 8) {
                        handleKeepAlive(currentRequest);
                    } else if (currentRequest.depth == 6) {
                        handleSendMessage(currentRequest);
                    } else if (currentRequest.depth == 7) {
                        handleFetchUpdates(currentRequest);
                    } else if (currentRequest.depth == 24) {
                        handleCallback(currentRequest);
                    } else {
                        handleRequest(currentRequest);
                    }
                } catch (IOException e) {
                    // Every catch disconnects first, so the next request logs in again; attach
                    // gets code 1 with a text ending in the describeRequest tag, 2 for
                    // SecurityException, or 3 for a refused login.
                    e.printStackTrace();
                    disconnect();
                    currentRequest.attach(e.getMessage()
                            + describeRequest(currentRequest), 1);
                } catch (SecurityException e) {
                    e.printStackTrace();
                    disconnect();
                    currentRequest.attach(null, 2);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    disconnect();
                    currentRequest.attach("e12" + describeRequest(currentRequest),
                            1);
                } catch (LoginFailedException e) {
                    e.printStackTrace();
                    disconnect();
                    currentRequest.attach(null, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    disconnect();
                    currentRequest.attach("e01"
                            + describeRequest(currentRequest), 1);
                } finally {
                    // Runs for successes and failures alike, so a failing request is not retried
                    // from the queue.
                    currentRequest.resetCounter();
                    requestQueue.removeElementAt(0);
                }
            }

            // Cleared before waiting; a signalWork that arrives after this point sets it again and
            // the wait loop exits.
            resetWork();

            // Wait for more work
            try {
                synchronized (this) {
                    // Checking the queue as well means work added between the drain and resetWork
                    // is not missed.
                    while (!hasWork && requestQueue.isEmpty()) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                continue;
            }
        }
    }

    public final synchronized void signalWork() {
        hasWork = true;
        notifyAll();
    }

    public final synchronized void resetWork() {
        hasWork = false;
    }

    public final void connect() throws IOException, SecurityException {
        // Establish connection based on current connection mode
        if (connectionMode == 0 || connectionMode == 1) {
            // An existing connected socket connection is reused without reconnecting.
            if (connection instanceof ServerConnection && connection.isConnected()) {
                return;
            }

            connection = new ServerConnection();
            try {
                connection.connect();
                connectionMode = 1; // Stick with socket
            } catch (IOException e) {
                // In auto-detect mode a failed socket connect sets connectionMode to 2, so later
                // connects go straight to HTTP; in forced socket mode the failure is rethrown as a
                // new IOException carrying only the message.
                if (connectionMode == 0) {
                    // Fallback to HTTP
                    connectionMode = 2;
                    connection = new HttpDataConnection();
                } else {
                    throw new IOException(e.getMessage());
                }
            }
        } else {
            // Mode 2 keeps any existing HttpDataConnection and creates one only when the current
            // connection is of another type.
            if (!(connection instanceof HttpDataConnection)) {
                connection = new HttpDataConnection();
            }
        }
    }

    public final void login() throws IOException, LoginFailedException {
        // connect() runs even when already logged in, so a dropped connection is replaced before
        // returning.
        connect();
        if (userId == null) {
            userId = sendLogin(loginName, loginKey);
        } else {
            return;
        }

        if (userId == null) {
            throw new IOException("LoginErr");
        } else if (userId.intValue() < 0) {
            GameCore.gotouryStore.removeByKey("login");
            client.options.setOption(1, true);
            userId = null;
            loginName = null;
            throw new LoginFailedException();
        } else {
            // After a successful login the profile and the room info are fetched in this order,
            // and the combined profile is given to contactManager.
            LoginReply profile = fetchLoginReply();
            NameList roomInfo = fetchRoomInfo();
            profile.profile.extension = roomInfo;
            client.contactManager.replaceItem(profile);
        }

        // If a room was entered before the session dropped, it is entered again; a non-zero status
        // in results[1] is reported as an IOException.
        if (pendingRequest != null && client.connection != null) {
            client.contactManager.clear();

            Integer[] results;
            if ((results = enterRoom())[1].intValue() != 0) {
                throw new IOException("EnterRoomErr");
            }

            pollInterval = 1;
        }
    }

    public abstract void handleRequest(Element request) throws IOException,
            SecurityException, LoginFailedException, ClassCastException;

    public final void cancelPendingRequests() {
        for (int i = 0; i < requestQueue.size(); i++) {
            Element request = (Element) requestQueue.elementAt(i);
            // Only depth-7 update fetches are marked, and the marked elements stay in the queue.
            if (request.depth == 7) {
                request.markDirty();
            }
        }
    }

    public static byte[] buildKey(String deviceToken) {
        if (deviceToken == null) {
            deviceToken = "";
        }

        // Joins the token and four platform properties, each followed by ';': token "t" on a
        // platform reporting "p", "q", "r" and "s" gives "t;p;q;r;s;". A property that is not set
        // is appended as "null", as StringBuffer.append does for a null string.
        String[] system = new String[]{deviceToken,
                System.getProperty("microedition.platform"),
                System.getProperty("microedition.profiles"),
                System.getProperty("microedition.configuration"),
                System.getProperty("microedition.encoding")};
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < system.length; i++) {
            buffer.append(system[i]);
            buffer.append(';');
        }

        // The joined text is trimmed and passed with the platform locale and 0 to Header, whose
        // bytes are returned.
        return new Header(buffer.toString().trim(),
                System.getProperty("microedition.locale"), 0).toBytes();
    }

    public final Integer sendLogin(String username, Integer passwordHash)
            throws IOException, ClassCastException {
        // Arguments must be pushed in this order after replaceWith: name, password hash, device
        // key bytes, device token, config.
        writer.replaceWith(TokenStack.TOKEN_1029);
        writer.push(username);
        writer.push(passwordHash);

        String deviceToken = GameCore.getVersion();
        writer.push(buildKey(deviceToken));
        writer.push(deviceToken);
        writer.push(GameCore.getConfig());

        // The reply must be an Integer or the cast throws ClassCastException; login() treats null
        // as an error and a negative value as a refusal.
        return (Integer) connection.sendRequest(writer);
    }

    public final LoginReply fetchLoginReply() throws IOException,
            ClassCastException, EOFException {
        Object result = null;
        writer.setPair(TokenStack.TOKEN_1014, userId);
        LoginReply profile = new LoginReply((byte[]) connection
                .sendRequest(writer));

        return profile;
    }

    public final NameList fetchRoomInfo() throws IOException, ClassCastException,
            EOFException {
        Object result = null;
        writer.setPair(TokenStack.TOKEN_1039, userId);
        NameList roomInfo = new NameList((byte[]) connection
                .sendRequest(writer));

        return roomInfo;
    }

    public final Integer[] enterRoom() throws IOException, ClassCastException {
        Integer[] results = null;
        // results holds the values the server left in writer.secondaryStack; callers read index 1
        // as the status, where 0 means success.
        writer.setPair(TokenStack.TOKEN_1008, userId);
        try {
            writer.push(client.connection.getSelectedKey());
            connection.sendRequest(writer);
            java.util.Vector returnData;
            if ((returnData = writer.secondaryStack) != null) {
                results = new Integer[returnData.size()];
                returnData.copyInto(results);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A reply too short to read yields status 2, which callers treat as failure.
            results = new Integer[]{TokenStack.TOKEN_1008, new Integer(2)};
        }

        return results;
    }

    private synchronized void updatePoll() {
        if (userId != null && pendingRequest != null) {
            // With pollInterval 3 the counter reads 1, 2, 3 on successive ticks, the element is
            // queued on the tick that sees 3 and the counter restarts at 1, so a fetch is queued
            // every third tick; with 1 it is queued every tick.
            if (pollCounter >= pollInterval) {
                if (!requestQueue.contains(pendingRequest)) {
                    requestQueue.addElement(pendingRequest);
                }
                signalWork();
                pollCounter = 0;
            }
            pollCounter++;
        }
    }

    private synchronized void updateKeepAlive() {
        if (userId != null) {
            // Queues a keep-alive about every 30 ticks, and the counter only advances while logged
            // in.
            if (keepAliveCounter >= 30) {
                if (!requestQueue.contains(keepAliveRequest)) {
                    requestQueue.addElement(keepAliveRequest);
                }
                signalWork();
                keepAliveCounter = 0;
            }
            keepAliveCounter++;
        }
    }

    private void handleEnterRoom(Element currentRequest) throws IOException,
            SecurityException, LoginFailedException {
        // pendingRequest is cleared first so login() does not re-enter the previous room before
        // this entry.
        pendingRequest = null;

        login();

        client.contactManager.clear();
        Integer[] results;
        // Polling starts only on status 0, with the interval reset to 1; the results are attached
        // with code 0 whatever the status.
        if ((results = enterRoom())[1].intValue() == 0) {
            pollInterval = 1;
            pendingRequest = new Element(7, currentRequest.listener);
        }
        currentRequest.attach(results, 0);
    }

    private void handleLeaveRoom(Element currentRequest) throws IOException,
            SecurityException, LoginFailedException {
        login();
        writer.setPair(TokenStack.TOKEN_1009, userId);
        connection.sendRequest(writer);
        // Stopping the poll after the leave request keeps updatePoll from queuing further fetches.
        pendingRequest = null;
        currentRequest.attach(null, 0);
    }

    private void handleKeepAlive(Element currentRequest) throws IOException {
        if (userId != null) {
            try {
                writer.replaceWith(TokenStack.TOKEN_1004);
                writer.push(userId);
                connection.sendRequest(writer);
            } catch (IOException e) {
                // userId is cleared; if a room is active, the poll's listener is copied onto this
                // shared element and the error rethrown so the run loop reports it there,
                // otherwise it is only printed.
                userId = null;
                if (pendingRequest != null) {
                    currentRequest.listener = pendingRequest.listener;
                    throw new IOException(e.getMessage());
                }
                e.printStackTrace();
            }
        }
    }

    private void handleFetchUpdates(Element currentRequest) throws IOException,
            ClassCastException {
        if (userId != null && pendingRequest != null) {
            writer.setPair(TokenStack.TOKEN_1010, userId);
            writer.push(client.connection.getSelectedKey());
            byte[][] data = (byte[][]) connection
                    .sendRequest(writer);
            currentRequest.attach(data, 0);
            // An empty reply, meaning no arrays or an empty first array, raises the interval while
            // it is below 10; any other reply, including null, lowers it while it is above 1. With
            // interval 4, an empty reply makes it 5 and a non-empty one makes it 3.
            if (data != null && (data.length == 0 || data[0].length == 0)) {
                if (pollInterval < 10) {
                    pollInterval += backoffStep;
                }
            } else if (pollInterval > 1) {
                pollInterval -= backoffStep;
            }
        }
    }

    private void handleSendMessage(Element currentRequest) throws IOException,
            SecurityException, LoginFailedException {
        login();
        if (userId != null && pendingRequest != null) {
            // The element's first item must be a Packet; it is serialized into a one-element array
            // of byte arrays.
            Packet message = (Packet) currentRequest
                    .getItem(0);
            byte[][] payload = new byte[1][];
            payload[0] = message.serialize();

            writer.setPair(TokenStack.TOKEN_1011, userId);
            writer.push(client.connection.getSelectedKey());
            writer.push(payload);
            connection.sendRequest(writer);

            // Resetting the interval to 1 polls again quickly for replies; when no room is active
            // nothing is sent or attached.
            pollInterval = 1;
            currentRequest.attach(null, 4);
        }
    }

    private void handleCallback(Element currentRequest) throws IOException,
            SecurityException, LoginFailedException, ClassCastException {
        currentRequest.process(this);
    }

    public static String describeRequest(Element request) {
        return "r" + String.valueOf(request.depth);
    }

    public static IOException createError(Element request, Integer extra) {
        // With extra 3 and depth 6 the message is "e13f3r6"; with a null extra it is "e13r6".
        String suffix = extra != null ? ("f" + extra.toString()) : "";
        String message = "e13" + suffix + describeRequest(request);
        return new IOException(message);
    }

    private void cleanupStaleRequests() {
        Enumeration enumeration = requestQueue.elements();
        while (enumeration.hasMoreElements()) {
            Element request;
            // Each tick lowers every queued element's timeout by one; an element with timeout 2
            // reads 1, 0 and -1 after the next three ticks and triggers on the fourth.
            int remaining = (request = (Element) enumeration.nextElement()).timeout;
            // Once any element's timeout is negative, the session is cut by clearing userId and
            // closing the streams, and the scan stops without ageing the remaining elements.
            if (request.timeout < 0) {
                try {
                    userId = null;
                    connection.setStreams(null, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (request.listener != null) {
                        // The error is attached only when closing the streams fails, and only to
                        // an element that has a listener.
                        request.attach("e10" + describeRequest(request),
                                1);
                    }
                }
                return;
            }
            remaining--;
            request.timeout = remaining;
        }
    }
}
