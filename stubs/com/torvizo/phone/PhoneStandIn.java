package com.torvizo.phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvizo.wkhelper.common.Packet;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Stand-in for the phone app that remote-controls the TV: a command-line program that speaks
 * common/Packet's UDP format to the TV (RemoteService) and prints every packet that comes back,
 * decoded, including those the TV sends on its own (2087 = 0x827 device name, 2099 foreground app, the
 * heartbeats).
 *
 * java -cp CLASSES com.torvizo.phone.PhoneStandIn HOST PORT ["COMMAND" ...]
 *
 * The commands given after the port (one an argument) run first, then those read from standard
 * input, one a line:
 * discover [SOCKETVER], hello [JSON], ping, key CODE [P2], touch X Y N, click,
 * send OP P1 P2 [DATA], serve FOLDER, wait SECONDS, quit. Numbers may be written 0x... .
 *
 * serve FOLDER: the phone's file server for pushed pictures, videos and files (util/UrlBuilder's
 * URLs, http://127.0.0.1:12105/?action=pull_image&imagepath=PATH, pull_video + videopath,
 * pull_file + filepath): GET and HEAD of FOLDER/PATH, on 127.0.0.1 only, each request printed.
 */
public final class PhoneStandIn {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final DatagramSocket socket;
    private final InetAddress host;
    private final int port;
    private HttpServer httpServer;

    private PhoneStandIn(String host, int port) throws Exception {
        this.socket = new DatagramSocket();
        this.host = InetAddress.getByName(host);
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: PhoneStandIn HOST PORT [COMMAND ...]");
            return;
        }
        final PhoneStandIn phone = new PhoneStandIn(args[0], Integer.parseInt(args[1]));
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                phone.receive();
            }
        }, "receiver");
        receiver.setDaemon(true);
        receiver.start();
        // each argument after the port is one command ("key 20" quoted as one)
        for (int i = 2; i < args.length; i++) {
            if (!phone.command(args[i].trim())) {
                return;
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (!phone.command(line.trim())) {
                return;
            }
        }
        // standard input closed: keep printing what the TV sends
        receiver.join();
    }

    private boolean command(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        String[] parts = line.split("\\s+");
        switch (parts[0]) {
            case "discover":
                send(0x819, parts.length > 1 ? number(parts[1]) : 0x26, 0, null);
                break;
            case "hello":
                String json = parts.length > 1 ? line.substring(line.indexOf(' ') + 1).trim()
                        : "{\"name\":\"phone stand-in\",\"channel\":\"standin\",\"dev\":\"standin\"}";
                send(0x826, 0, 0, json.getBytes(UTF8));
                break;
            case "ping":
                send(0x861, 0, 0, null);
                break;
            case "key":
                send(2081, number(parts[1]), parts.length > 2 ? number(parts[2]) : 0, null);
                break;
            case "touch":
                send(2088, Float.floatToIntBits(Float.parseFloat(parts[1])),
                        Float.floatToIntBits(Float.parseFloat(parts[2])),
                        ByteBuffer.allocate(4).putInt(number(parts[3])).array());
                break;
            case "click":
                send(2089, 0, 0, null);
                break;
            case "send":
                String data = null;
                if (parts.length > 4) {
                    data = line.split("\\s+", 5)[4];
                }
                send(number(parts[1]), number(parts[2]), number(parts[3]), data == null ? null : data.getBytes(UTF8));
                break;
            case "serve":
                httpServer = serve(new File(parts[1]), PUSH_PORT);
                System.out.println("serving " + parts[1] + " on http://127.0.0.1:" + PUSH_PORT);
                break;
            case "wait":
                Thread.sleep((long) (Double.parseDouble(parts[1]) * 1000));
                break;
            case "quit":
                socket.close();
                if (httpServer != null) {
                    httpServer.stop(0);
                }
                return false;
            default:
                System.out.println("unknown command: " + parts[0]);
                break;
        }
        return true;
    }

    /** The port that the TV fetches pushed files from (util/UrlBuilder). */
    public static final int PUSH_PORT = 12105;

    /**
     * Serves the files of folder as the phone does for the TV's pull_image, pull_video and
     * pull_file requests, on 127.0.0.1:port; a missing file or an unknown action gives 404.
     */
    public static HttpServer serve(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = null;
                String type = null;
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    if (name.equals("imagepath") || name.equals("videopath") || name.equals("filepath")) {
                        path = value;
                    } else if (name.equals("mimetype")) {
                        type = value;
                    }
                }
                File file = path == null ? null : new File(folder, path).getCanonicalFile();
                boolean found = file != null && file.isFile()
                        && file.getPath().startsWith(folder.getCanonicalPath() + File.separator);
                System.out.println("http " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + " -> " + (found ? "200 " + file.length() + " bytes" : "404"));
                if (!found) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", type == null || type.isEmpty()
                        ? "application/octet-stream" : type);
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static int number(String text) {
        return text.startsWith("0x") ? Integer.parseInt(text.substring(2), 16) : Integer.parseInt(text);
    }

    private void send(int operation, int param1, int param2, byte[] data) throws Exception {
        Packet packet = Packet.obtain();
        packet.operation = operation;
        packet.param1 = param1;
        packet.param2 = param2;
        packet.setData(data);
        byte[] bytes = packet.toBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, host, port));
        System.out.println("sent " + describe(operation) + " param1:" + param1 + " param2:" + param2
                + (data == null ? "" : " data:" + data.length + " bytes"));
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
                Packet packet = Packet.parse(datagram.getAddress(), datagram.getPort(), datagram.getData());
                if (packet == null) {
                    System.out.println("received " + datagram.getLength() + " bytes that are no packet");
                } else {
                    System.out.println("received " + describe(packet.operation) + " param1:" + packet.param1
                            + " param2:" + packet.param2 + decode(packet));
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    System.out.println("receive failed: " + e);
                }
            }
        }
    }

    private static String describe(int operation) {
        String name;
        switch (operation) {
            case 0x819: name = "discover"; break;
            case 0x820: name = "discovery reply"; break;
            case 0x826: name = "hello"; break;
            case 0x827: name = "hello reply / device name"; break;
            case 0x861: name = "ping"; break;
            case 0x862: name = "pong"; break;
            case 2081: name = "key"; break;
            case 2088: name = "touch"; break;
            case 2089: name = "click"; break;
            case 2097: name = "input status"; break;
            case 2098: name = "version/memory heartbeat"; break;
            case 2099: name = "foreground app"; break;
            case 2100: name = "video heartbeat"; break;
            case 2101: name = "status"; break;
            case 2120: name = "push screen"; break;
            case 2121: name = "push message"; break;
            case 2122: name = "push file action"; break;
            case 2123: name = "push zoom"; break;
            case 2124: name = "push result"; break;
            default: name = "operation"; break;
        }
        return name + " 0x" + Integer.toHexString(operation) + " (" + operation + ")";
    }

    private static String decode(Packet packet) {
        if (packet.dataLength == 0) {
            return "";
        }
        ByteBuffer bb = ByteBuffer.wrap(packet.data, 0, packet.dataLength);
        try {
            switch (packet.operation) {
                case 0x820:
                    if (packet.dataLength >= 16 && looksLikeFields(packet.data, packet.dataLength, 4)) {
                        return " device name:" + field(bb) + " model:" + field(bb) + " product:" + field(bb)
                                + " host:" + field(bb);
                    }
                    break;
                case 2099:
                    return " app:" + field(bb) + " package:" + field(bb) + " version:" + field(bb)
                            + " versionCode:" + bb.getInt();
                case 2098:
                    return " total:" + bb.getInt() + " format:" + bb.getInt();
                default:
                    break;
            }
        } catch (RuntimeException e) {
            // not the expected layout: shown as text below
        }
        for (int i = 0; i < packet.dataLength; i++) {
            if (packet.data[i] >= 0 && packet.data[i] < 0x20) {
                StringBuilder hex = new StringBuilder(" data(hex):");
                for (int j = 0; j < packet.dataLength; j++) {
                    hex.append(String.format("%02x", packet.data[j] & 0xff));
                }
                return hex.toString();
            }
        }
        return " data:" + new String(packet.data, 0, packet.dataLength, UTF8);
    }

    /** Whether the data is made of count length-prefixed strings. */
    private static boolean looksLikeFields(byte[] data, int length, int count) {
        ByteBuffer bb = ByteBuffer.wrap(data, 0, length);
        for (int i = 0; i < count; i++) {
            if (bb.remaining() < 4) {
                return false;
            }
            int n = bb.getInt();
            if (n < 0 || n > bb.remaining()) {
                return false;
            }
            bb.position(bb.position() + n);
        }
        return bb.remaining() == 0;
    }

    private static String field(ByteBuffer bb) {
        byte[] bytes = new byte[bb.getInt()];
        bb.get(bytes);
        return new String(bytes, UTF8);
    }
}
