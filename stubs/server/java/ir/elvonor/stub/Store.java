/*
 * Stand-in for the data side of the app's server (which can't be had): the seed it starts from
 * (stubs/server/seed.json: provinces, cities, parishes, the menu tree, service groups with their
 * questions and prices, technicians, cancel reasons, discount and gift codes, avatars, ElvonorSara
 * members, warranted products) and the state the calls make and change (users, addresses, orders,
 * payments, wallet credit and transactions). Used by BackendStub only.
 */
package ir.elvonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final class User {
        long id;
        String mobile;
        String firstName = "";
        String lastName = "";
        int cityId;
        int avatarId = 1;
        boolean active = true;
        boolean locked;
        long credit;
        String token = "";
        String smsCode = "";
        /** The app version this user was last seen with; a different one is a first view. */
        int seenVersionCode;
        long lastEmergencyAt;
    }

    static final class Address {
        long id;
        long userId;
        String title;
        String address;
        String homeTel;
        String latitude;
        String longitude;
        int cityId;
        int parishId;
        boolean isDefault;
    }

    /** One question of an order with the customer's answer, as the app shows it. */
    static final class QaRow {
        int questionId;
        String questionTitle;
        int questionTypeId;
        int generalTypeId;
        String answer;
    }

    static final class Offer {
        int techId;
        int priceType;
        int proposedPrice;
        String description;
    }

    static final class Order {
        long id;
        String requestNo;
        long userId;
        int cityId;
        int serviceGroupId;
        int serviceTypeId;
        int brandId;
        String consumerDescription = "";
        /** 1 = pre-registered (not listed), then the app's status ids. */
        int status = 1;
        int price;
        int requestTypeId = 1;
        String discountCode = "";
        long createdAt;
        long modifiedAt;
        /** The visit date and time (question type 13), as shown. */
        String visit = "";
        String addressText;
        final List<QaRow> rows = new ArrayList<>();
        final Map<Integer, Offer> offers = new LinkedHashMap<>();
        int techId;
        int agreedCost;
        String cancelItemIds = "";
        boolean invoiced;
        int wage;
        int consumables;
        int transportation;
        int otherCost;
        int discount;
        int finalPrice;
        String techDescription = "";
        long invoiceAt;
        String paymentType = "";
        boolean rated;
        float score;
        String comment = "";
        long purchasePrice;
    }

    static final class Payment {
        long id;
        long userId;
        long amount;
        String refId = "";
        long createdAt;
        /** Set only by BackendStub.markPaymentPaid: the bank took the money. */
        boolean paid;
        /** The amount went to the user's wallet. */
        boolean credited;
        /** Failed or found invalid; no longer incomplete. */
        boolean closed;
    }

    static final class Transaction {
        long userId;
        long amount;
        String type;
        long at;
        String refNo;
        long remain;
    }

    final JsonObject seed;

    int latestVersionCode;
    String latestVersionName;
    boolean latestForced;

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Address> addresses = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Long, Payment> payments = new LinkedHashMap<>();
    final List<Transaction> transactions = new ArrayList<>();
    /** Remaining ElvonorSara credit by member mobile. */
    final Map<String, Long> saraCredit = new LinkedHashMap<>();
    final Set<String> usedGiftCodes = new HashSet<>();
    /** Ratings customers gave through the app, by technician id, as comment objects. */
    final Map<Integer, List<JsonObject>> ratingComments = new LinkedHashMap<>();

    long nextUserId = 1001;
    long nextAddressId = 1;
    long nextOrderId = 1;
    long nextPaymentId = 9001;

    Store(JsonObject seed) {
        this.seed = seed;
        JsonObject version = seed.getAsJsonObject("latestVersion");
        latestVersionCode = i(version, "versionCode");
        latestVersionName = s(version, "versionName");
        latestForced = b(version, "forced");
        for (JsonObject member : list("elvonorSara")) {
            saraCredit.put(s(member, "mobile"), l(member, "creditAmount"));
        }
    }

    /** stubs/server/seed.json under the working directory, else seed.json on the class path. */
    static JsonObject loadSeed() {
        try {
            File file = new File("stubs/server/seed.json");
            if (file.isFile()) {
                return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            for (String name : new String[]{"/stubs/server/seed.json", "/seed.json"}) {
                InputStream in = Store.class.getResourceAsStream(name);
                if (in != null) {
                    try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        return JsonParser.parseReader(reader).getAsJsonObject();
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the stub's seed.json", e);
        }
        throw new IllegalStateException("stubs/server/seed.json not found (working directory " + new File("").getAbsolutePath() + ")");
    }

    // ---- seed lookups ----

    List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray array = seed.getAsJsonArray(key);
        if (array != null) {
            for (JsonElement element : array) {
                out.add(element.getAsJsonObject());
            }
        }
        return out;
    }

    JsonObject byId(String key, int id) {
        for (JsonObject o : list(key)) {
            if (i(o, "id") == id) return o;
        }
        return null;
    }

    JsonObject byKey(String key, String field, String value) {
        for (JsonObject o : list(key)) {
            if (s(o, field).equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    JsonObject city(int id) {
        return byId("cities", id);
    }

    String cityTitle(int id) {
        JsonObject city = city(id);
        return city == null ? "" : s(city, "title");
    }

    String logesticTell(int cityId) {
        JsonObject city = city(cityId);
        return city != null && city.has("logesticTell") ? s(city, "logesticTell") : s(seed, "supportTell");
    }

    JsonObject menu(int id) {
        return byId("menus", id);
    }

    List<JsonObject> children(int menuId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : list("menus")) {
            if (i(m, "parentId") == menuId) out.add(m);
        }
        return out;
    }

    boolean isLeaf(JsonObject menu) {
        return children(i(menu, "id")).isEmpty();
    }

    int level(JsonObject menu) {
        int level = 1;
        for (JsonObject m = menu; i(m, "parentId") != 0; m = menu(i(m, "parentId"))) level++;
        return level;
    }

    JsonObject root(JsonObject menu) {
        JsonObject m = menu;
        while (i(m, "parentId") != 0) m = menu(i(m, "parentId"));
        return m;
    }

    boolean inCity(JsonObject menu, int cityId) {
        for (JsonElement id : root(menu).getAsJsonArray("cityIds")) {
            if (id.getAsInt() == cityId) return true;
        }
        return false;
    }

    List<JsonObject> topMenus(int cityId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : children(0)) {
            if (inCity(m, cityId)) out.add(m);
        }
        return out;
    }

    void leavesUnder(int menuId, List<JsonObject> out) {
        for (JsonObject child : children(menuId)) {
            if (isLeaf(child)) out.add(child);
            else leavesUnder(i(child, "id"), out);
        }
    }

    /** The service group data of a leaf menu (same id). */
    JsonObject serviceGroup(int id) {
        return byId("serviceGroups", id);
    }

    JsonObject technician(int id) {
        return byId("technicians", id);
    }

    String techName(int techId) {
        JsonObject tech = technician(techId);
        return tech == null ? "" : s(tech, "firstName") + "_" + s(tech, "lastName");
    }

    String statusTitle(int statusId) {
        JsonObject status = byId("orderStatuses", statusId);
        return status == null ? "" : s(status, "title");
    }

    JsonObject saraMember(String mobile) {
        return mobile == null ? null : byKey("elvonorSara", "mobile", mobile);
    }

    // ---- state lookups ----

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    Order orderByNo(String requestNo) {
        for (Order o : orders.values()) {
            if (o.requestNo.equals(requestNo)) return o;
        }
        return null;
    }

    List<Address> addressesOf(long userId) {
        List<Address> out = new ArrayList<>();
        for (Address a : addresses.values()) {
            if (a.userId == userId) out.add(a);
        }
        return out;
    }

    int incompletePayments(long userId) {
        int count = 0;
        for (Payment p : payments.values()) {
            if (p.userId == userId && !p.credited && !p.closed) count++;
        }
        return count;
    }

    /** Moves amount into (or, negative, out of) the user's wallet and records it. */
    void changeCredit(User user, long amount, String type, String refNo) {
        user.credit += amount;
        Transaction t = new Transaction();
        t.userId = user.id;
        t.amount = amount;
        t.type = type;
        t.at = now();
        t.refNo = refNo == null || refNo.isEmpty() ? "---" : refNo;
        t.remain = user.credit;
        transactions.add(t);
    }

    /** Seed comments then app ratings of a technician. */
    List<JsonObject> comments(int techId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject tech = technician(techId);
        if (tech != null && tech.has("comments")) {
            for (JsonElement c : tech.getAsJsonArray("comments")) out.add(c.getAsJsonObject());
        }
        out.addAll(ratingComments.getOrDefault(techId, new ArrayList<>()));
        return out;
    }

    /** Mean of the technician's comment scores (0-100), 0 with none. */
    int techScore(int techId) {
        List<JsonObject> comments = comments(techId);
        if (comments.isEmpty()) return 0;
        int sum = 0;
        for (JsonObject c : comments) sum += i(c, "score");
        return Math.round((float) sum / comments.size());
    }

    int successTasks(int techId) {
        JsonObject tech = technician(techId);
        int count = tech == null ? 0 : i(tech, "successTaskQty");
        for (Order o : orders.values()) {
            if (o.techId == techId && o.status == 6) count++;
        }
        return count;
    }

    // ---- JSON field helpers (missing keys read as 0 / "" / false) ----

    static int i(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static long l(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0L;
    }

    static double d(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0d;
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean b(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    // ---- time and Persian (Jalali) dates ----

    /** Wall-clock time, read through java.time so that a host that rewrites System calls keeps real time. */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static String persianDate(long millis) {
        LocalDate date = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).toLocalDate();
        return persianDate(date);
    }

    static String time(long millis) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
        return String.format("%02d:%02d", t.getHour(), t.getMinute());
    }

    static String persianDateTime(long millis) {
        return persianDate(millis) + " " + time(millis);
    }

    /** "yyyy-MM-dd" or "yyyy/MM/dd" (Gregorian) as a Persian "yyyy/MM/dd". */
    static String persianDate(String gregorian) {
        return persianDate(LocalDate.parse(gregorian.trim().replace('/', '-')));
    }

    static boolean notPast(String gregorian) {
        return !LocalDate.parse(gregorian.trim().replace('/', '-')).isBefore(LocalDateTime.ofInstant(Instant.ofEpochMilli(now()), ZoneId.systemDefault()).toLocalDate());
    }

    static String persianDate(LocalDate date) {
        int gy = date.getYear();
        int gm = date.getMonthValue();
        int gd = date.getDayOfMonth();
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStart[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm;
        long jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return String.format("%04d/%02d/%02d", jy, jm, jd);
    }
}
