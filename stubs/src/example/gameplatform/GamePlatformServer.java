// Stand-in for the game platform's account server (account.gameplatform.example) and pay server
// (pay.gameplatform.example): one in-process HTTP server that keeps its state in memory and works out
// each answer, {"ret": n, "data": {...}}, from the request. It does not check signs. It stands in for
// billing too, so no order is ever paid here. The SMS gateway is its log: each code sent is printed.
// Runs reach it through the standard proxy settings, which start() points at it.
package example.gameplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class GamePlatformServer {

    static class Account {
        String app, name, passwd, channel, regType, uid, phone = "", token, session;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;
    /** the last code sent to each phone */
    public final Map<String, String> codes = new HashMap<>();
    /** the role events reported for each uid: "action:roleId:roleName" */
    public final Map<String, List<String>> roles = new HashMap<>();
    /** orders the billing service has been paid for; nothing here adds to it */
    public final Set<String> paidOrders = new HashSet<>();

    private GamePlatformServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and start() reads that
        // port back, so each server gets its own port and is reached only through the proxy
        // settings.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh server and points http.proxyHost and http.proxyPort at it. */
    public static GamePlatformServer start() throws IOException {
        GamePlatformServer s = new GamePlatformServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Both properties are global to the JVM, so every plain HTTP request made after this goes
        // to the most recently started server until the properties change again.
        System.setProperty("http.proxyPort", "" + s.server.getAddress().getPort());
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        // /2.0/{appid}/{action}
        String[] path = ex.getRequestURI().getPath().split("/");
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        // A path such as /2.0/app1/login splits into "", "2.0", "app1" and "login". Only this
        // four-part shape gets an answer, and the version segment is never checked.
        JSONObject answer = path.length == 4 ? answer(path[2], path[3], q) : null;
        byte[] body = (answer == null ? "not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String app, String action, Map<String, String> q) {
        Account a = accounts.get(app + "/" + q.get("account"));
        String phone = q.get("telephone");
        // The code is compared with the one stored for telephone, or for account when no telephone
        // is sent. Codes are never removed, so in this stub one code stays valid for repeated
        // calls.
        boolean codeRight = q.get("code") != null && q.get("code").equals(codes.get(phone == null ? q.get("account") : phone));
        try {
            switch (action) {
                case "registerbyphone":
                    if (!codeRight) {
                        return ret(0);
                    }
                    // fall through: registered like an account, with the phone bound
                case "register":
                    if (q.get("account") == null || q.get("account").isEmpty() || q.get("passwd") == null) {
                        return ret(3);
                    }
                    if (a != null) {
                        return ret(12);
                    }
                    a = create(app, q);
                    a.phone = action.equals("registerbyphone") ? a.name : "";
                    return ret(1).put("data", new JSONObject().put("uid", a.uid));
                case "login":
                    if (a == null) {
                        return ret(6);
                    }
                    return a.passwd.equals(q.get("passwd")) ? loggedIn(a) : ret(7);
                case "QuicklyLogin":
                    boolean same = a != null && a.uid.equals(q.get("uid")) && a.session != null && a.session.equals(q.get("session"));
                    return same ? loggedIn(a) : ret(0);
                case "updatepasswd":
                    if (a == null) {
                        return ret(6);
                    }
                    if (!a.passwd.equals(q.get("oldPasswd"))) {
                        return ret(0);
                    }
                    a.passwd = q.get("newPasswd");
                    return ret(1);
                case "resetpasswd":
                    if (!codeRight || a == null || !a.phone.equals(phone)) {
                        return ret(0);
                    }
                    a.passwd = q.get("newPasswd");
                    return ret(1);
                case "selectphone":
                    if (a == null) {
                        return ret(6);
                    }
                    return a.phone.isEmpty() ? ret(9) : ret(1).put("data", new JSONObject().put("phone", a.phone));
                case "Code":
                    String code = String.format("%06d", random.nextInt(1000000));
                    codes.put(q.get("to"), code);
                    System.out.println("[SMS] code " + code + " to " + q.get("to"));
                    return ret(1);
                case "Verifycode":
                    return ret(codeRight ? 1 : 0);
                case "quickloginbyphone":
                    Account bound = byPhone(app, phone);
                    if ("1".equals(q.get("type"))) {
                        if (!codeRight) {
                            return ret(0);
                        }
                    } else if (bound == null || !q.get("session").equals(bound.session)) {
                        return ret(10);
                    }
                    if (bound == null) {
                        return ret(6);
                    }
                    JSONObject data = loggedIn(bound).getJSONObject("data");
                    return ret(1).put("data", data.put("account", bound.name));
                case "LoginByPhone":
                    if (!codeRight) {
                        return ret(0);
                    }
                    Account owner = byPhone(app, q.get("account"));
                    if (owner == null) {
                        owner = a != null ? a : create(app, q);
                        owner.phone = q.get("account");
                    }
                    return loggedIn(owner);
                case "bindacc":
                case "bindacctourist":
                    if (!codeRight) {
                        return ret(0);
                    }
                    if (a == null) {
                        return ret(6);
                    }
                    Account holder = byPhone(app, phone);
                    if (holder != null && holder != a) {
                        return ret(13);
                    }
                    a.phone = phone;
                    if (action.equals("bindacctourist")) {
                        a.passwd = q.get("passwd");
                    }
                    return ret(1);
                case "getChannel":
                    Account user = byUid(app, q.get("uid"));
                    return user == null ? ret(6) : ret(1).put("data", new JSONObject().put("channel_id", user.channel));
                case "roleLogin":
                case "roleRegist":
                    if (byUid(app, q.get("uid")) == null) {
                        return ret(6);
                    }
                    roles.computeIfAbsent(q.get("uid"), k -> new ArrayList<>())
                            .add(action + ":" + q.get("role_id") + ":" + q.get("role_name"));
                    return ret(1);
                case "CheckCPOrder":
                    return ret(paidOrders.contains(q.get("cpOrder_id")) ? 1 : 0);
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any exception inside a case, such as the session read in quickloginbyphone when no
            // session is sent, becomes ret 3 instead of a failed request.
            return ret(3);
        }
    }

    private Account create(String app, Map<String, String> q) {
        Account a = new Account();
        a.app = app;
        a.name = q.get("account");
        a.passwd = q.getOrDefault("passwd", "");
        a.channel = q.get("channel_id");
        a.regType = q.getOrDefault("reg_type", "0");
        // Uids count up from 100001 across all apps, in order of creation.
        a.uid = "" + nextUid++;
        accounts.put(app + "/" + a.name, a);
        return a;
    }

    private Account byPhone(String app, String phone) {
        return find(app, a -> !a.phone.isEmpty() && a.phone.equals(phone));
    }

    private Account byUid(String app, String uid) {
        return find(app, a -> a.uid.equals(uid));
    }

    private Account find(String app, Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (a.app.equals(app) && test.test(a)) {
                return a;
            }
        }
        return null;
    }

    /** a new token and session for each login */
    private JSONObject loggedIn(Account a) throws Exception {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.session = UUID.randomUUID().toString().replace("-", "");
        return ret(1).put("data", new JSONObject().put("acc", a.name).put("token", a.token).put("uid", a.uid)
                .put("phone", a.phone).put("session", a.session).put("reg_type", a.regType));
    }

    private static JSONObject ret(int n) {
        try {
            return new JSONObject().put("ret", n);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
