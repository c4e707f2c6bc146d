/*
 * Stands in, for tests only, for the Exchange server (ActiveSync over WBXML): an HTTP server on this machine's loopback
 * interface, at the port the test picks (0: any free one), that keeps one mailbox (folders, mail, calendar items,
 * contacts, distribution lists, tasks) in memory and answers the commands the app sends: OPTIONS, Provision,
 * FolderSync, Sync (with client Add/Change/Delete; a message with its attachments and the MeetingRequest of its
 * meeting request part), GetItemEstimate, Ping, ItemOperations Fetch, MoveItems,
 * SendMail/SmartReply/SmartForward, Settings (Oof, rights management templates), ResolveRecipients and
 * MeetingResponse; at any other path, the EWS operations of Ews, over the same mailbox. The account (user, password,
 * email) is the test's; Basic authentication. listenTls serves HTTPS with the self-signed certificate of
 * server.p12 (CN=localhost), which no device trusts.
 */
package exchangeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import exchangeserver.Wbxml.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ExchangeServer {

    public static final String VERSIONS = "2.5,12.0,12.1,14.0,14.1";
    /**
     * Search and GetAttachment are listed here, as Exchange lists and serves them, but command has
     * no case for either, so this stub answers both with a 500.
     */
    public static final String COMMANDS = "Sync,SendMail,SmartForward,SmartReply,GetAttachment,FolderSync,MoveItems,"
            + "GetItemEstimate,MeetingResponse,Search,Settings,Ping,ItemOperations,Provision,ResolveRecipients";

    /** A mail folder or a calendar, contacts or tasks collection. */
    public static final class Folder {
        public final String id;
        public final String parentId;
        public final String name;
        public final int type;
        public final Map<String, Item> items = new LinkedHashMap<>();
        public int nextItem = 1;

        Folder(String id, String parentId, String name, int type) {
            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.type = type;
        }

        /** The ActiveSync class of the folder's items. */
        public String itemClass() {
            switch (type) {
                case 8: case 13: return "Calendar";
                case 9: case 14: return "Contacts";
                case 7: case 15: return "Tasks";
                default: return "Email";
            }
        }
    }

    /** One item: mail as MIME with its read and flag state, other items as their ApplicationData. */
    public static final class Item {
        public final String id;
        public byte[] mime;
        public Node data;
        public boolean read;
        public boolean flagged;
        /** A distribution list's members (name, address); null for every other item. */
        public List<String[]> members;
        public int version = 1;

        Item(String id) {
            this.id = id;
        }

        public String mimeText() {
            return mime == null ? null : new String(mime, StandardCharsets.UTF_8);
        }
    }

    public final String user;
    public final String password;
    public final String email;
    public final Map<String, Folder> folders = new LinkedHashMap<>();
    /** Sync states: key -> (item id -> version the device has); folder states keep folder ids. */
    public final Map<String, Map<String, Integer>> states = new HashMap<>();
    /** The last sync key given per device and collection, for Ping. */
    public final Map<String, String> lastKeys = new HashMap<>();
    public final List<String> devices = new ArrayList<>();
    public final Map<String, String> oof = new HashMap<>();
    public String policyKey;
    public int nextKey = 1;
    public long pingWaitMillis = Long.getLong("exchange.pingWait", 30000L);
    /** When set, each collection of a Sync gets this Status (e.g. 5, a server error) and no changes. */
    public volatile String syncFailure;
    private HttpServer http;

    public ExchangeServer(String user, String password, String email) {
        this.user = user;
        this.password = password;
        this.email = email;
        addFolder("1", "0", "Inbox", 2);
        addFolder("2", "0", "Drafts", 3);
        addFolder("3", "0", "Deleted Items", 4);
        addFolder("4", "0", "Sent Items", 5);
        addFolder("5", "0", "Outbox", 6);
        addFolder("6", "0", "Calendar", 8);
        addFolder("7", "0", "Contacts", 9);
        addFolder("8", "0", "Tasks", 7);
        oof.put("state", "0");
    }

    /**
     * Listens on the loopback interface at the port (0: a free one); returns the port it listens on.
     */
    public int listen(int port) throws IOException {
        return start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16));
    }

    /**
     * As listen, over TLS with the self-signed certificate of server.p12.
     */
    public int listenTls(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = ExchangeServer.class.getResourceAsStream("server.p12")) {
            keys.load(in, "exchange".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "exchange".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        return start(https);
    }

    private int start(HttpServer server) {
        http = server;
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ExchangeServer");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/Microsoft-Server-ActiveSync", this::handle);
        http.createContext("/", new Ews(this)::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Folder addFolder(String id, String parentId, String name, int type) {
        Folder f = new Folder(id, parentId, name, type);
        folders.put(id, f);
        return f;
    }

    public synchronized Folder folderOfType(int type) {
        for (Folder f : folders.values()) {
            if (f.type == type) {
                return f;
            }
        }
        return null;
    }

    /** Delivers a message (RFC 822 text) to the folder of the given type; returns its server id. */
    public synchronized String addMessage(int folderType, String mime) {
        Item item = newItem(folderOfType(folderType));
        item.mime = mime.getBytes(StandardCharsets.UTF_8);
        notifyAll();
        return item.id;
    }

    /** Puts a calendar item, contact or task (its ApplicationData) in the folder of the given type. */
    public synchronized String addItem(int folderType, Node applicationData) {
        Item item = newItem(folderOfType(folderType));
        item.data = applicationData;
        notifyAll();
        return item.id;
    }

    /** Puts a distribution list (a contact group) in the contacts folder: its name (FileAs) and members. */
    public synchronized String addDistributionList(String name, String[]... members) {
        Item item = newItem(folderOfType(9));
        item.data = new Node(29);
        item.data.add(94, name);
        item.members = List.of(members);
        notifyAll();
        return item.id;
    }

    public synchronized List<Item> items(int folderType) {
        return new ArrayList<>(folderOfType(folderType).items.values());
    }

    Item newItem(Folder folder) {
        Item item = new Item(folder.id + ":" + folder.nextItem++);
        folder.items.put(item.id, item);
        return item;
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        try {
            Map<String, String> query = parseQuery(x.getRequestURI().getRawQuery());
            if (!authorized(x.getRequestHeaders().getFirst("Authorization"))) {
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"ActiveSync\"");
                respond(x, 401, null, null);
                return;
            }
            if ("OPTIONS".equals(x.getRequestMethod())) {
                x.getResponseHeaders().add("MS-ASProtocolVersions", VERSIONS);
                x.getResponseHeaders().add("MS-ASProtocolCommands", COMMANDS);
                x.getResponseHeaders().add("MS-Server-ActiveSync", "14.1");
                respond(x, 200, null, null);
                return;
            }
            String cmd = query.getOrDefault("Cmd", "");
            String device = query.getOrDefault("DeviceId", "");
            byte[] body = readAll(x.getRequestBody());
            String contentType = x.getRequestHeaders().getFirst("Content-Type");
            if (!cmd.equals("Provision") && (policyKey == null || !policyKey.equals(x.getRequestHeaders().getFirst("X-MS-PolicyKey")))) {
                respond(x, 449, null, null);
                return;
            }
            if (contentType != null && contentType.startsWith("message/rfc822")) {
                // SendMail, SmartReply and SmartForward below protocol 14: the MIME is the body
                sendMail(body, !"F".equals(query.get("SaveInSent")));
                respond(x, 200, null, null);
                return;
            }
            Node request = body.length == 0 ? null : Wbxml.decode(body);
            Node response = command(cmd, device, request);
            respond(x, 200, response == null ? null : Wbxml.encode(response), "application/vnd.ms-sync.wbxml");
        } catch (Exception e) {
            e.printStackTrace();
            respond(x, 500, null, null);
        }
    }

    boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        // Any domain before a backslash is dropped and never compared, whereas Exchange
        // authenticates the account in the domain it names. Either the user name or the email
        // address is accepted as the name.
        String name = pair[0].substring(pair[0].indexOf('\\') + 1);
        return pair.length == 2 && (name.equals(user) || name.equals(email)) && pair[1].equals(password);
    }

    private static void respond(HttpExchange x, int code, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            x.getResponseHeaders().add("Content-Type", contentType);
        }
        x.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
        x.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    // ---- Commands ----

    private Node command(String cmd, String device, Node request) throws Exception {
        switch (cmd) {
            case "Provision": return provision(request);
            case "FolderSync": return folderSync(request);
            case "Sync": return sync(device, request);
            case "GetItemEstimate": return getItemEstimate(request);
            case "Ping": return ping(device, request);
            case "ItemOperations": return itemOperations(request);
            case "MoveItems": return moveItems(request);
            case "SendMail": case "SmartReply": case "SmartForward": return composeMail(cmd, request);
            case "Settings": return settings(request);
            case "ResolveRecipients": return resolveRecipients(request);
            case "MeetingResponse": return meetingResponse(request);
            default: throw new IOException("Command not supported: " + cmd);
        }
    }

    /** Two steps: the policy with a temporary key, then the device's acknowledgement gets the final key. */
    private synchronized Node provision(Node request) {
        Node response = new Node(901);
        response.add(907, "1");
        Node policy = response.add(902).add(903);
        Node requested = request.child(902).child(903);
        policy.add(904, requested.value(904));
        policy.add(907, "1");
        if (requested.child(905) == null) {
            policy.add(905, "1");
            Node doc = policy.add(906).add(909);
            doc.add(910, "0");
            doc.add(913, "1");
            doc.add(934, "0");
            doc.add(936, "0");
            doc.add(938, "0");
        } else {
            policyKey = String.valueOf(System.nanoTime() & 0x7FFFFFFF);
            policy.add(905, policyKey);
        }
        return response;
    }

    private synchronized Node folderSync(Node request) {
        String key = request.value(466);
        Map<String, Integer> known = "0".equals(key) ? new HashMap<>() : states.get("F" + key);
        Node response = new Node(470);
        if (known == null) {
            response.add(460, "9");
            return response;
        }
        Map<String, Integer> now = new HashMap<>();
        Node changes = new Node(462);
        int count = 0;
        for (Folder f : folders.values()) {
            // Folders are tracked by id alone, so a folder replaced under the same id gives no
            // Update, where Exchange reports the changed folder. Only ids that were added or
            // removed are reported.
            now.put(f.id, 1);
            if (!known.containsKey(f.id)) {
                Node add = changes.add(463);
                add.add(456, f.id);
                add.add(457, f.parentId);
                add.add(455, f.name);
                add.add(458, String.valueOf(f.type));
                count++;
            }
        }
        for (String id : known.keySet()) {
            if (!folders.containsKey(id)) {
                changes.add(464).add(456, id);
                count++;
            }
        }
        String newKey = String.valueOf(nextKey++);
        states.put("F" + newKey, now);
        response.add(460, "1");
        response.add(466, newKey);
        changes.children.add(0, new Node(471));
        changes.children.get(0).text = String.valueOf(count);
        response.add(changes);
        return response;
    }

    private synchronized Node sync(String device, Node request) throws Exception {
        Node response = new Node(5);
        Node collections = response.add(28);
        for (Node c : request.child(28).all(15)) {
            Folder folder = folders.get(c.value(18));
            Node out = collections.add(15);
            if (folder == null) {
                out.add(18, c.value(18));
                out.add(14, "12");
                continue;
            }
            out.add(16, folder.itemClass());
            if (syncFailure != null) {
                out.add(11, c.value(11));
                out.add(18, folder.id);
                out.add(14, syncFailure);
                continue;
            }
            String key = c.value(11);
            Map<String, Integer> known = "0".equals(key) ? new HashMap<>() : states.get(folder.id + "/" + key);
            if (known == null) {
                out.add(11, "0");
                out.add(18, folder.id);
                out.add(14, "3");
                continue;
            }
            known = new HashMap<>(known);
            Node responses = new Node(6);
            if (c.child(22) != null && !"0".equals(key)) {
                applyClientCommands(folder, c.child(22), known, responses, "1".equals(c.value(30)));
            }
            Node commands = new Node(22);
            boolean more = false;
            if (!"0".equals(key) && !"0".equals(c.value(19))) {
                int window = c.value(21) == null ? 100 : Integer.parseInt(c.value(21));
                more = serverChanges(folder, known, commands, window, c.child(23));
            }
            String newKey = String.valueOf(nextKey++);
            states.put(folder.id + "/" + newKey, known);
            lastKeys.put(device + "/" + folder.id, newKey);
            out.add(11, newKey);
            out.add(18, folder.id);
            out.add(14, "1");
            if (!commands.children.isEmpty()) {
                out.add(commands);
            }
            if (!responses.children.isEmpty()) {
                out.add(responses);
            }
            if (more) {
                out.add(20);
            }
        }
        return response;
    }

    private void applyClientCommands(Folder folder, Node commands, Map<String, Integer> known, Node responses,
            boolean deletesAsMoves) {
        for (Node command : commands.children) {
            if (command.tag == 7) {
                Item item = newItem(folder);
                Node data = command.child(29);
                Node body = data == null ? null : data.child(1098);
                if (folder.itemClass().equals("Email")) {
                    item.mime = body == null ? new byte[0] : body.child(1099).bytes();
                } else {
                    item.data = data;
                }
                known.put(item.id, item.version);
                Node r = responses.add(7);
                r.add(12, command.value(12));
                r.add(13, item.id);
                r.add(14, "1");
            } else if (command.tag == 8) {
                Item item = folder.items.get(command.value(13));
                if (item == null) {
                    Node r = responses.add(8);
                    r.add(13, command.value(13));
                    r.add(14, "8");
                    continue;
                }
                Node data = command.child(29);
                if (item.mime != null) {
                    if (data.value(149) != null) {
                        item.read = "1".equals(data.value(149));
                    }
                    Node flag = data.child(186);
                    if (flag != null) {
                        item.flagged = "2".equals(flag.value(187));
                    }
                } else {
                    item.data = data;
                }
                item.version++;
                known.put(item.id, item.version);
            } else if (command.tag == 9) {
                Item item = folder.items.remove(command.value(13));
                known.remove(command.value(13));
                if (item == null) {
                    Node r = responses.add(9);
                    r.add(13, command.value(13));
                    r.add(14, "8");
                } else if (deletesAsMoves && folder.type != 4 && item.mime != null) {
                    Item moved = newItem(folderOfType(4));
                    moved.mime = item.mime;
                    moved.read = item.read;
                }
            }
        }
        notifyAll();
    }

    /** Writes the changes since the device's state (at most window of them); true when more are left. */
    private boolean serverChanges(Folder folder, Map<String, Integer> known, Node commands, int window, Node options) {
        int count = 0;
        for (Item item : folder.items.values()) {
            Integer had = known.get(item.id);
            if (had != null && had == item.version) {
                continue;
            }
            if (count++ == window) {
                return true;
            }
            Node command = commands.add(had == null ? 7 : 8);
            command.add(13, item.id);
            if (item.mime == null) {
                command.add(item.data);
            } else if (had == null) {
                command.add(emailData(item, options));
            } else {
                Node data = command.add(29);
                data.add(149, item.read ? "1" : "0");
                data.add(186).add(187, item.flagged ? "2" : "0");
            }
            known.put(item.id, item.version);
        }
        for (String id : new ArrayList<>(known.keySet())) {
            if (!folder.items.containsKey(id)) {
                if (count++ == window) {
                    return true;
                }
                commands.add(9).add(13, id);
                known.remove(id);
            }
        }
        return false;
    }

    private synchronized int changeCount(Folder folder, Map<String, Integer> known) {
        Node commands = new Node(22);
        serverChanges(folder, new HashMap<>(known), commands, Integer.MAX_VALUE, null);
        return commands.children.size();
    }

    /** The ApplicationData of a message: its headers, and its body in the first type the options ask for. */
    private Node emailData(Item item, Node options) {
        Mime mime = new Mime(item.mimeText());
        Node data = new Node(29);
        putIfSet(data, 150, mime.header("To"));
        putIfSet(data, 151, mime.header("Cc"));
        putIfSet(data, 152, mime.header("From"));
        putIfSet(data, 153, mime.header("Reply-To"));
        data.add(148, mime.header("Subject") == null ? "" : mime.header("Subject"));
        data.add(143, isoDate(mime.date()));
        putIfSet(data, 145, mime.header("To"));
        data.add(181, mime.header("Subject") == null ? "" : mime.header("Subject").replaceAll("^(?i)(re|fw|fwd):\\s*", ""));
        data.add(146, "1");
        data.add(149, item.read ? "1" : "0");
        if (!mime.attachments.isEmpty()) {
            // each attachment by the file reference ItemOperations fetches it by: the item id and its number
            Node attachments = data.add(1102);
            for (int i = 0; i < mime.attachments.size(); i++) {
                Node attachment = attachments.add(1103);
                attachment.add(1104, mime.attachmentNames.get(i));
                attachment.add(1105, item.id + "/" + i);
                attachment.add(1106, "1");
                attachment.add(1100, String.valueOf(mime.attachments.get(i).length));
            }
        }
        int type = bodyType(options);
        Node body = data.add(1098);
        String content = type == 4 ? item.mimeText() : type == 2 && mime.html != null ? mime.html : mime.text;
        if (type == 2 && mime.html == null) {
            type = 1;
        }
        body.add(1094, String.valueOf(type));
        body.add(1100, String.valueOf(content.getBytes(StandardCharsets.UTF_8).length));
        body.add(1099, content);
        data.add(147, mime.meetingRequest != null ? "IPM.Schedule.Meeting.Request" : "IPM.Note");
        if (mime.meetingRequest != null) {
            data.add(meetingRequest(mime.meetingRequest));
        }
        data.add(185, "65001");
        if (item.flagged) {
            data.add(186).add(187, "2");
        } else {
            data.add(186);
        }
        data.add(188, "urn:content-classes:message");
        data.add(1110, mime.html != null ? "2" : "1");
        return data;
    }

    private static int bodyType(Node options) {
        int type = 1;
        if (options != null) {
            if ("2".equals(options.value(34))) {
                return 4;
            }
            for (Node preference : options.all(1093)) {
                int t = Integer.parseInt(preference.value(1094));
                type = Math.max(type, t == 4 ? 4 : t == 3 ? 1 : t);
            }
        }
        return type;
    }

    private static void putIfSet(Node node, int tag, String value) {
        if (value != null) {
            node.add(tag, value);
        }
    }

    private static String isoDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    /**
     * The MeetingRequest of a message from its meeting request's iCalendar event: whole day or not, start, stamp and
     * end, location, organizer, and the UID as the global object id that carries it.
     */
    private static Node meetingRequest(String ics) {
        Map<String, String> event = icalEvent(ics);
        Node request = new Node(162);
        request.add(154, event.containsKey("DTSTART") && icalValue(event.get("DTSTART")).length() == 8 ? "1" : "0");
        putIfSet(request, 177, icalTime(event.get("DTSTART"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        request.add(157, event.containsKey("DTSTAMP") ? icalTime(event.get("DTSTAMP"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : isoDate(new Date()));
        putIfSet(request, 158, icalTime(event.getOrDefault("DTEND", event.get("DTSTART")), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        request.add(159, "0");
        putIfSet(request, 161, event.containsKey("LOCATION") ? icalValue(event.get("LOCATION")) : null);
        putIfSet(request, 163, event.containsKey("ORGANIZER") ? icalValue(event.get("ORGANIZER")).replaceFirst("(?i)^mailto:", "") : null);
        request.add(166, "1");
        if (event.containsKey("UID")) {
            // Outlook's global object id in its vCal-Uid form: class id, instance date, times, size, then the UID
            byte[] uid = icalValue(event.get("UID")).getBytes(StandardCharsets.UTF_8);
            java.nio.ByteBuffer id = java.nio.ByteBuffer.allocate(53 + uid.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            id.put(new byte[] {4, 0, 0, 0, (byte) 0x82, 0, (byte) 0xE0, 0, 0x74, (byte) 0xC5, (byte) 0xB7, 0x10, 0x1A,
                    (byte) 0x82, (byte) 0xE0, 0x08});
            id.position(36);
            id.putInt(13 + uid.length).put("vCal-Uid".getBytes(StandardCharsets.US_ASCII)).putInt(1).put(uid);
            request.add(180, Base64.getEncoder().encodeToString(id.array()));
        }
        return request;
    }

    /** The properties of the iCalendar's first event (lines unfolded), by name: each as written after its name. */
    static Map<String, String> icalEvent(String ics) {
        Map<String, String> properties = new HashMap<>();
        boolean inEvent = false;
        for (String line : ics.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            if (line.equalsIgnoreCase("BEGIN:VEVENT")) {
                inEvent = true;
            } else if (line.equalsIgnoreCase("END:VEVENT")) {
                break;
            } else if (inEvent && line.matches("[A-Za-z-]+[;:].*")) {
                properties.putIfAbsent(line.replaceFirst("[;:].*", "").toUpperCase(Locale.US), line.replaceFirst("^[A-Za-z-]+", ""));
            }
        }
        return properties;
    }

    /** A property's value: what follows the first colon outside its quoted parameters, unescaped. */
    static String icalValue(String property) {
        boolean quoted = false;
        for (int i = 0; i < property.length(); i++) {
            if (property.charAt(i) == '"') {
                quoted = !quoted;
            } else if (property.charAt(i) == ':' && !quoted) {
                return property.substring(i + 1).replace("\\n", "\n").replaceAll("\\\\([,;\\\\])", "$1");
            }
        }
        return "";
    }

    /**
     * An iCalendar time (in UTC, in its TZID when Java knows that zone, else taken as UTC; a date: its day from
     * midnight UTC) in the given UTC format; null when missing.
     */
    private static String icalTime(String property, String format) {
        if (property == null) {
            return null;
        }
        String value = icalValue(property);
        Matcher tzid = Pattern.compile(";TZID=\"?([^\";:]+)", Pattern.CASE_INSENSITIVE).matcher(property);
        java.time.ZoneId zone = java.time.ZoneOffset.UTC;
        if (!value.endsWith("Z") && tzid.find() && java.time.ZoneId.getAvailableZoneIds().contains(tzid.group(1))) {
            zone = java.time.ZoneId.of(tzid.group(1));
        }
        java.time.LocalDateTime local = value.length() == 8
                ? java.time.LocalDate.parse(value, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay()
                : java.time.LocalDateTime.parse(value.replace("Z", ""), java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"));
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(Date.from(local.atZone(zone).toInstant()));
    }

    private synchronized Node getItemEstimate(Node request) {
        Node response = new Node(389);
        for (Node c : request.child(391).all(392)) {
            Folder folder = folders.get(c.value(394));
            Node r = response.add(397);
            Map<String, Integer> known = folder == null ? null : states.get(folder.id + "/" + c.value(11));
            if (known == null) {
                r.add(398, folder == null ? "2" : "4");
                continue;
            }
            r.add(398, "1");
            Node collection = r.add(392);
            collection.add(394, folder.id);
            collection.add(396, String.valueOf(changeCount(folder, known)));
        }
        return response;
    }

    /** Answers 2 with the folders that changed since the device's last sync of them, else waits for a change. */
    private synchronized Node ping(String device, Node request) throws InterruptedException {
        // A Ping with an empty body, which Exchange answers from the heartbeat and folders the
        // device last sent, gives a null request here and so a 500. A Ping that names no heartbeat
        // is taken as 480 seconds rather than the cached value.
        int heartbeat = request.value(840) == null ? 480 : Integer.parseInt(request.value(840));
        Node response = new Node(837);
        if (heartbeat < 60 || heartbeat > 3540) {
            response.add(839, "5");
            response.add(840, heartbeat < 60 ? "60" : "3540");
            return response;
        }
        // Waits at most pingWaitMillis (30 seconds unless the exchange.pingWait property sets it)
        // rather than the whole heartbeat as Exchange does. A test therefore gets the status 1
        // answer sooner.
        long end = System.currentTimeMillis() + Math.min(heartbeat * 1000L, pingWaitMillis);
        while (true) {
            Node changed = new Node(841);
            for (Node f : request.child(841).all(842)) {
                Folder folder = folders.get(f.value(843));
                if (folder == null) {
                    response.add(839, "7");
                    return response;
                }
                Map<String, Integer> known = states.get(folder.id + "/" + lastKeys.get(device + "/" + folder.id));
                if (known == null || changeCount(folder, known) > 0) {
                    changed.add(842, folder.id);
                }
            }
            if (!changed.children.isEmpty()) {
                response.add(839, "2");
                response.add(changed);
                return response;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                response.add(839, "1");
                return response;
            }
            wait(left);
        }
    }

    private synchronized Node itemOperations(Node request) {
        Node response = new Node(1285);
        response.add(1293, "1");
        Node responses = response.add(1294);
        for (Node fetch : request.all(1286)) {
            Node out = responses.add(1286);
            Folder folder = folders.get(fetch.value(18));
            Item item = folder == null ? null : folder.items.get(fetch.value(13));
            if (item == null && fetch.value(1105) != null) {
                // An attachment reference: the whole message's MIME stands for it here
                String[] ref = fetch.value(1105).split("/", 2);
                folder = folders.get(ref[0].substring(0, ref[0].indexOf(':')));
                item = folder == null ? null : folder.items.get(ref[0]);
            }
            if (item == null) {
                out.add(1293, "6");
                continue;
            }
            out.add(1293, "1");
            out.add(18, folder.id);
            out.add(13, item.id);
            out.add(16, folder.itemClass());
            Node properties = out.add(1291);
            if (item.mime == null) {
                properties.children.addAll(item.data.children);
            } else if (fetch.value(1105) != null) {
                // the attachment the reference numbers after its item id, else the whole MIME
                String[] ref = fetch.value(1105).split("/", 2);
                List<byte[]> parts = new Mime(item.mimeText()).attachments;
                int index = ref.length > 1 && ref[1].matches("\\d+") ? Integer.parseInt(ref[1]) : -1;
                properties.add(1292).opaque = index >= 0 && index < parts.size() ? parts.get(index) : item.mime;
            } else {
                Node options = fetch.child(1288);
                int type = bodyType(options);
                if (type == 4) {
                    properties.add(182).text = item.mimeText();
                } else {
                    Mime mime = new Mime(item.mimeText());
                    Node body = properties.add(1098);
                    body.add(1094, type == 2 && mime.html != null ? "2" : "1");
                    body.add(1099, type == 2 && mime.html != null ? mime.html : mime.text);
                }
            }
        }
        return response;
    }

    private synchronized Node moveItems(Node request) {
        Node response = new Node(325);
        for (Node move : request.all(326)) {
            Node r = response.add(330);
            r.add(327, move.value(327));
            Folder from = folders.get(move.value(328));
            Folder to = folders.get(move.value(329));
            Item item = from == null ? null : from.items.remove(move.value(327));
            if (item == null || to == null) {
                r.add(331, item == null ? "1" : "2");
                if (item != null) {
                    from.items.put(item.id, item);
                }
                continue;
            }
            Item moved = newItem(to);
            moved.mime = item.mime;
            moved.data = item.data;
            moved.read = item.read;
            moved.flagged = item.flagged;
            r.add(331, "3");
            r.add(332, moved.id);
        }
        notifyAll();
        return response;
    }

    private synchronized Node composeMail(String cmd, Node request) {
        byte[] mime = request.child(1360).bytes();
        if (!cmd.equals("SendMail")) {
            Node source = request.child(1355);
            Folder folder = source == null ? null : folders.get(source.value(1356));
            Item original = folder == null ? null : folder.items.get(source.value(1357));
            if (original != null && original.mime != null && request.child(1353) == null) {
                // SmartReply/SmartForward: the server adds the original message's text to the message's text and HTML
                String message = new String(mime, StandardCharsets.UTF_8);
                Mime sent = new Mime(message);
                Mime quoted = new Mime(original.mimeText());
                message = Mime.replaceBody(message, sent.textPart, sent.text + "\r\n\r\n" + quoted.text);
                message = Mime.replaceBody(message, sent.htmlPart, sent.html + "<br><br>"
                        + (quoted.html != null ? quoted.html : quoted.text.replace("&", "&amp;").replace("<", "&lt;")));
                mime = message.getBytes(StandardCharsets.UTF_8);
            }
        }
        sendMail(mime, request.child(1352) != null);
        return null;
    }

    /** Keeps a copy in Sent Items and delivers the message to this mailbox when it is one of its recipients. */
    synchronized void sendMail(byte[] mime, boolean saveInSent) {
        String text = new String(mime, StandardCharsets.UTF_8);
        if (saveInSent) {
            Item sent = newItem(folderOfType(5));
            sent.mime = mime;
            sent.read = true;
        }
        Mime parsed = new Mime(text);
        String recipients = (parsed.header("To") + "," + parsed.header("Cc")).toLowerCase(Locale.US);
        // Only this mailbox receives the message; other recipients get nothing, where Exchange
        // delivers to each of them. Bcc is not read when looking for this mailbox's address.
        if (recipients.contains(email.toLowerCase(Locale.US))) {
            newItem(folderOfType(2)).mime = mime;
        }
        notifyAll();
    }

    private synchronized Node settings(Node request) {
        Node response = new Node(1157);
        response.add(1158, "1");
        Node oofRequest = request.child(1161);
        if (oofRequest != null) {
            Node out = response.add(1161);
            out.add(1158, "1");
            Node set = oofRequest.child(1160);
            if (set != null) {
                oof.put("state", set.value(1162));
                for (Node message : set.all(1165)) {
                    String audience = message.child(1166) != null ? "internal" : message.child(1167) != null ? "known" : "unknown";
                    oof.put(audience, message.value(1170));
                    oof.put(audience + ".enabled", message.value(1169));
                }
            } else {
                Node get = out.add(1159);
                get.add(1162, oof.get("state"));
                for (String audience : new String[]{"internal", "known", "unknown"}) {
                    if (oof.containsKey(audience)) {
                        Node message = get.add(1165);
                        message.add(audience.equals("internal") ? 1166 : audience.equals("known") ? 1167 : 1168);
                        message.add(1169, oof.get(audience + ".enabled"));
                        message.add(1170, oof.get(audience));
                        message.add(1171, "TEXT");
                    }
                }
            }
        }
        if (request.child(1195) != null) {
            Node out = response.add(1195);
            out.add(1158, "1");
            Node template = out.add(1159).add(1542).add(1543);
            // One fixed template, where Exchange returns the templates the organization has set
            // up.
            template.add(1556, "00000000-0000-0000-0000-000000000001");
            template.add(1557, "Do Not Forward");
            template.add(1558, "Recipients can read this message, but cannot forward, print or copy content.");
        }
        if (request.child(1174) != null) {
            response.add(1174).add(1158, "1");
        }
        if (request.child(1181) != null) {
            Node out = response.add(1181);
            out.add(1158, "1");
            out.add(1159).add(1182).add(1183, email);
        }
        return response;
    }

    /** Resolves recipients against this server's directory: its one mailbox. */
    private synchronized Node resolveRecipients(Node request) {
        Node response = new Node(645);
        response.add(647, "1");
        for (Node to : request.all(656)) {
            Node r = response.add(646);
            r.add(656, to.text);
            boolean found = to.text.equalsIgnoreCase(email) || to.text.equalsIgnoreCase(user);
            r.add(647, found ? "1" : "4");
            r.add(658, found ? "1" : "0");
            if (found) {
                Node recipient = r.add(649);
                recipient.add(648, "1");
                recipient.add(650, user);
                recipient.add(651, email);
                Node options = request.child(655);
                Node availability = options == null ? null : options.child(662);
                if (availability != null) {
                    Node a = recipient.add(662);
                    a.add(647, "1");
                    a.add(665, mergedFreeBusy(availability.value(663), availability.value(664)));
                }
            }
        }
        return response;
    }

    /**
     * The mailbox's free/busy from start to end: a digit per half hour, the highest BusyStatus of the calendar items
     * then (StartTime and EndTime as 20261216T090000Z; busy, 2, when an item names no BusyStatus), 0 when none.
     */
    String mergedFreeBusy(String start, String end) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        compact.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder digits = new StringBuilder();
        try {
            for (long slot = iso.parse(start).getTime(); slot < iso.parse(end).getTime(); slot += 1800000L) {
                int status = 0;
                for (Item item : folderOfType(8).items.values()) {
                    String from = item.data.value(295);
                    String to = item.data.value(274);
                    if (from != null && to != null && compact.parse(from).getTime() < slot + 1800000L
                            && compact.parse(to).getTime() > slot) {
                        status = Math.max(status, item.data.value(269) == null ? 2 : Integer.parseInt(item.data.value(269)));
                    }
                }
                digits.append(status);
            }
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return digits.toString();
    }

    /**
     * Accepting or tentatively accepting a meeting request puts the meeting in the calendar (its subject, and the time,
     * location and UID of its iCalendar), with the answer as its ResponseType (3 accepted, 2 tentative); the request
     * goes.
     */
    private synchronized Node meetingResponse(Node request) {
        Node response = new Node(519);
        for (Node r : request.all(521)) {
            Node result = response.add(522);
            result.add(520, r.value(520));
            Folder folder = folders.get(r.value(518));
            Item item = folder == null ? null : folder.items.remove(r.value(520));
            if (item == null) {
                result.add(523, "2");
                continue;
            }
            result.add(523, "1");
            if (!"3".equals(r.value(524))) {
                Mime mime = new Mime(item.mimeText());
                Node data = new Node(29);
                data.add(294, mime.header("Subject") == null ? "" : mime.header("Subject"));
                Map<String, String> event = icalEvent(mime.meetingRequest == null ? "" : mime.meetingRequest);
                putIfSet(data, 295, icalTime(event.get("DTSTART"), "yyyyMMdd'T'HHmmss'Z'"));
                putIfSet(data, 274, icalTime(event.getOrDefault("DTEND", event.get("DTSTART")), "yyyyMMdd'T'HHmmss'Z'"));
                putIfSet(data, 279, event.containsKey("LOCATION") ? icalValue(event.get("LOCATION")) : null);
                putIfSet(data, 296, event.containsKey("UID") ? icalValue(event.get("UID")) : null);
                data.add(310, "1".equals(r.value(524)) ? "3" : "2");
                Item meeting = newItem(folderOfType(8));
                meeting.data = data;
                result.add(517, meeting.id);
            }
        }
        notifyAll();
        return response;
    }

    /**
     * The parts of an RFC 822 message the server reads: headers, the first text and HTML parts, the attachments with
     * their names and types and the iCalendar of a meeting request (a text/calendar part with method=REQUEST).
     */
    public static final class Mime {
        public final Map<String, String> headers = new HashMap<>();
        public final List<byte[]> attachments = new ArrayList<>();
        public final List<String> attachmentNames = new ArrayList<>();
        public final List<String> attachmentTypes = new ArrayList<>();
        public String text = "";
        public String html;
        public String meetingRequest;
        /** The first text and HTML parts as the message holds them: the part, its body and its transfer encoding. */
        public String[] textPart;
        public String[] htmlPart;

        public Mime(String message) {
            parse(message, true);
        }

        private void parse(String part, boolean top) {
            int split = part.indexOf("\r\n\r\n");
            int skip = 4;
            if (split < 0) {
                split = part.indexOf("\n\n");
                skip = 2;
            }
            String head = split < 0 ? part : part.substring(0, split);
            String body = split < 0 ? "" : part.substring(split + skip);
            Map<String, String> partHeaders = new HashMap<>();
            String name = null;
            for (String line : head.split("\r?\n")) {
                if ((line.startsWith(" ") || line.startsWith("\t")) && name != null) {
                    partHeaders.put(name, partHeaders.get(name) + " " + line.trim());
                } else if (line.indexOf(':') > 0) {
                    name = line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.US);
                    partHeaders.put(name, line.substring(line.indexOf(':') + 1).trim());
                }
            }
            if (top) {
                headers.putAll(partHeaders);
            }
            String type = partHeaders.getOrDefault("content-type", "text/plain").toLowerCase(Locale.US);
            if (type.startsWith("text/calendar") && type.matches("(?s).*method=\"?request\\b.*") && meetingRequest == null) {
                meetingRequest = decode(body, partHeaders.get("content-transfer-encoding"));
            }
            if (type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                        .matcher(partHeaders.get("content-type"));
                if (m.find()) {
                    String[] parts = ("\r\n" + body).split("\r?\n--" + Pattern.quote(m.group(1)));
                    for (int i = 1; i < parts.length; i++) {
                        if (!parts[i].startsWith("--")) {
                            parse(parts[i].replaceFirst("^\r?\n", ""), false);
                        }
                    }
                }
            } else if (partHeaders.getOrDefault("content-disposition", "").toLowerCase(Locale.US).startsWith("attachment")) {
                attachments.add("base64".equalsIgnoreCase(partHeaders.get("content-transfer-encoding"))
                        ? Base64.getMimeDecoder().decode(body.trim()) : body.getBytes(StandardCharsets.UTF_8));
                // its file name: the disposition's filename, else the type's name
                Matcher file = Pattern.compile("(?:^|;)\\s*(?:file)?name=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                        .matcher(partHeaders.get("content-disposition") + ";" + partHeaders.getOrDefault("content-type", ""));
                attachmentNames.add(file.find() ? file.group(1).trim() : "attachment" + attachments.size());
                attachmentTypes.add(type.replaceFirst(";.*", "").trim());
            } else if (type.startsWith("text/html") && html == null) {
                html = decode(body, partHeaders.get("content-transfer-encoding"));
                htmlPart = new String[] {part, body, partHeaders.get("content-transfer-encoding")};
            } else if (type.startsWith("text/") && text.isEmpty()) {
                text = decode(body, partHeaders.get("content-transfer-encoding"));
                textPart = new String[] {part, body, partHeaders.get("content-transfer-encoding")};
            }
        }

        /** The message with the part's body (of textPart or htmlPart) replaced by the text, in the part's encoding. */
        public static String replaceBody(String message, String[] part, String text) {
            if (part == null) {
                return message;
            }
            String body = "base64".equalsIgnoreCase(part[2])
                    ? Base64.getMimeEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "\r\n" : text;
            return message.replace(part[0], part[0].substring(0, part[0].length() - part[1].length()) + body);
        }

        private static String decode(String body, String encoding) {
            if (encoding == null) {
                return body;
            }
            if (encoding.equalsIgnoreCase("base64")) {
                return new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8);
            }
            if (encoding.equalsIgnoreCase("quoted-printable")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                String s = body.replaceAll("=\r?\n", "");
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (c == '=' && i + 2 < s.length()) {
                        out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                        i += 2;
                    } else {
                        out.write(c);
                    }
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            return body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        public Date date() {
            try {
                return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(header("Date"));
            } catch (Exception e) {
                return new Date();
            }
        }
    }
}
