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
        devices = group("dev");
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
                if (path.equals("airConditionerDownRate") || path.equals("downRate_dryer")) text = aes(text);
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
        Reply admin = admin(path, user, p);   // an operator's jobs, in the projects it manages
        if (admin != null) return admin;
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
        Reply use = deviceUse(path, user, p);
        if (use != null) return use;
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
            if (user.get("prjId").equals(a.get("prjId")) && a.get("parent").equals(p.get(area ? "AreaID" : "floorId")))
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
        if (u.containsKey("operatorId")) info.put("operatorId", Integer.parseInt(u.get("operatorId")));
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

    // ---- devices: look-up, use modes, rates and the uses they start (bath, drinking water, washer, dryer, air conditioner) ----
    private static final Map<String, String> DEVICE_TITLE = Map.of("4", "洗澡", "5", "饮水", "6", "洗衣机", "7", "吹风机", "8", "充电", "9", "空调", "255", "设备");
    private Map<String, Map<String, String>> devices;
    private final Map<String, Map<String, String>> uses = new LinkedHashMap<>();   // orderNo -> use of a device

    private Reply deviceUse(String path, Map<String, String> user, Map<String, String> p) {
        Map<String, String> dev = device(p.getOrDefault("DevMac", p.get("deviceMac_List")));
        switch (path) {
            case "deviceInfo": {   // a device of the user's project
                List<Map<String, Object>> found = new ArrayList<>();
                if (dev != null && dev.get("prjId").equals(user.get("prjId"))) found.add(deviceInfo(dev));
                return ok().with("data", gson.toJson(found));
            }
            case "getDevOrder": {   // the user's running bath use, with the time its held money still buys
                Map<String, String> use = openUse(user);
                if (use == null || !devices.get(use.get("dev")).get("type").equals("4")) return ok().with("status", 0);
                Map<String, String> d = devices.get(use.get("dev"));
                long bought = new BigDecimal(use.get("price")).divide(new BigDecimal(d.get("rate")), 0, java.math.RoundingMode.DOWN).longValue() * 60;
                return ok().with("status", 4).with("address", d.get("place"))
                        .with("remainingSeconds", Math.max(0, bought - (System.currentTimeMillis() - Long.parseLong(use.get("started"))) / 1000));
            }
            case "findAppointment": {   // the project's bath meters or washers, free (0) or in use (1)
                List<Map<String, Object>> rows = new ArrayList<>();
                devices.forEach((id, d) -> {
                    if (d.get("prjId").equals(user.get("prjId")) && d.get("type").equals("洗衣".equals(p.get("type")) ? "6" : "4")) {
                        int busy = busy(id) ? 1 : 0;
                        rows.add(Map.of("title", d.get("place"), "status", busy, "waterTitle", d.get("place"), "waterStatus", busy));
                    }
                });
                return ok().with("list", rows);
            }
            case "prjlist": {
                Map<String, String> prj = projects.get(user.get("prjId"));
                return ok().with("name", "0").with("list", prj == null ? List.of()
                        : List.of(Map.of("id", Integer.parseInt(user.get("prjId")), "name", prj.get("name"))));
            }
            case "xyms": {   // the use modes of a device type: price in thousandths of a yuan, time in seconds
                List<Map<String, String>> modes = new ArrayList<>();
                group("model").forEach((id, m) -> {
                    if (m.get("prjId").equals(p.get("PrjID")) && m.get("devType").equals(p.get("devType")))
                        modes.add(Map.of("id", id, "name", m.get("name"), "price", thousandths(m.get("price")), "time", m.get("time"),
                                "unit", "元", "description", m.get("name"), "status", "1",   // "1" not chosen
                                "rate", m.get("price") + "元", "hint", m.get("name")));   // the mode card: its price in yuan, its name
                });
                return ok().with("list", modes);
            }
            case "findNeedCards": {
                List<String> cards = list(seed.get("area." + p.get("AreaID") + ".cards"));
                return ok().with("item", Map.of("value", cards.size(), "cardList", cards));
            }
            case "yetc":   // the user's cards: the area each opens and until when
                return ok().with("list", cards(user));
            case "airConditionerDownRate":
            case "downRate_dryer":
                return rate(path.equals("downRate_dryer"), dev, user, p);
            case "submitOrder":
            case "settleOrder": {
                Map<String, String> use = uses.get(p.get("OrderNo"));
                if (use == null || !use.get("phone").equals(user.get("phone"))) return fail("1", "订单不存在");
                if (path.equals("submitOrder") && use.get("status").equals("pending")) {   // the device started: the mode is paid
                    hold(user, use, use.get("price"));
                    settle(use, use.get("price"));
                } else if (path.equals("settleOrder") && !use.get("status").equals("done")) {   // the device did not start
                    settle(use, "0");
                    bills.remove(use.get("bill"));
                }
                return ok();
            }
            case "getOrderByMac": {
                Map<String, String> use = null;
                for (Map<String, String> u : uses.values()) if (dev != null && u.get("dev").equals(dev.get("id"))) use = u;
                return use == null ? ok() : ok().with("data", Map.of("modelName", use.get("model"), "orderNo", use.get("orderNo")));
            }
        }
        return null;
    }

    /** The rate frame for a device's next use, after the signature, the user's cards and balance and the device's state allow it. */
    private Reply rate(boolean mode, Map<String, String> dev, Map<String, String> user, Map<String, String> p) {
        if (dev == null || !dev.get("id").equals(p.get("DevID"))) return fail("1", "设备未登记");
        Map<String, String> signed = new TreeMap<>();
        for (String k : mode ? new String[]{"AccID", "DevID", "GroupID", "PrjID", "consumeMothe", "xfMothe"} : new String[]{"AccID", "AreaID", "DevID", "PrjID"})
            signed.put(k, p.get(k));
        if (!mode) signed.put("DevMac", dev.get("mac"));
        if (!sign(signed).equals(p.get("signature"))) return fail("1", "签名错误");
        Map<String, String> model = mode ? group("model").get(p.get("xfMothe")) : null;
        if (mode && (model == null || !model.get("devType").equals(dev.get("type")))) return fail("4", "该模式不可用");
        if (!mode && list(seed.get("area." + dev.get("areaId") + ".cards")).size() > 0
                && cards(user).stream().noneMatch(c -> c.get("areaId").toString().equals(dev.get("areaId")))) return fail("-1", "请先购买使用卡");
        String amount = mode ? model.get("price") : dev.get("hold");
        if (new BigDecimal(user.get("cash")).add(new BigDecimal(user.get("gift"))).compareTo(new BigDecimal(amount)) < 0)
            return fail("6", "余额不足");
        if (busy(dev.get("id"))) return fail("4", "设备正在使用中");
        Map<String, String> use = new LinkedHashMap<>();
        String orderNo = "XF" + System.currentTimeMillis() + randomText(4);
        use.put("orderNo", orderNo);
        use.put("phone", user.get("phone"));
        use.put("dev", dev.get("id"));
        use.put("model", mode ? model.get("name") : DEVICE_TITLE.get(dev.get("type")));
        use.put("price", amount);
        use.put("started", String.valueOf(System.currentTimeMillis()));
        use.put("status", "pending");
        uses.put(orderNo, use);
        if (!mode) hold(user, use, amount);   // metered: the hold is taken now, the use's cost settled by the device's record
        String rate = new Frame().str(p.get("randomNumber")).str(orderNo).u(Integer.parseInt(p.get("AccID")), 4)
                .u(mode ? 0 : Integer.parseInt(thousandths(dev.get("rate"))), 4).u(Integer.parseInt(thousandths(amount)), 4)
                .u(mode ? Integer.parseInt(model.get("time")) : 0, 2).build(0x04);
        return ok().with("data", Map.of("rateData", rate, "orderData", orderNo, "orderNo", orderNo));
    }

    /** A seeded device (dev.<id>: mac, type, prjId, ...), to place it in range. */
    public synchronized Map<String, String> seededDevice(String id) {
        return devices.get(id);
    }

    /** A metered device's record of a use (its uplink): the cost is paid from the held money and the rest goes back. */
    public synchronized void deviceRecord(String orderNo, int costThousandths) {
        Map<String, String> use = uses.get(orderNo);
        if (use == null || !use.get("status").equals("open")) return;
        BigDecimal cost = new BigDecimal(costThousandths).movePointLeft(3).min(new BigDecimal(use.get("price")));
        settle(use, cost.toPlainString());
    }

    /** Takes the money from the user's cash, then gift, keeps what was taken, and opens the use's bill. */
    private void hold(Map<String, String> user, Map<String, String> use, String amount) {
        BigDecimal want = new BigDecimal(amount), cash = new BigDecimal(user.get("cash")).min(want), gift = want.subtract(cash);
        user.put("cash", new BigDecimal(user.get("cash")).subtract(cash).toPlainString());
        user.put("gift", new BigDecimal(user.get("gift")).subtract(gift).toPlainString());
        use.put("heldCash", cash.toPlainString());
        use.put("heldGift", gift.toPlainString());
        use.put("status", "open");
        Map<String, String> d = devices.get(use.get("dev")), bill = new LinkedHashMap<>();
        bill.put("phone", user.get("phone"));
        bill.put("prjId", d.get("prjId"));
        bill.put("kind", "consume");
        bill.put("time", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        bill.put("address", d.get("place"));
        bill.put("title", DEVICE_TITLE.get(d.get("type")));
        bill.put("deviceCode", d.get("mac").replace(":", ""));
        bill.put("reserveAmount", amount);
        bill.put("statusCode", "0");
        bills.put("use" + use.get("orderNo"), bill);
        use.put("bill", "use" + use.get("orderNo"));
    }

    /** Ends a use at its cost: cash pays first; what was held beyond it goes back to cash and gift. */
    private void settle(Map<String, String> use, String costText) {
        Map<String, String> user = users.get(use.get("phone")), bill = bills.get(use.get("bill"));
        BigDecimal cost = new BigDecimal(costText), heldCash = new BigDecimal(use.getOrDefault("heldCash", "0")),
                heldGift = new BigDecimal(use.getOrDefault("heldGift", "0")), cash = heldCash.min(cost), gift = cost.subtract(cash).min(heldGift);
        user.put("cash", new BigDecimal(user.get("cash")).add(heldCash.subtract(cash)).toPlainString());
        user.put("gift", new BigDecimal(user.get("gift")).add(heldGift.subtract(gift)).toPlainString());
        use.put("status", "done");
        if (bill == null) return;
        bill.put("cashAmount", cash.toPlainString());
        bill.put("giftAmount", gift.toPlainString());
        bill.put("reserveAmount", "0");
        bill.put("statusCode", "1");
    }

    private boolean busy(String devId) {
        return uses.values().stream().anyMatch(u -> u.get("dev").equals(devId) && u.get("status").equals("open"));
    }

    private Map<String, String> openUse(Map<String, String> user) {
        for (Map<String, String> u : uses.values())
            if (u.get("phone").equals(user.get("phone")) && u.get("status").equals("open")) return u;
        return null;
    }

    /** A device by its address, with or without colons. */
    private Map<String, String> device(String mac) {
        for (Map.Entry<String, Map<String, String>> d : devices.entrySet())
            if (mac != null && d.getValue().get("mac").replace(":", "").equalsIgnoreCase(mac.replace(":", ""))) {
                d.getValue().put("id", d.getKey());
                return d.getValue();
            }
        return null;
    }

    private Map<String, Object> deviceInfo(Map<String, String> d) {
        String[] place = d.get("place").split("-");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("deviceId", d.get("id"));
        info.put("devId", Integer.parseInt(d.get("id")));
        info.put("type", Integer.parseInt(d.get("type")));
        info.put("mac", d.get("mac"));
        info.put("name", DEVICE_TITLE.get(d.get("type")) + " " + place[place.length - 1]);
        info.put("projectId", Integer.parseInt(d.get("prjId")));
        info.put("projectName", projects.get(d.get("prjId")).get("name"));
        info.put("projectAddress", d.get("place"));
        info.put("address", d.get("place"));
        info.put("areaId", Integer.parseInt(d.get("areaId")));
        info.put("buildingId", Integer.parseInt(d.get("buildingId")));
        String[] keys = {"buildingName", "unitName", "floorName", "roomName"};
        for (int i = 0; i < keys.length; i++) info.put(keys[i], i < place.length ? place[i] : "");
        return info;
    }

    private List<Map<String, Object>> cards(Map<String, String> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        group("card").forEach((id, c) -> {
            if (c.get("phone").equals(user.get("phone")))
                rows.add(Map.of("areaId", Integer.parseInt(c.get("areaId")), "buildingId", Integer.parseInt(c.get("buildingId")), "name", c.get("name")));
        });
        return rows;
    }

    private static String thousandths(String yuan) {
        return new BigDecimal(yuan).movePointRight(3).setScale(0, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** The devices' frame: 0xAA, command, payload length, payload, XOR of command to payload; integers big-endian, text with its length. */
    private static class Frame {
        private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        Frame u(int value, int bytes) {
            for (int i = bytes - 1; i >= 0; i--) out.write(value >> (8 * i));
            return this;
        }

        Frame str(String s) {
            byte[] b = (s == null ? "" : s).getBytes(UTF_8);
            out.write(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        String build(int command) {
            byte[] p = out.toByteArray();
            StringBuilder hex = new StringBuilder(String.format("AA%02X%02X", command, p.length));
            int x = command ^ p.length;
            for (byte b : p) {
                hex.append(String.format("%02X", b));
                x ^= b & 0xFF;
            }
            return hex.append(String.format("%02X", x)).toString();
        }
    }

    /** The rate replies are AES/ECB/PKCS5 under the app's secret, in Base64, as AesUtil reads them. */
    private String aes(String text) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(service.get("secretToken").getBytes(UTF_8), "AES"));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- admin jobs (MainAdminActivity): an operator registers devices to its projects and numbers their bath meters ----
    private Map<String, Map<String, String>> meterNumbers;   // meter.<id> of the data, with the number ("no") set for it

    private Reply admin(String path, Map<String, String> user, Map<String, String> p) {
        List<String> mine = list(user.get("projects"));
        boolean operator = !mine.isEmpty() && user.get("operatorId").equals(p.get("OPID"));
        String prjId = p.getOrDefault("PrjID", p.get("prjId"));
        if (path.equals("prjlist") && operator) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : mine) rows.add(Map.of("id", Integer.parseInt(id), "name", projects.get(id).get("name"), "text", projects.get(id).get("name")));
            return ok().with("name", "0").with("list", rows);
        }
        if (path.equals("registerDevice")) {   // a device of the maker's stock (prjId 0), or one of the operator's, joins the project
            if (!operator) return fail("1", "没有登记设备的权限");
            if (!mine.contains(prjId)) return fail("1", "不是您管理的项目");
            Map<String, String> dev = device(p.get("DevMac"));
            if (dev == null) return fail("1", "设备不存在，请核对设备上的二维码");
            if (!dev.get("prjId").equals("0") && !mine.contains(dev.get("prjId"))) return fail("1", "设备已登记在其他项目");
            dev.put("prjId", prjId);
            return ok();
        }
        if (mine.isEmpty() || !path.matches("areainfo|findBathRooms|getSmallDevId|setMachineOrder")) return null;
        if (!mine.contains(prjId)) return fail("1", "不是您管理的项目");
        if (meterNumbers == null) meterNumbers = group("meter");
        Map<String, Map<String, String>> rooms = group("room");
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (path) {
            case "areainfo":   // the bath house's areas (level 1), buildings (2) and floors (3) under AreaID
            case "findBathRooms": {   // a floor's bathrooms (level 4)
                boolean area = path.equals("areainfo");
                (area ? group("area") : rooms).forEach((id, a) -> {
                    if (prjId.equals(a.get("prjId")) && a.get("parent").equals(p.get(area ? "AreaID" : "floorId")))
                        rows.add(Map.of("id", Integer.parseInt(id), "name", a.get("name"), "label", a.get("name"), "level", area ? Integer.parseInt(a.get("level")) : 4));
                });
                return area ? ok().with("arlist", rows) : ok().with("data", Map.of("list", rows));
            }
            case "getSmallDevId":   // the smallest number no meter of the project holds; none when it has no meters
                return ok().with("data", Map.of("devId", projectMeters(rooms, prjId).isEmpty() ? "" : String.valueOf(freeNumber(rooms, prjId))));
            default: {   // setMachineOrder: the bathroom's meters are numbered in turn from the smallest free number
                Map<String, String> room = rooms.get(p.get("bathroomId"));
                if (room == null || !prjId.equals(room.get("prjId"))) return fail("1", "澡堂不存在");
                List<Map<String, String>> meters = new ArrayList<>();
                meterNumbers.forEach((id, m) -> {
                    if (m.get("room").equals(p.get("bathroomId"))) meters.add(m);
                });
                if (meters.isEmpty()) return fail("1", room.get("name") + "没有水表，不能设置编号");
                meters.forEach(m -> m.remove("no"));
                int first = freeNumber(rooms, prjId), no = first;
                for (Map<String, String> m : meters) {
                    while (numbers(rooms, prjId).contains(String.valueOf(no))) no++;
                    m.put("no", String.valueOf(no));
                }
                return fail("0", room.get("name") + " " + meters.size() + "台水表编号" + first + "-" + no);
            }
        }
    }

    private List<Map<String, String>> projectMeters(Map<String, Map<String, String>> rooms, String prjId) {
        List<Map<String, String>> found = new ArrayList<>();
        meterNumbers.forEach((id, m) -> {
            if (rooms.containsKey(m.get("room")) && prjId.equals(rooms.get(m.get("room")).get("prjId"))) found.add(m);
        });
        return found;
    }

    private List<String> numbers(Map<String, Map<String, String>> rooms, String prjId) {
        List<String> held = new ArrayList<>();
        for (Map<String, String> m : projectMeters(rooms, prjId)) if (m.containsKey("no")) held.add(m.get("no"));
        return held;
    }

    private int freeNumber(Map<String, Map<String, String>> rooms, String prjId) {
        int no = 1;
        while (numbers(rooms, prjId).contains(String.valueOf(no))) no++;
        return no;
    }
}
