/*
 * Runs one push connection from start to end on a worker thread. It creates a native connection id
 * and asks ConnectingHelper for server info. It then opens the connection, registers if the app is
 * not registered, logs in, and reads pushes in a loop until stopped or the receive call ends it.
 * The static connectionId and closing values are shared with other classes; ServiceHandler reads
 * connectionId and clears closing. Results reach the service through the given Handler as messages
 * 7301 (closed), 7302 (raw command), 7303 (result code 2), 7304 (connected) and 7306 (login
 * failed).
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.AppConfig;
import cn.jpush.android.ConnectionConfig;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.HeartbeatHelper;
import cn.jpush.android.helpers.MessageTypeHelper;
import cn.jpush.android.util.LogUtil;
import cn.jpush.protocol.packets.commands.Command;
import cn.jpush.protocol.packets.commands.CommandParser;
import cn.jpush.protocol.packets.commands.ResponseCommand;
import cn.jpush.protocol.packets.commands.ResultCommand;
import cn.jpush.protocol.packets.messages.MessageDispatcher;
import cn.jpush.protocol.packets.messages.PushMessage;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ConnectionThread implements Runnable {
    /**
     * Native id of the current connection, 0 when none is open. run sets it from InitConn,
     * closeConnection replaces it with what Close returns, and ServiceHandler reads it for message
     * 1009.
     */
    public static AtomicLong connectionId;
    /**
     * True while PushProtocol.Close is running. If Close throws it stays true until ServiceHandler
     * clears it on message 7307.
     */
    public static AtomicBoolean closing;

    /**
     * Log texts, filled once in the static block and read by index in the logging calls.
     */
    private static final String[] strings;

    static {
        String[] s = new String[20];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        s[3] = decode("");
        s[4] = decode("");
        s[5] = decode("");
        s[6] = decode("");
        s[7] = decode("");
        s[8] = decode("");
        s[9] = decode("");
        s[10] = decode("");
        s[11] = decode("");
        s[12] = decode("");
        s[13] = decode("");
        s[14] = decode("");
        s[15] = decode("");
        s[16] = decode("");
        s[17] = decode("");
        s[18] = decode("");
        s[19] = decode("");
        // Start state: no connection and not closing.
        connectionId = new AtomicLong(0);
        closing = new AtomicBoolean(false);
        strings = s;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        // The key repeats every five characters, so character 5 uses the same key as character 0.
        // The result is interned, so equal texts share one instance.
        do {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[pos] = (char) (key ^ chars[pos]);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    private Handler handler;
    private Context context;
    private boolean needRegister;
    /**
     * Volatile because stop() writes it from another thread while the receive loop in run reads it
     * on each pass.
     */
    private volatile boolean stopped = false;

    public ConnectionThread(Context context, Handler handler, boolean needRegister) {
        this.context = context;
        this.handler = handler;
        this.needRegister = needRegister;
    }

    /**
     * Closes the current id only when one is open. The value Close returns becomes connectionId,
     * and the handler gets 7301 with that id even when Close threw. When connectionId is already
     * 0, nothing is sent.
     */
    private void closeConnection() {
        LogUtil.debug(strings[1], strings[0] + connectionId.get());

        if (0 != connectionId.get()) {
            try {
                // Raised before Close and lowered only after Close returns normally.
                closing.set(true);
                long id = PushProtocol.Close(connectionId.get());
                connectionId.set(id);
                LogUtil.debug(strings[1], strings[2] + connectionId.get());
                closing.set(false);
            } catch (Exception e) {
                LogUtil.exception();
            }
            // Sent after the try, so the service hears of the close even when Close failed.
            ConnectingHelper.sendConnectionToHandler(Message.obtain(handler,
                    7301), connectionId.get());
        } else {
            LogUtil.debug();
        }
    }

    /**
     * May be called from another thread. It only sets the flag and calls PushProtocol.Stop; run
     * sees the flag at its next check and closes the connection itself.
     */
    public final void stop() {
        LogUtil.debug(strings[1], strings[19] + connectionId.get());
        stopped = true;
        PushProtocol.Stop(connectionId.get());
    }

    public final boolean isStopped() {
        return stopped;
    }

    /**
     * Main Logic: connect to Server, register if needed, login and then read
     * pushes until the thread is stopped or the connection ends.
     */
    @Override
    public final void run() {
        LogUtil.info(strings[1], strings[7] + Thread.currentThread().getId());

        // Each run makes a fresh native connection and publishes its id first, so stop() and
        // closeConnection act on this id.
        connectionId.set(PushProtocol.InitConn());
        final String initInfo = strings[16] + connectionId.get();
        LogUtil.debug();

        // sis may be null; then configure is skipped and openConnection receives null.
        SisInfo sis = ConnectingHelper.sendSis(context);
        if (sis != null) {
            sis.configure();
        }

        // A stop that arrives during the sis lookup is honoured before any connection is opened.
        if (stopped) {
            LogUtil.warn();
            closeConnection();
        } else if (!ConnectingHelper.openConnection(this, context, connectionId.get(), sis)) {
            closeConnection();
        } else if (!AppConfig.isRegistered() && !ConnectingHelper.register(context, connectionId.get(), needRegister)) {
            // Only when the reconnect interval equals 86400, message 1001 is posted 100 ms later.
            // ServiceHandler answers it by stopping the service and reporting DISCONNECTED.
            if (86400 == AppConfig.getReconnectInterval()) {
                LogUtil.verbose();
                handler.sendEmptyMessageDelayed(1001, 100);
            } else {
                LogUtil.verbose();
            }
            closeConnection();
        } else {
            // Login result: negative closes quietly, positive is an error code reported with 7306,
            // and zero means logged in.
            int errorCode = ConnectingHelper.login(context, connectionId.get());
            if (errorCode < 0) {
                closeConnection();
            } else if (errorCode > 0) {
                // login failed
                long preConnId = connectionId.get();
                final String errorMsg = strings[17] + errorCode;
                LogUtil.verbose();
                // The id is read before closeConnection replaces connectionId, so the handler gets
                // the id that failed.
                ConnectingHelper.sendConnectionToHandler(Message.obtain(handler,
                        7306), preConnId);
                closeConnection();
            } else {
                // if connId is not 0, keep-alive the connection
                if (0 != connectionId.get()) {
                    // Logged-in path: the service is told the connection is up (7304), then pushes
                    // are read.
                    long preConnId = connectionId.get();
                    LogUtil.verbose(strings[1], strings[13] + preConnId);
                    ConnectingHelper.sendConnectionToHandler(Message.obtain(handler,
                            7304), preConnId);

                    // One 8192-byte buffer is reused for every receive. Each packet is copied out,
                    // so the parser and dispatcher get their own array of exact length.
                    byte[] data = new byte[8192];
                    Command cmd = null;
                    while (!stopped) {
                        LogUtil.debug(strings[1], strings[11]);

                        // A positive return is a byte count. -994 keeps the loop waiting, and any
                        // other value ends it.
                        int recved = PushProtocol.RecvPush(connectionId.get(), data,
                                86400);
                        LogUtil.debug(strings[1], strings[8] + recved + strings[12]
                                + connectionId.get() + strings[4] + ConnectionConfig.keepAliveInterval);

                        // If connectionId became 0 during the wait, run returns at once without
                        // calling closeConnection.
                        if (0 == connectionId.get()) {
                            LogUtil.warn(strings[1], strings[10]);
                            return;
                        }

                        if (recved > 0) {
                            byte[] dataRecved = new byte[recved];
                            System.arraycopy(data, 0, dataRecved, 0, recved);

                            // Handle received data
                            cmd = CommandParser.parse(dataRecved);
                            // A packet that does not parse is skipped, and the loop reads again.
                            if (cmd == null) {
                                LogUtil.error();
                                continue;
                            }
                            LogUtil.debug(strings[1], strings[3] + cmd.getType());
                            LogUtil.verbose(strings[1], cmd.toString());

                            // Decides whether the raw command is forwarded with 7302. Kept back
                            // are type 3, type 19 with code 10 or 2, and type 100 whose message
                            // type is internal; everything else is forwarded. Example: a type 19
                            // with code 5 is forwarded and then logged below as an unexpected
                            // result.
                            boolean handledCmd = false;
                            // If command doesn't need dispatcher to process, 
                            // send the raw command to handler.
                            switch (cmd.getType()) {
                                case 100:
                                    PushMessage msg = ((ResponseCommand) cmd).getMessage();
                                    if (null == msg) {
                                        LogUtil.error();
                                    } else {
                                        handledCmd = MessageTypeHelper.isInternal(msg.getType());
                                    }
                                    break;
                                case 19:
                                    ResultCommand resultCmd = ((ResultCommand) cmd);
                                    if (resultCmd.getCode() == 10
                                            || resultCmd.getCode() == 2) {
                                        handledCmd = true;
                                    }
                                    break;
                                case 3:
                                    handledCmd = true;
                                    break;
                                default:
                                    break;
                            }
                            if (!handledCmd) {
                                ConnectingHelper.sendConnectionToHandler(
                                        Message.obtain(handler, 7302, cmd), connectionId.get());
                            }

                            /**
                             * Commands that carry an error code are logged
                             * and not processed further.
                             */
                            if (cmd.errorCode != 0) {
                                LogUtil.warn(strings[1], strings[6] + cmd.errorCode + strings[18] + cmd.errorMessage);
                                continue;
                            }

                            // The actual handling runs for forwarded commands too, so a type 100
                            // with a non-internal message goes to both the handler and
                            // MessageDispatcher.
                            switch (cmd.getType()) {
                                case 100:
                                    MessageDispatcher.dispatch(context, handler, cmd, dataRecved);
                                    break;
                                case 3:
                                    HeartbeatHelper.handleHeartbeat(context, handler, connectionId.get(), cmd);
                                    break;
                                case 19: {
                                    long resultConnId = connectionId.get();
                                    int resultCode = ((ResultCommand) cmd).getCode();
                                    // Code 2 becomes message 7303, which ServiceHandler turns into
                                    // onLoginOtherDevice. Code 10 is only logged.
                                    if (resultCode == 2) {
                                        LogUtil.debug();
                                        ConnectingHelper.sendConnectionToHandler(
                                                Message.obtain(handler, 7303), resultConnId);
                                    } else if (resultCode == 10) {
                                        LogUtil.debug();
                                    } else {
                                        final String result = strings[15] + resultCode;
                                        LogUtil.warn();
                                    }
                                }
                                    break;
                                case 10:
                                    LogUtil.warn();
                                    break;
                                case 25:
                                    HeartbeatHelper.handleHeartbeatResponse(context, handler, connectionId.get(), cmd);
                                    break;
                                default:
                                    final String cmdInfo = strings[9] + cmd.getType();
                                    LogUtil.warn();
                                    break;
                            }
                        } else if (recved == -994) {
                            // -994 keeps the loop going, any other result ends it
                            LogUtil.debug();
                            continue;
                        } else {
                            LogUtil.debug(strings[1], strings[5] + recved);
                            // Any zero or negative result other than -994 leaves the loop and
                            // falls through to closeConnection.
                            break;
                        }
                    }
                    if (stopped) {
                        LogUtil.debug(strings[1], strings[14] + connectionId.get());
                    }
                    // Reached after a stop or a failed receive, so the connection is closed in
                    // both cases.
                    closeConnection();
                } else {
                    // Login succeeded but no id is open, so nothing is closed or signalled.
                    LogUtil.warn();
                }
            }
        }
    }
}
