/*
 * Stands in for the FamilyPlug web service (POST <server>webservices/Index.php/<action>), which
 * cannot be had here. It answers every action the app calls from state kept in memory, and
 * serves uploaded files back by GET /files/<name>.
 *
 * Start it:   java stubs/server/FamilyPlugServer.java [port]      (port 8080 if left out)
 * It listens on 127.0.0.1 only and prints its URL. From tests: FamilyPlugServer.start(0) picks a
 * free port; url() gives "http://127.0.0.1:<port>/" and stop() ends it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class FamilyPlugServer {
    private static final String API = "/webservices/Index.php/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** The user as login and registration answer it. */
    private static final String[] USER_FIELDS = {"userID", "profile_photo", "mobile_number", "first_name",
            "last_name", "userName", "gender", "password", "localMessageId", "preferredLanguageID",
            "showProfilePhoto", "showAge", "showAppearOnSearch", "birth_date", "country", "userType", "email",
            "totalSeconds", "tokens", "timeBetweenMsg"};
    /** What update_user may change. */
    private static final Set<String> EDITABLE = Set.of("tokens", "totalSeconds", "timeBetweenMsg",
            "preferredLanguageID", "showProfilePhoto", "showAge", "showAppearOnSearch", "first_name", "last_name",
            "email", "gender", "birth_date", "country", "userName", "mobile_number", "userType", "profile_photo");
    private static final Set<String> NUMERIC = Set.of("tokens", "totalSeconds", "timeBetweenMsg");
    private static final String[] PROVIDERS = {"facebookID", "twitterID", "googlePlusID"};

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path files;
    private final Random random = new SecureRandom();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /** Friend requests and friendships: from, to, state ("1" pending, "2" friends), dates. */
    private final List<Map<String, String>> links = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final List<Map<String, String>> slots = new ArrayList<>();
    private final List<Map<String, String>> mails = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private int userSeq, messageSeq, slotSeq;

    private FamilyPlugServer(int port) throws IOException {
        files = Files.createTempDirectory("familyplug-files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        FamilyPlugServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("FamilyPlug service stand-in listening at " + server.url() + "webservices/Index.php/");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static FamilyPlugServer start(int port) throws IOException {
        return new FamilyPlugServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Stops serving and removes the uploaded files; calling it again does nothing more. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (!Files.isDirectory(files)) return;
        try (var list = Files.list(files)) {
            list.forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.toFile().delete();
    }

    // ---- read access for tests (copies) ----

    /** The stored fields of the user with that name (password included), or null. */
    public synchronized Map<String, String> user(String userName) {
        Map<String, String> u = byName(userName);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** Feedback mails kept: userID, userEmail, subject, description, attachment (URL or ""), sentAt. */
    public synchronized List<Map<String, String>> mails() {
        return copies(mails);
    }

    /** The last verification code made for that number ("+" ignored), or null. */
    public synchronized String code(String mobileNumber) {
        return codes.get(number(mobileNumber));
    }

    /** Messages: messageID, senderID, receiverID, message, mediaType, fileUrl, localMessageId, useSeconds,
     *  state (queued, handed, delivered, withdrawn, failed), createdAt, updatedOn. */
    public synchronized List<Map<String, String>> messages() {
        return copies(messages);
    }

    // ---- HTTP ----

    private static final class Req {
        final Map<String, String> f = new HashMap<>();
        String fileName;
        byte[] file;

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith(API) && ex.getRequestMethod().equals("POST")) {
                Req req = parse(ex);
                Map<String, Object> answer;
                synchronized (this) {
                    answer = dispatch(path.substring(API.length()), req);
                }
                send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=UTF-8", json(fail(e.toString())).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path p = files.resolve(name);
        if (!name.matches("[A-Za-z0-9][A-Za-z0-9._-]*") || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "3gp" -> "audio/3gpp";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, Files.readAllBytes(p));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Req req = new Req();
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && b.find()) {
            parseMultipart(body, b.group(1), req);
        } else {
            Matcher c = Pattern.compile("(?i)charset=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
            Charset charset = c.find() ? Charset.forName(c.group(1)) : ISO_8859_1;
            for (String pair : new String(body, ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                req.f.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            }
        }
        return req;
    }

    /** Splits a multipart body on its boundary, working on bytes so that file parts stay intact. */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] first = ("--" + boundary).getBytes(ISO_8859_1), next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            if (fileName != null) {
                if (!fileName.isEmpty() || content.length > 0) {
                    req.fileName = fileName;
                    req.file = content;
                }
            } else if (name != null) {
                req.f.put(name, new String(content, UTF_8));
            }
            pos = end + 2;
        }
    }

    private static String attribute(String head, String attr) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + attr + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(head);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Map<String, Object> dispatch(String action, Req r) throws IOException {
        return switch (action) {
            case "sendVerification" -> sendVerification(r);
            case "is_userName_registered" -> isUserNameRegistered(r);
            case "registration" -> registration(r);
            case "login" -> login(r);
            case "socialAuth" -> socialAuth(r);
            case "forgetPasswordAccountList" -> accountList(r);
            case "updateUserPassword" -> updatePassword(r);
            case "logout" -> logout(r);
            case "update_user" -> updateUser(r);
            case "delete_account" -> deleteAccount(r);
            case "sendFeedbackMail" -> feedback(r);
            case "findFriend" -> findFriend(r);
            case "addFriend" -> addFriend(r);
            case "deleteFriend" -> deleteFriend(r);
            case "remove_friend" -> removeFriend(r);
            case "yourFriend" -> yourFriend(r);
            case "sendUsersActivity" -> sendActivity(r);
            case "getActivityRecord" -> activityRecord(r);
            case "deleteActivityRecord" -> deliver(r);
            case "cancelActivity" -> cancel(r);
            case "getUserMessageRecievingTime" -> getSlots(r);
            case "setUserMessageRecievingTime" -> addSlot(r);
            case "deleteUserMessageRecievingTime" -> deleteSlot(r);
            case "updateUserMessageRecievingTime" -> updateSlot(r);
            default -> fail("Unknown action: " + action);
        };
    }

    // ---- accounts ----

    private Map<String, Object> sendVerification(Req r) {
        String number = number(r.get("mobileNumber"));
        if (number.isEmpty()) return fail("Please enter a mobile number");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(number, code);
        return ok("Verification code sent", code);
    }

    private Map<String, Object> isUserNameRegistered(Req r) {
        if (r.get("userName").isBlank()) return fail("Please enter a username");
        if (byName(r.get("userName")) != null) return fail("This username is already taken");
        return ok("Username is available", "");
    }

    private Map<String, Object> registration(Req r) throws IOException {
        String name = r.get("userName").trim();
        if (name.isEmpty()) return fail("Please enter a username");
        if (byName(name) != null) return fail("This username is already taken");
        Map<String, String> u = newUser();
        for (String k : List.of("userType", "email", "gender", "first_name", "last_name", "password", "token_id", "device"))
            u.put(k, r.get(k));
        u.put("userName", name);
        u.put("mobile_number", number(r.get("mobile_number")));
        if (r.file != null) u.put("profile_photo", saveUpload(r, ".jpg"));
        return ok("Registration successful", userJson(u));
    }

    private Map<String, Object> login(Req r) {
        Map<String, String> u = byName(r.get("userName"));
        if (u == null || u.get("password").isEmpty() || !u.get("password").equals(r.get("password")))
            return fail("Invalid username or password");
        u.put("token_id", r.get("token_id"));
        u.put("device", r.get("device"));
        return ok("Login successful", userJson(u));
    }

    private Map<String, Object> socialAuth(Req r) {
        String provider = null;
        for (String p : PROVIDERS) if (provider == null && !r.get(p).isEmpty()) provider = p;
        if (provider == null) return fail("No social account id was sent");
        Map<String, String> u = null;
        for (Map<String, String> candidate : users.values())
            if (candidate.get(provider).equals(r.get(provider))) u = candidate;
        if (u == null) {
            u = newUser();
            for (String k : List.of("email", "first_name", "last_name", "gender", "profile_photo", provider))
                u.put(k, r.get(k));
            u.put("userType", r.get("userType").isEmpty() ? "1" : r.get("userType"));
            u.put("userName", uniqueName(r.get("first_name") + r.get("last_name")));
        }
        u.put("token_id", r.get("token_id"));
        u.put("device", r.get("device"));
        return ok("Login successful", userJson(u));
    }

    private Map<String, Object> accountList(Req r) {
        String number = number(r.get("mobileNumber"));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> u : users.values())
            if (!number.isEmpty() && number(u.get("mobile_number")).equals(number))
                list.add(pick(u, "userID", "first_name", "last_name", "userName", "profile_photo"));
        return list.isEmpty() ? fail("No account found for this number") : ok("", list);
    }

    private Map<String, Object> updatePassword(Req r) {
        Map<String, String> u = users.get(r.get("userID"));
        if (u == null) return fail("User not found");
        if (r.get("password").isEmpty()) return fail("Please enter a password");
        u.put("password", r.get("password"));
        return ok("Password updated successfully", "");
    }

    private Map<String, Object> logout(Req r) {
        Map<String, String> u = users.get(r.get("userID"));
        if (u == null) return fail("User not found");
        u.put("token_id", "");
        return ok("Logged out successfully", "");
    }

    private Map<String, Object> updateUser(Req r) {
        Map<String, String> u = users.get(r.get("userID"));
        if (u == null) return fail("User not found");
        if (r.f.containsKey("userName")) {
            Map<String, String> holder = byName(r.get("userName").trim());
            if (r.get("userName").isBlank() || (holder != null && holder != u))
                return fail("This username is already taken");
        }
        for (Map.Entry<String, String> e : r.f.entrySet()) {
            String k = e.getKey(), v = e.getValue().trim();
            if (!EDITABLE.contains(k)) continue;
            u.put(k, NUMERIC.contains(k) ? String.valueOf(num(v)) : k.equals("mobile_number") ? number(v) : v);
        }
        return ok("Profile updated successfully", userJson(u));
    }

    private Map<String, Object> deleteAccount(Req r) {
        String id = r.get("userID");
        Map<String, String> u = users.get(id);
        if (u == null) return fail("User not found");
        if (!u.get("password").isEmpty() && !u.get("password").equals(r.get("password")))
            return fail("Incorrect password");
        users.remove(id);
        links.removeIf(l -> l.get("from").equals(id) || l.get("to").equals(id));
        slots.removeIf(s -> s.get("userID").equals(id));
        messages.removeIf(m -> m.get("senderID").equals(id));
        for (Map<String, String> m : messages)
            if (m.get("receiverID").equals(id) && isPending(m)) setState(m, "failed");
        return ok("Account deleted successfully", "");
    }

    private Map<String, Object> feedback(Req r) throws IOException {
        if (!users.containsKey(r.get("userID"))) return fail("User not found");
        Map<String, String> mail = new LinkedHashMap<>();
        for (String k : List.of("userID", "userEmail", "subject", "description")) mail.put(k, r.get(k));
        mail.put("attachment", r.file == null ? "" : saveUpload(r, ".jpg"));
        mail.put("sentAt", now());
        mails.add(mail);
        return answer("Mail sent successfully", "Mail sent successfully", "");
    }

    // ---- friends ----

    private Map<String, Object> findFriend(Req r) {
        String me = r.get("user_id"), search = r.get("search").trim().toLowerCase();
        if (!users.containsKey(me)) return fail("User not found");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> u : users.values()) {
            boolean match = (u.get("userName") + "\n" + u.get("first_name") + "\n" + u.get("last_name"))
                    .toLowerCase().contains(search);
            if (u.get("userID").equals(me) || !u.get("showAppearOnSearch").equals("0") || !match) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("friend_ids", u.get("userID"));
            item.put("userName", u.get("userName"));
            item.put("profile_photo", photo(u));
            item.put("is_friend", relation(me, u.get("userID")));
            item.put("first_name", u.get("first_name"));
            item.put("last_name", u.get("last_name"));
            list.add(item);
        }
        return ok("", list);
    }

    private Map<String, Object> addFriend(Req r) {
        String me = r.get("userID"), other = r.get("friend_id");
        if (!users.containsKey(me) || !users.containsKey(other) || me.equals(other)) return fail("User not found");
        Map<String, String> link = link(me, other);
        switch (r.get("request")) {
            case "1":
                if (link != null)
                    return fail(link.get("state").equals("2") ? "You are already friends" : "A friend request is already pending");
                link = new LinkedHashMap<>(Map.of("from", me, "to", other, "state", "1",
                        "sentRequestDate", now(), "acceptRequestDate", ""));
                links.add(link);
                return ok("Friend request sent", "");
            case "2":
            case "3":
                if (link == null || !link.get("state").equals("1") || !link.get("from").equals(other))
                    return fail("There is no friend request from this user");
                if (r.get("request").equals("3")) {
                    links.remove(link);
                    return ok("Friend request rejected", "");
                }
                link.put("state", "2");
                link.put("acceptRequestDate", now());
                return ok("Friend request accepted", "");
            default:
                return fail("Unknown request");
        }
    }

    private Map<String, Object> deleteFriend(Req r) {
        Map<String, String> link = link(r.get("userID"), r.get("friend_id"));
        if (!r.get("request").equals("1") || link == null || !link.get("state").equals("1")
                || !link.get("from").equals(r.get("userID")))
            return fail("There is no pending request to this user");
        links.remove(link);
        return ok("Friend request withdrawn", "");
    }

    private Map<String, Object> removeFriend(Req r) {
        Map<String, String> link = link(r.get("userID"), r.get("friend_id"));
        if (link == null || !link.get("state").equals("2")) return fail("You are not friends");
        links.remove(link);
        return ok("Friend removed", "");
    }

    private Map<String, Object> yourFriend(Req r) {
        String me = r.get("userID");
        if (!users.containsKey(me)) return fail("User not found");
        List<Object> friends = new ArrayList<>(), received = new ArrayList<>(), sent = new ArrayList<>();
        for (Map<String, String> l : links) {
            if (!l.get("from").equals(me) && !l.get("to").equals(me)) continue;
            Map<String, String> u = users.get(l.get("from").equals(me) ? l.get("to") : l.get("from"));
            Map<String, Object> item = pick(u, "userID", "userName");
            item.put("profile_photo", photo(u));
            item.put("first_name", u.get("first_name"));
            item.put("last_name", u.get("last_name"));
            if (l.get("state").equals("2")) {
                item.put("country", u.get("country"));
                item.put("age", age(u));
                item.put("gender", u.get("gender"));
                item.put("dob", dob(u));
                friends.add(item);
            } else {
                item.put("sentRequestDate", l.get("sentRequestDate"));
                (l.get("from").equals(me) ? sent : received).add(item);
            }
        }
        Map<String, Object> answer = ok("", friends);
        answer.put("friend_requests", received.size());
        answer.put("friend_requests_list", received);
        answer.put("count_sent_requests", sent.size());
        answer.put("sent_requests_list", sent);
        return answer;
    }

    // ---- messages ----

    private Map<String, Object> sendActivity(Req r) throws IOException {
        Map<String, String> sender = users.get(r.get("senderID"));
        if (sender == null) return fail("Sender not found");
        if (!users.containsKey(r.get("receiverID"))) return fail("Receiver not found");
        if (r.file == null) return fail("The message file (activityFile) is missing");
        String ext = switch (r.get("mediaType")) {
            case "1" -> ".jpg";
            case "2" -> ".3gp";
            case "3" -> ".mp4";
            default -> ".dat";
        };
        String fileUrl = saveUpload(r, ext);
        // A retry names the earlier copy in serverMessageId; a withdrawn or failed one is queued again.
        Map<String, String> m = message(r.get("serverMessageId"));
        if (m == null || !m.get("senderID").equals(sender.get("userID")) || isPending(m) || m.get("state").equals("delivered")) {
            m = new LinkedHashMap<>();
            m.put("messageID", String.valueOf(++messageSeq));
            m.put("createdAt", now());
            messages.add(m);
        }
        m.put("senderID", sender.get("userID"));
        m.put("receiverID", r.get("receiverID"));
        m.put("message", r.get("message"));
        m.put("mediaType", r.get("mediaType"));
        m.put("fileUrl", fileUrl);
        m.put("localMessageId", r.get("localMessageId"));
        m.put("useSeconds", String.valueOf(num(r.get("UseSeconds"))));
        setState(m, "queued");
        sender.put("localMessageId", String.valueOf(Math.max(num(sender.get("localMessageId")), num(r.get("localMessageId")))));
        // The app takes one token and the message's seconds off its balance when the send succeeds.
        sender.put("tokens", String.valueOf(Math.max(0, num(sender.get("tokens")) - 1)));
        sender.put("totalSeconds", String.valueOf(Math.max(0, num(sender.get("totalSeconds")) - num(m.get("useSeconds")))));
        return ok("Message queued", m.get("messageID"));
    }

    private Map<String, Object> activityRecord(Req r) {
        String me = r.get("userID");
        Map<String, String> u = users.get(me);
        if (u == null) return fail("User not found");
        ZoneOffset zone = offset(r.get("time_zone"));
        long now = System.currentTimeMillis(), gap = num(u.get("timeBetweenMsg")) * 1000L;
        LocalTime local = LocalDateTime.now(zone).toLocalTime();

        List<Object> received = new ArrayList<>(), sentRecord = new ArrayList<>();
        int waiting = 0;
        for (Map<String, String> m : messages) {
            if (m.get("receiverID").equals(me) && m.get("state").equals("handed")) {
                received.add(receivedItem(m)); // handed before but never confirmed by deleteActivityRecord
            } else if (m.get("receiverID").equals(me) && m.get("state").equals("queued")) {
                if (inSlot(me, local) && now - Long.parseLong(u.get("lastHandedAt")) >= gap) {
                    setState(m, "handed");
                    u.put("lastHandedAt", String.valueOf(now));
                    received.add(receivedItem(m));
                } else {
                    waiting++;
                }
            }
            String status = m.get("state").equals("delivered") ? "2"
                    : m.get("state").equals("withdrawn") || m.get("state").equals("failed") ? "3" : null;
            if (m.get("senderID").equals(me) && status != null)
                sentRecord.add(Map.of("localMessageId", m.get("localMessageId"), "updatedOn", m.get("updatedOn"), "status", status));
        }

        List<Object> friends = new ArrayList<>(), requests = new ArrayList<>(), sent = new ArrayList<>();
        for (Map<String, String> l : links) {
            if (l.get("state").equals("2") && (l.get("from").equals(me) || l.get("to").equals(me)))
                friends.add(friendItem(l, l.get("from").equals(me) ? l.get("to") : l.get("from")));
            else if (l.get("to").equals(me))
                requests.add(friendItem(l, l.get("from")));
            else if (l.get("from").equals(me))
                sent.add(friendItem(l, l.get("to")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("friends", friends);
        data.put("friend_requests", requests.size());
        data.put("friend_requests_list", requests);
        data.put("sent_requests_count", sent.size());
        data.put("sent_requests_list", sent);
        data.put("sentRecord", sentRecord);
        data.put("recievedRecord", received);
        data.put("inQueueMessages", Map.of("in_queue_Message", String.valueOf(waiting),
                "nextPlayingTime", waiting == 0 ? "" : nextDue(u, now, gap, zone)));
        return ok("", data);
    }

    private Map<String, Object> receivedItem(Map<String, String> m) {
        Map<String, String> s = users.get(m.get("senderID"));
        String name = (s.get("first_name") + " " + s.get("last_name")).trim();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("messageFilePath", m.get("fileUrl"));
        item.put("messageID", m.get("messageID"));
        item.put("senderName", name.isEmpty() ? s.get("userName") : name);
        item.put("country", s.get("country"));
        item.put("profile_photo", photo(s));
        item.put("mediaType", m.get("mediaType"));
        item.put("messageText", m.get("message"));
        item.put("status", "1");
        return item;
    }

    private Map<String, Object> friendItem(Map<String, String> link, String friendId) {
        Map<String, String> u = users.get(friendId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("friendId", friendId);
        for (String k : List.of("userName", "first_name", "last_name", "country", "gender")) item.put(k, u.get(k));
        item.put("dob", dob(u));
        item.put("age", age(u));
        item.put("sentRequestDate", link.get("sentRequestDate"));
        item.put("acceptRequestDate", link.get("acceptRequestDate"));
        item.put("profile_photo", photo(u));
        return item;
    }

    /** The receiver's local time at which the next queued message becomes due. */
    private String nextDue(Map<String, String> u, long now, long gap, ZoneOffset zone) {
        long at = Math.max(now, Long.parseLong(u.get("lastHandedAt")) + gap);
        LocalTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(at + 999, 1000), 0, zone).toLocalTime();
        if (inSlot(u.get("userID"), t)) return t.format(CLOCK);
        LocalTime later = null, earliest = null;
        for (Map<String, String> s : slotsOf(u.get("userID"))) {
            LocalTime from = LocalTime.parse(s.get("fromRecievingTime"));
            if (earliest == null || from.isBefore(earliest)) earliest = from;
            if (from.isAfter(t) && (later == null || from.isBefore(later))) later = from;
        }
        return (later != null ? later : earliest).format(CLOCK);
    }

    private boolean inSlot(String userId, LocalTime t) {
        List<Map<String, String>> mine = slotsOf(userId);
        for (Map<String, String> s : mine) {
            LocalTime from = LocalTime.parse(s.get("fromRecievingTime")), to = LocalTime.parse(s.get("toRecievingTime"));
            boolean in = from.isAfter(to) ? !t.isBefore(from) || !t.isAfter(to) : !t.isBefore(from) && !t.isAfter(to);
            if (in) return true;
        }
        return mine.isEmpty();
    }

    private Map<String, Object> deliver(Req r) {
        Map<String, String> m = message(r.get("messageID"));
        if (m == null) return fail("Message not found");
        if (isPending(m)) setState(m, "delivered");
        return ok("Message delivered", "");
    }

    private Map<String, Object> cancel(Req r) {
        Map<String, String> m = message(r.get("messageID"));
        if (m == null) return fail("Message not found");
        if (m.get("state").equals("delivered")) return fail("This message has already been delivered");
        if (isPending(m)) {
            setState(m, "withdrawn");
            Map<String, String> sender = users.get(m.get("senderID"));
            sender.put("tokens", String.valueOf(num(sender.get("tokens")) + 1));
            sender.put("totalSeconds", String.valueOf(num(sender.get("totalSeconds")) + num(m.get("useSeconds"))));
        }
        return ok("Message cancelled", "");
    }

    // ---- receiving time slots ----

    private Map<String, Object> getSlots(Req r) {
        if (!users.containsKey(r.get("userID"))) return fail("User not found");
        return ok("", slotList(r.get("userID")));
    }

    private Map<String, Object> addSlot(Req r) {
        if (!users.containsKey(r.get("userID"))) return fail("User not found");
        String from = clock(r.get("fromRecievingTime")), to = clock(r.get("toRecievingTime"));
        if (from == null || to == null) return fail("Times must be given as HH:mm:ss");
        slots.add(new LinkedHashMap<>(Map.of("userRecievingMessage_id", String.valueOf(++slotSeq),
                "userID", r.get("userID"), "fromRecievingTime", from, "toRecievingTime", to)));
        return ok("Receiving time added", slotList(r.get("userID")));
    }

    private Map<String, Object> deleteSlot(Req r) {
        Map<String, String> s = slot(r.get("userRecievingMessageID"));
        if (s == null || !s.get("userID").equals(r.get("userID"))) return fail("Receiving time not found");
        slots.remove(s);
        return ok("Receiving time deleted", slotList(r.get("userID")));
    }

    private Map<String, Object> updateSlot(Req r) {
        Map<String, String> s = slot(r.get("userRecievingMessage_id"));
        if (s == null) return fail("Receiving time not found");
        String from = clock(r.get("fromRecievingTime")), to = clock(r.get("toRecievingTime"));
        if (from == null || to == null) return fail("Times must be given as HH:mm:ss");
        s.put("fromRecievingTime", from);
        s.put("toRecievingTime", to);
        return ok("Receiving time updated", slotList(s.get("userID")));
    }

    private List<Object> slotList(String userId) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : slotsOf(userId))
            list.add(pick(s, "userRecievingMessage_id", "fromRecievingTime", "toRecievingTime"));
        return list;
    }

    private List<Map<String, String>> slotsOf(String userId) {
        return slots.stream().filter(s -> s.get("userID").equals(userId)).toList();
    }

    private Map<String, String> slot(String id) {
        return slots.stream().filter(s -> s.get("userRecievingMessage_id").equals(id)).findFirst().orElse(null);
    }

    // ---- state helpers ----

    private Map<String, String> newUser() {
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : USER_FIELDS) u.put(k, "");
        for (String k : List.of("showProfilePhoto", "showAge", "showAppearOnSearch", "timeBetweenMsg", "localMessageId", "lastHandedAt"))
            u.put(k, "0");
        for (String k : List.of("token_id", "device", "facebookID", "twitterID", "googlePlusID")) u.put(k, "");
        u.put("userID", String.valueOf(++userSeq));
        u.put("preferredLanguageID", "en");
        u.put("tokens", "10");
        u.put("totalSeconds", "1800"); // the app itself counts 30 minutes for a new account
        users.put(u.get("userID"), u);
        return u;
    }

    private Map<String, Object> userJson(Map<String, String> u) {
        Map<String, Object> json = pick(u, USER_FIELDS);
        json.put("localMessageId", num(u.get("localMessageId")));
        return json;
    }

    private Map<String, String> byName(String name) {
        for (Map<String, String> u : users.values()) if (u.get("userName").equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    private String uniqueName(String base) {
        base = base.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        if (base.isEmpty()) base = "user";
        String name = base;
        for (int n = 2; byName(name) != null; n++) name = base + n;
        return name;
    }

    private Map<String, String> link(String a, String b) {
        for (Map<String, String> l : links)
            if ((l.get("from").equals(a) && l.get("to").equals(b)) || (l.get("from").equals(b) && l.get("to").equals(a)))
                return l;
        return null;
    }

    /** is_friend of other as seen by me: "0" none, "1" request sent, "2" friends, "3" request received. */
    private String relation(String me, String other) {
        Map<String, String> l = link(me, other);
        return l == null ? "0" : l.get("state").equals("2") ? "2" : l.get("from").equals(me) ? "1" : "3";
    }

    private Map<String, String> message(String id) {
        return messages.stream().filter(m -> m.get("messageID").equals(id)).findFirst().orElse(null);
    }

    private static boolean isPending(Map<String, String> m) {
        return m.get("state").equals("queued") || m.get("state").equals("handed");
    }

    private static void setState(Map<String, String> m, String state) {
        m.put("state", state);
        m.put("updatedOn", now());
    }

    private String saveUpload(Req r, String defaultExt) throws IOException {
        String original = r.fileName == null ? "" : r.fileName;
        String ext = original.matches(".*\\.[A-Za-z0-9]{1,5}") ? original.substring(original.lastIndexOf('.')) : defaultExt;
        String name = UUID.randomUUID() + ext.toLowerCase();
        Files.write(files.resolve(name), r.file);
        return url() + "files/" + name;
    }

    private static String photo(Map<String, String> u) {
        return u.get("showProfilePhoto").equals("0") ? u.get("profile_photo") : "";
    }

    private static String dob(Map<String, String> u) {
        return u.get("showAge").equals("0") ? u.get("birth_date") : "";
    }

    /** Years since birth_date; "0", which the app shows as no age, when hidden or unknown. */
    private static String age(Map<String, String> u) {
        for (String pattern : List.of("yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy")) {
            try {
                LocalDate born = LocalDate.parse(u.get("birth_date").trim(), DateTimeFormatter.ofPattern(pattern));
                return u.get("showAge").equals("0") ? String.valueOf(Period.between(born, LocalDate.now()).getYears()) : "0";
            } catch (RuntimeException notThisPattern) {
                // try the next one
            }
        }
        return "0";
    }

    /** "+HH:MM" or "-HH:MM"; a "+" that a form post turned into a space is put back. UTC if unreadable. */
    private static ZoneOffset offset(String zone) {
        String z = zone.trim();
        try {
            return ZoneOffset.of(z.startsWith("+") || z.startsWith("-") ? z : "+" + z);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    private static String clock(String time) {
        try {
            return LocalTime.parse(time.trim()).format(CLOCK);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String number(String mobile) {
        String n = mobile == null ? "" : mobile.trim();
        return n.startsWith("+") ? n.substring(1) : n;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static Map<String, Object> pick(Map<String, String> from, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, from.getOrDefault(k, ""));
        return out;
    }

    private static List<Map<String, String>> copies(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) out.add(new LinkedHashMap<>(m));
        return out;
    }

    // ---- answers and JSON ----

    private static Map<String, Object> answer(String status, String message, Object data) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("status", status);
        a.put("message", message);
        a.put("data", data);
        return a;
    }

    private static Map<String, Object> ok(String message, Object data) {
        return answer("success", message, data);
    }

    private static Map<String, Object> fail(String message) {
        return answer("failure", message, "");
    }

    private static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof Collection<?> list) {
            sb.append('[');
            String sep = "";
            for (Object item : list) {
                sb.append(sep);
                writeJson(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append('"');
            for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            sb.append('"');
        }
    }
}
