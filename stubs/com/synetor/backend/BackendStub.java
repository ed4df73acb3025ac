package com.synetor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * A small stand-in for the app's backend (the real one can't be had), for tests and manual runs.
 *
 * It serves the form-encoded POST endpoints the app calls (see backend-api.md), routed on the URL
 * path alone, so every host the app names reaches the same state. Reference data (countries,
 * colleges, texts, ads...) comes from a plain-text data file; users, OTPs, shortlists, reviews,
 * applications, questions and wallets live in memory only and vanish when it stops. Each OTP it
 * issues is printed to standard output, standing in for the SMS or e-mail. Placeholder images are
 * served from the "img" folder beside the data file at /img/NAME, uploaded profile photos at
 * /photos/UID/N. JDK only.
 *
 * Run alone from the repository root: java stubs/com/synetor/backend/BackendStub.java [port] [dataFile]
 * (port 8080 and stubs/backend-data.txt by default).
 */
public class BackendStub {
    private static final String API_KEY = "YOUR_API_KEY";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** Profile fields that update_user_profile may overwrite (registration sets them too). */
    private static final List<String> PROFILE_FIELDS = Arrays.asList("name", "father_name", "city_village",
            "district", "state", "country", "last_exam_passed", "cast", "gender", "dob");
    private static final List<String> APPLY_REQUIRED = Arrays.asList("name", "father_name", "mother_name",
            "city_village", "street_name", "pin_code", "district", "state", "country", "gender", "guardian_mobile",
            "email", "last_exam_passed", "last_exam_year", "last_exam_percent", "entrance_exam",
            "percentile_rank", "dob", "course_session");

    /** Endpoints that need a known uid/user_id, with the flag key of their "unknown user" refusal. */
    private static final Map<String, String> USER_PATHS = new HashMap<String, String>();

    static {
        String[] paths = {"reset_password", "change_password", "update_user_profile", "user_apply_college",
                "update_user_profile_image", "widthdrawl_balance", "add_withdrawn_request", "ask_an_expert",
                "add_college_choicelist", "user_choice_list_colleges", "give_ratings_college"};
        String[] keys = {"reset_password", "change_password", "update_profile", "apply_college"};
        for (int i = 0; i < paths.length; i++) {
            USER_PATHS.put("api/" + paths[i], i < keys.length ? keys[i] : "status");
        }
    }

    private HttpServer server;
    private final File imgDir;
    private final Random random = new Random();

    // Reference data, read once from the data file.
    private final Map<String, String> countries = new LinkedHashMap<String, String>();   // id -> name
    private final List<String[]> states = new ArrayList<String[]>();                      // id, country_id, name
    private final List<String[]> districts = new ArrayList<String[]>();                   // id, state_id, name
    private final Map<String, String> courses = new LinkedHashMap<String, String>();      // id -> name
    private final Map<String, College> colleges = new LinkedHashMap<String, College>();
    private final List<String[]> exams = new ArrayList<String[]>();                       // name, link
    private final Map<String, String> texts = new HashMap<String, String>();
    private final List<String> scrollAds = new ArrayList<String>();
    private final List<String[]> popupAds = new ArrayList<String[]>();                    // slot, title, link, image

    // In-memory state.
    private final List<User> users = new ArrayList<User>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();            // "photos/uid/n" -> bytes
    private final List<String[]> shortlist = new ArrayList<String[]>();                   // uid, college_id, course_id
    private final List<Review> reviews = new ArrayList<Review>();
    private final List<Map<String, String>> applications = new ArrayList<Map<String, String>>();
    private final List<String[]> questions = new ArrayList<String[]>();                   // user_id, text, time
    private final List<String[]> withdrawals = new ArrayList<String[]>();                 // user_id, details, amount
    private final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
    private String lastOtp;

    private static class College {
        String id, name, location, logo, showApply;
        List<String> photos = new ArrayList<String>();
        List<String> courseIds = new ArrayList<String>();
        Map<String, String> info = new HashMap<String, String>();
    }

    private static class User {
        String id, otp, photo = "", parentCode = "";
        boolean verified, resetAllowed;
        int balance, photoCount;
        Map<String, String> p = new HashMap<String, String>();   // profile fields, mobile, email, religion, password

        String get(String k) {
            return p.getOrDefault(k, "");
        }
    }

    private static class Review {
        String uid, collegeId, review, time;
        float rating;
    }

    /** The form fields of one request plus the absolute base URL built from its Host header. */
    private static class Req {
        final Map<String, String> f;
        final String base;

        Req(Map<String, String> f, String base) {
            this.f = f;
            this.base = base;
        }

        /** The field's value trimmed; "" when missing or sent as a bare name. */
        String get(String name) {
            String v = f.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private BackendStub(File dataFile) throws IOException {
        imgDir = new File(dataFile.getAbsoluteFile().getParentFile(), "img");
        load(dataFile);
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the reference data from dataFile. */
    public static BackendStub start(int port, String dataFile) throws IOException {
        BackendStub stub = new BackendStub(new File(dataFile));
        stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP issued last (registration, resend_otp or forget_password); null before any. */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    /** The form fields last received on path (e.g. "api/login"); a bare name maps to null. Null if none. */
    public synchronized Map<String, String> lastRequest(String path) {
        Map<String, String> m = lastRequests.get(path.startsWith("/") ? path.substring(1) : path);
        return m == null ? null : new LinkedHashMap<String, String>(m);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/backend-data.txt";
        BackendStub stub = start(port, data);
        System.out.println("Backend stub listening on http://127.0.0.1:" + stub.port() + "/ (data: " + data + ")");
    }

    // ---------------------------------------------------------------- data file

    private void load(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
        try {
            String line;
            for (int n = 1; (line = in.readLine()) != null; n++) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String error;
                try {
                    error = record(line.split("\t", -1));
                } catch (ArrayIndexOutOfBoundsException e) {
                    error = "too few tab-separated fields";
                }
                if (error != null) {
                    throw new IOException(file + ":" + n + ": " + error);
                }
            }
        } finally {
            in.close();
        }
    }

    /** Stores one data file record; returns an error text, or null when it is fine. */
    private String record(String[] t) {
        String table = t[0];
        if ("country".equals(table)) {
            countries.put(t[1], t[2]);
        } else if ("state".equals(table) || "district".equals(table)) {
            ("state".equals(table) ? states : districts).add(new String[]{t[1], t[2], t[3]});
        } else if ("course".equals(table)) {
            courses.put(t[1], t[2]);
        } else if ("college".equals(table)) {
            College c = new College();
            c.id = t[1];
            c.name = t[2];
            c.location = t[3];
            c.logo = t[4];
            c.photos.addAll(Arrays.asList(t[5].trim().isEmpty() ? new String[0] : t[5].trim().split("\\s*,\\s*")));
            c.showApply = t[6].trim();
            colleges.put(c.id, c);
        } else if ("college_info".equals(table) || "offers".equals(table)) {
            College c = colleges.get(t[1]);
            if (c == null) {
                return "unknown college " + t[1];
            } else if ("offers".equals(table)) {
                c.courseIds.add(t[2]);
            } else {
                c.info.put(t[2], t[3]);
            }
        } else if ("exam".equals(table)) {
            exams.add(new String[]{t[1], t[2]});
        } else if ("text".equals(table)) {
            texts.put(t[1], t[2]);
        } else if ("scroll_ad".equals(table)) {
            scrollAds.add(t[1]);
        } else if ("popup_ad".equals(table)) {
            popupAds.add(new String[]{t[1], t[2], t[3], t[4]});
        } else {
            return "unknown table " + table;
        }
        return null;
    }

    private String text(String name) {
        return texts.getOrDefault(name, "");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.startsWith("img/") || path.startsWith("photos/")) {
                serveImage(ex, path);
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Charset cs = LATIN1;
            if (type != null && type.toLowerCase().contains("charset=")) {
                cs = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim());
            }
            Map<String, String> form = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), cs, form);
            parseForm(new String(readAll(ex.getRequestBody()), LATIN1), cs, form);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
            Object reply;
            int status = 200;
            synchronized (this) {
                lastRequests.put(path, form);
                if (!API_KEY.equals(form.get("key"))) {
                    reply = flag("status", "false", "Invalid API key");
                } else {
                    reply = route(path, new Req(form, base));
                    if (reply == null) {
                        status = 404;
                        reply = flag("status", "false", "Unknown endpoint: " + path);
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            json(reply, sb);
            send(ex, status, "application/json; charset=UTF-8", sb.toString().getBytes(UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, "application/json; charset=UTF-8",
                    "[{\"status\":\"false\",\"message\":\"Bad request\"}]".getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Charset cs, Map<String, String> into) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs.name());
            into.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), cs.name()));
        }
    }

    private void serveImage(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        if (path.startsWith("img/")) {
            String name = path.substring(4);
            File f = new File(imgDir, name);
            if (name.matches("[A-Za-z0-9._-]+") && f.isFile()) {
                bytes = Files.readAllBytes(f.toPath());
            }
        } else {
            synchronized (this) {
                bytes = photos.get(path);
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(UTF8));
            return;
        }
        String head = new String(bytes, 0, Math.min(4, bytes.length), LATIN1);
        send(ex, 200, head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8") ? "image/jpeg"
                : head.startsWith("GIF") ? "image/gif" : "application/octet-stream", bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON

    /** An object from name/value pairs, in order. */
    private static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> a(Object... items) {
        return new ArrayList<Object>(Arrays.asList(items));
    }

    /** [{key: value, "message": message}] */
    private static List<Object> flag(String key, String value, String message) {
        return a(o(key, value, "message", message));
    }

    private static void json(Object v, StringBuilder sb) {
        if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                sep = ",";
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) v) {
                sb.append(sep);
                sep = ",";
                json(item, sb);
            }
            sb.append(']');
        } else {
            String s = v == null ? "" : String.valueOf(v);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                int k = "\"\\\n\r\t".indexOf(c);
                if (k >= 0) {
                    sb.append('\\').append("\"\\nrt".charAt(k));
                } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- routing

    private Object route(String path, Req r) {
        if ("api/get_all_countries".equals(path)) {
            List<Object> out = a();
            for (Map.Entry<String, String> e : countries.entrySet()) {
                out.add(o("countries_id", e.getKey(), "countries_name", e.getValue()));
            }
            return out;
        } else if ("api/get_all_states".equals(path)) {
            Map<String, Object> out = o();   // keyed "1".."n" for every caller; {} when none
            for (String[] s : states) {
                if (s[1].equals(r.get("country_id"))) {
                    out.put(String.valueOf(out.size() + 1), o("state_id", s[0], "state_name", s[2]));
                }
            }
            return out;
        } else if ("api/get_all_district_by_states".equals(path)) {
            List<Object> out = a();
            for (String[] d : districts) {
                if (d[1].equals(r.get("state_id"))) {
                    out.add(o("district_id", d[0], "district_name", d[2]));
                }
            }
            return out;
        } else if ("api/get_terms_and_condition".equals(path)) {
            return a(o("terms_text", text("terms_html")));
        } else if ("api/get_welcome_text".equals(path)) {
            return a(o("welcome_text", text("welcome")));
        } else if ("api/get_scrolling_advertise".equals(path)) {
            List<Object> out = a();
            for (String ad : scrollAds) {
                out.add(o("advertise_text", ad));
            }
            return out.isEmpty() ? a(o("scrolling_advertise", "No advertisement at the moment")) : out;
        } else if ("api/get_random_popup_advertise".equals(path)) {
            List<String[]> slot = new ArrayList<String[]>();
            for (String[] ad : popupAds) {
                if (ad[0].equals(r.get("slot"))) {
                    slot.add(ad);
                }
            }
            if (slot.isEmpty()) {
                return flag("status", "false", "No advertisement for slot " + r.get("slot"));
            }
            String[] ad = slot.get(random.nextInt(slot.size()));
            return a(o("status", "true", "adv_title", ad[1], "link", ad[2],
                    "popup_advertise_image", a(r.base + "img/" + ad[3])));
        } else if ("api/get_app_share_link".equals(path)) {
            String url = text("share_link");
            return a(o("status", url.isEmpty() ? "false" : "true", "url", url));
        } else if ("api/get_notice_details".equals(path)) {
            String notice = text("notice");
            return a(notice.isEmpty() ? o("message", "There is no notice at the moment") : o("notice_text", notice));
        } else if ("api/get_helpline_number".equals(path)) {
            String number = text("helpline_number");
            return a(o("status", number.isEmpty() ? "false" : "true", "text",
                    number.isEmpty() ? "The helpline is not available at the moment" : text("helpline_text"),
                    "number", number));
        } else if ("api/get_all_list_of_exam".equals(path)) {
            List<Object> out = a();
            for (String[] e : exams) {
                out.add(o("exam_name", e[0], "external_link", e[1]));
            }
            return out.isEmpty() ? a(o("entrance_exam_list", "false",
                    "exam_content", "No entrance exam information is available yet")) : out;
        } else if ("api/browse_courses".equals(path)) {
            List<Object> out = a();
            for (Map.Entry<String, String> e : courses.entrySet()) {
                out.add(o("id", e.getKey(), "course_name", e.getValue()));
            }
            return out.isEmpty() ? a(o("message", "No courses are available yet")) : out;
        } else if ("api/college_list_by_course".equals(path)) {
            return collegesByCourse(r);
        } else if ("api/get_college_information".equals(path)) {
            return collegeInformation(r);
        } else if (path.startsWith("api/")) {
            return userEndpoint(path, r);
        }
        return null;
    }

    /** Endpoints that act on users and their data. */
    private Object userEndpoint(String path, Req r) {
        if ("api/user_registration".equals(path)) {
            return register(r);
        } else if ("api/login".equals(path)) {
            User u = findUser("mobile", r.get("mobile"));
            if (u == null || !u.get("password").equals(r.get("password"))) {
                return flag("login", "false", "Wrong mobile number or password");
            }
            if (!u.verified) {
                return flag("login", "false", "Please verify your mobile number first with the OTP sent to " + u.get("mobile"));
            }
            return a(o("login", "true", "message", "Welcome back, " + u.get("name"), "user_data", userData(u, r.base)));
        } else if ("api/verify_login_otp".equals(path)) {
            User u = findUser("id", r.get("user_id"));
            if (u == null || u.otp == null || !u.otp.equals(r.get("otp"))) {
                return flag("verify", "false", u == null ? "Unknown user" : "The OTP is not correct");
            }
            u.otp = null;
            if (!u.verified) {
                u.verified = true;
                creditReferral(u);
            }
            return a(o("verify", "true", "message", "Your mobile number is verified", "user_data", userData(u, r.base)));
        } else if ("api/resend_otp".equals(path)) {
            User u = findUser("id", r.get("user_id"));
            if (u == null) {
                return flag("status", "false", "Unknown user");
            }
            issueOtp(u, u.get("mobile"));
            return flag("status", "true", "A new OTP has been sent to " + u.get("mobile"));
        } else if ("api/forget_password".equals(path)) {
            User u = findUser("email", r.get("email"));
            if (u == null) {
                return flag("status", "false", "No account is registered with this e-mail address");
            }
            u.resetAllowed = false;
            issueOtp(u, u.get("email"));
            return flag("status", "true", "An OTP has been sent to " + u.get("email"));
        } else if ("api/verify_otp_user".equals(path)) {
            User u = findUser("email", r.get("email"));
            if (u == null || u.otp == null || !u.otp.equals(r.get("otp"))) {
                return flag("verify", "false",
                        u == null ? "No account is registered with this e-mail address" : "The OTP is not correct");
            }
            u.otp = null;
            u.resetAllowed = true;
            return a(o("verify", "true", "message", "OTP verified, choose a new password", "user_id", u.id));
        } else if ("api/get_all_reviews".equals(path)) {
            return reviewsOf(r);
        }
        User u = findUser("id", r.get(r.f.containsKey("uid") ? "uid" : "user_id"));
        if (u == null) {
            return USER_PATHS.containsKey(path) ? flag(USER_PATHS.get(path), "false", "Unknown user, please log in again") : null;
        }
        if ("api/reset_password".equals(path)) {
            String pw = r.get("new_pass");
            String error = !u.resetAllowed ? "Please verify the OTP sent to your e-mail first"
                    : !pw.equals(r.get("conf_pass")) ? "The new password and its confirmation differ"
                    : pw.length() < 6 ? "The password must have at least 6 characters" : null;
            if (error != null) {
                return flag("reset_password", "false", error);
            }
            u.p.put("password", pw);
            u.resetAllowed = false;
            return a(o("reset_password", "true", "message", "Your password has been reset", "user_data", userData(u, r.base)));
        } else if ("api/change_password".equals(path)) {
            String pw = r.get("new_pass");
            String error = !u.get("password").equals(r.get("old_pass")) ? "The old password is not correct"
                    : pw.isEmpty() ? "Please enter a new password"
                    : !pw.equals(r.get("conf_pass")) ? "The new password and its confirmation differ" : null;
            if (error != null) {
                return flag("change_password", "false", error);
            }
            u.p.put("password", pw);
            return flag("change_password", "true", "Your password has been changed");
        } else if ("api/update_user_profile".equals(path)) {
            User mobileOwner = findUser("mobile", r.get("mobile")), emailOwner = findUser("email", r.get("email"));
            String taken = mobileOwner != null && mobileOwner != u ? "mobile number"
                    : emailOwner != null && emailOwner != u ? "e-mail address" : null;
            if (taken != null) {
                return flag("update_profile", "false", "This " + taken + " belongs to another user");
            }
            for (String k : PROFILE_FIELDS) {
                if (r.f.containsKey(k)) {
                    u.p.put(k, r.get(k));
                }
            }
            for (String k : Arrays.asList("mobile", "email")) {
                if (!r.get(k).isEmpty()) {
                    u.p.put(k, r.get(k));
                }
            }
            return a(o("update_profile", "true", "message", "Your profile has been updated", "user_data", userData(u, r.base)));
        } else if ("api/update_user_profile_image".equals(path)) {
            byte[] img;
            try {   // Base64 with line breaks; a "+" sent unencoded arrives as a space
                img = Base64.getMimeDecoder().decode(r.get("photo").replace(' ', '+'));
            } catch (IllegalArgumentException e) {
                img = new byte[0];
            }
            if (img.length == 0) {
                return flag("status", "false", "The picture could not be read");
            }
            u.photo = "photos/" + u.id + "/" + (++u.photoCount);
            photos.put(u.photo, img);
            return a(o("status", "true", "message", "Your profile picture has been updated", "image_url", r.base + u.photo));
        } else if ("api/widthdrawl_balance".equals(path)) {
            return a(o("status", "true", "balance", String.valueOf(u.balance), "message", "Wallet balance"));
        } else if ("api/add_withdrawn_request".equals(path)) {
            int amount;
            try {
                amount = Integer.parseInt(r.get("amount"));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            String error = r.get("pymentdetails").isEmpty() ? "Please enter your payment details"
                    : amount <= 0 ? "Please enter a valid amount"
                    : amount > u.balance ? "Your wallet balance (" + u.balance + ") is below " + amount : null;
            if (error != null) {
                return flag("status", "false", error);
            }
            u.balance -= amount;
            withdrawals.add(new String[]{u.id, r.get("pymentdetails"), String.valueOf(amount)});
            return flag("status", "true", "Your request to withdraw " + amount + " has been received");
        } else if ("api/ask_an_expert".equals(path)) {
            String q = r.get("text");
            if (q.length() < 50) {
                return flag("status", "false", "Please describe your question in at least 50 characters");
            }
            questions.add(new String[]{u.id, q, now()});
            return flag("status", "true", "Your question has been sent to our experts");
        } else if ("api/add_college_choicelist".equals(path)) {
            College c = colleges.get(r.get("college_id"));
            if (c == null) {
                return flag("status", "false", "College not found");
            }
            for (String[] s : shortlist) {
                if (s[0].equals(u.id) && s[1].equals(c.id)) {
                    return flag("status", "false", c.name + " is already shortlisted");
                }
            }
            shortlist.add(new String[]{u.id, c.id, r.get("course_id")});
            return flag("status", "true", c.name + " has been added to your shortlist");
        } else if ("api/user_choice_list_colleges".equals(path)) {
            List<Object> out = a();
            for (String[] s : shortlist) {
                College c = colleges.get(s[1]);
                if (s[0].equals(u.id)) {
                    out.add(o("college_id", c.id, "course_id", s[2], "college_name", c.name,
                            "location", c.location, "logo", r.base + "img/" + c.logo));
                }
            }
            return out.isEmpty() ? a(o("message", "You have not shortlisted any college yet")) : out;
        } else if ("api/give_ratings_college".equals(path)) {
            return rate(u, r);
        } else if ("api/user_apply_college".equals(path)) {
            return apply(u, r);
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    private Object register(Req r) {
        String mobile = r.get("mobile"), email = r.get("email"), pw = r.get("password");
        String error = r.get("name").isEmpty() || mobile.isEmpty() || email.isEmpty()
                ? "Name, mobile number and e-mail are required"
                : pw.length() < 6 ? "The password must have at least 6 characters"
                : findUser("mobile", mobile) != null ? "This mobile number is already registered"
                : findUser("email", email) != null ? "This e-mail address is already registered" : null;
        if (error != null) {
            return flag("registration", "false", error);
        }
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        for (String k : PROFILE_FIELDS) {
            u.p.put(k, r.get(k));
        }
        u.p.put("mobile", mobile);
        u.p.put("email", email);
        u.p.put("religion", r.get("religion"));
        u.p.put("password", pw);
        u.parentCode = r.get("parent_code");
        users.add(u);
        issueOtp(u, mobile);
        return a(o("registration", "true", "message", "Registered. Enter the OTP sent to " + mobile, "user_id", u.id));
    }

    private void issueOtp(User u, String sentTo) {
        u.otp = String.valueOf(100000 + random.nextInt(900000));
        lastOtp = u.otp;
        System.out.println("OTP for user " + u.id + " (" + sentTo + "): " + u.otp);
        System.out.flush();
    }

    /** On a user's first verification, credits the referral bonus to the user whose mobile is its parent_code. */
    private void creditReferral(User u) {
        User parent = findUser("mobile", u.parentCode);
        if (!u.parentCode.isEmpty() && parent != null && parent != u) {
            int bonus = Integer.parseInt(text("referral_bonus").isEmpty() ? "0" : text("referral_bonus").trim());
            parent.balance += bonus;
            System.out.println("Referral bonus " + bonus + " credited to user " + parent.id + " for user " + u.id);
        }
    }

    /** The user whose field ("id", "mobile" or "email", the last ignoring case) equals value; null if none. */
    private User findUser(String field, String value) {
        for (User u : users) {
            String v = "id".equals(field) ? u.id : u.get(field);
            if (!value.isEmpty() && ("email".equals(field) ? v.equalsIgnoreCase(value) : v.equals(value))) {
                return u;
            }
        }
        return null;
    }

    /** The 15-key profile: country and state as names, gender as Male/Female, dob as yyyy-mm-dd. */
    private Map<String, Object> userData(User u, String base) {
        String country = countries.containsKey(u.get("country")) ? countries.get(u.get("country")) : u.get("country");
        String state = u.get("state");
        for (String[] s : states) {
            if (s[0].equals(u.get("state"))) {
                state = s[2];
            }
        }
        String gender = "0".equals(u.get("gender")) ? "Male" : "1".equals(u.get("gender")) ? "Female" : u.get("gender");
        String dob = u.get("dob");
        String[] d = dob.split("-");
        if (d.length == 3 && (dob + "-").matches("(\\d+-){3}")) {
            dob = String.format("%04d-%02d-%02d", Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        }
        return o("user_id", u.id, "user_name", u.get("name"), "father_name", u.get("father_name"),
                "city_village", u.get("city_village"), "district", u.get("district"), "state", state,
                "country", country, "mobile", u.get("mobile"), "email", u.get("email"),
                "last_exam_passed", u.get("last_exam_passed"), "cast", u.get("cast"), "religion", u.get("religion"),
                "gender", gender, "dob", dob, "profile_photo", u.photo.isEmpty() ? "" : base + u.photo);
    }

    // ---------------------------------------------------------------- colleges

    private Object collegesByCourse(Req r) {
        String course = r.get("courses_id");
        if (!courses.containsKey(course)) {
            return a(o("message", "Course not found"));
        }
        List<Object> list = a();
        for (College c : colleges.values()) {
            if (c.courseIds.contains(course)) {
                list.add(o("college_id", c.id, "college_name", c.name, "location", c.location,
                        "logo", r.base + "img/" + c.logo));
            }
        }
        return list.isEmpty() ? a(o("message", "No college offers " + courses.get(course) + " yet"))
                : a(o("college_list_details", list));
    }

    private Object collegeInformation(Req r) {
        College c = colleges.get(r.get("college_id"));
        if (c == null) {
            return a(o("message", "College not found"));
        }
        String applied = "false";
        for (Map<String, String> app : applications) {
            if (app.get("uid").equals(r.get("user_id")) && app.get("college_id").equals(c.id)) {
                applied = "true";
            }
        }
        StringBuilder courseList = new StringBuilder();
        for (String id : c.courseIds) {
            courseList.append(courseList.length() == 0 ? "" : ", ").append(courses.containsKey(id) ? courses.get(id) : id);
        }
        List<Object> images = a();
        for (String p : c.photos) {
            images.add(r.base + "img/" + p);
        }
        return a(o("college_id", c.id, "college_name", c.name, "location", c.location, "logo", r.base + "img/" + c.logo,
                "rating", rating(c.id), "details", c.info.getOrDefault("details", ""), "address", c.info.getOrDefault("address", ""),
                "course_fees", c.info.getOrDefault("course_fees", ""), "course_list", courseList.toString(),
                "placements", c.info.getOrDefault("placements", ""), "show_apply_button", c.showApply, "user_applied", applied,
                "college_images", images));
    }

    /** Average of the college's review ratings to one decimal, e.g. "3.5"; "0.0" when none. */
    private String rating(String collegeId) {
        double sum = 0;
        int n = 0;
        for (Review v : reviews) {
            if (v.collegeId.equals(collegeId)) {
                sum += v.rating;
                n++;
            }
        }
        return String.valueOf(n == 0 ? 0.0 : Math.round(sum / n * 10) / 10.0);
    }

    /** The reviews of college_id, newest first, with each reviewer's current name and photo. */
    private Object reviewsOf(Req r) {
        List<Object> out = a();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            Review v = reviews.get(i);
            User by = findUser("id", v.uid);
            if (v.collegeId.equals(r.get("college_id"))) {
                out.add(o("user_name", by.get("name"), "photo", by.photo.isEmpty() ? "" : r.base + by.photo,
                        "rating", String.valueOf(v.rating), "review", v.review, "review_date_time", v.time));
            }
        }
        return out.isEmpty() ? a(o("review_details_data", "No reviews yet. Be the first to rate this college!")) : out;
    }

    private Object rate(User u, Req r) {
        College c = colleges.get(r.get("college_id"));
        float rating;
        try {
            rating = Float.parseFloat(r.get("rating"));
        } catch (NumberFormatException e) {
            rating = -1;
        }
        String error = c == null ? "College not found" : rating < 0 || rating > 5 ? "The rating must be from 0 to 5"
                : r.get("review").isEmpty() ? "Please write a review" : null;
        if (error != null) {
            return flag("status", "false", error);
        }
        boolean updated = false;
        for (Iterator<Review> it = reviews.iterator(); it.hasNext(); ) {
            Review v = it.next();
            if (v.uid.equals(u.id) && v.collegeId.equals(c.id)) {
                it.remove();
                updated = true;
            }
        }
        Review v = new Review();
        v.uid = u.id;
        v.collegeId = c.id;
        v.rating = rating;
        v.review = r.get("review");
        v.time = now();
        reviews.add(v);
        return flag("status", "true", updated ? "Your review of " + c.name + " has been updated"
                : "Thank you for reviewing " + c.name);
    }

    private Object apply(User u, Req r) {
        College c = colleges.get(r.get("college_id"));
        List<String> missing = new ArrayList<String>();
        for (String k : APPLY_REQUIRED) {
            if (r.get(k).isEmpty()) {
                missing.add(k);
            }
        }
        String error = c == null ? "Please choose a college to apply to"
                : !courses.containsKey(r.get("course_id")) ? "Please select a course"
                : !missing.isEmpty() ? "Please fill in: " + String.join(", ", missing) : null;
        for (Map<String, String> app : applications) {
            if (error == null && app.get("uid").equals(u.id) && app.get("college_id").equals(c.id)) {
                error = "You have already applied to " + c.name;
            }
        }
        if (error != null) {
            return flag("apply_college", "false", error);
        }
        Map<String, String> app = new LinkedHashMap<String, String>();
        for (String k : r.f.keySet()) {
            app.put(k, r.get(k));
        }
        app.put("uid", u.id);
        app.put("college_id", c.id);
        app.put("time", now());
        applications.add(app);
        return flag("apply_college", "true", "Your application to " + c.name + " for "
                + courses.get(r.get("course_id")) + " has been submitted");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
