/*
 * GatewayStub: a plain stand-in for the PLC gateway device the app monitors.
 *
 * It is not the device and not its firmware. It is a small TCP server on 127.0.0.1 that answers
 * the gateway's "AT+" command protocol (see shared/JOBS.md, "The gateway protocol, as the code
 * reads it") from its own state, loaded from a JSON data file (stubs/gateway-data.json by
 * default). Set commands change that state, so later reads show the change.
 *
 * One TCP connection per command, as the app's TCPSocketClient expects: the stand-in reads one
 * line (the command, trimmed), writes the reply in UTF-8 with no trailing newline, flushes and
 * closes. Replies are kept under 4096 bytes, the client's single read chunk.
 *
 * Data file shape:
 * {
 *   "appName": "PLC Monitor",
 *   "updateFrequency": 5,
 *   "channels": { "<key>": { "name": "...", "minAlarm": 20, "maxAlarm": 80,
 *                            "pv": "45.3", "history": [45.3, 44.9, ...] }, ... },
 *   "events": [ { "alarmId": "A1001", "register": "T03", "type": 2, "sp": 80, "pv": 85.2,
 *                 "date": "yyyy-MM-dd HH:mm", "recoverDate": "" , "ackId": "" }, ... ],
 *   "ao": { "<aoKey>": <int>, ... },
 *   "di": { "<diKey>": <0|1>, ... },
 *   "gcmIds": [ "<id>", ... ]
 * }
 * History lists are newest first. Events are served in file order.
 *
 * Run on its own:  java -cp <org.json on the class path>:<classes> vn.com.renvalin.stubs.GatewayStub
 *                  [dataFile (default stubs/gateway-data.json)] [port (default 15010)]
 * Uses org.json only (at run time it comes from Robolectric's android-all jar). Java 8 syntax.
 */
package vn.com.renvalin.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

public class GatewayStub {

    public static final int DEFAULT_PORT = 15010;
    public static final String DEFAULT_DATA_FILE = "stubs/gateway-data.json";

    /** The exact reply the app treats as an error. */
    public static final String COMMAND_ERROR = "Command Error";
    public static final String OK = "OK";
    public static final String ALREADY_EXIST = "already exist";
    /** Reply to a refused AT+setACK: anything but "OK" is a rejection for the app. */
    public static final String ACK_REJECTED = "Rejected";

    /** Channels per AT+getConfig round and events per AT+getEvent page, as the app asks. */
    public static final int CHANNELS_PER_ROUND = 10;
    public static final int EVENTS_PER_PAGE = 10;
    /** The client reads a single chunk of at most this many bytes. */
    public static final int MAX_REPLY_BYTES = 4096;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int READ_TIMEOUT_MS = 3000;

    /** One channel of the gateway. */
    private static final class Channel {
        String name;
        int minAlarm;
        int maxAlarm;
        String pv;
        /** Newest first; Number or String entries, served as given. */
        List<Object> history = new ArrayList<Object>();
    }

    /** One alarm event of the gateway. */
    private static final class Event {
        String alarmId;
        String register;
        int type;
        String sp;
        String pv;
        String date;
        String recoverDate;
        String ackId;
    }

    // ---- state (guarded by this) ----
    private String appName = "";
    private int updateFrequency = 5;
    private final TreeMap<String, Channel> channels = new TreeMap<String, Channel>();
    private final List<Event> events = new ArrayList<Event>();
    private final TreeMap<String, Integer> ao = new TreeMap<String, Integer>();
    private final TreeMap<String, Integer> di = new TreeMap<String, Integer>();
    private final Set<String> gcmIds = new LinkedHashSet<String>();
    private boolean ackAccepted = true;

    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    // ---- server ----
    private volatile ServerSocket serverSocket;
    private Thread acceptThread;

    /** Loads the state from a JSON data file (shape in the top comment). */
    public GatewayStub(File dataFile) throws IOException {
        load(dataFile);
    }

    /** Replaces the whole state with the content of another data file. */
    public void load(File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), UTF8);
        try {
            load(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Bad gateway data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    private synchronized void load(JSONObject root) throws JSONException {
        appName = root.optString("appName", "");
        updateFrequency = root.optInt("updateFrequency", 5);

        channels.clear();
        JSONObject chs = root.optJSONObject("channels");
        if (chs != null) {
            for (String key : keysOf(chs)) {
                JSONObject c = chs.getJSONObject(key);
                Channel ch = new Channel();
                ch.name = c.optString("name", key);
                ch.minAlarm = c.optInt("minAlarm", 0);
                ch.maxAlarm = c.optInt("maxAlarm", 0);
                ch.pv = text(c.opt("pv"), "0");
                JSONArray h = c.optJSONArray("history");
                if (h != null) {
                    for (int i = 0; i < h.length(); i++) {
                        ch.history.add(h.get(i));
                    }
                }
                channels.put(key, ch);
            }
        }

        events.clear();
        JSONArray evs = root.optJSONArray("events");
        if (evs != null) {
            for (int i = 0; i < evs.length(); i++) {
                JSONObject e = evs.getJSONObject(i);
                events.add(newEvent(e.getString("alarmId"), text(e.opt("register"), ""),
                        e.optInt("type", 0), text(e.opt("sp"), ""), text(e.opt("pv"), ""),
                        text(e.opt("date"), ""), text(e.opt("recoverDate"), ""),
                        text(e.opt("ackId"), "")));
            }
        }

        ao.clear();
        JSONObject aos = root.optJSONObject("ao");
        if (aos != null) {
            for (String key : keysOf(aos)) {
                ao.put(key, aos.getInt(key));
            }
        }

        di.clear();
        JSONObject dis = root.optJSONObject("di");
        if (dis != null) {
            for (String key : keysOf(dis)) {
                di.put(key, dis.getInt(key) > 0 ? 1 : 0);
            }
        }

        gcmIds.clear();
        JSONArray ids = root.optJSONArray("gcmIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                gcmIds.add(ids.getString(i));
            }
        }
        ackAccepted = true;
    }

    // ---- server life cycle ----

    /**
     * Binds 127.0.0.1:port (SO_REUSEADDR) and serves on a daemon thread. Port 0 picks a free
     * port; see {@link #getPort()}.
     */
    public synchronized void start(int port) throws IOException {
        if (serverSocket != null) {
            throw new IllegalStateException("GatewayStub already started on port " + getPort());
        }
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = ss;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(ss);
            }
        }, "GatewayStub-accept-" + ss.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Stops accepting connections and frees the port. Safe to call twice. */
    public void stop() {
        Thread t;
        synchronized (this) {
            ServerSocket ss = serverSocket;
            serverSocket = null;
            t = acceptThread;
            acceptThread = null;
            if (ss != null) {
                try {
                    ss.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The bound port, or -1 when not started. */
    public int getPort() {
        ServerSocket ss = serverSocket;
        return ss == null ? -1 : ss.getLocalPort();
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            final Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                if (ss.isClosed()) {
                    return;
                }
                continue;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(s);
                }
            }, "GatewayStub-conn");
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** One command per connection: read a line, answer, close. */
    private void serve(Socket s) {
        try {
            s.setSoTimeout(READ_TIMEOUT_MS);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String reply = handle(line);
            OutputStream out = s.getOutputStream();
            out.write(reply.getBytes(UTF8));
            out.flush();
            // Send FIN first, then wait for the client to close its side, so no unread input
            // turns the close into a reset that could drop the reply on the client.
            s.shutdownOutput();
            InputStream raw = s.getInputStream();
            byte[] sink = new byte[256];
            while (raw.read(sink) != -1) {
                // drain until the client closes
            }
        } catch (SocketException e) {
            // client went away; nothing to do
        } catch (IOException e) {
            // read timeout or client gone
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    // ---- protocol ----

    /**
     * Answers one command line (also usable without a socket). The line is trimmed and logged in
     * {@link #receivedCommands()}.
     */
    public String handle(String line) {
        String cmd = line == null ? "" : line.trim();
        received.add(cmd);
        String name = cmd;
        String arg = null;
        int eq = cmd.indexOf('=');
        if (eq >= 0) {
            name = cmd.substring(0, eq);
            arg = cmd.substring(eq + 1).trim();
        }
        String reply;
        try {
            reply = dispatch(name, arg);
        } catch (Exception e) {
            // bad numbers or arguments
            reply = COMMAND_ERROR;
        }
        if (reply.getBytes(UTF8).length >= MAX_REPLY_BYTES) {
            System.err.println("GatewayStub: reply to " + cmd + " is " + reply.getBytes(UTF8).length
                    + " bytes; the app reads at most " + MAX_REPLY_BYTES);
        }
        return reply;
    }

    private synchronized String dispatch(String name, String arg) throws JSONException {
        if (arg == null) {
            if (name.equals("AT+getTotalChannels")) {
                return String.valueOf(channels.size());
            } else if (name.equals("AT+getUpdateFreq")) {
                return String.valueOf(updateFrequency);
            } else if (name.equals("AT+getPV")) {
                JSONObject pv = new JSONObject();
                for (Map.Entry<String, Channel> e : channels.entrySet()) {
                    pv.put(e.getKey(), e.getValue().pv);
                }
                return wrap("PV", pv);
            } else if (name.equals("AT+getAppName")) {
                return appName;
            } else if (name.equals("AT+getEventCounts")) {
                return String.valueOf(events.size());
            } else if (name.equals("AT+getAO")) {
                JSONObject o = new JSONObject();
                for (Map.Entry<String, Integer> e : ao.entrySet()) {
                    o.put(e.getKey(), e.getValue().intValue());
                }
                return wrap("AO", o);
            } else if (name.equals("AT+getDIO")) {
                JSONObject o = new JSONObject();
                for (Map.Entry<String, Integer> e : di.entrySet()) {
                    o.put(e.getKey(), e.getValue().intValue());
                }
                return wrap("DI", o);
            }
            return COMMAND_ERROR;
        }

        if (name.equals("AT+getConfig")) {
            int round = Integer.parseInt(arg);
            int rounds = (channels.size() + CHANNELS_PER_ROUND - 1) / CHANNELS_PER_ROUND;
            if (round < 1 || round > rounds) {
                return COMMAND_ERROR;
            }
            List<String> keys = new ArrayList<String>(channels.keySet());
            int from = (round - 1) * CHANNELS_PER_ROUND;
            int to = Math.min(keys.size(), from + CHANNELS_PER_ROUND);
            JSONObject cfg = new JSONObject();
            for (String key : keys.subList(from, to)) {
                Channel c = channels.get(key);
                JSONArray a = new JSONArray();
                a.put(c.name);
                a.put(c.minAlarm);
                a.put(c.maxAlarm);
                cfg.put(key, a);
            }
            return wrap("config", cfg);
        } else if (name.equals("AT+getEvent")) {
            int page = Integer.parseInt(arg);
            int pages = (events.size() + EVENTS_PER_PAGE - 1) / EVENTS_PER_PAGE;
            if (page < 1 || page > pages) {
                return COMMAND_ERROR;
            }
            int from = (page - 1) * EVENTS_PER_PAGE;
            int to = Math.min(events.size(), from + EVENTS_PER_PAGE);
            JSONArray list = new JSONArray();
            for (Event e : events.subList(from, to)) {
                JSONArray a = new JSONArray();
                a.put(e.register);
                a.put(String.valueOf(e.type));
                a.put(e.sp);
                a.put(e.pv);
                a.put(e.date);
                a.put(e.recoverDate);
                a.put(e.ackId);
                JSONObject byId = new JSONObject();
                byId.put(e.alarmId, a);
                JSONObject item = new JSONObject();
                item.put("event", byId);
                list.put(item);
            }
            return list.toString();
        } else if (name.equals("AT+setACK")) {
            int comma = arg.indexOf(',');
            String alarmId = (comma < 0 ? arg : arg.substring(0, comma)).trim();
            String deviceId = comma < 0 ? "" : arg.substring(comma + 1).trim();
            if (alarmId.isEmpty()) {
                return COMMAND_ERROR;
            }
            Event e = findEvent(alarmId);
            if (e == null || !ackAccepted) {
                return ACK_REJECTED;
            }
            e.ackId = deviceId;
            return OK;
        } else if (name.equals("AT+getLast")) {
            Channel c = channels.get(arg);
            if (c == null) {
                return COMMAND_ERROR;
            }
            // Newest first; drop the oldest values if the reply would not fit one read chunk.
            List<Object> values = new ArrayList<Object>(c.history);
            while (true) {
                JSONObject o = new JSONObject();
                o.put(arg, new JSONArray(values));
                String s = o.toString();
                if (s.getBytes(UTF8).length < MAX_REPLY_BYTES || values.isEmpty()) {
                    return s;
                }
                values.remove(values.size() - 1);
            }
        } else if (name.equals("AT+setAO")) {
            String[] p = arg.split(",", -1);
            if (p.length != 2) {
                return COMMAND_ERROR;
            }
            String key = keyAt(ao, Integer.parseInt(p[0].trim()));
            if (key == null) {
                return COMMAND_ERROR;
            }
            double v = Double.parseDouble(p[1].trim());
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                return COMMAND_ERROR;
            }
            ao.put(key, (int) Math.round(v));
            return OK;
        } else if (name.equals("AT+setDIO")) {
            String[] p = arg.split(",", -1);
            if (p.length != 2) {
                return COMMAND_ERROR;
            }
            String key = keyAt(di, Integer.parseInt(p[0].trim()));
            String v = p[1].trim();
            if (key == null || !(v.equals("0") || v.equals("1"))) {
                return COMMAND_ERROR;
            }
            di.put(key, Integer.parseInt(v));
            return OK;
        } else if (name.equals("AT+setGCMID")) {
            if (arg.isEmpty()) {
                return COMMAND_ERROR;
            }
            return gcmIds.add(arg) ? OK : ALREADY_EXIST;
        }
        return COMMAND_ERROR;
    }

    private static String wrap(String rootKey, JSONObject inner) throws JSONException {
        JSONObject root = new JSONObject();
        root.put(rootKey, inner);
        return root.toString();
    }

    /** Key number n (from 1) in key order, or null when out of range. */
    private static String keyAt(TreeMap<String, Integer> map, int n) {
        if (n < 1 || n > map.size()) {
            return null;
        }
        int i = 1;
        for (String key : map.keySet()) {
            if (i++ == n) {
                return key;
            }
        }
        return null;
    }

    private Event findEvent(String alarmId) {
        for (Event e : events) {
            if (e.alarmId.equals(alarmId)) {
                return e;
            }
        }
        return null;
    }

    private static Event newEvent(String alarmId, String register, int type, String sp, String pv,
                                  String date, String recoverDate, String ackId) {
        Event e = new Event();
        e.alarmId = alarmId;
        e.register = register == null ? "" : register;
        e.type = type;
        e.sp = sp == null ? "" : sp;
        e.pv = pv == null ? "" : pv;
        e.date = date == null ? "" : date;
        e.recoverDate = recoverDate == null ? "" : recoverDate;
        e.ackId = ackId == null ? "" : ackId;
        return e;
    }

    private static List<String> keysOf(JSONObject o) {
        List<String> keys = new ArrayList<String>();
        java.util.Iterator<?> it = o.keys();
        while (it.hasNext()) {
            keys.add(String.valueOf(it.next()));
        }
        Collections.sort(keys);
        return keys;
    }

    private static String text(Object value, String fallback) {
        if (value == null || value == JSONObject.NULL) {
            return fallback;
        }
        return String.valueOf(value);
    }

    // ---- accessors for tests ----

    /** Sets a channel's PV text (what AT+getPV reports). Unknown key: IllegalArgumentException. */
    public synchronized void setPV(String key, String value) {
        Channel c = channels.get(key);
        if (c == null) {
            throw new IllegalArgumentException("No channel " + key);
        }
        c.pv = value;
    }

    /** Removes every event (AT+getEventCounts then answers 0). */
    public synchronized void clearEvents() {
        events.clear();
    }

    /** Appends an event at the end of the list (served after the existing ones). */
    public synchronized void addEvent(String alarmId, String register, int type, String sp,
                                      String pv, String date, String recoverDate, String ackId) {
        events.add(newEvent(alarmId, register, type, sp, pv, date, recoverDate, ackId));
    }

    /** When false, every AT+setACK is refused with {@link #ACK_REJECTED}. Default true. */
    public synchronized void setAckAccepted(boolean accepted) {
        ackAccepted = accepted;
    }

    /** The ack device id recorded for an alarm ("" when not acknowledged), or null if unknown. */
    public synchronized String ackOf(String alarmId) {
        Event e = findEvent(alarmId);
        return e == null ? null : e.ackId;
    }

    /** AO value for a key, or null if unknown. */
    public synchronized Integer getAO(String key) {
        return ao.get(key);
    }

    /** DI value (0 or 1) for a key, or null if unknown. */
    public synchronized Integer getDI(String key) {
        return di.get(key);
    }

    /** The GCM ids held, in the order received. */
    public synchronized Set<String> gcmIds() {
        return Collections.unmodifiableSet(new LinkedHashSet<String>(gcmIds));
    }

    /** Every command line received so far (trimmed), oldest first. */
    public List<String> receivedCommands() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    public void clearReceivedCommands() {
        received.clear();
    }

    // ---- standalone ----

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : DEFAULT_DATA_FILE);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        final GatewayStub stub = new GatewayStub(data);
        stub.start(port);
        System.out.println("GatewayStub (stand-in for the PLC gateway) on 127.0.0.1:" + stub.getPort()
                + ", data " + data.getPath() + "; Ctrl-C stops it.");
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stub.stop();
                done.countDown();
            }
        }));
        done.await();
    }
}
