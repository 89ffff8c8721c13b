/*
 * Stand-in for the school's portal (the mobiAPI/*.php endpoints), for tests and the start example.
 * It is not the real portal: it answers from stubs/data/portal.json and from what it is sent, kept
 * in memory while it runs. Start it through PortalRoute.start(), never directly.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PortalServer {
    private static final String[] ROLES = {"educator", "administrator", "parent", "student"};

    private final Map<String, JSONObject> schools = new HashMap<>();   // by school id
    private final Map<String, JSONObject> users = new HashMap<>();     // by mobile
    private final List<JSONObject> students = new ArrayList<>();
    private final JSONArray results, subjects;
    private final List<JSONObject> payments = new ArrayList<>();       // each with status and via
    private final Map<String, Double> wallets = new HashMap<>();       // by mobile
    private final List<JSONObject> outbox = new ArrayList<>();         // {to, message}, not yet delivered
    private final Map<String, String> registered = new HashMap<>();    // unknown mobile -> id
    private final Random random = new SecureRandom();
    private int nextId = 900, nextTxn = 1;

    PortalServer(JSONObject data) throws JSONException {
        for (JSONObject s : list(data.getJSONArray("schools"))) schools.put(s.getString("id"), s);
        for (JSONObject u : list(data.getJSONArray("users"))) {
            users.put(u.getString("mobile"), u);
            wallets.put(u.getString("mobile"), Double.parseDouble(u.getString("wallet")));
        }
        students.addAll(list(data.getJSONArray("students")));
        payments.addAll(list(data.getJSONArray("payments")));
        results = data.getJSONArray("results");
        subjects = data.getJSONArray("subjects");
        for (JSONObject m : list(data.getJSONArray("messages"))) {
            JSONObject school = schools.get(m.getString("school"));
            outbox.add(new JSONObject().put("to", m.getInt("to")).put("message", new JSONObject()
                    .put("sender", "").put("reciever", m.getInt("to"))
                    .put("sendername", school.getString("name")).put("sendertype", "school")
                    .put("schooluniqueidx", school.getString("id")).put("avatar", logo(school))
                    .put("message", m.getString("message")).put("timestamp", m.getString("timestamp"))));
        }
    }

    /** portal.json from the class path (stubs/data is a test resource root), else from stubs/data. */
    static JSONObject loadData() throws IOException, JSONException {
        InputStream in = PortalServer.class.getResourceAsStream("/portal.json");
        if (in == null) in = new FileInputStream(new File("stubs/data/portal.json"));
        return new JSONObject(read(in));
    }

    /** Binds 127.0.0.1 on a free port; the server threads are daemons. Returns the port. */
    int start() throws IOException {
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            form(read(ex.getRequestBody()), p);   // form-body fields win over the URL's query
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("X-Portal-Host");
            System.out.println("[portal] " + ex.getRequestMethod() + " " + (host == null ? "" : host) + path + " " + p);
            Object reply;
            synchronized (this) {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
            }
            if (reply == null) {
                code = 404;
                body = "Not found: " + path;
            } else {
                body = reply.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "Stand-in error: " + e;
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8"
                : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object answer(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "proSignUp.php": return signIn(f(p, "mobilex"));
            case "getMyVideo.php": {
                JSONArray out = new JSONArray();
                for (JSONObject s : list(subjects)) {
                    JSONObject first = s.getJSONArray("videos").getJSONObject(0);
                    out.put(new JSONObject().put("subjectname", s.getString("subjectname"))
                            .put("timestamp", s.getString("timestamp")).put("idx", s.getInt("idx"))
                            .put("randomsample", new JSONObject().put("url", first.getString("url"))
                                    .put("subjectidx", s.getInt("idx"))));
                }
                return out;
            }
            case "getMyVideoForSubject.php": {
                JSONArray out = new JSONArray();
                for (JSONObject s : list(subjects)) {
                    if (!String.valueOf(s.getInt("idx")).equals(f(p, "subjectidx"))) continue;
                    for (JSONObject v : list(s.getJSONArray("videos")))
                        out.put(new JSONObject().put("idx", v.getInt("idx")).put("url", v.getString("url"))
                                .put("subjectidx", s.getInt("idx")));
                }
                return out;
            }
            case "getMyMessages.php": {
                JSONArray out = new JSONArray();
                for (Iterator<JSONObject> it = outbox.iterator(); it.hasNext(); ) {
                    JSONObject m = it.next();
                    if (!String.valueOf(m.getInt("to")).equals(f(p, "generalmanageridx"))) continue;
                    out.put(m.getJSONObject("message"));
                    it.remove();
                }
                return out;
            }
            case "sendMyMessages.php": {
                if (f(p, "useridx").isEmpty() || f(p, "receiveridx").isEmpty() || f(p, "messagex").isEmpty())
                    return "false";
                keep("messages", new JSONObject(p).put("timestamp", now()));
                JSONObject from = userById(f(p, "useridx"));
                JSONObject to = userById(f(p, "receiveridx"));
                if (!"1".equals(f(p, "schoolreceiver")) && from != null && to != null) {
                    JSONObject link = from.getJSONArray("links").getJSONObject(0);
                    outbox.add(new JSONObject().put("to", to.getInt("id")).put("message", new JSONObject()
                            .put("sender", from.getInt("id")).put("reciever", to.getInt("id"))
                            .put("sendername", from.getString("firstname") + " " + from.getString("lastname"))
                            .put("sendertype", link.getString("role")).put("schooluniqueidx", f(p, "schoolidx"))
                            .put("avatar", "").put("message", f(p, "messagex")).put("timestamp", now())));
                }
                return "true";
            }
            case "getClassesWithArms.php": {
                JSONObject school = schools.get(f(p, "schoolidx"));
                return school == null ? new JSONArray() : school.getJSONArray("arms");
            }
            case "getStudentForAttendance.php": {
                JSONArray out = new JSONArray();
                JSONObject school = schools.get(f(p, "schoolidx"));
                for (JSONObject s : students) {
                    if (school == null || !s.getString("school").equals(f(p, "schoolidx"))
                            || !s.getString("cclass").equalsIgnoreCase(f(p, "classwitharms"))) continue;
                    out.put(new JSONObject().put("admissionnumber", s.getString("admissionnumber"))
                            .put("surname", s.getString("surname")).put("firstname", s.getString("firstname"))
                            .put("schoolattended", school.getString("name")).put("class", s.getString("cclass"))
                            .put("sex", s.getString("sex")));
                }
                return out;
            }
            case "saveAttendance.php": {
                JSONArray sheet;
                try {
                    sheet = new JSONArray(f(p, "dataset"));
                } catch (JSONException e) {
                    return "false";
                }
                if (f(p, "schooluniqueidx").isEmpty()) return "false";
                keep("sheets", new JSONObject().put("schooluniqueidx", f(p, "schooluniqueidx"))
                        .put("dataset", sheet).put("received", now()));
                return "true";
            }
            case "getResultMyChildren.php": {
                for (JSONObject r : list(results)) {
                    if (r.getString("school").equals(f(p, "schoolidx"))
                            && r.getString("admissionnumber").equalsIgnoreCase(f(p, "admissionnumber"))
                            && r.getString("class").equalsIgnoreCase(f(p, "classwitharms"))
                            && r.getString("term").equalsIgnoreCase(f(p, "term"))
                            && r.getString("year").equals(f(p, "year")))
                        return new JSONObject().put("response", r.getJSONArray("subjects"));
                }
                return new JSONObject().put("response", "This result has not been published.");
            }
            case "getPaymentForMyChildren.php": {
                JSONObject s = student(f(p, "schoolidx"), f(p, "admissionnumber"));
                JSONArray discount = new JSONArray(), schedule = new JSONArray();
                // Fees are due for the student's current class, term and year only.
                boolean current = s != null && s.getString("cclass").equalsIgnoreCase(f(p, "classwitharms"))
                        && s.getString("cterm").equalsIgnoreCase(f(p, "term")) && s.getString("cyear").equals(f(p, "year"));
                if (current) {
                    for (int i = 0; i < s.getJSONArray("discount").length(); i++)
                        discount.put(new JSONObject().put("amountx", s.getJSONArray("discount").getString(i)));
                    schedule = schools.get(s.getString("school")).getJSONArray("fees");
                }
                return new JSONObject().put("outstanding", current ? s.getString("outstanding") : "0")
                        .put("parentbalance", money(wallet(f(p, "mobilex"))))
                        .put("discount", discount).put("paymentschedule", schedule);
            }
            case "getPaymentHistory.php": {
                JSONArray ok = new JSONArray(), failed = new JSONArray();
                for (JSONObject pay : payments) {
                    if (!pay.getString("school").equals(f(p, "schoolidx"))
                            || !pay.getString("admissionnumber").equalsIgnoreCase(f(p, "admissionnumber"))) continue;
                    ("successful".equals(pay.getString("status")) ? ok : failed).put(shown(pay));
                }
                return new JSONObject().put("successful", ok).put("unsuccessful", failed);
            }
            case "getPaymentReceipt.php": {
                JSONObject pay = payment(f(p, "txnref"));
                if (pay == null || !pay.getString("school").equals(f(p, "schoolidx")))
                    return new JSONObject().put("response", "No receipt found for this transaction.");
                return shown(pay).put("status", pay.getString("status"));
            }
            case "payWithMyWallet.php": {
                JSONObject pay = new JSONObject().put("txnref", "WLT" + f(p, "schoolidx") + "-" + String.format("%04d", nextTxn++))
                        .put("admissionnumber", f(p, "admissionnumber")).put("school", f(p, "schoolidx"))
                        .put("mobile", f(p, "mobilex")).put("amountxtpaid", f(p, "amountxx")).put("term", f(p, "term"))
                        .put("class", f(p, "classwitharms")).put("year", f(p, "year")).put("datepaid", now())
                        .put("paymentselected", f(p, "paymentselected")).put("via", "wallet");
                payments.add(pay);
                return settle(pay);
            }
            case "_pay.php": {
                JSONObject pay = payment(f(p, "txnref"));
                if (pay == null) return new JSONObject().put("status", "false");
                if ("successful".equals(pay.getString("status")))
                    return new JSONObject().put("status", "true").put("ReceiptNo", pay.getString("txnref"));
                return settle(pay);
            }
            case "getPaymentOrderAndAPI.php":
                return "<html><body><p>Payment page stand-in: online card payment is not available here.</p></body></html>";
            case "proStoreSchool.php": {
                if (f(p, "schoolname").isEmpty() || f(p, "address").isEmpty() || f(p, "ownersphoneno").isEmpty())
                    return new JSONObject().put("response", "false");
                keep("referrals", new JSONObject().put("schoolname", f(p, "schoolname")).put("address", f(p, "address"))
                        .put("ownersphoneno", f(p, "ownersphoneno")).put("referal", f(p, "referal")).put("received", now()));
                return new JSONObject().put("response", "true");
            }
            default:
                return null;
        }
    }

    /** A known mobile gets a fresh code by "SMS" and one Data entry per school link. */
    private Object signIn(String mobile) throws JSONException {
        if (mobile.isEmpty()) return "false";
        JSONObject user = users.get(mobile);
        if (user == null) {
            if (!registered.containsKey(mobile)) registered.put(mobile, String.valueOf(nextId++));
            return new JSONObject().put("Data", registered.get(mobile));
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        System.setProperty("portal.code." + mobile, code);
        System.out.println("SMS to " + mobile + ": your activation code is " + code);
        JSONArray data = new JSONArray();
        for (JSONObject link : list(user.getJSONArray("links"))) {
            JSONObject school = schools.get(link.getString("school"));
            JSONObject entry = new JSONObject().put("generalmanageridx", user.getInt("id"))
                    .put("emailx", user.getString("email")).put("firstnamex", user.getString("firstname"))
                    .put("lastnamex", user.getString("lastname")).put("mobilex", mobile)
                    .put("paymentstatus", user.getInt("paymentstatus")).put("schooluniqueidx", school.getString("id"))
                    .put("subdomain", school.getString("subdomain")).put("deploymentidx", school.getString("deploymentidx"))
                    .put("SchoolName", school.getString("name")).put("SchoolType", school.getString("type"));
            for (String role : ROLES) entry.put(role, role.equals(link.getString("role")) ? 1 : 0);
            if (link.has("students")) {
                JSONArray details = new JSONArray();
                for (int i = 0; i < link.getJSONArray("students").length(); i++) {
                    JSONObject s = student(school.getString("id"), link.getJSONArray("students").getString(i));
                    for (JSONObject t : list(s.getJSONArray("terms")))
                        details.put(new JSONObject().put("admissionnumber", s.getString("admissionnumber"))
                                .put("surname", s.getString("surname")).put("firstname", s.getString("firstname"))
                                .put("middlename", s.getString("middlename")).put("cclass", s.getString("cclass"))
                                .put("cterm", s.getString("cterm")).put("cyear", s.getString("cyear"))
                                .put("year", t.getString("year")).put("term", t.getString("term"))
                                .put("class", t.getString("class")).put("dateofbirth", s.getString("dateofbirth")));
                }
                entry.put("StudentDetail", details);
            }
            data.put(entry);
        }
        return new JSONObject().put("PassCode", code).put("Data", data);
    }

    /** Billing: unpaid unless test code has set the System property portal.pay to true. */
    private JSONObject settle(JSONObject pay) throws JSONException {
        double amount;
        try {
            amount = Double.parseDouble(pay.getString("amountxtpaid"));
        } catch (NumberFormatException e) {
            amount = -1;
        }
        String mobile = pay.getString("mobile");
        boolean byWallet = "wallet".equals(pay.getString("via"));
        boolean paid = Boolean.getBoolean("portal.pay") && amount > 0 && (!byWallet || amount <= wallet(mobile));
        if (paid && byWallet) wallets.put(mobile, wallet(mobile) - amount);
        pay.put("status", paid ? "successful" : "unsuccessful");
        if (paid) pay.put("datepaid", now());
        keep("payments", new JSONObject().put("txnref", pay.getString("txnref")).put("status", pay.getString("status"))
                .put("amount", pay.getString("amountxtpaid")).put("admissionnumber", pay.getString("admissionnumber")));
        return paid ? new JSONObject().put("status", "true").put("ReceiptNo", pay.getString("txnref"))
                : new JSONObject().put("status", "false");
    }

    private static JSONObject shown(JSONObject pay) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : new String[]{"txnref", "amountxtpaid", "term", "class", "year", "datepaid"}) out.put(k, pay.getString(k));
        return out;
    }

    private JSONObject student(String school, String admissionnumber) throws JSONException {
        for (JSONObject s : students)
            if (s.getString("school").equals(school) && s.getString("admissionnumber").equalsIgnoreCase(admissionnumber)) return s;
        return null;
    }

    private JSONObject payment(String txnref) throws JSONException {
        for (JSONObject pay : payments) if (pay.getString("txnref").equalsIgnoreCase(txnref)) return pay;
        return null;
    }

    private JSONObject userById(String id) throws JSONException {
        for (JSONObject u : users.values()) if (String.valueOf(u.getInt("id")).equals(id)) return u;
        return null;
    }

    private double wallet(String mobile) {
        Double d = wallets.get(mobile);
        return d == null ? 0 : d;
    }

    private static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.2f", d);
    }

    private static String logo(JSONObject school) throws JSONException {
        return "http://portal.example/CloudManager/general/CloudPassport/"
                + school.getString("subdomain").split("\\.")[0] + "/logo/" + school.getString("deploymentidx") + ".jpg";
    }

    /** What the stand-in kept, as a JSON array in a System property, readable from any class loader. */
    private static void keep(String what, JSONObject item) throws JSONException {
        String key = "portal.kept." + what;
        System.setProperty(key, new JSONArray(System.getProperty(key, "[]")).put(item).toString());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String f(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
