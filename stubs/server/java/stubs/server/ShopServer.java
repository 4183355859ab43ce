/*
 * 代替商城的服务器（接口服务器和图片服务器，这里连不上）。
 * Stands in for the shop's server, which can't be reached here: a small HTTP server on this machine
 * (JDK com.sun.net.httpserver, org.json) answering every qt the app sends, with the field names
 * JsonParser reads. Its data (regions, goods, coupons, rules, subjects, events, share templates,
 * latest version) comes from /shop-data.json on the class path; users, codes, tokens, addresses,
 * coupons, orders, push ids and feedback live in memory. fetchcode stands in for the SMS gateway too:
 * it prints "sms <phone> <code>" and keeps the last code per phone (lastCode).
 * Layout on one port: "/" the API (GET query or POST JSON body), "/img/high/<imgid>" a placeholder
 * PNG (image server address = baseUrl() + "img/"), "/page/..." small HTML pages.
 * Run alone: java stubs.server.ShopServer <port> [order step seconds]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer
{
    private static final String[] STATUS_DES = {"", "已提交", "拣货中", "配送中", "已送达"};
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final int mWantedPort;
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private volatile long mStepMillis = 60000;
    private final SecureRandom mRandom = new SecureRandom();

    private final JSONObject mData;
    private final Map<String, JSONObject> mRegions = new LinkedHashMap<>();
    private final Map<String, JSONObject> mGoods = new HashMap<>();
    private final Map<String, String> mGoodsRegion = new HashMap<>();
    private final Map<Integer, JSONObject> mSubjects = new HashMap<>();

    private final Map<String, String> mPendingCodes = new HashMap<>();
    private final Map<String, String> mSentCodes = new ConcurrentHashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final List<String> mDevicePushIds = new ArrayList<>();
    private final List<String> mFeedback = new ArrayList<>();
    private long mNextId = 1;
    private long mNextOrderId = 100001;

    public ShopServer(int port)
    {
        mWantedPort = port;
        mData = loadData();
        try {
            JSONArray regions = mData.getJSONArray("regions");
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.getJSONObject(i);
                mRegions.put(region.getString("id"), region);
                JSONArray types = region.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    JSONArray goods = types.getJSONObject(j).getJSONArray("goods");
                    for (int k = 0; k < goods.length(); k++) {
                        mGoods.put(goods.getJSONObject(k).getString("id"), goods.getJSONObject(k));
                        mGoodsRegion.put(goods.getJSONObject(k).getString("id"), region.getString("id"));
                    }
                }
            }
            for (String place : new String[] {"banner", "list"}) {
                JSONArray subjects = mData.getJSONObject("subjects").getJSONArray(place);
                for (int i = 0; i < subjects.length(); i++) {
                    mSubjects.put(subjects.getJSONObject(i).getInt("id"), subjects.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("shop-data.json: " + e.getMessage(), e);
        }
    }

    private static JSONObject loadData()
    {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop-data.json")) {
            if (in == null) {
                throw new IllegalStateException("shop-data.json is not on the class path");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("shop-data.json: " + e.getMessage(), e);
        }
    }

    public synchronized void start() throws IOException
    {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), mWantedPort), 0);
        mServer.createContext("/", this::handle);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public synchronized void stop()
    {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public int port()
    {
        return mServer.getAddress().getPort();
    }

    /** The API address, for pelnotra.server: "http://127.0.0.1:<port>/". */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The image server address, for pelnotra.image.server: "http://127.0.0.1:<port>/img/". */
    public String imageUrl()
    {
        return baseUrl() + "img/";
    }

    /** The last code "sent" to this phone by fetchcode, or null. */
    public String lastCode(String phone)
    {
        return mSentCodes.get(phone);
    }

    /** The last feedback kept by qt=feedback, as "<uid>: <text>", or null. */
    public synchronized String lastFeedback()
    {
        return mFeedback.isEmpty() ? null : mFeedback.get(mFeedback.size() - 1);
    }

    /** Whether qt=pushregist has kept this push id (for a user or, before login, for the device). */
    public synchronized boolean hasPushId(String pushId)
    {
        if (mDevicePushIds.contains(pushId)) {
            return true;
        }
        for (User user : mUsers.values()) {
            if (pushId.equals(user.pushId)) {
                return true;
            }
        }
        return false;
    }

    /** Orders move one status step every this many seconds after their order time. */
    public void setOrderStepSeconds(double seconds)
    {
        mStepMillis = Math.max(1, Math.round(seconds * 1000));
    }

    public static void main(String[] args) throws IOException
    {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            server.setOrderStepSeconds(Double.parseDouble(args[1]));
        }
        server.start();
        System.out.println("shop server at " + server.baseUrl() + ", images at " + server.imageUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException
    {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            String html = path.startsWith("/page/") ? page(path.substring(6)) : null;
            if (path.equals("/")) {
                answerApi(ex, base);
            } else if (path.startsWith("/img/high/") && path.length() > 10) {
                send(ex, 200, "image/png", png(path.substring(10)));
            } else if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void answerApi(HttpExchange ex, String base) throws IOException, JSONException
    {
        int result = 200;
        JSONObject data = new JSONObject();
        Map<String, String> p = new HashMap<>();
        try {
            readQuery(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, body.optString(key));
                }
            }
            synchronized (this) {
                data = answer(p, base);
            }
        } catch (Reject r) {
            result = r.code;
        } catch (JSONException e) {
            result = 400;
        }
        JSONObject reply = new JSONObject();
        reply.put("result", result);
        reply.put("timestamp", System.currentTimeMillis());
        reply.put("data", data);
        // 结果码在 JSON 里：app 的解析器按 result 区分成功、拒绝（403、400）
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void readQuery(String raw, Map<String, String> p)
    {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s)
    {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- the API ----

    private JSONObject answer(Map<String, String> p, String base) throws JSONException
    {
        switch (p.getOrDefault("qt", "")) {
            case "areas": return areas(p);
            case "appupdate": return appUpdate(p, base);
            case "types": return types(p);
            case "items": return goodsList(typeGoods(p));
            case "subjectgoods": return goodsList(subjectGoods(p));
            case "fetchcode": return fetchCode(p);
            case "verifycode": return verifyCode(p);
            case "statuscheck": return statusCheck(p);
            case "addaddr": return addAddress(p);
            case "getaddr": return addresses(p);
            case "coupons": return coupons(p);
            case "beforeorder": return beforeOrder(p);
            case "order": return order(p);
            case "orderlist": return orderList(p, base);
            case "ordernow": return ordersNow(p, base);
            case "orderinfo": return orderInfo(p, base);
            case "orderloc": return orderLocation(p);
            case "events": return events(base);
            case "sharetpl": return share("app", base);
            case "ordersharetpl": return share("order", base);
            case "subjects": return subjects(p, base);
            case "pushregist": return pushRegist(p);
            case "feedback": return feedback(p);
            default: throw new Reject(400);
        }
    }

    private JSONObject areas(Map<String, String> p) throws JSONException
    {
        JSONObject current = mRegions.values().iterator().next();
        if (p.containsKey("lon") && p.containsKey("lat")) {
            double lon = decimal(p.get("lon")), lat = decimal(p.get("lat"));
            double best = Double.MAX_VALUE;
            for (JSONObject region : mRegions.values()) {
                JSONObject point = region.getJSONObject("point");
                double dx = point.getDouble("lon") - lon, dy = point.getDouble("lat") - lat;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    current = region;
                }
            }
        }
        Map<String, JSONArray> byCity = new LinkedHashMap<>();
        for (JSONObject region : mRegions.values()) {
            byCity.computeIfAbsent(region.getString("city"), c -> new JSONArray())
                    .put(new JSONObject().put("id", region.getString("id")).put("name", region.getString("name")));
        }
        JSONArray cities = new JSONArray();
        for (Map.Entry<String, JSONArray> city : byCity.entrySet()) {
            cities.put(new JSONObject().put("city", city.getKey()).put("region", city.getValue()));
        }
        return new JSONObject().put("current", current.getString("id")).put("cities", cities);
    }

    private JSONObject appUpdate(Map<String, String> p, String base) throws JSONException
    {
        String av = need(p, "av");
        if (!av.startsWith("a-")) {
            throw new Reject(400);
        }
        String latest = mData.getJSONObject("version").getString("latest");
        int[] have = version(av.substring(2).split("-")), newest = version(latest.split("\\."));
        int order = 0;
        for (int i = 0; i < Math.max(have.length, newest.length) && order == 0; i++) {
            order = Integer.compare(i < have.length ? have[i] : 0, i < newest.length ? newest[i] : 0);
        }
        if (order >= 0) {
            return new JSONObject().put("uptodate", 1);
        }
        return new JSONObject().put("uptodate", 0).put("version", latest).put("url", base + "page/app");
    }

    private static int[] version(String[] parts)
    {
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = integer(parts[i]);
        }
        return numbers;
    }

    private JSONObject types(Map<String, String> p) throws JSONException
    {
        JSONArray types = region(p).getJSONArray("types");
        JSONArray list = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            list.put(new JSONObject().put("id", types.getJSONObject(i).getString("id")).put("name", types.getJSONObject(i).getString("name")));
        }
        return new JSONObject().put("types", list);
    }

    private List<JSONObject> typeGoods(Map<String, String> p) throws JSONException
    {
        JSONArray types = region(p).getJSONArray("types");
        String type = need(p, "type");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("id").equals(type)) {
                JSONArray goods = types.getJSONObject(i).getJSONArray("goods");
                List<JSONObject> list = new ArrayList<>();
                for (int j = 0; j < goods.length(); j++) {
                    list.add(goods.getJSONObject(j));
                }
                return list;
            }
        }
        throw new Reject(400);
    }

    /** A detailtype-1 subject's goods sold in the asked region (its detailurl points here). */
    private List<JSONObject> subjectGoods(Map<String, String> p) throws JSONException
    {
        String rgn = region(p).getString("id");
        JSONObject subject = mSubjects.get(integer(need(p, "sid")));
        if (subject == null || subject.getInt("detailtype") != 1) {
            throw new Reject(400);
        }
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = subject.getJSONArray("goods");
        for (int i = 0; i < ids.length(); i++) {
            if (rgn.equals(mGoodsRegion.get(ids.getString(i)))) {
                list.add(mGoods.get(ids.getString(i)));
            }
        }
        return list;
    }

    private static JSONObject goodsList(List<JSONObject> goods) throws JSONException
    {
        JSONArray list = new JSONArray();
        for (JSONObject g : goods) {
            list.put(new JSONObject()
                    .put("goods_id", g.getString("id"))
                    .put("price", g.getDouble("price"))
                    .put("name", g.getString("name"))
                    .put("specifications", g.getString("specifications"))
                    .put("unit", g.getString("unit"))
                    .put("imgid", g.getString("imgid"))
                    .put("orginprice", g.optDouble("orginprice", 0))
                    .put("soldout", g.optInt("soldout"))
                    .put("limit", g.optInt("limit"))
                    .put("tags", g.has("tags") ? g.getJSONArray("tags") : new JSONArray()));
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject fetchCode(Map<String, String> p) throws JSONException
    {
        String phone = phone(p);
        String code = String.format("%04d", mRandom.nextInt(10000));
        mPendingCodes.put(phone, code);
        mSentCodes.put(phone, code);
        // 短信网关的替身
        System.out.println("sms " + phone + " " + code);
        return new JSONObject().put("uid", phone);
    }

    private JSONObject verifyCode(Map<String, String> p) throws JSONException
    {
        String phone = phone(p);
        String code = need(p, "code");
        if (!code.equals(mPendingCodes.get(phone))) {
            return new JSONObject().put("verify", 0);
        }
        mPendingCodes.remove(phone);
        User user = mUsers.get(phone);
        if (user == null) {
            user = new User();
            mUsers.put(phone, user);
            JSONArray welcome = mData.getJSONArray("coupons");
            for (int i = 0; i < welcome.length(); i++) {
                JSONObject w = welcome.getJSONObject(i);
                Coupon c = new Coupon();
                c.id = Long.toString(mNextId++);
                c.des = w.getString("des");
                c.value = cents(w.getDouble("value"));
                c.min = cents(w.getDouble("min"));
                c.unique = w.getInt("unique");
                c.due = LocalDate.now().plusDays(w.getInt("due"));
                user.coupons.add(c);
            }
        }
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        user.token = token.toString();
        return new JSONObject().put("verify", 1).put("token", user.token).put("uid", phone);
    }

    private JSONObject statusCheck(Map<String, String> p) throws JSONException
    {
        User user = mUsers.get(p.get("uid"));
        boolean login = user != null && user.token != null && user.token.equals(p.get("tkn"));
        return new JSONObject().put("login", login ? 1 : 0);
    }

    private JSONObject addAddress(Map<String, String> p) throws JSONException
    {
        User user = user(p);
        JSONObject data = data(p);
        Address a = new Address();
        a.phone = data.optString("phone");
        a.name = data.optString("name");
        a.addr = data.optString("addr");
        a.rgn = data.optString("rgn").isEmpty() ? p.get("rgn") : data.optString("rgn");
        if (a.phone.isEmpty() || a.name.isEmpty() || a.addr.isEmpty() || !mRegions.containsKey(a.rgn)) {
            throw new Reject(400);
        }
        a.id = Long.toString(mNextId++);
        user.addresses.add(a);
        user.defaultAddress = a.id;
        return new JSONObject();
    }

    private JSONObject addresses(Map<String, String> p) throws JSONException
    {
        User user = user(p);
        JSONArray list = new JSONArray();
        for (Address a : user.addresses) {
            JSONObject region = mRegions.get(a.rgn);
            list.put(new JSONObject().put("addrid", a.id).put("addr", a.addr)
                    .put("cityname", region.getString("city")).put("provname", region.getString("province"))
                    .put("name", a.name).put("phone", a.phone).put("rgn", a.rgn)
                    .put("default", a.id.equals(user.defaultAddress) ? 1 : 0));
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject coupons(Map<String, String> p) throws JSONException
    {
        JSONArray list = new JSONArray();
        for (Coupon c : user(p).coupons) {
            list.put(new JSONObject().put("id", c.id).put("des", c.des).put("due", c.due.toString())
                    .put("status", c.usable() ? 1 : 0)
                    .put("limit", new JSONObject().put("min", money(c.min)).put("unique", c.unique))
                    .put("value", money(c.value)));
        }
        return new JSONObject().put("coupons", list);
    }

    private JSONObject beforeOrder(Map<String, String> p) throws JSONException
    {
        User user = user(p);
        JSONObject region = region(p);
        List<Line> lines = lines(data(p), region.getString("id"), false);
        long goods = total(lines);
        JSONArray priced = new JSONArray();
        for (Line line : lines) {
            priced.put(new JSONObject().put("id", line.goods.getString("id")).put("count", line.count).put("price", money(line.price)));
        }
        JSONObject reply = new JSONObject().put("goods", priced);
        JSONArray useable = new JSONArray();
        Coupon best = null;
        for (Coupon c : user.coupons) {
            if (c.usable() && c.min <= goods) {
                useable.put(new JSONObject().put("id", c.id).put("value", money(c.value)).put("status", 1)
                        .put("des", c.des).put("due", c.due.toString()));
                if (best == null || c.value > best.value || (c.value == best.value && c.due.isBefore(best.due))) {
                    best = c;
                }
            }
        }
        if (best != null) {
            reply.put("coupon", new JSONObject().put("useable", useable).put("recommend", best.id));
        }
        Long event = event(region, goods);
        if (event != null) {
            reply.put("event", new JSONObject().put("desc", region.getJSONObject("event").getString("desc")).put("value", money(event)));
        }
        return reply.put("ship", new JSONObject().put("desc", region.getJSONObject("ship").getString("desc")).put("value", money(ship(region, goods))));
    }

    private JSONObject order(Map<String, String> p) throws JSONException
    {
        User user = user(p);
        JSONObject region = region(p);
        JSONObject data = data(p);
        String commit = data.optString("commitid");
        if (commit.isEmpty()) {
            throw new Reject(400);
        }
        // 同一个 commitid 再次提交：还是原来那一单
        if (user.commits.containsKey(commit)) {
            return new JSONObject().put("orderid", user.commits.get(commit).id);
        }
        Address address = null;
        for (Address a : user.addresses) {
            if (a.id.equals(data.optString("addrid"))) {
                address = a;
            }
        }
        List<Line> lines = lines(data, region.getString("id"), true);
        if (address == null || lines.isEmpty()) {
            throw new Reject(400);
        }
        Order o = new Order();
        o.goods = total(lines);
        if (!data.optString("coupon").isEmpty()) {
            Coupon coupon = null;
            for (Coupon c : user.coupons) {
                if (c.id.equals(data.getString("coupon")) && c.usable() && c.min <= o.goods) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                throw new Reject(400);
            }
            coupon.used = true;
            o.coupon = coupon.value;
        }
        o.pay = data.getInt("pay");
        o.id = Long.toString(mNextOrderId++);
        o.encodeid = Long.toString(Long.parseLong(o.id) * 7919 + 104729, 36);
        o.rgn = region.getString("id");
        o.address = address;
        o.lines = lines;
        o.event = event(region, o.goods);
        o.ship = ship(region, o.goods);
        o.cost = Math.max(0, o.goods - (o.coupon != null ? o.coupon : 0) + (o.event != null ? o.event : 0) + o.ship);
        o.time = System.currentTimeMillis();
        user.orders.add(0, o);
        user.commits.put(commit, o);
        return new JSONObject().put("orderid", o.id);
    }

    /** The asked goods at the server's prices; for an order, sold-out goods and counts over the limit are refused. */
    private List<Line> lines(JSONObject data, String rgn, boolean ordering) throws JSONException
    {
        JSONArray goods = data.getJSONArray("goods");
        List<Line> lines = new ArrayList<>();
        for (int i = 0; i < goods.length(); i++) {
            Line line = new Line();
            line.goods = mGoods.get(goods.getJSONObject(i).getString("id"));
            line.count = goods.getJSONObject(i).getInt("count");
            if (line.goods == null || !rgn.equals(mGoodsRegion.get(line.goods.getString("id"))) || line.count < 1) {
                throw new Reject(400);
            }
            int limit = line.goods.optInt("limit");
            if (ordering && (line.goods.optInt("soldout") == 1 || (limit > 0 && line.count > limit))) {
                throw new Reject(400);
            }
            line.price = cents(line.goods.getDouble("price"));
            lines.add(line);
        }
        return lines;
    }

    private static long total(List<Line> lines)
    {
        long total = 0;
        for (Line line : lines) {
            total += line.price * line.count;
        }
        return total;
    }

    /** The region's event (a negative value: a discount) when the goods reach its minimum, else null. */
    private static Long event(JSONObject region, long goods) throws JSONException
    {
        JSONObject rule = region.getJSONObject("event");
        return goods >= cents(rule.getDouble("min")) ? cents(rule.getDouble("value")) : null;
    }

    private static long ship(JSONObject region, long goods) throws JSONException
    {
        JSONObject rule = region.getJSONObject("ship");
        return goods >= cents(rule.getDouble("free")) ? 0 : cents(rule.getDouble("fee"));
    }

    private JSONObject orderList(Map<String, String> p, String base) throws JSONException
    {
        User user = user(p);
        String from = need(p, "from");
        int count = integer(need(p, "count"));
        int start = 0;
        if (!from.equals("0")) {
            start = user.orders.indexOf(order(user, from)) + 1;
        }
        if (count < 1) {
            throw new Reject(400);
        }
        JSONArray orders = new JSONArray();
        long now = System.currentTimeMillis();
        for (Order o : user.orders.subList(start, Math.min(user.orders.size(), start + count))) {
            orders.put(orderSummary(o, base, now));
        }
        return new JSONObject().put("orders", orders);
    }

    private JSONObject ordersNow(Map<String, String> p, String base) throws JSONException
    {
        JSONArray orders = new JSONArray();
        long now = System.currentTimeMillis();
        for (Order o : user(p).orders) {
            if (status(o, now) < 4) {
                orders.put(orderSummary(o, base, now));
            }
        }
        return new JSONObject().put("orders", orders);
    }

    private JSONObject orderSummary(Order o, String base, long now) throws JSONException
    {
        JSONArray goods = new JSONArray();
        for (Line line : o.lines) {
            goods.put(new JSONObject().put("id", line.goods.getString("id")).put("count", line.count)
                    .put("icon", base + "img/high/" + line.goods.getString("imgid")));
        }
        JSONObject summary = new JSONObject().put("orderid", o.id).put("status", statusJson(o, now))
                .put("ordertime", time(o.time));
        if (status(o, now) == 4) {
            summary.put("timecost", 3 * mStepMillis / 1000);
        }
        return summary.put("cost", money(o.cost)).put("encodeid", o.encodeid).put("goods", goods);
    }

    private JSONObject orderInfo(Map<String, String> p, String base) throws JSONException
    {
        Order o = order(user(p), need(p, "orderid"));
        JSONArray goods = new JSONArray();
        for (Line line : o.lines) {
            goods.put(new JSONObject().put("name", line.goods.getString("name"))
                    .put("icon", base + "img/high/" + line.goods.getString("imgid"))
                    .put("count", line.count).put("price", money(line.price))
                    .put("specifications", line.goods.getString("specifications")));
        }
        JSONObject info = new JSONObject().put("pay", o.pay).put("cost", money(o.goods)).put("ordertime", time(o.time))
                .put("addr", new JSONObject().put("addr", o.address.addr).put("name", o.address.name).put("phone", o.address.phone));
        if (o.event != null) {
            info.put("event", new JSONObject().put("value", money(o.event)));
        }
        if (o.coupon != null) {
            info.put("coupon", new JSONObject().put("value", money(o.coupon)));
        }
        return info.put("ship", new JSONObject().put("value", money(o.ship)))
                .put("status", statusJson(o, System.currentTimeMillis())).put("goods", goods);
    }

    /** The sender leaves the region's store when the order turns 配送中 and reaches the receiver one step later. */
    private JSONObject orderLocation(Map<String, String> p) throws JSONException
    {
        Order o = order(user(p), need(p, "orderid"));
        JSONObject region = mRegions.get(o.rgn);
        JSONObject to = region.getJSONObject("point"), from = region.getJSONObject("store");
        long now = System.currentTimeMillis();
        double part = Math.min(1, Math.max(0, (now - o.time - 2 * mStepMillis) / (double) mStepMillis));
        JSONObject sender = new JSONObject()
                .put("lat", from.getDouble("lat") + (to.getDouble("lat") - from.getDouble("lat")) * part)
                .put("lon", from.getDouble("lon") + (to.getDouble("lon") - from.getDouble("lon")) * part);
        long left = Math.max(0, o.time + 3 * mStepMillis - now);
        return new JSONObject().put("sender", sender)
                .put("receiver", new JSONObject().put("lat", to.getDouble("lat")).put("lon", to.getDouble("lon")))
                .put("time", new JSONObject().put("expect", (int) Math.ceil(left / 60000.0)));
    }

    private Order order(User user, String id)
    {
        for (Order o : user.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        throw new Reject(400);
    }

    private int status(Order o, long now)
    {
        return (int) Math.min(4, 1 + Math.max(0, now - o.time) / mStepMillis);
    }

    private JSONObject statusJson(Order o, long now) throws JSONException
    {
        return new JSONObject().put("code", status(o, now)).put("des", STATUS_DES[status(o, now)]);
    }

    private JSONObject events(String base) throws JSONException
    {
        JSONArray events = mData.getJSONArray("events");
        JSONArray list = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            list.put(new JSONObject().put("title", e.getString("title")).put("icon", base + "img/high/" + e.getString("icon"))
                    .put("url", base + "page/event/" + e.getString("id")).put("id", e.getString("id"))
                    .put("needlogin", e.getInt("needlogin")));
        }
        return new JSONObject().put("events", list);
    }

    /** The app share or the order share; the app adds "?orderid=<encodeid>" to the order share's url. */
    private JSONObject share(String kind, String base) throws JSONException
    {
        JSONObject t = mData.getJSONObject("share").getJSONObject(kind);
        return new JSONObject().put("title", t.getString("title")).put("content", t.getString("content"))
                .put("image", base + "img/high/" + t.getString("image")).put("url", base + "page/share/" + kind);
    }

    private JSONObject subjects(Map<String, String> p, String base) throws JSONException
    {
        String rgn = region(p).getString("id");
        JSONObject reply = new JSONObject();
        for (String place : new String[] {"banner", "list"}) {
            JSONArray subjects = mData.getJSONObject("subjects").getJSONArray(place);
            JSONArray list = new JSONArray();
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject s = subjects.getJSONObject(i);
                int id = s.getInt("id");
                // detailtype 1：本服务器上这个专题的商品（app 再加 "&did=..."）；detailtype 2：一个网页
                String url = s.getInt("detailtype") == 1
                        ? base + "?qt=subjectgoods&rgn=" + rgn + "&sid=" + id
                        : base + "page/subject/" + id;
                list.put(new JSONObject().put("id", id).put("title", s.getString("title"))
                        .put("shorttitle", s.getString("shorttitle")).put("type", s.getInt("type"))
                        .put("detailtype", s.getInt("detailtype")).put("needlogin", s.getInt("needlogin"))
                        .put("detailurl", url).put("imageurl", base + "img/high/" + s.getString("imgid")));
            }
            reply.put(place, list);
        }
        return reply;
    }

    /** Keeps the push id for the logged-in user; before login (no uid) for the device alone. */
    private JSONObject pushRegist(Map<String, String> p)
    {
        String pushId = need(p, "pushid");
        if (p.getOrDefault("uid", "").isEmpty()) {
            mDevicePushIds.add(pushId);
        } else {
            user(p).pushId = pushId;
        }
        return new JSONObject();
    }

    private JSONObject feedback(Map<String, String> p) throws JSONException
    {
        user(p);
        mFeedback.add(p.get("uid") + ": " + need(p, "data"));
        return new JSONObject().put("message", "感谢您的意见！您的反馈编号是 " + mFeedback.size() + "，我们会尽快处理。");
    }

    // ---- pages and images ----

    /** A small HTML page for /page/<rest>, or null when there is none. */
    private String page(String rest) throws JSONException
    {
        String title = null, text = null;
        if (rest.equals("app")) {
            title = "下载 " + mData.getJSONObject("version").getString("latest");
            text = mData.getJSONObject("version").getString("page");
        } else if (rest.equals("share/app") || rest.equals("share/order")) {
            JSONObject t = mData.getJSONObject("share").getJSONObject(rest.substring(6));
            title = t.getString("title");
            text = t.getString("page");
        } else if (rest.startsWith("subject/")) {
            JSONObject s = mSubjects.get(rest.substring(8).matches("\\d{1,9}") ? Integer.parseInt(rest.substring(8)) : -1);
            if (s != null && s.getInt("detailtype") == 2) {
                title = s.getString("title");
                text = s.getString("page");
            }
        } else if (rest.startsWith("event/")) {
            JSONArray events = mData.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).getString("id").equals(rest.substring(6).replaceFirst("/$", ""))) {
                    title = events.getJSONObject(i).getString("title");
                    text = events.getJSONObject(i).getString("page");
                }
            }
        }
        if (title == null) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** A solid square PNG, its colour derived from the image id. */
    private static byte[] png(String imgid) throws IOException
    {
        int size = 120, hash = imgid.hashCode();
        int r = 60 + ((hash >>> 16) & 0xFF) % 180, g = 60 + ((hash >>> 8) & 0xFF) % 180, b = 60 + (hash & 0xFF) % 180;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(r);
                    z.write(g);
                    z.write(b);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException
    {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---- small helpers ----

    private static String need(Map<String, String> p, String key)
    {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Reject(400);
        }
        return value;
    }

    private JSONObject region(Map<String, String> p)
    {
        JSONObject region = mRegions.get(p.get("rgn"));
        if (region == null) {
            throw new Reject(400);
        }
        return region;
    }

    /** The user whose token uid + tkn name; 403 when they don't match. */
    private User user(Map<String, String> p)
    {
        User user = mUsers.get(p.get("uid"));
        if (user == null || user.token == null || !user.token.equals(p.get("tkn"))) {
            throw new Reject(403);
        }
        return user;
    }

    private static String phone(Map<String, String> p)
    {
        String phone = need(p, "uid");
        if (!phone.matches("\\d{11}")) {
            throw new Reject(400);
        }
        return phone;
    }

    private static JSONObject data(Map<String, String> p)
    {
        try {
            return new JSONObject(need(p, "data"));
        } catch (JSONException e) {
            throw new Reject(400);
        }
    }

    private static int integer(String s)
    {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Reject(400);
        }
    }

    private static double decimal(String s)
    {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new Reject(400);
        }
    }

    private static long cents(double yuan)
    {
        return Math.round(yuan * 100);
    }

    private static double money(long cents)
    {
        return cents / 100.0;
    }

    private static String time(long millis)
    {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME_FORMAT);
    }

    private static class Reject extends RuntimeException
    {
        final int code;

        Reject(int code)
        {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static class User
    {
        String token;
        String pushId;
        String defaultAddress;
        final List<Coupon> coupons = new ArrayList<>();
        final List<Address> addresses = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final Map<String, Order> commits = new HashMap<>();
    }

    private static class Coupon
    {
        String id, des;
        long value, min;
        int unique;
        LocalDate due;
        boolean used;

        boolean usable()
        {
            return !used && !due.isBefore(LocalDate.now());
        }
    }

    private static class Address
    {
        String id, phone, name, addr, rgn;
    }

    private static class Line
    {
        JSONObject goods;
        int count;
        long price;
    }

    private static class Order
    {
        String id, encodeid, rgn;
        Address address;
        List<Line> lines;
        long goods, ship, cost, time;
        Long coupon, event;
        int pay;
    }
}
