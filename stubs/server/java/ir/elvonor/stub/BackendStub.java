/*
 * Stand-in for the app's server, which can't be had. It is a small HTTP server on loopback
 * (127.0.0.1, on a free port). It answers the form POST /api/<Name> of every Retrofit interface in
 * the app's intefaces/ package with a JSON array whose keys are the ones the app's models read.
 * Each answer is computed from the request and from the server's own state (Store, which starts
 * from stubs/server/seed.json). GET /files/<name> serves small files the stub makes: images, SVGs
 * and an APK.
 * - The SMS gateway is not rebuilt. The code a sign-in "sends" is kept, and smsCode() reads it.
 * - The bank gateway is billing. A payment stays unpaid until markPaymentPaid is called.
 * - The technicians' side (offers, assignment, the work, the invoice) is outside the app. Plain
 *   calls on this class move an order on.
 * start() sets the system property elvonor.base.url, which RetrofitClientInstance reads.
 */
package ir.elvonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class BackendStub {

    public static final String BASE_URL_PROPERTY = "elvonor.base.url";
    public static final String DOWNLOAD_URL_PROPERTY = "elvonor.download.url";

    private static final long EMERGENCY_INTERVAL_MILLIS = 10 * 60 * 1000L;

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Random random = new Random();

    private BackendStub(Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/api/", this::handleApi);
        server.createContext("/files/", this::handleFile);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // =====================================================================================
    // Public API for tests and the run harness
    // =====================================================================================

    /**
     * Loads the seed, binds 127.0.0.1 on a free port, starts serving and points the app at it
     * (system property elvonor.base.url).
     */
    public static BackendStub start() {
        try {
            BackendStub stub = new BackendStub(new Store(Store.loadSeed()));
            stub.server.start();
            System.setProperty(BASE_URL_PROPERTY, stub.baseUrl);
            System.setProperty(DOWNLOAD_URL_PROPERTY, stub.fileUrl(""));
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(BASE_URL_PROPERTY))) {
            System.clearProperty(BASE_URL_PROPERTY);
            System.clearProperty(DOWNLOAD_URL_PROPERTY);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** The address at which the stub serves a file it makes (.png, .jpg, .svg, .apk). */
    public String fileUrl(String name) {
        return baseUrl + "files/" + name;
    }

    /** The last sign-in code "sent" by SMS to this mobile, or null if none was sent. */
    public synchronized String smsCode(String mobile) {
        Store.User user = store.userByMobile(mobile);
        return user == null || user.smsCode.isEmpty() ? null : user.smsCode;
    }

    /**
     * The newest app version. An app whose versionCode is lower is told about it, and forced says
     * whether it must update.
     */
    public synchronized void setLatestVersion(int versionCode, String versionName, boolean forced) {
        store.latestVersionCode = versionCode;
        store.latestVersionName = versionName;
        store.latestForced = forced;
    }

    /** The user id of a signed-up mobile, or 0. */
    public synchronized long userId(String mobile) {
        Store.User user = store.userByMobile(mobile);
        return user == null ? 0 : user.id;
    }

    /**
     * Sets the user's flags: active false means the account is blocked; locked true means the
     * user is locked out at start-up.
     */
    public synchronized void setUserFlags(String mobile, boolean active, boolean locked) {
        Store.User user = requireUser(mobile);
        user.active = active;
        user.locked = locked;
    }

    /** Gives the user wallet credit (recorded as a transaction). */
    public synchronized void addCredit(String mobile, long amount) {
        store.changeCredit(requireUser(mobile), amount, "افزایش اعتبار توسط پشتیبانی", "");
    }

    public synchronized long credit(String mobile) {
        return requireUser(mobile).credit;
    }

    /** The id of the user's newest order (pre-registered ones included), or 0. */
    public synchronized long lastRequestId(String mobile) {
        long userId = requireUser(mobile).id;
        long last = 0;
        for (Store.Order o : store.orders.values()) {
            if (o.userId == userId) last = o.id;
        }
        return last;
    }

    public synchronized int orderStatus(long requestId) {
        return requireOrder(requestId).status;
    }

    /**
     * A technician's offer on a registered order, which then shows the offers (status 3).
     * priceType 3 means the offer has a proposed price.
     */
    public synchronized void addOffer(long requestId, int technicianId, int priceType, int proposedPrice, String description) {
        Store.Order o = requireOrder(requestId);
        requireTechnician(technicianId);
        if (o.status != 2 && o.status != 3) {
            throw new IllegalStateException("order " + requestId + " is in status " + o.status + ", not 2 or 3");
        }
        Store.Offer offer = new Store.Offer();
        offer.techId = technicianId;
        offer.priceType = priceType;
        offer.proposedPrice = proposedPrice;
        offer.description = description == null ? "" : description;
        o.offers.put(technicianId, offer);
        setStatus(o, 3);
    }

    /** Assigns a technician directly (status 4), the way the app's accept does. */
    public synchronized void assignTechnician(long requestId, int technicianId) {
        Store.Order o = requireOrder(requestId);
        requireTechnician(technicianId);
        Store.Offer offer = o.offers.get(technicianId);
        o.techId = technicianId;
        o.agreedCost = offer != null && offer.priceType == 3 ? offer.proposedPrice : 0;
        o.offers.clear();
        setStatus(o, 4);
    }

    /**
     * Moves an order to a status, e.g. 9 (in progress), 17 (suspended), 8 or 11 (cancelled by
     * the technician), 2 (back to registered).
     */
    public synchronized void moveOrder(long requestId, int statusId) {
        Store.Order o = requireOrder(requestId);
        if (statusId == 2 || statusId == 7 || statusId == 8 || statusId == 11) {
            o.offers.clear();
        }
        setStatus(o, statusId);
    }

    /**
     * The technician's invoice for the work. The order's discount code is applied (an ElvonorSara
     * code uses up the member's ElvonorSara credit), and the order then waits for payment (status 5).
     */
    public synchronized void giveInvoice(long requestId, int wage, int consumables, int transportation, int otherCost, String technicianDescription) {
        Store.Order o = requireOrder(requestId);
        if (o.techId == 0) {
            throw new IllegalStateException("order " + requestId + " has no technician");
        }
        o.invoiced = true;
        o.wage = wage;
        o.consumables = consumables;
        o.transportation = transportation;
        o.otherCost = otherCost;
        o.techDescription = technicianDescription == null ? "" : technicianDescription;
        int total = wage + consumables + transportation + otherCost;
        o.discount = discountOn(o, total);
        o.finalPrice = total - o.discount;
        o.invoiceAt = Store.now();
        setStatus(o, 5);
    }

    /** The customer's device was sold to the technician (status 12). */
    public synchronized void sellDevice(long requestId, long purchasePrice) {
        Store.Order o = requireOrder(requestId);
        o.purchasePrice = purchasePrice;
        setStatus(o, 12);
    }

    /**
     * The bank took the money of this payment. This is the only way a payment becomes paid; the
     * wallet is credited when the app reports or inquires it.
     */
    public synchronized void markPaymentPaid(long paymentId) {
        Store.Payment payment = store.payments.get(paymentId);
        if (payment == null) throw new IllegalArgumentException("no payment " + paymentId);
        payment.paid = true;
    }

    /** The id of the user's newest top-up payment, or 0. */
    public synchronized long lastPaymentId(String mobile) {
        long userId = requireUser(mobile).id;
        long last = 0;
        for (Store.Payment p : store.payments.values()) {
            if (p.userId == userId) last = p.id;
        }
        return last;
    }

    private Store.User requireUser(String mobile) {
        Store.User user = store.userByMobile(mobile);
        if (user == null) throw new IllegalArgumentException("no user with mobile " + mobile);
        return user;
    }

    private Store.Order requireOrder(long requestId) {
        Store.Order o = store.orders.get(requestId);
        if (o == null) throw new IllegalArgumentException("no order " + requestId);
        return o;
    }

    private void requireTechnician(int technicianId) {
        if (store.technician(technicianId) == null) throw new IllegalArgumentException("no technician " + technicianId);
    }

    // =====================================================================================
    // HTTP
    // =====================================================================================

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            Form form = new Form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JsonArray reply;
            synchronized (this) {
                reply = answer(name, form);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no endpoint /api/" + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = makeFile(name);
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, contentType(name), bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The fields of a form-encoded body; a missing field reads as "" or 0. */
    private static final class Form {
        private final Map<String, String> fields = new HashMap<>();

        Form(String body) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        String s(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }

        long l(String key) {
            String value = s(key).trim();
            return value.isEmpty() ? 0 : Long.parseLong(value);
        }

        int i(String key) {
            return (int) l(key);
        }

        float f(String key) {
            String value = s(key).trim();
            return value.isEmpty() ? 0 : Float.parseFloat(value);
        }

        boolean b(String key) {
            return Boolean.parseBoolean(s(key).trim());
        }
    }

    private JsonArray answer(String name, Form f) {
        switch (name) {
            case "Users": return users(f);
            case "CheckSmsCode": return checkSmsCode(f);
            case "GetDataMenu": return menus(f);
            case "GetDataCity": return cities();
            case "GetDataParish": return parishes(f);
            case "GetTotalServiceGroup": return serviceGroups(f);
            case "GetHasWarranty": return hasWarranty(f);
            case "GetWarrantyProducts": return warrantyProducts(f);
            case "GetElvonorSaraDetails": return saraDetails(f);
            case "GetDataQuestionAnswer": return questions(f);
            case "PriceOfService": return prices(f);
            case "PreRegisterService": return preRegister(f);
            case "CalculateDiscounts": return calculateDiscounts(f);
            case "FinalRegistration": return finalRegistration(f);
            case "ConsumerExtRequest": return searchOrders(f);
            case "ConsumerExtRequestDetail":
            case "ConsumerExtRequestDetailGeneral": return orderDetail(f);
            case "RequestExtDetailCanceledByUser": return detailCanceled(f);
            case "RequestExtDetailDone": return detailDone(f);
            case "RequestExtDetailWaitingPayment": return waitingPayment(f);
            case "RequestTechnicians": return offers(f);
            case "TechnicianProfile": return technicianProfile(f);
            case "ConfirmRequestTechnician": return confirmTechnician(f);
            case "CustomerRatingsAndComments": return comments(f);
            case "ConsumerCancelItem": return cancelReasons();
            case "CancelOrder": return cancelOrder(f);
            case "ConsumerFactorView": return invoice(f);
            case "ConsumerConfirmationOfAmount": return confirmAmount(f);
            case "RequestHCInsert": return rate(f);
            case "EmergencyCall": return emergency(f);
            case "PersonalAddress": return personalAddress(f);
            case "Payment": return payment(f);
            case "InquiryPaymentMellat": return inquiryMellat(f);
            case "InquiryPayment": return inquiry(f);
            case "UsedGiftCode": return giftCode(f);
            case "GetDataConsumerTransaction": return transactions(f);
            default: return null;
        }
    }

    // =====================================================================================
    // Users, sign-in, menus
    // =====================================================================================

    /** /api/Users: optype 15 sign-in, 1 resend code, 3 name and city, 16 wallet, 14 sign-out, 17/18 avatars. */
    private JsonArray users(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        switch (f.i("optype")) {
            case 15: {
                String mobile = f.s("mobile").trim();
                user = store.userByMobile(mobile);
                if (user == null) {
                    user = new Store.User();
                    user.id = store.nextUserId++;
                    user.mobile = mobile;
                    store.users.put(user.id, user);
                }
                if (!f.s("tokenkey").isEmpty()) user.token = f.s("tokenkey");
                user.smsCode = newSmsCode();
                JsonObject base = userRow(user, 1);
                versionFields(base, user, f.i("versioncode"));
                JsonArray rows = new JsonArray();
                for (JsonObject menu : store.topMenus(user.cityId)) {
                    JsonObject row = base.deepCopy();
                    row.addProperty("id", Store.i(menu, "id"));
                    row.addProperty("title", Store.s(menu, "title"));
                    row.addProperty("logo", url(Store.s(menu, "logo")));
                    rows.add(row);
                }
                if (rows.size() == 0) rows.add(base);
                return rows;
            }
            case 1: {
                if (user == null) user = store.userByMobile(f.s("mobile").trim());
                if (user == null) return array(obj("returnValue", 0, "isAllowed", false));
                user.smsCode = newSmsCode();
                return array(userRow(user, 1));
            }
            case 3: {
                if (user == null) return array(obj("returnValue", 2, "isAllowed", false));
                if (store.city(f.i("cityid")) == null) return array(obj("returnValue", 3, "isAllowed", false));
                user.firstName = f.s("firstname").trim();
                user.lastName = f.s("lastname").trim();
                user.cityId = f.i("cityid");
                return array(userRow(user, 1));
            }
            case 16:
                return user == null ? new JsonArray() : array(userRow(user, 1));
            case 14: {
                if (user == null) return array(obj("id", 0, "returnValue", 2));
                user.token = "";
                return array(obj("id", 1, "returnValue", 1, "userId", user.id));
            }
            case 17: {
                JsonArray rows = new JsonArray();
                for (JsonObject avatar : store.list("avatars")) {
                    rows.add(obj("returnValue", 1, "avatarId", Store.i(avatar, "id"), "avatarLogo", url(Store.s(avatar, "logo"))));
                }
                return rows;
            }
            case 18: {
                if (user == null) return array(obj("returnValue", 3, "avatarId", 0, "avatarLogo", ""));
                JsonObject avatar = store.byId("avatars", f.i("avatarid"));
                if (avatar == null) return array(obj("returnValue", 2, "avatarId", 0, "avatarLogo", ""));
                user.avatarId = Store.i(avatar, "id");
                return array(obj("returnValue", 1, "avatarId", user.avatarId, "avatarLogo", url(Store.s(avatar, "logo"))));
            }
            default:
                return new JsonArray();
        }
    }

    private String newSmsCode() {
        return String.valueOf(10000 + random.nextInt(90000));
    }

    /** The Users row of a user; menu fields empty and "no update". */
    private JsonObject userRow(Store.User user, int returnValue) {
        JsonObject member = store.saraMember(user.mobile);
        return obj("returnValue", returnValue,
                "isUserActive", user.active,
                "isAllowed", true,
                "userId", user.id,
                "userName", user.mobile,
                "firstName", user.firstName,
                "lastName", user.lastName,
                "cityId", user.cityId,
                "cityTitle", store.cityTitle(user.cityId),
                "avatarLogo", avatarLogo(user),
                "creditAmount", user.credit,
                "inCompletePayment", store.incompletePayments(user.id),
                "id", 0,
                "title", "",
                "logo", "",
                "isElvonorSaraConsumer", member != null,
                "banners", banners(user.cityId),
                "logesticTell", store.logesticTell(user.cityId),
                "newVersionFirstView", false,
                "versionName", "0",
                "mustDownload", false);
    }

    /**
     * versionName "0" while the app's versionCode is current, else the newer version's name with
     * mustDownload = forced; newVersionFirstView when the user comes with a version for the first time.
     */
    private void versionFields(JsonObject row, Store.User user, int versionCode) {
        boolean outdated = versionCode < store.latestVersionCode;
        row.addProperty("versionName", outdated ? store.latestVersionName : "0");
        row.addProperty("mustDownload", outdated && store.latestForced);
        if (user != null) {
            row.addProperty("newVersionFirstView", user.seenVersionCode != versionCode);
            user.seenVersionCode = versionCode;
        }
    }

    private String avatarLogo(Store.User user) {
        JsonObject avatar = store.byId("avatars", user.avatarId);
        return avatar == null ? "" : url(Store.s(avatar, "logo"));
    }

    /** "photo|typeId|photoId|url" entries of the city's banners, comma-joined. */
    private String banners(int cityId) {
        JsonObject city = store.city(cityId);
        if (city == null || !city.has("banners")) return "";
        List<String> entries = new ArrayList<>();
        for (JsonElement element : city.getAsJsonArray("banners")) {
            JsonObject banner = element.getAsJsonObject();
            entries.add(url(Store.s(banner, "photo")) + "|" + Store.i(banner, "typeId") + "|" + Store.i(banner, "photoId") + "|" + Store.s(banner, "url"));
        }
        return String.join(",", entries);
    }

    private JsonArray checkSmsCode(Form f) {
        Store.User user = store.userByMobile(f.s("mobile").trim());
        boolean ok = user != null && !user.smsCode.isEmpty() && user.smsCode.equals(f.s("code").trim());
        return array(obj("returnValue", ok ? 1 : 0, "stringReturnValue", ok ? "" : "کد وارد شده صحیح نمی باشد"));
    }

    /** /api/GetDataMenu: optype 6 the signed-in user's menu with the version check, 1 a city's menu, 5 a menu's children. */
    private JsonArray menus(Form f) {
        JsonArray rows = new JsonArray();
        Store.User user = f.s("mobile").isEmpty() ? null : store.userByMobile(f.s("mobile").trim());
        switch (f.i("optype")) {
            case 6: {
                if (user == null || user.cityId == 0) {
                    JsonObject row = menuRow(null, user, user == null ? 0 : user.cityId);
                    versionFields(row, user, f.i("versioncode"));
                    rows.add(row);
                    return rows;
                }
                boolean firstView = user.seenVersionCode != f.i("versioncode");
                for (JsonObject menu : store.topMenus(user.cityId)) {
                    JsonObject row = menuRow(menu, user, user.cityId);
                    versionFields(row, null, f.i("versioncode"));
                    row.addProperty("newVersionFirstView", firstView);
                    rows.add(row);
                }
                user.seenVersionCode = f.i("versioncode");
                return rows;
            }
            case 1:
                for (JsonObject menu : store.topMenus(f.i("cityid"))) rows.add(menuRow(menu, user, f.i("cityid")));
                return rows;
            case 5:
                for (JsonObject menu : store.children(f.i("menuid"))) rows.add(menuRow(menu, user, f.i("cityid")));
                return rows;
            default:
                return rows;
        }
    }

    /** A Menu row; menu null gives the row with id 0 that carries only the user's fields. */
    private JsonObject menuRow(JsonObject menu, Store.User user, int cityId) {
        boolean leaf = menu != null && store.isLeaf(menu);
        int id = menu == null ? 0 : Store.i(menu, "id");
        return obj("id", id,
                "level", menu == null ? 0 : store.level(menu),
                "serviceGroupid", leaf ? id : 0,
                "title", menu == null ? "" : Store.s(menu, "title"),
                "logo", menu == null ? "" : url(Store.s(menu, "logo")),
                "returnValue", 1,
                "banners", banners(cityId),
                "parentId", menu == null ? 0 : Store.i(menu, "parentId"),
                "logesticTell", store.logesticTell(cityId),
                "isLast", leaf,
                "description", menu == null ? "" : Store.s(menu, "description"),
                "pic", menu == null ? "" : url(Store.s(menu, "pic")),
                "versionName", "0",
                "avatarLogo", user == null ? "" : avatarLogo(user),
                "creditAmount", user == null ? 0 : user.credit,
                "mustDownload", false,
                "userLock", user != null && user.locked,
                "newVersionFirstView", false,
                "cityId", cityId,
                "cityTitle", store.cityTitle(cityId),
                "isElvonorSaraConsumer", user != null && store.saraMember(user.mobile) != null);
    }

    private JsonArray cities() {
        JsonArray rows = new JsonArray();
        for (JsonObject city : store.list("cities")) {
            rows.add(obj("id", Store.i(city, "id"), "title", Store.s(city, "title"),
                    "provinceId", Store.i(city, "provinceId"), "modifiedDate", Store.s(city, "modifiedDate")));
        }
        return rows;
    }

    private JsonArray parishes(Form f) {
        JsonArray rows = new JsonArray();
        for (JsonObject parish : store.list("parishes")) {
            if (Store.i(parish, "cityId") != f.i("cityid")) continue;
            rows.add(obj("id", Store.i(parish, "id"), "title", Store.s(parish, "title"), "cityId", Store.i(parish, "cityId"),
                    "modifiedDate", Store.s(parish, "modifiedDate"),
                    "latitude", Store.d(parish, "latitude"), "longitude", Store.d(parish, "longitude")));
        }
        return rows;
    }

    /** The leaf service groups of a city (parentid 0), or those under one menu item. */
    private JsonArray serviceGroups(Form f) {
        List<JsonObject> leaves = new ArrayList<>();
        if (f.i("parentid") != 0) {
            store.leavesUnder(f.i("parentid"), leaves);
        } else {
            for (JsonObject top : store.topMenus(f.i("cityid"))) {
                if (store.isLeaf(top)) leaves.add(top);
                else store.leavesUnder(Store.i(top, "id"), leaves);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject leaf : leaves) {
            rows.add(obj("id", Store.i(leaf, "id"), "title", Store.s(leaf, "title"),
                    "logo", url(Store.s(leaf, "logo")), "description", Store.s(leaf, "description")));
        }
        return rows;
    }

    // =====================================================================================
    // Account: warranty, ElvonorSara, addresses
    // =====================================================================================

    private List<JsonObject> warrantedProducts(Store.User user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject product : store.list("warrantedProducts")) {
            if (Store.s(product, "mobile").equals(user.mobile)) out.add(product);
        }
        return out;
    }

    /** 1 = the user has warranted products, 2 = none. */
    private JsonArray hasWarranty(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        int value = user == null ? 3 : warrantedProducts(user).isEmpty() ? 2 : 1;
        return array(obj("returnValue", value, "stringReturnValue", ""));
    }

    private JsonArray warrantyProducts(Form f) {
        JsonArray rows = new JsonArray();
        Store.User user = store.users.get(f.l("userid"));
        if (user == null) return rows;
        for (JsonObject product : warrantedProducts(user)) {
            rows.add(obj("warrantyTypeId", Store.i(product, "warrantyTypeId"),
                    "isValid", Store.notPast(Store.s(product, "endDate")) ? 1 : 0,
                    "productTitle", Store.s(product, "productTitle"),
                    "brandTitle", Store.s(product, "brandTitle"),
                    "model", Store.s(product, "model"),
                    "serial", Store.s(product, "serial"),
                    "endDate", Store.persianDate(Store.s(product, "endDate"))));
        }
        return rows;
    }

    private JsonArray saraDetails(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        JsonObject member = user == null ? null : store.saraMember(user.mobile);
        if (member == null) return new JsonArray();
        return array(obj("elvonorSaraCreditAmount", store.saraCredit.get(Store.s(member, "mobile")),
                "discountCode", Store.s(member, "discountCode"),
                "discountExpireDate", Store.persianDate(Store.s(member, "discountExpireDate")),
                "firstOperatorTel", Store.s(member, "firstOperatorTel")));
    }

    /** /api/PersonalAddress: optype 6 list, 7 add, 8 delete; every answer is the user's whole list. */
    private JsonArray personalAddress(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        if (user == null) return array(obj("returnValue", 3));
        switch (f.i("optype")) {
            case 6:
                return addressRows(user, 0);
            case 7: {
                Store.Address a = new Store.Address();
                a.id = store.nextAddressId++;
                a.userId = user.id;
                a.title = f.s("title");
                a.address = f.s("address");
                a.homeTel = f.s("hometel");
                a.cityId = f.i("cityid");
                a.parishId = f.i("parishid");
                a.latitude = f.s("latitude");
                a.longitude = f.s("longitude");
                a.isDefault = f.b("isdefault");
                if (a.isDefault) {
                    for (Store.Address other : store.addressesOf(user.id)) other.isDefault = false;
                }
                store.addresses.put(a.id, a);
                return addressRows(user, 1);
            }
            case 8: {
                Store.Address a = store.addresses.get(f.l("personaladdressid"));
                if (a == null || a.userId != user.id) return addressRows(user, 2);
                store.addresses.remove(a.id);
                return addressRows(user, 1);
            }
            default:
                return array(obj("returnValue", 4));
        }
    }

    private JsonArray addressRows(Store.User user, int returnValue) {
        JsonArray rows = new JsonArray();
        for (Store.Address a : store.addressesOf(user.id)) {
            JsonObject parish = store.byId("parishes", a.parishId);
            rows.add(obj("returnValue", returnValue,
                    "personalAddressId", a.id,
                    "title", a.title,
                    "cityTitle", store.cityTitle(a.cityId),
                    "parishTitle", parish == null ? "" : Store.s(parish, "title"),
                    "address", a.address,
                    "homeTel", a.homeTel,
                    "latitude", a.latitude,
                    "longitude", a.longitude));
        }
        return rows;
    }

    // =====================================================================================
    // Ordering: questions, tariff, pre-registration, discount, registration
    // =====================================================================================

    private List<JsonObject> questionsOf(JsonObject group) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement q : group.getAsJsonArray("questions")) out.add(q.getAsJsonObject());
        return out;
    }

    private JsonArray questions(Form f) {
        JsonArray rows = new JsonArray();
        JsonObject group = store.serviceGroup(f.i("servicetypeid"));
        if (group == null) return rows;
        Store.User user = store.users.get(f.l("userid"));
        for (JsonObject q : questionsOf(group)) {
            rows.add(obj("id", Store.i(q, "id"),
                    "title", Store.s(q, "title"),
                    "answers", answers(q, user).toString(),
                    "quesTypeId", Store.i(q, "quesTypeId"),
                    "generalTypeId", Store.i(q, "generalTypeId"),
                    "isRequired", Store.b(q, "isRequired"),
                    "callBackTableId", Store.i(q, "callBackTableId"),
                    "isUserActive", user != null && user.active));
        }
        return rows;
    }

    /** The answers of a question; those of an address question (general type 1) are the user's addresses in the user's city. */
    private JsonArray answers(JsonObject q, Store.User user) {
        JsonArray out = new JsonArray();
        if (Store.i(q, "generalTypeId") == 1) {
            if (user != null) {
                for (Store.Address a : store.addressesOf(user.id)) {
                    if (a.cityId != user.cityId) continue;
                    out.add(obj("answerId", a.id, "answerTitle", a.title + "|" + a.address + "- " + a.homeTel,
                            "nextQues", 0, "isDefault", a.isDefault ? 1 : 0, "callBackResult", a.id));
                }
            }
            if (out.size() == 0) {
                out.add(obj("answerId", 0, "answerTitle", "", "nextQues", 0, "isDefault", 0, "callBackResult", 0));
            }
            return out;
        }
        if (q.has("answers")) {
            for (JsonElement element : q.getAsJsonArray("answers")) {
                JsonObject a = element.getAsJsonObject();
                out.add(obj("answerId", Store.i(a, "answerId"), "answerTitle", Store.s(a, "answerTitle"),
                        "nextQues", Store.i(a, "nextQues"), "isDefault", Store.i(a, "isDefault"),
                        "callBackResult", Store.i(a, "callBackResult")));
            }
        }
        return out;
    }

    /** /api/PriceOfService: optype 1 a service's tariff, 2 a technician's prices for a request's service. */
    private JsonArray prices(Form f) {
        JsonArray rows = new JsonArray();
        int groupId = f.i("servicegroupdetailid");
        if (f.i("optype") == 2) {
            Store.Order o = store.orders.get(f.l("requestid"));
            if (o == null) return rows;
            groupId = o.serviceGroupId;
            JsonObject tech = store.technician(f.i("technicianid"));
            if (tech != null && tech.has("prices")) {
                for (JsonElement element : tech.getAsJsonArray("prices")) {
                    JsonObject price = element.getAsJsonObject();
                    if (Store.i(price, "serviceGroupId") == groupId) rows.add(priceRow(price));
                }
            }
            if (rows.size() > 0) return rows;
        }
        JsonObject group = store.serviceGroup(groupId);
        if (group != null && group.has("tariff")) {
            for (JsonElement element : group.getAsJsonArray("tariff")) rows.add(priceRow(element.getAsJsonObject()));
        }
        return rows;
    }

    private static JsonObject priceRow(JsonObject price) {
        return obj("repairTitle", Store.s(price, "repairTitle"), "price", Store.s(price, "price"),
                "unitPrice", Store.s(price, "unitPrice"), "description", Store.s(price, "description"));
    }

    /** Makes a pre-registered order (status 1) from qalist and answers with its question and answer rows. */
    private JsonArray preRegister(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        if (user == null) return array(obj("returnValue", 2));
        int groupId = f.i("servicegroupdetailid");
        JsonObject group = store.serviceGroup(groupId);
        if (group == null) return array(obj("returnValue", 3));
        JsonArray qa = JsonParser.parseString(f.s("qalist").isEmpty() ? "[]" : f.s("qalist")).getAsJsonArray();
        if (qa.size() == 0) return array(obj("returnValue", 4));

        Store.Order o = new Store.Order();
        o.id = store.nextOrderId++;
        o.requestNo = String.valueOf(100000 + o.id);
        o.userId = user.id;
        o.cityId = f.i("cityid") != 0 ? f.i("cityid") : user.cityId;
        o.serviceGroupId = groupId;
        o.serviceTypeId = f.i("servicetypeid");
        o.brandId = f.i("brandid");
        o.consumerDescription = f.s("consumerdescription");
        o.createdAt = o.modifiedAt = Store.now();
        JsonObject servicePrices = group.getAsJsonObject("servicePrices");
        String typeKey = String.valueOf(o.serviceTypeId);
        o.price = servicePrices != null && servicePrices.has(typeKey) ? servicePrices.get(typeKey).getAsInt() : Store.i(group, "price");

        List<JsonObject> questions = questionsOf(group);
        for (JsonElement element : qa) {
            JsonObject item = element.getAsJsonObject();
            JsonObject q = null;
            for (JsonObject candidate : questions) {
                if (Store.i(candidate, "id") == Store.i(item, "questionId")) q = candidate;
            }
            if (q == null) continue;
            String text = answerText(q, Store.i(item, "answerId"), Store.s(item, "answerText"), user);
            Store.QaRow row = null;
            for (Store.QaRow existing : o.rows) {
                if (existing.questionId == Store.i(q, "id")) row = existing;
            }
            if (row == null) {
                row = new Store.QaRow();
                row.questionId = Store.i(q, "id");
                row.questionTitle = Store.s(q, "title");
                row.questionTypeId = Store.i(q, "quesTypeId");
                row.generalTypeId = Store.i(q, "generalTypeId");
                row.answer = text;
                o.rows.add(row);
            } else {
                // several answers of one question are joined with "_", which the app shows one to a line
                row.answer = row.answer + "_" + text;
            }
            if (row.questionTypeId == 13) o.visit = row.answer;
            if (row.generalTypeId == 1) o.addressText = row.answer;
        }
        store.orders.put(o.id, o);
        return orderRows(o, false);
    }

    /** The shown text of one answer. */
    private String answerText(JsonObject q, int answerId, String answerText, Store.User user) {
        if (Store.i(q, "generalTypeId") == 1) {
            Store.Address a = store.addresses.get((long) answerId);
            return a == null || a.userId != user.id ? answerText : a.title + " - " + a.address;
        }
        if (Store.i(q, "quesTypeId") == 13) {
            String[] dateTime = answerText.trim().split(" ");
            return Store.persianDate(dateTime[0]) + " ساعت " + (dateTime.length > 1 ? dateTime[1] : "");
        }
        if (answerId != 0 && q.has("answers")) {
            for (JsonElement element : q.getAsJsonArray("answers")) {
                if (Store.i(element.getAsJsonObject(), "answerId") == answerId) return Store.s(element.getAsJsonObject(), "answerTitle");
            }
        }
        return answerText;
    }

    /** /api/CalculateDiscounts: 0 = the code is accepted, 1 = refused; the message is in stringReturnValue. */
    private JsonArray calculateDiscounts(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null) return array(obj("returnValue", 2, "stringReturnValue", "سفارش یافت نشد"));
        String code = f.s("discountcode").trim();
        String error = discountError(o, code);
        if (error != null) return array(obj("returnValue", 1, "stringReturnValue", error));
        return array(obj("returnValue", 0, "stringReturnValue", discountMessage(o, code)));
    }

    /** Null if the code may be used on this order, else why not. */
    private String discountError(Store.Order o, String code) {
        if (code.isEmpty()) return "کد تخفیف را وارد نمایید";
        Store.User user = store.users.get(o.userId);
        JsonObject member = store.saraMember(user.mobile);
        if (member != null && Store.s(member, "discountCode").equalsIgnoreCase(code)) {
            if (!Store.notPast(Store.s(member, "discountExpireDate"))) return "اعتبار عضویت منقضی شده است";
            if (store.saraCredit.get(user.mobile) <= 0) return "اعتباری باقی نمانده است";
            return null;
        }
        JsonObject discount = store.byKey("discountCodes", "code", code);
        if (discount == null) return "کد تخفیف معتبر نمی باشد";
        if (!Store.notPast(Store.s(discount, "expireDate"))) return "کد تخفیف منقضی شده است";
        for (Store.Order other : store.orders.values()) {
            if (other.id != o.id && other.userId == o.userId && other.status != 1 && other.discountCode.equalsIgnoreCase(code)) {
                return "این کد تخفیف قبلا استفاده شده است";
            }
        }
        return null;
    }

    private String discountMessage(Store.Order o, String code) {
        Store.User user = store.users.get(o.userId);
        JsonObject discount = store.byKey("discountCodes", "code", code);
        if (discount == null) {
            return "استفاده از اعتبار عضویت تا " + store.saraCredit.get(user.mobile) + " تومان";
        }
        if (Store.i(discount, "percent") > 0) {
            String message = Store.i(discount, "percent") + " درصد تخفیف";
            return Store.i(discount, "maxAmount") > 0 ? message + " تا سقف " + Store.i(discount, "maxAmount") + " تومان" : message;
        }
        return Store.i(discount, "amount") + " تومان تخفیف";
    }

    /** The discount of the order's code on an invoice total; an ElvonorSara code spends the member's credit. */
    private int discountOn(Store.Order o, int total) {
        if (o.discountCode.isEmpty()) return 0;
        Store.User user = store.users.get(o.userId);
        JsonObject discount = store.byKey("discountCodes", "code", o.discountCode);
        if (discount == null) {
            if (store.saraMember(user.mobile) == null) return 0;
            long credit = store.saraCredit.get(user.mobile);
            int used = (int) Math.min(total, credit);
            store.saraCredit.put(user.mobile, credit - used);
            return used;
        }
        if (Store.i(discount, "percent") > 0) {
            int value = total * Store.i(discount, "percent") / 100;
            return Store.i(discount, "maxAmount") > 0 ? Math.min(value, Store.i(discount, "maxAmount")) : value;
        }
        return Math.min(total, Store.i(discount, "amount"));
    }

    /** /api/FinalRegistration: 1 = registered (status 2), -1 = the discount code is refused, 2 = already registered. */
    private JsonArray finalRegistration(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null) return array(obj("returnValue", 3, "stringReturnValue", "سفارش یافت نشد"));
        if (o.status != 1) return array(obj("returnValue", 2, "stringReturnValue", "سفارش قبلا ثبت شده است"));
        String code = f.s("discountcode").trim();
        if (!code.isEmpty()) {
            String error = discountError(o, code);
            if (error != null) return array(obj("returnValue", -1, "stringReturnValue", error));
        }
        Store.User user = store.users.get(o.userId);
        o.discountCode = code;
        o.requestTypeId = f.i("paymenttype") == 2 && store.saraMember(user.mobile) != null ? 2 : 1;
        setStatus(o, 2);
        return array(obj("returnValue", 1, "stringReturnValue", o.requestNo));
    }

    // =====================================================================================
    // Orders: lists, details, offers, cancel, invoice, payment, rating, emergency
    // =====================================================================================

    private void setStatus(Store.Order o, int status) {
        o.status = status;
        o.modifiedAt = Store.now();
    }

    private static boolean in(int value, int... values) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    /** /api/ConsumerExtRequest: type 1 the current orders, 2 the archive; newest first. */
    private JsonArray searchOrders(Form f) {
        JsonArray rows = new JsonArray();
        List<Store.Order> orders = new ArrayList<>(store.orders.values());
        Collections.reverse(orders);
        for (Store.Order o : orders) {
            if (o.userId != f.l("userid")) continue;
            boolean current = in(o.status, 2, 3, 4, 5, 9, 17);
            boolean archive = in(o.status, 6, 7, 8, 11, 12);
            if (f.i("type") == 1 ? current : f.i("type") == 2 && archive) rows.add(orderBase(o));
        }
        return rows;
    }

    /** The order fields every Order row carries. */
    private JsonObject orderBase(Store.Order o) {
        JsonObject leaf = store.menu(o.serviceGroupId);
        JsonObject root = store.root(leaf);
        String leafTitle = Store.s(leaf, "title");
        Store.User user = store.users.get(o.userId);
        JsonObject member = store.saraMember(user.mobile);
        JsonObject serviceType = store.byId("serviceTypes", o.serviceTypeId);
        List<String> techs = new ArrayList<>();
        for (Integer techId : o.offers.keySet()) techs.add(String.valueOf(techId));
        return obj("questionId", 0,
                "price", o.invoiced ? o.finalPrice : o.agreedCost > 0 ? o.agreedCost : o.price,
                "requestId", o.id,
                "requestNo", o.requestNo,
                "title", leafTitle,
                "statusId", o.status,
                "statusTitle", store.statusTitle(o.status),
                "suggestionQty", o.offers.size(),
                "dateAndTime", o.visit.isEmpty() ? Store.persianDateTime(o.createdAt) : o.visit,
                "questionTitle", "",
                "answer", "",
                "rootServiceType", root == leaf ? leafTitle : Store.s(root, "title") + " - " + leafTitle,
                "techLogo", url("files/status/" + o.status + ".svg"),
                "returnValue", 1,
                "techId", o.techId,
                "questionTypeId", 0,
                "generalTypeId", 0,
                "techs", String.join(",", techs),
                "isHc", o.rated,
                "techName", store.techName(o.techId),
                "description", o.comment,
                "technicianScore", o.rated ? o.score : store.techScore(o.techId),
                "suggestedCost", suggestedCost(o),
                "modifiedDate", Store.persianDate(o.modifiedAt),
                "modifiedTime", Store.time(o.modifiedAt),
                "purchasePrice", o.purchasePrice,
                "isElvonorSaraConsumer", member != null,
                "elvonorSaraCreditAmount", member == null ? 0 : store.saraCredit.get(user.mobile),
                "elvonorSaraDiscountCode", member == null ? "" : Store.s(member, "discountCode"),
                "requestTypeId", o.requestTypeId,
                "serviceType", serviceType == null ? "" : Store.s(serviceType, "title"));
    }

    private static int suggestedCost(Store.Order o) {
        return o.invoiced ? o.finalPrice : o.agreedCost;
    }

    /** One row per question of the order; techPhoto puts the technician's photo in techLogo. */
    private JsonArray orderRows(Store.Order o, boolean techPhoto) {
        JsonObject base = orderBase(o);
        if (techPhoto && o.techId != 0) base.addProperty("techLogo", url(Store.s(store.technician(o.techId), "pic")));
        JsonArray rows = new JsonArray();
        for (Store.QaRow qa : o.rows) {
            JsonObject row = base.deepCopy();
            row.addProperty("questionId", qa.questionId);
            row.addProperty("questionTitle", qa.questionTitle);
            row.addProperty("answer", qa.answer);
            row.addProperty("questionTypeId", qa.questionTypeId);
            row.addProperty("generalTypeId", qa.generalTypeId);
            rows.add(row);
        }
        if (rows.size() == 0) rows.add(base);
        return rows;
    }

    /** ConsumerExtRequestDetail and ...General: the order's rows, or returnValue -1 when its status is no longer statusid. */
    private JsonArray orderDetail(Form f) {
        Store.Order o = store.orderByNo(f.s("requestno").trim());
        if (o == null) return new JsonArray();
        if (o.status != f.i("statusid")) return array(obj("returnValue", -1, "statusId", o.status));
        return orderRows(o, false);
    }

    private JsonArray detailCanceled(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        return o == null || !in(o.status, 7, 8, 11) ? new JsonArray() : orderRows(o, false);
    }

    private JsonArray detailDone(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        return o == null || !in(o.status, 6, 12) ? new JsonArray() : orderRows(o, true);
    }

    private JsonObject technicianRow(int techId, int suggestedCost, long userCredit) {
        JsonObject tech = store.technician(techId);
        List<String> proficiency = new ArrayList<>();
        if (tech.has("proficiency")) {
            for (JsonElement p : tech.getAsJsonArray("proficiency")) proficiency.add(p.getAsString());
        }
        String biography = Store.s(tech, "biography");
        return obj("id", techId,
                "techName", store.techName(techId),
                "techPic", url(Store.s(tech, "pic")),
                "technicianScore", store.techScore(techId),
                "suggestedCost", suggestedCost,
                "userCreditAmount", userCredit,
                "mobile", Store.s(tech, "mobile"),
                "biography", biography.isEmpty() ? "---" : biography,
                "proficiency", String.join(",", proficiency),
                "commentsQty", store.comments(techId).size(),
                "successTaskQty", store.successTasks(techId));
    }

    /** The technician's cost to pay (the invoice's final price) and the user's wallet credit. */
    private JsonArray waitingPayment(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null || o.status != 5) return new JsonArray();
        return array(technicianRow(o.techId, o.finalPrice, store.users.get(o.userId).credit));
    }

    private JsonArray offers(Form f) {
        JsonArray rows = new JsonArray();
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null || o.status != 3) return rows;
        for (Store.Offer offer : o.offers.values()) {
            JsonObject tech = store.technician(offer.techId);
            rows.add(obj("id", offer.techId,
                    "technicianName", store.techName(offer.techId),
                    "techPic", url(Store.s(tech, "pic")),
                    "technicianScore", store.techScore(offer.techId),
                    "priceType", offer.priceType,
                    "proposedPrice", offer.proposedPrice,
                    "mobile", Store.s(tech, "mobile"),
                    "technicianDesc", offer.description.isEmpty() ? "---" : offer.description));
        }
        return rows;
    }

    /** A technician's profile; suggestedCost is the technician's offer on the request, or the cost agreed with the assigned one. */
    private JsonArray technicianProfile(Form f) {
        int techId = f.i("technicianid");
        if (store.technician(techId) == null) return new JsonArray();
        Store.Order o = store.orders.get(f.l("requestid"));
        int cost = 0;
        long credit = 0;
        if (o != null) {
            Store.Offer offer = o.offers.get(techId);
            if (offer != null) cost = offer.priceType == 3 ? offer.proposedPrice : 0;
            else if (o.techId == techId) cost = suggestedCost(o);
            credit = store.users.get(o.userId).credit;
        }
        return array(technicianRow(techId, cost, credit));
    }

    /** statusid 1 accepts the technician's offer (status 4), 2 rejects it (status 2 when none is left). */
    private JsonArray confirmTechnician(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null) return result(4, "");
        if (o.status != 3) return result(2, "");
        int techId = f.i("technicianid");
        Store.Offer offer = o.offers.get(techId);
        if (offer == null) return result(3, "");
        if (f.i("statusid") == 1) {
            o.techId = techId;
            o.agreedCost = offer.priceType == 3 ? offer.proposedPrice : 0;
            o.offers.clear();
            setStatus(o, 4);
        } else if (f.i("statusid") == 2) {
            o.offers.remove(techId);
            if (o.offers.isEmpty()) setStatus(o, 2);
        } else {
            return result(5, "");
        }
        return result(1, "");
    }

    private JsonArray comments(Form f) {
        JsonArray rows = new JsonArray();
        List<JsonObject> comments = store.comments(f.i("technicianid"));
        Collections.reverse(comments);
        for (JsonObject c : comments) {
            rows.add(obj("avatarLogo", url(Store.s(c, "avatarLogo")), "name", Store.s(c, "name"),
                    "description", Store.s(c, "description"), "score", Store.i(c, "score")));
        }
        return rows;
    }

    private JsonArray cancelReasons() {
        JsonArray rows = new JsonArray();
        for (JsonObject reason : store.list("cancelReasons")) {
            rows.add(obj("id", Store.i(reason, "id"), "title", Store.s(reason, "title")));
        }
        return rows;
    }

    /** 1 = cancelled by the customer (status 7); 2 = the order can no longer be cancelled; 3 = not the user's order. */
    private JsonArray cancelOrder(Form f) {
        Store.Order o = store.orderByNo(f.s("requestno").trim());
        if (o == null) return result(4, "");
        if (o.userId != f.l("userid")) return result(3, "");
        if (!in(o.status, 1, 2, 3, 4)) return result(2, "");
        o.cancelItemIds = f.s("cancelitemids");
        o.offers.clear();
        setStatus(o, 7);
        return result(1, "");
    }

    private JsonArray invoice(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null || !o.invoiced) return new JsonArray();
        Store.User user = store.users.get(o.userId);
        JsonObject tech = store.technician(o.techId);
        JsonObject serviceType = store.byId("serviceTypes", o.serviceTypeId);
        String service = Store.s(store.menu(o.serviceGroupId), "title") + (serviceType == null ? "" : " - " + Store.s(serviceType, "title"));
        return array(obj("consumerName", (user.firstName + " " + user.lastName).trim(),
                "mobile", user.mobile,
                "serviceGroupDetailTitle", service,
                "requestNo", o.requestNo,
                "technicianName", Store.s(tech, "firstName") + " " + Store.s(tech, "lastName"),
                "addressTxt", o.addressText,
                "requestDate", Store.persianDate(o.createdAt),
                "paymentType", o.paymentType,
                "createDate", Store.persianDate(o.invoiceAt),
                "otherCost", o.otherCost,
                "technicianDescription", o.techDescription,
                "discountPrice", o.discount,
                "finalPrice", o.finalPrice,
                "transportationCost", o.transportation,
                "consumablesPriceInConsumerInvoice", o.consumables,
                "wage", o.wage));
    }

    /**
     * /api/ConsumerConfirmationOfAmount: paymentid 1 = cash, 2 = from the wallet (deducted once).
     * 1 = paid (status 6); 0 = already paid; 2 = not waiting for payment; 4 = not enough credit.
     */
    private JsonArray confirmAmount(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null) return array(obj("returnValue", 3));
        if (o.status == 6 || !o.paymentType.isEmpty()) return array(obj("returnValue", 0));
        if (o.status != 5) return array(obj("returnValue", 2));
        Store.User user = store.users.get(o.userId);
        if (f.i("paymentid") == 2) {
            if (user.credit < o.finalPrice) return array(obj("returnValue", 4));
            if (o.finalPrice > 0) store.changeCredit(user, -o.finalPrice, "پرداخت فاکتور سفارش " + o.requestNo, "");
            o.paymentType = "اعتباری";
        } else {
            o.paymentType = "نقدی";
        }
        setStatus(o, 6);
        return array(obj("returnValue", 1));
    }

    /** The customer's rating of a done order, once: 1 = saved, 0 = already rated, 2 = not done yet. */
    private JsonArray rate(Form f) {
        Store.Order o = store.orders.get(f.l("requestid"));
        if (o == null) return result(4, "");
        if (!in(o.status, 6, 12)) return result(2, "");
        if (o.rated) return result(0, "");
        o.rated = true;
        o.score = f.f("score");
        o.comment = f.s("description");
        if (o.techId != 0) {
            Store.User user = store.users.get(o.userId);
            JsonObject avatar = store.byId("avatars", user.avatarId);
            store.ratingComments.computeIfAbsent(o.techId, k -> new ArrayList<>()).add(obj(
                    "name", (user.firstName + " " + user.lastName).trim(),
                    "avatarLogo", avatar == null ? "" : Store.s(avatar, "logo"),
                    "description", o.comment,
                    "score", Math.round(o.score)));
        }
        return result(1, "");
    }

    /** 1 = registered; 2 = less than 10 minutes since the user's last one. */
    private JsonArray emergency(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        if (user == null) user = store.userByMobile(f.s("mobile").trim());
        if (user == null) return result(3, "");
        long now = Store.now();
        if (user.lastEmergencyAt != 0 && now - user.lastEmergencyAt < EMERGENCY_INTERVAL_MILLIS) return result(2, "");
        user.lastEmergencyAt = now;
        return result(1, "");
    }

    // =====================================================================================
    // Wallet: top-up payments, inquiries, gift codes, transactions
    // =====================================================================================

    private static JsonObject paymentRow(Store.Payment p, int returnValue, long paymentIdField) {
        return obj("paymentId", paymentIdField,
                "returnValue", returnValue,
                "merchantId", "",
                "amount", p.amount,
                "authority", "",
                "paymentTime", Store.persianDateTime(p.createdAt),
                "refId", p.refId);
    }

    /**
     * /api/Payment: optype 1 starts a top-up (a previous unfinished one of the user is reused),
     * 2 takes the gateway's result (credits the wallet only when the bank was paid; paymentId then
     * carries the new balance), 9 lists the incomplete payments.
     */
    private JsonArray payment(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        if (user == null) return array(obj("returnValue", 3, "paymentId", 0));
        switch (f.i("optype")) {
            case 1: {
                if (f.l("totalamount") <= 0) return array(obj("returnValue", 2, "paymentId", 0));
                Store.Payment p = store.payments.get(f.l("paymentid"));
                if (p == null || p.userId != user.id || p.paid || p.credited || p.closed) {
                    p = new Store.Payment();
                    p.id = store.nextPaymentId++;
                    p.userId = user.id;
                    store.payments.put(p.id, p);
                }
                p.amount = f.l("totalamount");
                p.createdAt = Store.now();
                return array(paymentRow(p, 1, p.id));
            }
            case 2: {
                Store.Payment p = store.payments.get(f.l("paymentid"));
                if (p == null || p.userId != user.id) return array(obj("returnValue", 3, "paymentId", 0));
                if (!f.s("refid").isEmpty()) p.refId = f.s("refid");
                if (f.i("resultcode") != 0) {
                    if (!p.paid) p.closed = true;
                    return array(paymentRow(p, 0, p.id));
                }
                if (!p.paid) return array(paymentRow(p, 2, p.id));
                creditPayment(user, p);
                return array(paymentRow(p, 1, user.credit));
            }
            case 9: {
                JsonArray rows = new JsonArray();
                for (Store.Payment p : store.payments.values()) {
                    if (p.userId == user.id && !p.credited && !p.closed) rows.add(paymentRow(p, 1, p.id));
                }
                return rows;
            }
            default:
                return array(obj("returnValue", 4, "paymentId", 0));
        }
    }

    private void creditPayment(Store.User user, Store.Payment p) {
        if (!p.credited) {
            p.credited = true;
            store.changeCredit(user, p.amount, "افزایش اعتبار - پرداخت اینترنتی", p.refId);
        }
    }

    /** 1 = the bank was paid (the wallet is credited; paymentId carries the new balance); 0 = not paid, the payment is dropped. */
    private JsonArray inquire(Store.User user, Store.Payment p) {
        if (p.paid) {
            creditPayment(user, p);
            return array(paymentRow(p, 1, user.credit));
        }
        p.closed = true;
        return array(paymentRow(p, 0, p.id));
    }

    private JsonArray inquiryMellat(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        Store.Payment p = store.payments.get(f.l("paymentid"));
        if (user == null || p == null || p.userId != user.id) return array(obj("returnValue", 3, "paymentId", 0));
        return inquire(user, p);
    }

    /** The other gateway's inquiry: the payment is found by its reference (authority). */
    private JsonArray inquiry(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        if (user != null && !f.s("authority").isEmpty()) {
            for (Store.Payment p : store.payments.values()) {
                if (p.userId == user.id && p.refId.equals(f.s("authority"))) return inquire(user, p);
            }
        }
        return array(obj("returnValue", 3, "paymentId", 0));
    }

    /** 1 = added to the wallet (stringReturnValue carries the amount); 0 = not a valid or unused code here. */
    private JsonArray giftCode(Form f) {
        Store.User user = store.users.get(f.l("userid"));
        if (user == null) return result(2, "");
        String code = f.s("giftcode").trim().toUpperCase();
        JsonObject gift = store.byKey("giftCodes", "code", code);
        if (gift == null || store.usedGiftCodes.contains(code)
                || (Store.i(gift, "cityId") != 0 && Store.i(gift, "cityId") != f.i("cityid"))) {
            return result(0, "");
        }
        store.usedGiftCodes.add(code);
        store.changeCredit(user, Store.l(gift, "amount"), "کارت هدیه", code);
        return result(1, String.valueOf(Store.l(gift, "amount")));
    }

    private JsonArray transactions(Form f) {
        JsonArray rows = new JsonArray();
        List<Store.Transaction> list = new ArrayList<>(store.transactions);
        Collections.reverse(list);
        for (Store.Transaction t : list) {
            if (t.userId != f.l("userid")) continue;
            rows.add(obj("transactionAmount", t.amount, "transactionType", t.type,
                    "transactionDate", Store.persianDateTime(t.at), "refrenceNo", t.refNo, "remainAmount", t.remain));
        }
        return rows;
    }

    // =====================================================================================
    // Files the stub makes
    // =====================================================================================

    private static String contentType(String name) {
        String ext = extension(name);
        switch (ext) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "svg": return "image/svg+xml";
            default: return "application/vnd.android.package-archive";
        }
    }

    private static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    /** A solid image (colour from the name), an SVG circle, or a small APK (zip); null for other names. */
    private static byte[] makeFile(String name) throws IOException {
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (extension(name)) {
            case "png":
            case "jpg":
            case "jpeg": {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
                }
                ImageIO.write(image, extension(name).equals("png") ? "png" : "jpg", out);
                return out.toByteArray();
            }
            case "svg":
                return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"64\" height=\"64\" viewBox=\"0 0 64 64\">"
                        + "<circle cx=\"32\" cy=\"32\" r=\"30\" fill=\"#%06x\"/></svg>", color.getRGB() & 0xffffff).getBytes(StandardCharsets.UTF_8);
            case "apk": {
                // The zip holds only a plain-text AndroidManifest.xml and no signature, so the app
                // can download it but Android will not install it. A real APK has a binary
                // manifest, compiled code and a signature.
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                    zip.write(("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                return out.toByteArray();
            }
            default:
                return null;
        }
    }

    // =====================================================================================
    // JSON helpers
    // =====================================================================================

    /** A path of the seed ("files/...") as an address on this server; full addresses stay. */
    private String url(String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
        return baseUrl + path;
    }

    private static JsonArray result(long returnValue, String stringReturnValue) {
        return array(obj("returnValue", returnValue, "stringReturnValue", stringReturnValue));
    }

    private static JsonArray array(JsonObject... rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keyValues.length; k += 2) {
            String key = (String) keyValues[k];
            Object value = keyValues[k + 1];
            if (value == null) o.add(key, JsonNull.INSTANCE);
            else if (value instanceof Number) o.addProperty(key, (Number) value);
            else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
            else if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else o.addProperty(key, value.toString());
        }
        return o;
    }
}
