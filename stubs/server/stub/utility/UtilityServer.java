/*
 * Stand-in for the campus utility module's REST service (AppUtils.baseUrl + "<path>"), which can't be had
 * here. A small HTTP server on 127.0.0.1: GET query or POST form, JSON replies as the module's response
 * classes read them. Every request must carry the app's secretToken and a host's live login code
 * ("loginCode" = "<phone>,<code>"; an unknown or expired one answers code "7"); pay requests carry
 * Md5Util's signature. Every answer is computed from state seeded from utility-service.properties
 * (stubs/data): projects with their packages, bonus rules and pay modes, users with balances, bills,
 * recharge orders (never paid: there is no pay app here) and the h5/ pages.
 */
package stub.utility;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class UtilityServer {
    private static final String CONTEXT = "/zqxy";
    private static final String ALNUM = "0123456789abcdefghijklmnopqrstuvwxyz";
    /** bill kinds by personBillList's RecTypeID: type and typeName of each kind's rows */
    private static final Map<String, String> KIND_TYPE = Map.of("recharge", "充值", "gift", "充值赠送", "consume", "消费");

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> seed = new LinkedHashMap<>();
    private final Map<String, String> service, pages;
    private final Map<String, Map<String, String>> projects, users, bills;
    private final Map<String, Login> logins = new HashMap<>();                      // login code -> login
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();  // orderNo -> order
    private final List<String> repairs = new ArrayList<>();                           // reports sent from h5/bx
    // card readers (cardAccount/*) and the bath house: areas, rooms, water meters, bookings (bath.<bookId>)
    private final Map<String, Map<String, String>> readers, areas, rooms, meters, baths;

    private static class Login {
        String phone;
        long expires;
    }

    private UtilityServer(int port) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                UtilityServer.class.getResourceAsStream("/utility-service.properties"), UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (!line.trim().startsWith("#") && eq > 0) seed.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        service = scalars("service");
        pages = scalars("page");
        projects = group("prj");
        users = group("user");
        bills = group("bill");
        users.forEach((phone, u) -> u.put("phone", phone));
        readers = group("reader");
        areas = group("area");
        rooms = group("room");
        meters = group("meter");
        baths = group("bath");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(CONTEXT + "/", this::serve);
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = any free port). */
    public static UtilityServer start(int port) {
        try {
            return new UtilityServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** AppUtils.baseUrl: paths are appended to it without a separator. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What a host stores as "user_info" (prefs "adminInfo") before it starts the module for a card account:
     * the account's user with a new login code; null when the account has no user here.
     */
    public synchronized String hostLogin(String accNum) {
        for (Map<String, String> u : users.values())
            if (u.get("accNum").equals(accNum)) {
                Login login = new Login();
                login.phone = u.get("phone");
                login.expires = System.currentTimeMillis() + Long.parseLong(service.get("loginMinutes")) * 60000;
                String code = randomText(16);
                logins.put(code, login);
                Map<String, Object> user = userInfo(u);
                user.put("loginCode", code);
                return gson.toJson(user);
            }
        return null;
    }

    /** Ends every login of the phone's user, as time would. */
    public synchronized void expireLogins(String phone) {
        logins.values().forEach(login -> {
            if (login.phone.equals(phone)) login.expires = 0;
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length() + 1);
        Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
        p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        String type = "application/json; charset=utf-8", text;
        synchronized (this) {
            if (path.startsWith("h5/")) {
                type = "text/html; charset=utf-8";
                text = page(path.substring(3).replace(".html", ""), p);
            } else {
                Object reply;
                try {
                    reply = dispatch(path, p);
                } catch (RuntimeException e) {
                    reply = fail("1", "请求参数错误");
                }
                text = gson.toJson(reply);
            }
        }
        byte[] out = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> dispatch(String path, Map<String, String> p) {
        if (!service.get("secretToken").equals(p.get("secretToken"))) return fail("1", "非法请求");
        String[] loginCode = p.getOrDefault("loginCode", "").split(",", 2);
        Login login = loginCode.length < 2 ? null : logins.get(loginCode[1]);
        if (login == null || !login.phone.equals(loginCode[0]) || login.expires < System.currentTimeMillis())
            return fail("7", "登录失效，请重新登录");
        Map<String, String> user = users.get(login.phone);
        for (Map.Entry<String, String> e : p.entrySet()) {   // the user's own phone, project and account only
            String key = e.getKey().toLowerCase(), mine = key.equals("telphone") ? user.get("phone")
                    : key.equals("prjid") ? user.get("prjId") : key.equals("accid") ? user.get("accId") : null;
            if (mine != null && !mine.equals(e.getValue())) return fail("1", "账户与登录用户不符");
        }
        Map<String, String> prj = projects.get(user.get("prjId"));
        switch (path) {
            case "accountInfo":
                return ok().with("data", gson.toJson(userInfo(user)));
            case "findIsBathUseCode":
                return ok().with("data", Map.of("code", user.get("bathCode")));
            case "personBillList":
                return bills(user, p);
        }
        if (prj == null) return fail("1", "请先绑定设备");
        switch (path) {
            case "czquery": {
                List<Map<String, String>> packages = new ArrayList<>();
                for (String amount : list(prj.get("packages"))) packages.add(Map.of("amount", amount));
                return ok().with("packages", packages);
            }
            case "getGivenMoney":
                return ok().with("count", bonus(prj, new BigDecimal(p.get("SaveMoney"))));
            case "getPayInforMode":
                return ok().with("modes", list(prj.get("payModes")))
                        .with("hint", list(prj.get("payModes")).isEmpty() ? prj.get("name") + "暂未开通在线充值" : "");
            case "getPayInfor2":
            case "wxDemoOrderConfir":
            case "getPolymerizationPay":
                return order(path, user, prj, p);
            case "cardAccount/send/bind/cmd":
            case "cardAccount/query/bind/rst":
            case "cardAccount/bind":
            case "cardAccount/cancel/bind":
            case "cardAccount/project/cardInfo":
                return cardBind(path, user, prj, p);
            case "areainfo":
            case "findBathRooms":
            case "findBathWaterMeter":
                return bathPlaces(path, user, p);
            case "findBathStatus":
            case "canCelBathCode":
            case "issueBookingCode":
                return bathBooking(path, user, p);
            case "setBathUseCodeDuiJie":
            case "forgetUseCodeDuiJie":
            case "modifiUseCode":
            case "openOrCloseBath":
            case "queryIsBathUse":
                return useCode(path, user, p);
        }
        return fail("1", "不支持的请求");
    }

    private Map<String, Object> bills(Map<String, String> user, Map<String, String> p) {
        String kind = Map.of("1", "gift", "2", "recharge", "3", "consume").get(p.get("RecTypeID"));
        String begin = p.get("BeginDT") + ":00", end = p.get("EndDT") + ":59";
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> b : bills.values())
            if (b.get("phone").equals(user.get("phone")) && b.get("prjId").equals(p.get("PrjID"))
                    && b.get("time").compareTo(begin) >= 0 && b.get("time").compareTo(end) <= 0) mine.add(b);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> b : mine) {
            // the gift list holds each bonus with the recharge it came with
            boolean withGift = mine.stream().anyMatch(g -> g.get("kind").equals("gift") && g.get("deviceCode").equals(b.get("deviceCode")));
            if (kind != null && !kind.equals(b.get("kind")) && !(kind.equals("gift") && withGift)) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type", KIND_TYPE.get(b.get("kind")));
            row.put("typeName", KIND_TYPE.get(b.get("kind")));
            for (String k : new String[]{"time", "title", "address", "deviceCode"}) row.put(k, b.getOrDefault(k, ""));
            for (String k : new String[]{"amount", "cashAmount", "giftAmount", "reserveAmount", "rechargeGift"})
                row.put(k, Double.parseDouble(b.getOrDefault(k, "0")));
            row.put("statusCode", Integer.parseInt(b.getOrDefault("statusCode", "1")));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("time")).reversed());
        int size = Integer.parseInt(service.get("billPageSize")), from = (Integer.parseInt(p.get("CurNum")) - 1) * size;
        return ok().with("list", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    /**
     * Binding a campus card through a card reader: the reader (scanned by its code) holds the card swiped on it and
     * waits for the bind command ("ready"); a bind uses up the command, so the next poll asks to resend it ("12").
     */
    private Map<String, Object> cardBind(String path, Map<String, String> user, Map<String, String> prj, Map<String, String> p) {
        if (path.equals("cardAccount/cancel/bind")) {
            if (user.getOrDefault("card", "").isEmpty()) return fail("1", "未绑定校园卡");
            user.put("card", "");
            user.put("cardStatus", "0");
            return ok();
        }
        if (path.equals("cardAccount/project/cardInfo")) {
            String card = user.getOrDefault("card", "");
            return card.isEmpty() ? ok() : ok().with("data", Map.of("info", prj.get("name") + " 校园卡 " + card));
        }
        Map<String, String> reader = readers.get(p.getOrDefault("cardReaderSn", ""));
        if (reader == null || !reader.get("prjId").equals(user.get("prjId"))) return fail("1", "不是本项目的读卡器，请扫描读卡器上的二维码");
        if (path.equals("cardAccount/send/bind/cmd")) {
            reader.put("ready", "1");
            return ok();
        }
        if (!"1".equals(reader.get("ready"))) return fail("12", "读卡器未收到绑卡指令，请重新发送");
        String card = reader.getOrDefault("card", "");
        if (card.isEmpty()) return fail("1", "请在读卡器上刷校园卡");
        for (Map<String, String> u : users.values())
            if (card.equals(u.get("card")) && u != user) return fail("10", "该卡片已被绑定");
        if (path.equals("cardAccount/query/bind/rst")) return ok();
        if (!user.get("accNum").equals(p.get("accNum"))) return fail("1", "校园卡账户与登录用户不符");
        user.put("card", card);
        user.put("cardStatus", "1");
        reader.put("ready", "0");
        return ok();
    }

    /** The bath house's places: areas by parent (AreaID 0 = the project's top level), a floor's rooms, a room's water meters. */
    private Map<String, Object> bathPlaces(String path, Map<String, String> user, Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (path.equals("findBathWaterMeter")) {
            meters.forEach((id, m) -> {
                if (m.get("room").equals(p.get("bathroomId")))
                    rows.add(Map.of("name", m.get("name"), "state", booking(b -> b.get("meter").equals(id)) == null ? 1 : 0));
            });
            return ok().with("data", Map.of("list", rows));
        }
        boolean area = path.equals("areainfo");
        (area ? areas : rooms).forEach((id, a) -> {
            if (a.get("prjId").equals(user.get("prjId")) && a.get("parent").equals(p.get(area ? "AreaID" : "floorId")))
                rows.add(Map.of("id", Integer.parseInt(id), "name", a.get("name"), "level", area ? Integer.parseInt(a.get("level")) : 4));
        });
        return area ? ok().with("arlist", rows) : ok().with("data", Map.of("list", rows));
    }

    private Map.Entry<String, Map<String, String>> booking(java.util.function.Predicate<Map<String, String>> which) {
        for (Map.Entry<String, Map<String, String>> b : baths.entrySet()) if (which.test(b.getValue())) return b;
        return null;
    }

    /** The user's bath booking: status "1" booked (cancelled by canCelBathCode), "0" in use (ended by issueBookingCode with its order number). */
    private Map<String, Object> bathBooking(String path, Map<String, String> user, Map<String, String> p) {
        Map.Entry<String, Map<String, String>> mine = booking(b -> b.get("phone").equals(user.get("phone")));
        Map<String, String> b = mine == null ? Map.of() : mine.getValue();
        if (path.equals("canCelBathCode")) {
            if (mine == null || !mine.getKey().equals(p.get("bookId"))) return fail("1", "预约已取消");
            if (!b.get("status").equals("1")) return fail("2", "设备使用中，不能取消预约");
            baths.remove(mine.getKey());
            return ok();
        }
        if (path.equals("issueBookingCode")) {
            if (mine == null || !b.get("orderNo").equals(p.get("consumeDT"))) return fail("1", "订单已结束");
            baths.remove(mine.getKey());
            return ok();
        }
        Map<String, String> meter = mine == null ? Map.of() : meters.get(b.get("meter"));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("upStatusId", b.getOrDefault("status", ""));
        data.put("bathCode", b.getOrDefault("code", ""));
        data.put("bookId", mine == null ? "" : mine.getKey());
        data.put("consumeDt", b.getOrDefault("orderNo", ""));
        data.put("orderMsg", mine == null ? "暂无预约" : "");
        data.put("orderStartDt", b.getOrDefault("start", ""));
        data.put("orderStopDt", b.getOrDefault("stop", ""));
        data.put("waterName", mine == null ? "" : rooms.get(meter.get("room")).get("name") + " " + meter.get("name"));
        return ok().with("data", data);
    }

    /** The bath use code (5 to 6 digits) and whether bathing with it is on ("bathOn"). */
    private Map<String, Object> useCode(String path, Map<String, String> user, Map<String, String> p) {
        String code = user.getOrDefault("bathCode", ""), next = p.getOrDefault("securityCode", "");
        switch (path) {
            case "queryIsBathUse":
                return ok().with("data", Map.of("code", code, "process", user.getOrDefault("bathOn", "0")));
            case "openOrCloseBath":
                if (code.isEmpty()) return fail("1", "请先设置使用码");
                user.put("bathOn", p.get("status").equals("1") ? "1" : "0");
                return ok();
            case "setBathUseCodeDuiJie":
                if (!code.isEmpty()) return fail("1", "使用码已设置，请修改使用码");
                break;
            case "modifiUseCode":
                if (!code.equals(p.get("oldSecurityCode"))) return fail("1", "原使用码错误");
                break;
        }
        if (!next.matches("\\d{5,6}")) return fail("1", "使用码为5到6位数字");
        user.put("bathCode", next);
        if (code.isEmpty()) user.put("bathOn", "1");
        return ok();
    }

    /** Bonus for a recharge: that of the highest threshold it reaches, in whole yuan. */
    private static int bonus(Map<String, String> prj, BigDecimal amount) {
        int count = 0;
        for (String rule : list(prj.get("gifts"))) {
            String[] r = rule.split(":");
            if (amount.compareTo(new BigDecimal(r[0])) >= 0) count = Integer.parseInt(r[1]);
        }
        return count;
    }

    /** A recharge order for a pay channel the project offers; it stays unpaid, as no pay app answers here. */
    private Map<String, Object> order(String path, Map<String, String> user, Map<String, String> prj, Map<String, String> p) {
        boolean alipay = path.equals("getPayInfor2"), wechat = path.equals("wxDemoOrderConfir");
        String amountText = alipay || wechat ? p.get("totalFee") : p.get("amount");
        // the pay popup's rows are crossed: mode "2" pays with Alipay, mode "100" with WeChat
        String mode = alipay ? "2" : wechat ? "100" : "26", way = alipay ? "2" : wechat ? "5" : null;
        if (way != null) {
            Map<String, String> signed = new TreeMap<>();
            for (String k : new String[]{"AccID", "PrjId", "RechargeWay", "TelPhone", "totalFee"}) signed.put(k, p.get(k));
            if (!way.equals(p.get("RechargeWay")) || !sign(signed).equals(p.get("signature"))) return payFail(alipay, "签名错误");
        }
        if (!list(prj.get("payModes")).contains(mode)) return payFail(alipay, "本项目未开通该支付方式");
        BigDecimal amount = new BigDecimal(amountText);
        if (amount.signum() <= 0) return payFail(alipay, "充值金额无效");
        if (amount.compareTo(new BigDecimal(prj.get("maxRecharge"))) > 0)
            return payFail(alipay, "单笔充值不能超过" + prj.get("maxRecharge") + "元");
        String orderNo = "CZ" + System.currentTimeMillis() + randomText(4);
        Map<String, String> order = new LinkedHashMap<>();
        order.put("phone", user.get("phone"));
        order.put("prjId", user.get("prjId"));
        order.put("amount", amount.toPlainString());
        order.put("gift", String.valueOf(bonus(prj, amount)));
        order.put("channel", alipay ? "支付宝" : wechat ? "微信" : "聚合支付");
        order.put("status", "未支付");
        orders.put(orderNo, order);
        if (alipay) {
            String biz = gson.toJson(Map.of("out_trade_no", orderNo, "total_amount", amount.toPlainString(), "subject", prj.get("name") + "充值"));
            String content = "app_id=" + service.get("alipayAppId") + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay";
            return fail("0", "").with("status", "true").with("payInfo", content.replace(biz, URLEncoder.encode(biz, UTF_8))
                    + "&sign=" + md5(content + service.get("signKey")));
        }
        if (wechat) {
            Map<String, String> req = new TreeMap<>();
            req.put("appId", service.get("wxAppId"));
            req.put("partnerId", service.get("wxPartnerId"));
            req.put("prepayId", "wx" + orderNo);
            req.put("nonceStr", randomText(16));
            req.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("packageValue", "Sign=WXPay");
            Reply r = ok();
            r.putAll(req);
            return r.with("sign", sign(req));
        }
        return ok().with("data", Map.of("url", baseUrl() + "h5/jhzf.html?orderNo=" + orderNo));
    }

    private Map<String, Object> payFail(boolean alipay, String message) {
        return alipay ? fail("1", message).with("status", "false") : fail("1", message);
    }

    /** The h5/ pages: the seeded ones, the aggregate-pay page of an order, and the repair page with the reports sent from it. */
    private String page(String tag, Map<String, String> p) {
        List<String> body = new ArrayList<>();
        if (tag.equals("jhzf")) {
            Map<String, String> order = orders.get(p.getOrDefault("orderNo", ""));
            if (order == null) return html("聚合支付", List.of("订单不存在"));
            body.addAll(List.of("订单号：" + p.get("orderNo"), "金额：" + order.get("amount") + "元", "状态：" + order.get("status"),
                    "请使用支付宝或微信扫码支付；本机没有支付应用，订单保持未支付。"));
            return html("聚合支付", body);
        }
        String seeded = pages.get(tag);
        if (seeded == null) return html("页面不存在", List.of(tag));
        List<String> parts = new ArrayList<>(Arrays.asList(seeded.split("\\|")));
        if (tag.equals("bx")) {
            if (p.get("place") != null) repairs.add(p.get("place") + "：" + p.getOrDefault("fault", ""));
            parts.add("<form method=\"post\"><input name=\"place\" placeholder=\"设备位置\"><input name=\"fault\" placeholder=\"故障描述\">"
                    + "<button>提交</button></form>");
            for (String report : repairs) parts.add("已报修 " + report);
        }
        return html(parts.get(0), parts.subList(1, parts.size()));
    }

    private static String html(String title, List<String> paragraphs) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
        for (String para : paragraphs) b.append("<p>").append(para).append("</p>");
        return b.append("</body></html>").toString();
    }

    /** The user as the module's UserInfo reads it; balances also in thousandths of a yuan. */
    private Map<String, Object> userInfo(Map<String, String> u) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "accId", "groupId", "cardStatus"}) info.put(k, Integer.parseInt(u.get(k)));
        info.put("projectId", Integer.parseInt(u.get("prjId")));
        Map<String, String> prj = projects.get(u.get("prjId"));
        info.put("projectName", prj == null ? "" : prj.get("name"));
        info.put("phone", u.get("phone"));
        info.put("isUser", 1);
        info.put("cashMoney", u.get("cash"));
        info.put("giveMoney", u.get("gift"));
        info.put("balance", new BigDecimal(u.get("cash")).movePointRight(3).intValue());
        info.put("freeBalance", new BigDecimal(u.get("gift")).movePointRight(3).intValue());
        return info;
    }

    private static class Reply extends LinkedHashMap<String, Object> {
        Reply with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    private static Reply ok() {
        return fail("0", "");
    }

    private static Reply fail(String code, String message) {
        return new Reply().with("code", code).with("message", message);
    }

    /** Md5Util.sign: keys sorted, key+value each, the key appended, MD5 in lower-case hex. */
    private String sign(Map<String, String> values) {
        StringBuilder b = new StringBuilder();
        new TreeMap<>(values).forEach((k, v) -> b.append(k).append(v == null ? "" : v));
        return md5(b.append(service.get("signKey")).toString().trim());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> list(String text) {
        return text == null || text.isEmpty() ? List.of() : Arrays.asList(text.split(","));
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> p = new LinkedHashMap<>();
        if (text != null)
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return p;
    }

    private String randomText(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        return b.toString();
    }

    private Map<String, String> scalars(String prefix) {
        Map<String, String> m = new LinkedHashMap<>();
        seed.forEach((k, v) -> {
            if (k.startsWith(prefix + ".")) m.put(k.substring(prefix.length() + 1), v);
        });
        return m;
    }

    private Map<String, Map<String, String>> group(String prefix) {
        Map<String, Map<String, String>> g = new LinkedHashMap<>();
        scalars(prefix).forEach((k, v) -> {
            int dot = k.indexOf('.');
            g.computeIfAbsent(k.substring(0, dot), id -> new LinkedHashMap<>()).put(k.substring(dot + 1), v);
        });
        return g;
    }
}
