package com.torvizo.wkhelper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torvizo.wkhelper.api.DeviceIdentity;
import com.torvizo.wkhelper.childlock.ChildLockHandler;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.controller.ControllerManager;
import com.torvizo.wkhelper.n.ForegroundAppWatcher;
import com.torvizo.wkhelper.n.StatsReporter;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.net.UdpRequestHandler;
import com.torvizo.wkhelper.pushscreen.PushScreenDispatcher;
import com.torvizo.wkhelper.pushscreen.PushScreenLauncher;
import com.torvizo.wkhelper.util.DeviceNameStore;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's hub: listens for the phone on UDP (UdpRequestHandler answers discovery, hello and
 * ping itself and hands the rest here), keeps the phone session (AppContext), runs the remote
 * control (ControllerManager), the foreground-app and version/memory reports to the phone, and
 * the child lock.
 */
public class RemoteService extends Service implements Handler.Callback {
    private static final String TAG = "RemoteService";

    /** The system property that names the UDP port; without it an ephemeral port is taken. */
    public static final String PORT_PROPERTY = "wkhelper.udp.port";

    // messages from UdpRequestHandler
    public static final int MSG_HELLO = 0x826;
    public static final int MSG_PING = 0x861;
    public static final int MSG_PACKET = 0x800;

    // operation codes of the phone's other packets
    public static final int OP_KEY = 2081;
    public static final int OP_TOUCH = 2088;
    public static final int OP_CLICK = 2089;
    /** Text typed on the phone (data: UTF-8): to the input method, for the focused text field. */
    public static final int OP_INPUT_TEXT = 2090;
    /**
     * A child-lock command (ChildLockHandler): param1 the message (5522261 show the icon and
     * schedule, 5522260 lock now, 5522263 cancel), param2 its arg1 (CHILDLOCK: half-hours, -2 for
     * 15 minutes; CHILDLOCKV2: minutes), data "CHILDLOCK" or "CHILDLOCKV2" (UTF-8).
     */
    public static final int OP_CHILD_LOCK = 2140;
    /**
     * Push to the TV's push page (PushScreenLauncher.launch): param1 the type (273 pictures, 274 a
     * video, 275 close the push page), data the JSON array of {"filepath", "mimetype"} (UTF-8) that
     * the phone serves over HTTP on its port 12105 (util/UrlBuilder). Answered by OP_PUSH_RESULT.
     */
    public static final int OP_PUSH_SCREEN = 2120;
    /**
     * A push message (PushScreenDispatcher.dispatchMessage): data its JSON, "t" 1 an intent ("i",
     * started as "m" says), 2 a file to download and open ("d", "p", "m", "i"), 3 an app ("p",
     * "u", "n"). Answered by OP_PUSH_RESULT.
     */
    public static final int OP_PUSH_MESSAGE = 2121;
    /**
     * A file action (PushScreenDispatcher.handleFileAction): data a JSON object of its parts
     * ("what" open or install, "filepath" on the phone, "pkgname", "wkintent", ...). Answered by
     * OP_PUSH_RESULT.
     */
    public static final int OP_PUSH_FILE = 2122;
    /** Zoom and pan of the picture on screen: data the JSON of ZoomImageView's keys, to AppContext.imageHandler. */
    public static final int OP_PUSH_ZOOM = 2123;
    /** TV -> phone: the result of a push: param1 the push's operation code, data the result text (UTF-8). */
    public static final int OP_PUSH_RESULT = 2124;

    // extraaction of the intents that start this service
    public static final String EXTRA_ACTION = "extraaction";
    static final int ACTION_POWER_OFF = 3;
    public static final int ACTION_INPUT_STATUS = 5;

    private Handler handler;
    private ControllerManager controllerManager;
    private ForegroundAppWatcher appWatcher;
    private StatsReporter statsReporter;
    private ChildLockHandler childLockHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper(), this);
        AppContext appContext = AppContext.getInstance();
        DeviceIdentity.init(this);
        appContext.setDeviceName(DeviceNameStore.getDeviceName(this));

        controllerManager = new ControllerManager(this);
        appContext.controllerManager = controllerManager;
        appContext.addPacketListener(controllerManager);
        childLockHandler = new ChildLockHandler(this);

        try {
            DatagramSocket socket = new DatagramSocket(Integer.getInteger(PORT_PROPERTY, 0));
            UdpRequestHandler requestHandler = new UdpRequestHandler(handler, socket, this);
            appContext.attach(socket, requestHandler);
            requestHandler.start();
            Log.i(TAG, "listening on UDP port " + socket.getLocalPort());
        } catch (SocketException e) {
            Log.e(TAG, "no UDP socket: " + e);
        }

        appWatcher = new ForegroundAppWatcher(this, handler);
        appWatcher.timer.start();
        statsReporter = new StatsReporter(this, handler);
        statsReporter.timer.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
                case ACTION_POWER_OFF:
                    powerOff();
                    break;
                case ACTION_INPUT_STATUS:
                    AppContext.getInstance().sendInputStatus(intent.getBooleanExtra("inputStatus", false));
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HELLO:
                AppContext.getInstance().onHello((AppContext.DiscoveredDevice) msg.obj);
                return true;
            case MSG_PING:
                AppContext.getInstance().onPing((Packet) msg.obj);
                return true;
            case MSG_PACKET:
                handlePacket((Packet) msg.obj);
                return true;
            default:
                return false;
        }
    }

    /**
     * The phone's packets that UdpRequestHandler does not answer itself, by operation code.
     */
    private void handlePacket(Packet packet) {
        switch (packet.operation) {
            case OP_INPUT_TEXT:
                Intent text = new Intent("com.torvizo.ime.inputtext_event");
                text.putExtra("inputtext", packet.data == null ? "" : new String(packet.data, Charset.forName("UTF-8")));
                sendBroadcast(text);
                break;
            case OP_CHILD_LOCK:
                String lockKey = packet.data == null ? "" : new String(packet.data, Charset.forName("UTF-8"));
                childLockHandler.obtainMessage(packet.param1, packet.param2, 0, lockKey).sendToTarget();
                break;
            case OP_PUSH_SCREEN:
                replyPush(packet, PushScreenLauncher.launch(this, packet.param1, dataText(packet),
                        packet.address.getHostAddress()));
                break;
            case OP_PUSH_MESSAGE:
                replyPush(packet, PushScreenDispatcher.dispatchMessage(this, dataText(packet), handler));
                break;
            case OP_PUSH_FILE:
                replyPush(packet, PushScreenDispatcher.handleFileAction(this, jsonParts(dataText(packet)), handler,
                        packet.address.getHostAddress()));
                break;
            case OP_PUSH_ZOOM:
                Handler imageHandler = AppContext.getInstance().imageHandler;
                if (imageHandler != null) {
                    imageHandler.obtainMessage(0, dataText(packet)).sendToTarget();
                }
                break;
            case OP_KEY:
            case OP_TOUCH:
            case OP_CLICK:
            default:
                // the remote control (ControllerManager) and any other packet listener
                AppContext.getInstance().onPacket(packet);
                break;
        }
    }

    private static String dataText(Packet packet) {
        return packet.data == null ? "" : new String(packet.data, Charset.forName("UTF-8"));
    }

    /** A file action's parts from the phone's JSON object. */
    private static Map<String, String> jsonParts(String json) {
        Map<String, String> parts = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parts.put(key, object.optString(key));
            }
        } catch (JSONException e) {
        }
        return parts;
    }

    /** The result text of a push, back to the phone. */
    private void replyPush(Packet request, String result) {
        Packet reply = Packet.obtain();
        reply.operation = OP_PUSH_RESULT;
        reply.param1 = request.operation;
        reply.setData(result.getBytes(Charset.forName("UTF-8")));
        AppContext.getInstance().sendPacket(reply);
    }

    /**
     * Stand-in: turning the TV's power off is the device's own facility, which an ordinary app
     * cannot reach; the request is logged.
     */
    private void powerOff() {
        Log.i(TAG, "power off requested (stand-in: the TV's power is the device's)");
    }

    public static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // the timers' ticks are posted on this handler
        handler.removeCallbacksAndMessages(null);
        childLockHandler.removeCallbacksAndMessages(null);
        AppContext appContext = AppContext.getInstance();
        appContext.removePacketListener(controllerManager);
        controllerManager.release();
        appContext.detach();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
