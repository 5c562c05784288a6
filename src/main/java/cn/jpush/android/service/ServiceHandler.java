/*
 * Turns numbered messages into calls on the PushService, which it holds only weakly, so queued
 * messages do not keep the service reachable. Messages 1001 to 1022 drive starting, stopping,
 * connection checks and outgoing commands. Messages 7301 to 7306 come from ConnectionThread and
 * carry a connection id in the data bundle under the key at strings[0]. Every message is dropped
 * while the service is gone or its worker thread is not alive. Messages 1006, 1007, 1010 and 1011
 * form a timed check: 1007 schedules checkConnection after 200 ms, and 1006 cancels pending ones
 * and schedules onConnectionCheckTimeout after 3 seconds.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.ServiceStarter;
import cn.jpush.android.util.LogUtil;
import cn.jpush.protocol.packets.commands.RequestCommand;

import java.lang.ref.WeakReference;

final class ServiceHandler extends Handler {
    /**
     * get() returns null once the service has been collected; handleMessage tests for this first.
     */
    private final WeakReference<PushService> serviceRef;

    /**
     * Index 0 is the bundle key for connection ids; the other entries are log texts.
     */
    private static final String[] strings;

    static {
        String[] s = new String[3];
        s[0] = decode("");
        s[1] = decode("");
        s[2] = decode("");
        strings = s;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        // The key repeats every five characters, and the result is interned.
        do {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[pos] = (char) (key ^ chars[pos]);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    public ServiceHandler(PushService service) {
        serviceRef = new WeakReference<PushService>(service);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        final String msgInfo = strings[1] + msg.toString();
        LogUtil.verbose();

        PushService pushService = serviceRef.get();
        // Dropping messages when the service or its worker thread is gone lets each case below use
        // workerThread without a null check.
        if (null == pushService || pushService.workerThread == null
                || !pushService.workerThread.isAlive()) {
            LogUtil.warn();
            return;
        }

        Context applicationContext = pushService.getApplicationContext();
        switch (msg.what) {
        // ConnectionThread posts 1001 when registration fails while the reconnect interval is
        // 86400.
        case 1001:
            LogUtil.debug();
            pushService.stopSelf();
            ConnectingHelper.sendConnectionChanged(applicationContext,
                    ConnectionState.DISCONNECTED);
            break;
        case 1002:
            // Restarts through ServiceStarter with the app key, channel and version held
            // statically on PushService.
            ServiceStarter.start(applicationContext, true,
                    PushService.appKey, PushService.appChannel,
                    PushService.appVersion);
            break;
        case 1003:
            pushService.stopSelf();
            break;
        case 1004:
            // 1004 and 1005 differ only in the flag passed to startConnecting.
            pushService.startConnecting(true);
            break;
        case 1005:
            pushService.startConnecting(false);
            break;
        case 1006:
            // Drop pending checks and run a fresh one after 3 seconds.
            removeMessages(1011);
            removeMessages(1010);
            sendEmptyMessageDelayed(1011, 3000);
            break;
        case 1007:
            // Unlike 1006, this adds a check without removing those already queued.
            sendEmptyMessageDelayed(1010, 200);
            break;
        case 1009:
            // Uses the current shared id. By contrast, 7302 uses the id recorded when
            // ConnectionThread sent the message, and the two differ if the connection was replaced
            // meanwhile.
            pushService.workerThread
                    .handleCommand(ConnectionThread.connectionId.get(), msg.obj);
            break;
        case 1010:
            pushService.checkConnection(pushService.connectionCheckMode);
            break;
        case 1011:
            pushService.onConnectionCheckTimeout();
            break;
        case 1022:
            pushService.refreshConnection();
            break;
        case 7301:
            pushService
                    .onConnectionClosed(msg.getData().getLong(strings[0]));
            break;
        case 7302:
            pushService.workerThread
                    .handleCommand(msg.getData().getLong(strings[0]), msg.obj);
            break;
        case 7303:
            pushService
                    .onLoginOtherDevice(msg.getData().getLong(strings[0]));
            break;
        case 7304:
            pushService
                    .onConnectionConnected(msg.getData().getLong(strings[0]));
            break;
        case 7306:
            // Passes the message's arg2 as the second value.
            pushService.onCheckConnectionLoginFailed(msg.getData().getLong(strings[0]),
                    msg.arg2);
            break;
        case 7307:
            // Clears the flag ConnectionThread raises while Close runs.
            ConnectionThread.closing.set(false);
            break;
        case 7501:
            // 7501 and 7502 both send the RequestCommand in obj with 0 as the second argument. obj
            // must be a RequestCommand, or the cast throws.
            pushService.workerThread.sendCommand((RequestCommand) msg.obj, 0);
            break;
        case 7502:
            pushService.workerThread.sendCommand(
                    (RequestCommand) msg.obj, 0);
            break;
        default:
            final String msgErr = strings[2] + msg.what;
            LogUtil.verbose();
            break;
        }
    }
}
