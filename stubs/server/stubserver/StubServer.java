// Stub of the app's REST back end (stubs/, see README): the JDK's HttpServer with Gson, answering
// every call of ApiClient.kt with the JSON shape of its model and keeping its state in memory.
// Orders come from stubs/server/orders.json, as the customer side would create them. Each code it
// issues is printed and kept in the outbox, as the SMS or the mail would deliver it.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each request goes through handle, which logs it in calls and then runs route while holding this
 * server's monitor, so requests change the maps and lists of state one at a time; an HttpError
 * thrown at any step becomes the status code and a JSON body whose success is false. route parses
 * the form body first, then serves sign-up, login, password reset and stored files without a
 * session. Every other route needs an x-access-token header naming a token from openSession. A
 * sign-up takes three calls: verifyNumberDriver sends a code, verifyDriverOTP marks the phone
 * verified, and POST driver uses up that mark.
 */
public class StubServer {
    /**
     * Used by start and main; the constructor binds whatever port it is given, and store builds
     * file URLs from the bound port.
     */
    public static final int PORT = 8765;
    /**
     * The document kinds that uploadDocs accepts; documentStatus reports Uploaded only once a
     * driver has a document of every kind.
     */
    static final String[] KINDS = {"dvrInsurance", "dvrLicence", "vehInsurance", "vehPermit", "vehRegistration"};

    /** What the phone and the mailbox received: "to: text". */
    public final List<String> outbox = new CopyOnWriteArrayList<>();
    /** Every call that reached the server: "METHOD path". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Keyed by driver id; insertion order makes findBy return the earliest registered match.
     */
    final Map<String, Driver> drivers = new LinkedHashMap<>();
    /**
     * Token to driver; each sign-up or login adds a token, and only GET logout removes one, so a
     * driver may hold several.
     */
    final Map<String, Driver> sessions = new HashMap<>();
    /**
     * One pending code per address; sending again replaces it, and a successful check removes it.
     */
    final Map<String, String> codes = new HashMap<>(); // phone or email -> code
    /**
     * A list rather than a set: each successful verification adds one entry, and each sign-up or
     * phone change removes one.
     */
    final List<String> verifiedPhones = new ArrayList<>();
    /**
     * Uploaded images by generated file name, served by GET files/<name>.
     */
    final Map<String, byte[]> files = new HashMap<>();
    /**
     * Built once by newOrder from the seed; the accept, status and feedback routes change these
     * maps in place.
     */
    final List<Map<String, Object>> orders = new ArrayList<>();
    final Map<String, Object> company;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer http;

    /**
     * Its id is "drv-" followed by the first eight characters of a random UUID; docs maps a kind
     * from KINDS to its file, number and expiry.
     */
    static class Driver {
        String id = "drv-" + UUID.randomUUID().toString().substring(0, 8);
        String name, email, phone, password, fcmId = "", avatar = "";
        /**
         * onlineStatus reads as ONLINE only when it is "1".
         */
        String onlineStatus = "0", lat = "", lon = "", locationStatus = "";
        final Map<String, Map<String, String>> docs = new HashMap<>(); // kind -> file, number, expiry
    }

    /**
     * Unchecked, so any helper can throw it through route without declaring it; handle turns its
     * status and message into the reply.
     */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * Gson reads the untyped seed into maps and lists with every number as a Double, which is why
     * newOrder and acceptedOrders cast to Number. The server is created here but does not listen
     * until http.start() runs, as in start().
     */
    @SuppressWarnings("unchecked")
    public StubServer(int port) throws IOException {
        Map<String, Object> seed = gson.fromJson(Files.readString(Paths.get("stubs/server/orders.json")), Map.class);
        company = (Map<String, Object>) seed.get("company");
        for (Map<String, Object> order : (List<Map<String, Object>>) seed.get("orders")) orders.add(newOrder(order));
        // Listens on the loopback address only; a backlog of 0 lets the system pick its default.
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer(PORT);
        server.http.start();
        return server;
    }

    public void stop() {
        // A delay of zero stops at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub back end on http://localhost:" + PORT + "/");
    }

    /** The code last sent to a phone number or an email address. */
    public String lastCodeFor(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            String message = outbox.get(i);
            if (message.startsWith(to + ": ")) return message.substring(message.lastIndexOf(' ') + 1);
        }
        // Nothing was ever sent to that address.
        return null;
    }

    /** The push token that the driver's phone sent last. */
    public synchronized String fcmIdOf(String phone) {
        // Locks the same monitor as a running request; findBy returns null for an unknown phone,
        // and the field access then throws.
        return findBy("phone", phone).fcmId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        // Drops the leading slash, so "/driverlogin" becomes "driverlogin" to match the case
        // labels; the call is recorded before routing, so rejected calls appear too.
        calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(1));
        try {
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(1), exchange);
            }
        } catch (HttpError e) {
            status = e.status;
            reply = Map.of("message", e.getMessage(), "success", false);
        }
        // A byte array is always a stored file, sent unchanged as a JPEG; any other reply is
        // serialized to JSON.
        byte[] body = reply instanceof byte[] ? (byte[]) reply : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        // The exact length must be sent before the body stream is opened and written.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String path, HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> upload = new HashMap<>();
        // The body is read whole before dispatch, so the form is ready for every route.
        byte[] raw = exchange.getRequestBody().readAllBytes();
        // String.valueOf turns a missing header into the text "null", so startsWith cannot throw.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // The boundary is everything after "boundary=" (nine characters): "multipart/form-data;
        // boundary=xyz" gives "xyz".
        if (type.startsWith("multipart/form-data")) parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), form, upload);
        else if (raw.length > 0) parseForm(new String(raw, StandardCharsets.UTF_8), form);

        // Routes that need no session; a path matching none of them falls out of this switch to
        // the file and session checks.
        switch (method + " " + path) {
            case "POST verifyNumberDriver": {
                String phone = required(form, "phone");
                if (findBy("phone", phone) != null) throw new HttpError(400, "Nomor ponsel sudah terdaftar");
                // The code is returned in the reply as well as recorded in the outbox.
                String code = send(phone);
                return Map.of("code", code, "message", "OTP dikirim ke " + phone, "success", true);
            }
            case "POST verifyDriverOTP": {
                String phone = required(form, "phone");
                // A phone that was never sent a code has no entry, so the comparison fails and the
                // call is rejected.
                if (!required(form, "otp").equals(codes.get(phone))) throw new HttpError(400, "OTP tidak valid");
                // Removing the code makes it single-use.
                codes.remove(phone);
                verifiedPhones.add(phone);
                return Map.of("message", "OTP terverifikasi", "success", true);
            }
            case "POST driver": {
                Driver d = new Driver();
                d.phone = required(form, "phone");
                // The mark is removed before the password checks, so a sign-up rejected below
                // needs a new verification.
                if (!verifiedPhones.remove(d.phone)) throw new HttpError(400, "Nomor ponsel belum diverifikasi");
                if (!required(form, "password").equals(form.get("confirm_password"))) throw new HttpError(400, "Kata sandi tidak cocok");
                d.name = required(form, "fname");
                d.email = required(form, "email");
                d.password = form.get("password");
                d.fcmId = form.getOrDefault("fcmId", "");
                drivers.put(d.id, d);
                // Signing up also opens a session, whose token goes back in the reply.
                return registerModel(d, "Pendaftaran berhasil", openSession(d));
            }
            case "POST driverlogin": {
                // The username is matched against the phone number.
                Driver d = findBy("phone", required(form, "username"));
                if (d == null || !d.password.equals(form.get("password"))) throw new HttpError(400, "Nomor ponsel atau kata sandi salah");
                // Without an fcmId field, the token stored earlier is kept.
                d.fcmId = form.getOrDefault("fcmId", d.fcmId);
                return registerModel(d, "Berhasil masuk", openSession(d));
            }
            case "POST driverForgotPassword": {
                String email = required(form, "email");
                if (findBy("email", email) == null) throw new HttpError(404, "Email tidak terdaftar");
                return Map.of("OTP", send(email), "message", "OTP dikirim ke " + email, "success", true);
            }
            case "PATCH driverForgotPassword": {
                String email = required(form, "email");
                Driver d = findBy("email", email);
                // Codes are keyed by address, so only a code sent to this email passes.
                if (d == null || !required(form, "otp").equals(codes.get(email))) throw new HttpError(400, "OTP tidak valid");
                if (!required(form, "password").equals(form.get("confirmpassword"))) throw new HttpError(400, "Kata sandi tidak cocok");
                codes.remove(email);
                d.password = form.get("password");
                return Map.of("OTP", "", "message", "Kata sandi berhasil diubah", "success", true);
            }
        }
        if (method.equals("GET") && path.startsWith("files/")) {
            // Files are served without a session; the substring drops "files/".
            byte[] file = files.get(path.substring(6));
            if (file == null) throw new HttpError(404, "Berkas tidak ditemukan");
            return file;
        }

        String token = exchange.getRequestHeaders().getFirst("x-access-token");
        // Tokens are UUIDs, so the text "null" given for a missing header never names a session.
        Driver d = sessions.get(String.valueOf(token));
        if (d == null) throw new HttpError(401, "Sesi tidak valid, silakan masuk lagi");
        switch (method + " " + path) {
            case "GET driver":
                return registerModel(d, "Data pengemudi", token);
            case "PUT driver": {
                String phone = required(form, "phone");
                // Resending the current number needs no new verification; a different one must be
                // unused and verified.
                if (!phone.equals(d.phone)) {
                    if (findBy("phone", phone) != null) throw new HttpError(400, "Nomor ponsel sudah terdaftar");
                    if (!verifiedPhones.remove(phone)) throw new HttpError(400, "Nomor ponsel belum diverifikasi");
                    d.phone = phone;
                }
                d.name = required(form, "fname");
                d.email = required(form, "email");
                // The avatar changes only when the request carries a file part.
                if (upload.containsKey("file")) d.avatar = store(upload.get("file"));
                return registerModel(d, "Profil berhasil diperbarui", token);
            }
            case "PUT driverpwd": {
                if (!d.password.equals(form.get("oldpassword"))) throw new HttpError(400, "Kata sandi lama salah");
                if (!required(form, "newpassword").equals(form.get("confirmpassword"))) throw new HttpError(400, "Kata sandi tidak cocok");
                d.password = form.get("newpassword");
                return Map.of("OTP", "", "message", "Kata Sandi Diperbarui Berhasil", "success", true);
            }
            case "GET logout":
                // Only this token ends; other sessions of the same driver stay open.
                sessions.remove(token);
                return Map.of("OTP", "", "message", "Berhasil keluar", "success", true);
            case "POST product/uploadDocs":
            case "PUT product/uploadDocs":
                return uploadDocs(d, method.equals("PUT"), form, upload);
            case "GET product/uploadDocs":
                return registerModel(d, "Dokumen pengemudi", token);
            case "PUT setOnlineStatus":
                d.onlineStatus = required(form, "status");
                // Any value other than "1" reads as OFFLINE.
                return dateModel(List.of(), d.onlineStatus.equals("1") ? "ONLINE" : "OFFLINE");
            case "PUT DriverLocation":
                d.lat = required(form, "lat");
                d.lon = required(form, "lon");
                d.locationStatus = form.getOrDefault("status", "");
                return Map.of("OTP", "", "message", "Lokasi diperbarui", "success", true);
            case "GET product/datesForFiltering": {
                List<String> days = new ArrayList<>();
                // Today, tomorrow and the day after, as dd-MM-yyyy.
                for (int day = 0; day < 3; day++) days.add(date(day));
                return dateModel(days, "Tanggal pengiriman");
            }
            case "POST product/newRequest": {
                Map<String, Object> order = order(required(form, "orderId"));
                // Only looks the order up; nothing about it changes.
                return newOrdersModel(d, List.of(order), "Permintaan pengiriman baru");
            }
            case "POST product/acceptRequest": {
                Map<String, Object> order = order(required(form, "orderId"));
                // Accepting an order already held by this driver succeeds again; only another
                // driver's order is refused.
                if (order.get("driver") != null && !d.id.equals(order.get("driver"))) throw new HttpError(400, "Pesanan sudah diambil pengemudi lain");
                order.put("driver", d.id);
                order.put("deliveryAgentName", d.name);
                order.put("deliveryStatus", "accepted");
                return dateModel(List.of(), "Pesanan diterima");
            }
            case "POST product/declineRequest":
                // Only checks that the order exists, giving 404 otherwise; nothing is recorded.
                order(required(form, "orderId"));
                return dateModel(List.of(), "Pesanan ditolak");
            case "POST product/updateDeliveryStatus": {
                Map<String, Object> order = driverOrder(d, required(form, "orderId"));
                String status = required(form, "status");
                // The incoming status is not checked against the order's current one; only the
                // fields set in each case change.
                switch (status) {
                    case "started":
                    case "pickedup":
                        order.put("deliveryAgentStatus", status);
                        order.put("deliveryStatus", status);
                        break;
                    case "completed":
                        order.put("deliveryAgentStatus", status);
                        // The driver's "completed" is stored as deliveryStatus "delivered", and
                        // payment becomes pending.
                        order.put("deliveryStatus", "delivered");
                        order.put("payment_status", "pending");
                        break;
                    case "paid":
                        order.put("payment_status", "paid");
                        break;
                    default:
                        throw new HttpError(400, "Status tidak dikenal");
                }
                return dateModel(List.of(), "Status pesanan diperbarui");
            }
            case "PUT product/driverFeedback": {
                Map<String, Object> order = driverOrder(d, required(form, "orderId"));
                order.put("rating", required(form, "rating"));
                return dateModel(List.of(), "Terima kasih atas penilaian Anda");
            }
            case "GET product/acceptedOrders": {
                String[] days = {"Today", "Tommorow", "DayAfterTommorow"};
                Map<String, List<Map<String, Object>>> byDay = new LinkedHashMap<>();
                for (String day : days) byDay.put(day, new ArrayList<>());
                for (Map<String, Object> order : orders) {
                    if (d.id.equals(order.get("driver")) && !"paid".equals(order.get("payment_status"))) {
                        // The seed's day (0, 1 or 2) picks the bucket: an order of this driver
                        // with day 1 that is not yet paid goes under the second key.
                        byDay.get(days[((Number) order.get("day")).intValue()]).add(order);
                    }
                }
                return Map.of("CompanyAddress", company, "Data", byDay, "Profile", d.avatar, "message", "Pesanan diterima", "success", true);
            }
            case "GET product/OrderHistoryOfDriver": {
                List<Map<String, Object>> done = new ArrayList<>();
                for (Map<String, Object> order : orders) {
                    // History keeps completed orders whether they are paid or not.
                    if (d.id.equals(order.get("driver")) && "completed".equals(order.get("deliveryAgentStatus"))) done.add(order);
                }
                return newOrdersModel(d, done, "Riwayat pesanan");
            }
        }
        // Reached when a session is valid but no route matches.
        throw new HttpError(404, "Tidak ditemukan: " + method + " " + path);
    }

    private Object uploadDocs(Driver d, boolean edit, Map<String, String> form, Map<String, byte[]> upload) throws IOException {
        String kind = required(form, "filefor");
        if (!List.of(KINDS).contains(kind)) throw new HttpError(400, "Jenis dokumen tidak dikenal");
        // An existing document map is changed in place; a new one is stored only at the put below.
        Map<String, String> doc = d.docs.getOrDefault(kind, new HashMap<>());
        if (upload.containsKey("file")) doc.put("file", store(upload.get("file")));
        else if (!edit || !doc.containsKey("file")) throw new HttpError(400, "Unggah gambar dokumen");
        // Rewritten on every call, so an edit without licenceexp or expDate clears the expiry.
        doc.put("expiry", form.getOrDefault("licenceexp", form.getOrDefault("expDate", "")));
        for (String number : new String[] {"licenceNo", "insurancenumber", "registrationnumber"}) {
            // Whichever number fields are present are copied, and a later key in this array
            // overwrites an earlier one.
            if (form.containsKey(number)) doc.put("number", form.get(number));
        }
        d.docs.put(kind, doc);
        // Flattens all kinds into the client's field names; any missing value is "".
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("_id", d.id);
        update.put("driver", d.id);
        update.put("licence", doc(d, "dvrLicence", "file"));
        update.put("licenceNo", doc(d, "dvrLicence", "number"));
        update.put("licenceexp", doc(d, "dvrLicence", "expiry"));
        update.put("insurance", doc(d, "dvrInsurance", "file"));
        update.put("insuranceexp", doc(d, "dvrInsurance", "expiry"));
        update.put("insuranceexpdate", doc(d, "vehInsurance", "expiry"));
        update.put("insurancenumber", doc(d, "vehInsurance", "number"));
        update.put("permit", doc(d, "vehPermit", "file"));
        update.put("permitexpdate", doc(d, "vehPermit", "expiry"));
        update.put("registration", doc(d, "vehRegistration", "file"));
        update.put("registrationnumber", doc(d, "vehRegistration", "number"));
        update.put("registrationexpdate", doc(d, "vehRegistration", "expiry"));
        return Map.of("update", List.of(update), "message", edit ? "Dokumen berhasil diperbarui" : "Dokumen berhasil diunggah",
                "document", documentStatus(d), "success", true);
    }

    /**
     * Data holds the single driver; fields of kinds not yet uploaded are "".
     */
    private Map<String, Object> registerModel(Driver d, String message, String token) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", d.id);
        data.put("name", d.name);
        data.put("email", d.email);
        data.put("phone", d.phone);
        data.put("document", documentStatus(d));
        data.put("dvrInsurance", doc(d, "dvrInsurance", "file"));
        data.put("dvrInsuranceExpDate", doc(d, "dvrInsurance", "expiry"));
        data.put("dvrLicence", doc(d, "dvrLicence", "file"));
        data.put("dvrLicenceExpDate", doc(d, "dvrLicence", "expiry"));
        data.put("dvrLicenceNo", doc(d, "dvrLicence", "number"));
        data.put("vehInsurance", doc(d, "vehInsurance", "file"));
        data.put("vehInsuranceExpDate", doc(d, "vehInsurance", "expiry"));
        data.put("vehInsuranceNo", doc(d, "vehInsurance", "number"));
        data.put("vehPermit", doc(d, "vehPermit", "file"));
        data.put("vehPermitExpDate", doc(d, "vehPermit", "expiry"));
        data.put("veregistration", doc(d, "vehRegistration", "file"));
        data.put("veregistrationExpDate", doc(d, "vehRegistration", "expiry"));
        data.put("veregistrationNo", doc(d, "vehRegistration", "number"));
        return Map.of("Data", List.of(data), "fileurl", d.avatar, "message", message, "success", true, "token", token);
    }

    private Map<String, Object> newOrdersModel(Driver d, List<Map<String, Object>> list, String message) {
        return Map.of("CompanyAddress", company, "Data", list, "Profile", d.avatar, "message", message, "success", true);
    }

    /**
     * Also used for replies that carry no dates, with an empty Data list.
     */
    private static Map<String, Object> dateModel(List<String> data, String message) {
        return Map.of("Data", data, "message", message, "success", true);
    }

    /** An order as the customer side placed it, with its amounts worked out from its items. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> newOrder(Map<String, Object> placed) {
        // A copy keeps the seed fields, such as orderId and day, that the code below does not
        // replace.
        Map<String, Object> order = new LinkedHashMap<>(placed);
        long subTotal = 0, tax = 0;
        int count = 0;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> placedItem : (List<Map<String, Object>>) placed.get("items")) {
            long price = ((Number) placedItem.get("price")).longValue(), itemTax = ((Number) placedItem.get("tax")).longValue();
            int quantity = ((Number) placedItem.get("quantity")).intValue();
            Map<String, Object> item = new LinkedHashMap<>();
            // Item ids are the order id plus the item's index, such as "A1-0".
            item.put("_id", order.get("orderId") + "-" + items.size());
            // Ids come from the name's hash code, so items with the same name share an id.
            item.put("productId", "prd-" + placedItem.get("productName").hashCode());
            item.put("productName", placedItem.get("productName"));
            item.put("categoryId", "cat-" + placedItem.get("categoryName").hashCode());
            item.put("categoryName", placedItem.get("categoryName"));
            item.put("price", String.valueOf(price));
            item.put("quantity", String.valueOf(quantity));
            item.put("tax", String.valueOf(itemTax));
            item.put("totalPrice", String.valueOf(price * quantity));
            item.put("totalWithTax", String.valueOf((price + itemTax) * quantity));
            items.add(item);
            subTotal += price * quantity;
            tax += itemTax * quantity;
            count += quantity;
        }
        long fee = ((Number) placed.get("deliveryFee")).longValue(), discount = ((Number) placed.get("discount")).longValue();
        order.put("items", items);
        order.put("itemsCount", String.valueOf(count));
        order.put("subTotal", String.valueOf(subTotal));
        order.put("taxAmount", String.valueOf(tax));
        order.put("subTax", String.valueOf(subTotal + tax));
        order.put("deliveryFee", String.valueOf(fee));
        order.put("discount", String.valueOf(discount));
        order.put("total", String.valueOf(subTotal + tax + fee - discount));
        // Relative to the clock when the server starts.
        order.put("deliveryDate", date(((Number) placed.get("day")).intValue()));
        order.put("deliveryStatus", "pending");
        order.put("deliveryAgentStatus", "");
        order.put("deliveryAgentName", "");
        order.put("payment_status", "");
        order.put("rating", "");
        return order;
    }

    private Map<String, Object> order(String orderId) {
        // Linear search; the seed's orderId must be a string to equal the form value.
        for (Map<String, Object> order : orders) if (order.get("orderId").equals(orderId)) return order;
        throw new HttpError(404, "Pesanan tidak ditemukan");
    }

    private Map<String, Object> driverOrder(Driver d, String orderId) {
        Map<String, Object> order = order(orderId);
        // Orders with no driver are refused here as well.
        if (!d.id.equals(order.get("driver"))) throw new HttpError(403, "Pesanan ini bukan milik Anda");
        return order;
    }

    private Driver findBy(String field, String value) {
        // "phone" compares phone numbers; any other field name compares emails.
        for (Driver d : drivers.values()) if (value.equals(field.equals("phone") ? d.phone : d.email)) return d;
        return null;
    }

    private String openSession(Driver d) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, d);
        return token;
    }

    private String send(String to) {
        // Zero-padded to four digits: 42 becomes "0042"; it replaces any code sent earlier to the
        // same address.
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(to, code);
        outbox.add(to + ": Kode OTP Anda " + code);
        System.out.println("[stub back end] to " + to + ": Kode OTP Anda " + code);
        return code;
    }

    private String store(byte[] content) {
        String name = UUID.randomUUID() + ".jpg";
        files.put(name, content);
        // Uses the bound port, so the URL also works when the constructor was given a port other
        // than PORT.
        return "http://localhost:" + http.getAddress().getPort() + "/files/" + name;
    }

    private static String doc(Driver d, String kind, String field) {
        // "" when the kind has never been uploaded or lacks the field.
        return d.docs.getOrDefault(kind, Map.of()).getOrDefault(field, "");
    }

    private static String documentStatus(Driver d) {
        return d.docs.keySet().containsAll(List.of(KINDS)) ? "Uploaded" : "Pending";
    }

    private static String date(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Formatted in the server's default time zone.
        return new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
    }

    private static String required(Map<String, String> form, String field) {
        String value = form.get(field);
        // An empty value counts as missing.
        if (value == null || value.isEmpty()) throw new HttpError(400, "Kolom " + field + " wajib diisi");
        return value;
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without "=" or with an empty name are skipped; URLDecoder also turns "+" into
            // a space.
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body into its text fields and its files; bytes pass through ISO-8859-1 unchanged. */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, String> form, Map<String, byte[]> upload) {
        // ISO-8859-1 maps each byte to exactly one char, so the string offsets below match byte
        // offsets.
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            // The preamble and the closing "--" part have no blank line after headers and are
            // skipped.
            if (headersEnd < 0) continue;
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, part.length() - 2); // the CRLF before the next boundary
            // The \b stops the match on "filename=", so this takes the field's own name.
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) upload.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            else form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
