package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's backend at Config.CONNECTION_HOST, which cannot be had. It serves the
 * calls of the interfaces in nl.obvevio.app.service.web under /rest with in-memory state, and the
 * stored images under /images. It speaks HTTPS as CONNECTION_HOST with a certificate for that
 * name, made once a run with the JDK's keytool (keyStore(), password STORE_PASSWORD: the client's
 * trust store). The app reaches it as a proxy (http.proxyHost/proxyPort, https.proxyHost/proxyPort),
 * which answers CONNECT and tunnels to the HTTPS server. It listens on loopback only.
 *
 * Credentials are the Basic header (e-mail, password). Calls that answer a model (User, Network,
 * Chat, Agreement) report errors as 200 with {"any": {...}, "error": "CODE"}, which the app's
 * BaseModel raises; the list and void calls answer a bare status: 401 wrong credentials, 403 not
 * allowed, 404 unknown network, 409 other errors. Passwords the server makes are printed to
 * stdout, where an e-mail would have gone.
 *
 * Start: java stub.backend.BackendServer PORT email:password:TYPE:Name ... (TYPE YOUTH, COUNSELOR
 * or PARTICIPANT), or in-process with BackendServer.start(port, users...) (port 0: a free port).
 */
public class BackendServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final String HOST = "api.server.example", STORE_PASSWORD = "stand-in";
    private static final String KEY_STORE_PROPERTY = "stub.backend.keyStore";

    private final HttpsServer http;
    private final ServerSocket proxy;
    private final Thread acceptor;
    private final ExecutorService executor;
    private final Map<String, StoredUser> users = new LinkedHashMap<>();
    private final Map<String, StoredNetwork> networks = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    static class StoredUser {
        String id = newId(), email, password, name, type, imageUrl;
        boolean away, changePassword;
        final Set<String> devices = new LinkedHashSet<>();
    }

    static class StoredNetwork {
        String id = newId(), name;
        boolean enabled = true;
        final List<StoredUser> members = new ArrayList<>();
        final List<StoredChat> chats = new ArrayList<>();
        final List<Map<String, Object>> agreements = new ArrayList<>();
    }

    /** userId null: the network chat; else the private chat of the youth with that member. */
    static class StoredChat {
        final String id = newId(), userId;
        final List<Map<String, Object>> messages = new ArrayList<>();
        StoredChat(String userId) { this.userId = userId; }
    }

    /** An error: its ErrorCode name (null: no such resource) and the "any" data. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final Map<String, Object> any;
        Fail(String code, Object... keyValues) {
            super(code);
            this.code = code;
            any = new LinkedHashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) any.put((String) keyValues[i], keyValues[i + 1]);
        }
        int status() {
            if (code == null || code.equals("UNKNOWN_NETWORK")) return 404;
            if (code.equals("INVALID_CREDENTIALS")) return 401;
            return code.equals("INSUFFICIENT_PERMISSIONS") ? 403 : 409;
        }
    }

    private BackendServer(int port, String... users) throws IOException {
        for (String spec : users) {
            String[] p = spec.split(":", 4);
            StoredUser u = new StoredUser();
            u.email = p[0].toLowerCase();
            u.password = p[1];
            u.type = p[2];
            u.name = p.length > 3 && !p[3].isEmpty() ? p[3] : null;
            this.users.put(u.id, u);
        }
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptTunnels, "backend-stand-in-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The key store with the server's key and certificate for HOST; one file for the whole run. */
    public static synchronized File keyStore() {
        String path = System.getProperty(KEY_STORE_PROPERTY);
        if (path != null) return new File(path);
        try {
            File file = File.createTempFile("backend-stand-in", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
                    "-alias", "backend", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            System.setProperty(KEY_STORE_PROPERTY, file.getPath());
            return file;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext serverContext() throws IOException {
        try (InputStream in = new FileInputStream(keyStore())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // ---- proxy: CONNECT, then the bytes both ways between the client and the HTTPS server ----

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException | RejectedExecutionException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            executor.execute(() -> pipe(server, c));
            pipe(c, server);
        } catch (IOException | RejectedExecutionException e) {
            // the client or the server closed the connection
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (Socket a = from; Socket b = to) {
            InputStream in = a.getInputStream();
            OutputStream out = b.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed from the other side
        }
    }

    /** Starts a server on 127.0.0.1 (port 0: a free port) that knows the given users. */
    public static BackendServer start(int port, String... users) {
        try {
            return new BackendServer(port, users);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Backend stand-in listening on 127.0.0.1:" + server.getPort() + ", trust store " + keyStore());
    }

    /** The proxy's port. */
    public int getPort() {
        return proxy.getLocalPort();
    }

    /** Once it returns, no connection is taken any more: a closed socket still accepts until its accept call has ended. */
    public void stop() {
        try {
            proxy.close();
            acceptor.join();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** The current password of a user, or null for an unknown e-mail. */
    public synchronized String password(String email) {
        StoredUser u = byEmail(email);
        return u == null ? null : u.password;
    }

    /** The device identifiers registered for a user (empty for an unknown e-mail). */
    public synchronized Set<String> devices(String email) {
        StoredUser u = byEmail(email);
        return u == null ? Collections.<String>emptySet() : new LinkedHashSet<>(u.devices);
    }

    /** The member e-mails of the network with that name, or null when there is none. */
    public synchronized List<String> members(String network) {
        for (StoredNetwork n : networks.values()) {
            if (!n.name.equals(network)) continue;
            List<String> emails = new ArrayList<>();
            for (StoredUser m : n.members) emails.add(m.email);
            return emails;
        }
        return null;
    }

    /** Whether the network with that name is enabled (null when there is none). */
    public synchronized Boolean enabled(String network) {
        for (StoredNetwork n : networks.values()) {
            if (n.name.equals(network)) return n.enabled;
        }
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String m = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        boolean model = isModelCall(m, s);
        int status = 200;
        Object result;
        try {
            byte[] body = read(ex.getRequestBody());
            synchronized (this) {
                result = route(m, s, ex, body);
            }
        } catch (Fail f) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("any", f.any); // before "error": BaseModel reads any first
            error.put("error", f.code);
            result = model && f.code != null ? error : null;
            status = result == null ? f.status() : 200;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            status = 500;
        }
        byte[] out = null;
        if (result instanceof byte[]) {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            out = (byte[]) result;
        } else if (result != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = JSON.writeValueAsBytes(result);
        } else if (status == 200) {
            status = 204;
        }
        ex.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    /** The calls whose return type is a model, which reads errors from the body. */
    private static boolean isModelCall(String m, String[] s) {
        if (s.length < 2 || !s[0].equals("rest")) return false;
        String a = s.length > 2 ? s[2] : null, b = s.length > 3 ? s[3] : null;
        switch (s[1]) {
            case "user": return !"reset-password".equals(a);
            case "chat": return true;
            case "network":
                if (a == null) return m.equals("POST");
                return !a.equals("updates") && (b == null || b.equals("agreement") || b.equals("add") || b.equals("remove"));
            default: return false;
        }
    }

    private Object route(String m, String[] s, HttpExchange ex, byte[] body) throws IOException {
        if (s.length == 2 && s[0].equals("images") && m.equals("GET")) {
            byte[] image = images.get(s[1]);
            if (image == null) throw new Fail(null);
            return image;
        }
        if (s.length < 2 || !s[0].equals("rest")) throw new Fail(null);
        String a = s.length > 2 ? s[2] : null, b = s.length > 3 ? s[3] : null;
        switch (s[1]) {
            case "user": {
                if ("reset-password".equals(a)) {
                    resetPassword(json(body).path("email").asText(""));
                    return null;
                }
                StoredUser u = auth(ex);
                if (a == null) {
                    if (m.equals("POST")) editUser(u, json(body));
                } else if (a.equals("image") && "delete".equals(b)) {
                    if (u.imageUrl != null) images.remove(u.imageUrl.substring("images/".length()));
                    u.imageUrl = null;
                } else if (a.equals("image") && b == null) {
                    if (u.imageUrl != null) images.remove(u.imageUrl.substring("images/".length()));
                    u.imageUrl = storeImage(body);
                } else {
                    throw new Fail(null);
                }
                return user(u);
            }
            case "device": {
                StoredUser u = auth(ex);
                String id = json(body).path("identifier").asText();
                // A device belongs to one user at a time: the last one that registered it.
                for (StoredUser other : users.values()) other.devices.remove(id);
                if ("add".equals(a)) u.devices.add(id);
                else if (!"remove".equals(a)) throw new Fail(null);
                return null;
            }
            case "network": {
                StoredUser u = auth(ex);
                if (a == null) return m.equals("GET") ? networkNames(u) : createNetwork(u, json(body));
                if (a.equals("updates")) {
                    List<Object> result = new ArrayList<>();
                    Iterator<Map.Entry<String, JsonNode>> it = json(body).path("networkUpdateMap").fields();
                    while (it.hasNext()) {
                        Map.Entry<String, JsonNode> e = it.next();
                        StoredNetwork n = networks.get(e.getKey());
                        // Networks that are gone, or that the user left, are not answered.
                        if (n != null && n.members.contains(u)) result.add(network(n, u, e.getValue()));
                    }
                    return result;
                }
                StoredNetwork n = networks.get(a);
                if (n == null) throw new Fail("UNKNOWN_NETWORK", "id", a);
                if (!n.members.contains(u)) throw new Fail("INSUFFICIENT_PERMISSIONS");
                if (b == null) return network(n, u, json(body));
                return networkCall(b, n, u, json(body));
            }
            case "chat": {
                StoredUser u = auth(ex);
                if (a == null) throw new Fail(null);
                return sendMessage(u, a, ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
            default:
                throw new Fail(null);
        }
    }

    // ---- Calls ----

    private StoredUser auth(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] cred = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            StoredUser u = byEmail(cred[0]);
            if (u != null && cred.length == 2 && u.password.equals(cred[1])) return u;
        }
        throw new Fail("INVALID_CREDENTIALS");
    }

    private void resetPassword(String email) {
        StoredUser u = byEmail(email);
        // An unknown address is not revealed: the answer is the same.
        if (u != null) {
            u.password = newPassword(u.email, "Password reset");
            u.changePassword = true;
        }
    }

    private void editUser(StoredUser u, JsonNode body) {
        if (body.hasNonNull("email")) {
            String email = body.get("email").asText().toLowerCase();
            StoredUser other = byEmail(email);
            if (other != null && other != u) throw new Fail("DUPLICATE_EMAIL", "email", email);
            u.email = email;
        }
        if (body.hasNonNull("name")) u.name = body.get("name").asText();
        if (body.hasNonNull("password")) {
            u.password = body.get("password").asText();
            u.changePassword = false;
        }
        if (body.hasNonNull("away")) u.away = body.get("away").asBoolean();
    }

    private List<Object> networkNames(StoredUser u) {
        List<Object> result = new ArrayList<>();
        for (StoredNetwork n : networks.values()) {
            if (n.members.contains(u)) result.add(map("id", n.id, "name", n.name));
        }
        return result;
    }

    private Object createNetwork(StoredUser u, JsonNode body) {
        if (!u.type.equals("COUNSELOR")) throw new Fail("INSUFFICIENT_PERMISSIONS");
        String name = body.path("name").asText("");
        for (StoredNetwork n : networks.values()) {
            if (n.members.contains(u) && n.name.equalsIgnoreCase(name)) throw new Fail("DUPLICATE_NETWORK", "name", name);
        }
        String youth = body.path("youthEmail").asText("").toLowerCase();
        List<String> participants = emails(body.path("participantEmails"));
        List<String> all = new ArrayList<>(Arrays.asList(u.email, youth));
        all.addAll(participants);
        checkEmails(all, Collections.singletonList(youth), participants);
        StoredNetwork n = new StoredNetwork();
        n.name = name;
        n.chats.add(new StoredChat(null));
        join(n, u);
        join(n, member(youth, "YOUTH"));
        for (String email : participants) join(n, member(email, "PARTICIPANT"));
        networks.put(n.id, n);
        return network(n, u, null);
    }

    private Object networkCall(String call, StoredNetwork n, StoredUser u, JsonNode body) {
        boolean counselor = u.type.equals("COUNSELOR");
        switch (call) {
            case "agreement": {
                if (!n.enabled) throw new Fail("NETWORK_DISABLED");
                Map<String, Object> agreement = map("title", body.path("title").asText(null), "text", body.path("text").asText(null),
                        "creationDateTime", System.currentTimeMillis(), "creatorId", u.id);
                n.agreements.add(agreement);
                return agreement;
            }
            case "add": {
                if (!counselor) throw new Fail("INSUFFICIENT_PERMISSIONS");
                List<String> emails = emails(body.path("participantEmails"));
                List<String> all = new ArrayList<>(emails);
                for (StoredUser m : n.members) all.add(m.email);
                checkEmails(all, Collections.<String>emptyList(), emails);
                for (String email : emails) join(n, member(email, "PARTICIPANT"));
                return network(n, u, null);
            }
            case "remove": {
                if (!counselor) throw new Fail("INSUFFICIENT_PERMISSIONS");
                Set<String> ids = new LinkedHashSet<>(emails(body.path("participantIds")));
                for (Iterator<StoredUser> it = n.members.iterator(); it.hasNext(); ) {
                    StoredUser m = it.next();
                    if (ids.contains(m.id) && m.type.equals("PARTICIPANT")) {
                        it.remove();
                        n.chats.removeIf(c -> m.id.equals(c.userId));
                    }
                }
                return network(n, u, null);
            }
            case "status": {
                boolean enabled = body.path("enabled").asBoolean();
                // A youth may pause its network; only a counselor may resume it.
                if (!counselor && (enabled || !u.type.equals("YOUTH"))) throw new Fail("INSUFFICIENT_PERMISSIONS");
                n.enabled = enabled;
                return null;
            }
            case "delete":
                if (!counselor) throw new Fail("INSUFFICIENT_PERMISSIONS");
                networks.remove(n.id);
                return null;
            default:
                throw new Fail(null);
        }
    }

    private Object sendMessage(StoredUser u, String chatId, String contentType, byte[] body) throws IOException {
        for (StoredNetwork n : networks.values()) {
            for (StoredChat c : n.chats) {
                if (!c.id.equals(chatId)) continue;
                if (!n.members.contains(u) || !visible(c, u)) throw new Fail("INSUFFICIENT_PERMISSIONS");
                if (!n.enabled) throw new Fail("NETWORK_DISABLED");
                boolean image = contentType != null && contentType.toLowerCase().startsWith("image/");
                c.messages.add(map("senderId", u.id, "text", image ? null : json(body).path("text").asText(null),
                        "imageUrl", image ? storeImage(body) : null, "postDateTime", System.currentTimeMillis()));
                // Answers the chat holding only the new message.
                return chat(c, c.messages.size() - 1);
            }
        }
        throw new Fail("UNKNOWN_NETWORK", "id", chatId);
    }

    // ---- State helpers ----

    /**
     * Every e-mail once (else DUPLICATE_EMAILS with any.emails); a known user must already have
     * the type of the role it is given (else NOT_PARTICIPANT with any.email).
     */
    private void checkEmails(List<String> all, List<String> youths, List<String> participants) {
        Set<String> seen = new LinkedHashSet<>(), duplicates = new LinkedHashSet<>();
        for (String email : all) {
            if (!seen.add(email)) duplicates.add(email);
        }
        if (!duplicates.isEmpty()) throw new Fail("DUPLICATE_EMAILS", "emails", new ArrayList<>(duplicates));
        for (String email : all) {
            StoredUser known = byEmail(email);
            String role = youths.contains(email) ? "YOUTH" : participants.contains(email) ? "PARTICIPANT" : null;
            if (known != null && role != null && !known.type.equals(role)) throw new Fail("NOT_PARTICIPANT", "email", email);
        }
    }

    /** The user with that e-mail; an unknown one becomes a new user with a printed password. */
    private StoredUser member(String email, String type) {
        StoredUser u = byEmail(email);
        if (u == null) {
            u = new StoredUser();
            u.email = email;
            u.type = type;
            u.changePassword = true;
            u.password = newPassword(email, "New account");
            users.put(u.id, u);
        }
        return u;
    }

    private void join(StoredNetwork n, StoredUser u) {
        n.members.add(u);
        if (!u.type.equals("YOUTH")) n.chats.add(new StoredChat(u.id));
    }

    private StoredUser byEmail(String email) {
        for (StoredUser u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private static boolean visible(StoredChat c, StoredUser u) {
        return c.userId == null || u.type.equals("YOUTH") || c.userId.equals(u.id);
    }

    private String storeImage(byte[] data) {
        String name = newId() + ".jpg";
        images.put(name, data);
        return "images/" + name;
    }

    // ---- JSON ----

    private static Map<String, Object> user(StoredUser u) {
        return map("id", u.id, "name", u.name, "email", u.email, "imageUrl", u.imageUrl, "type", u.type,
                "away", u.away, "changePassword", u.changePassword);
    }

    /**
     * The network as the user sees it; with a GetNetworkUpdate only the messages and agreements
     * after the counts it names.
     */
    private static Map<String, Object> network(StoredNetwork n, StoredUser u, JsonNode update) {
        if (update == null) update = MissingNode.getInstance();
        Map<String, Integer> held = new HashMap<>();
        for (JsonNode c : update.path("chats")) held.put(c.path("id").asText(), c.path("messageIndex").asInt());
        List<Object> members = new ArrayList<>(), chats = new ArrayList<>();
        for (StoredUser m : n.members) members.add(user(m));
        for (StoredChat c : n.chats) {
            if (visible(c, u)) chats.add(chat(c, held.containsKey(c.id) ? held.get(c.id) : 0));
        }
        int from = Math.min(Math.max(update.path("agreementIndex").asInt(), 0), n.agreements.size());
        return map("id", n.id, "name", n.name, "enabled", n.enabled, "users", members, "chats", chats,
                "agreements", new ArrayList<>(n.agreements.subList(from, n.agreements.size())));
    }

    private static Map<String, Object> chat(StoredChat c, int from) {
        from = Math.min(Math.max(from, 0), c.messages.size());
        return map("id", c.id, "privateChat", c.userId != null, "userId", c.userId,
                "messages", new ArrayList<>(c.messages.subList(from, c.messages.size())));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) result.put((String) keyValues[i], keyValues[i + 1]);
        return result;
    }

    private static List<String> emails(JsonNode array) {
        List<String> result = new ArrayList<>();
        for (JsonNode e : array) result.add(e.asText().trim().toLowerCase());
        return result;
    }

    private static JsonNode json(byte[] body) throws IOException {
        return body.length == 0 ? MissingNode.getInstance() : JSON.readTree(body);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int r; (r = in.read(buffer)) > 0; ) out.write(buffer, 0, r);
        return out.toByteArray();
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    /** Prints the new password where the real backend would have sent an e-mail. */
    private static String newPassword(String email, String reason) {
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        System.out.println("[backend stand-in] " + reason + " mail to " + email + ": password " + pw);
        return pw.toString();
    }
}
