/*
 * Stand-in part of the app's server (see Server): the catalogue of stubs/server/catalog.json, carts,
 * messages, first activations, AiBei orders and the web pages.
 */
package net.cyneza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static net.cyneza.server.Accounts.map;

/**
 * Catalogue strings starting with /img/, /page/ or /download/ are answered as absolute URLs of this
 * server. Each ware gets image /img/ware-ID.png, page /page/ware/ID and play-type icon
 * /img/playtype-N.png. Pages: numbers from 0, total = index of the last page (the app loads more
 * while current &lt; total).
 */
final class Shop {
    /** One cart order. */
    static final class CartItem {
        String id, wareId;
        int type, number;
    }

    /** One AiBei recharge order. */
    private static final class PayOrder {
        String orderId, transId;
        Accounts.User user;
        int amount;
        boolean paid;
    }

    private final Server server;
    private JsonObject cat;
    private final Map<String, JsonObject> wares = new LinkedHashMap<>();
    private final Map<String, String> titles = new HashMap<>();
    private final Map<String, Integer> activations = new HashMap<>();
    private final Map<String, PayOrder> orders = new LinkedHashMap<>();
    private int nextItem = 1, nextTrans = 1;

    Shop(Server s) {
        server = s;
        s.route("/navigation/bottomNavigation", r -> cat.get("navigation"));
        s.route("/navigation/index", this::homeConfig);
        s.route("/winner/indexMessage", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : cat.getAsJsonArray("notices")) list.add(map("title", e.getAsString()));
            return list.subList(0, Math.min(list.size(), Math.max(0, r.num("messageCount", 10))));
        });
        s.route("/prize/index", this::waresWithFilter);
        s.route("/prizeCat/list", r -> cat.get("categories"));
        s.route("/prize/list/shop", this::waresWithCategory);
        s.route("/navigation/play", r -> cat.get("playTypes"));
        s.route("/navigation/wanZhuanDuanQiuList", r -> cat.get("playItems"));
        s.route("/navigation/myFunctionList", r -> cat.get("meItems"));
        s.route("/navigation/splash", r -> map("url", cat.get("splash").getAsString()));
        s.route("/navigation/newbieGuide", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : cat.getAsJsonArray("guide")) list.add(map("pic", e.getAsString()));
            return list;
        });
        s.route("/share/app", r -> cat.get("share"));
        s.route("/navigation/userAgreement", r -> map("url", cat.get("agreement").getAsString()));
        s.route("/upgrade/app", this::upgrade);
        s.route("/prize/recommend", r -> recommend());
        s.route("/generalize/firstActive", this::firstActive);
        s.route("/shoppingCart/security/getShoppingCartList", r -> cart(r.user));
        s.route("/shoppingCart/getShoppingCarCount", r -> {
            int size = 0; // the pieces in the cart, as the app's cart tab counts them
            for (CartItem c : server.accounts.user(r.p("userId")).cart) size += c.number;
            return map("size", size);
        });
        s.route("/shoppingCart/security/updateShoppingCarCount", this::changeCount);
        s.route("/shoppingCart/security/delShoppingCar", r -> {
            r.user.cart.remove(item(r.user, r.p("id")));
            return "deleted";
        });
        s.route("/cart/add", this::webAdd);
        s.route("/message/hasNoReadMessage", r -> {
            String id = r.p("userId");
            return id == null || id.isEmpty() ? 0 : server.accounts.user(id).unread;
        });
        s.route("/message/read", r -> {
            server.accounts.user(r.p("userId")).unread = 0;
            return 0;
        });
        s.route("/aibei/security/pay", this::payOrder);
        s.route("/sign/security/validation", this::verifySign);
    }

    JsonObject catalog() {
        return cat;
    }

    void load(File file) throws IOException {
        cat = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : cat.getAsJsonArray("wares")) {
            JsonObject w = e.getAsJsonObject();
            String id = w.get("id").getAsString();
            w.addProperty("image", "/img/ware-" + id + ".png");
            w.addProperty("url", "/page/ware/" + id);
            w.addProperty("playTypeIcon", "/img/playtype-" + w.get("playType").getAsInt() + ".png");
            wares.put(id, w);
        }
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("pageTitles").entrySet()) {
            titles.put(e.getKey(), e.getValue().getAsString());
        }
        expand(cat);
    }

    /** Makes the server's own paths absolute and keeps each page's title (the name of its owner). */
    private void expand(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (own(a.get(i))) a.set(i, new JsonPrimitive(server.base + a.get(i).getAsString()));
                else expand(a.get(i));
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String name = o.has("name") ? o.get("name").getAsString() : o.has("title") ? o.get("title").getAsString() : null;
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                if (own(f.getValue())) {
                    String path = f.getValue().getAsString();
                    if (name != null && path.startsWith("/page/") && !titles.containsKey(path)) titles.put(path, name);
                    f.setValue(new JsonPrimitive(server.base + path));
                } else {
                    expand(f.getValue());
                }
            }
        }
    }

    private static boolean own(JsonElement e) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return false;
        String s = e.getAsString();
        return s.startsWith("/img/") || s.startsWith("/page/") || s.startsWith("/download/");
    }

    private Object homeConfig(Server.Req r) throws Server.Fail {
        JsonArray matches = cat.getAsJsonArray("matches");
        int max = r.num("maxDisplayMatchs", 0);
        List<JsonElement> shown = new ArrayList<>();
        for (JsonElement m : matches) if (max <= 0 || shown.size() < max) shown.add(m);
        return map("playConfigList", cat.get("playTypes"), "bannerList", cat.get("banners"), "matchList", shown,
                "searchUrl", cat.get("searchUrl").getAsString(), "messageCenterUrl", cat.get("messageCenterUrl").getAsString());
    }

    private Object waresWithFilter(Server.Req r) throws Server.Fail {
        int filter = r.num("type", 1);
        if (filter != 1 && filter != 2) throw new Server.Fail(1, "bad filter " + filter);
        List<JsonObject> list = new ArrayList<>(wares.values());
        list.sort(filter == 1 ? Comparator.comparing((JsonObject w) -> -w.get("hot").getAsInt())
                : Comparator.comparing((JsonObject w) -> w.get("added").getAsString()).reversed());
        return page(list, r, map("type", String.valueOf(filter)));
    }

    private Object waresWithCategory(Server.Req r) throws Server.Fail {
        String category = r.need("prizeCatId");
        boolean known = false;
        for (JsonElement c : cat.getAsJsonArray("categories")) known |= c.getAsJsonObject().get("id").getAsString().equals(category);
        if (!known) throw new Server.Fail(2, "该分类不存在");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : wares.values()) if (w.get("category").getAsString().equals(category)) list.add(w);
        return page(list, r, map("prizeCatId", category));
    }

    private Object page(List<JsonObject> all, Server.Req r, Map<String, Object> extra) throws Server.Fail {
        int page = Math.max(0, r.num("reqPage", 0));
        int size = r.num("reqPageSize", 20);
        if (size <= 0 || size > 100) size = 20;
        List<Object> data = new ArrayList<>();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) data.add(ware(all.get(i)));
        extra.put("count", String.valueOf(all.size()));
        return map("data", data, "current", page, "total", Math.max(0, (all.size() + size - 1) / size - 1),
                "size", size, "extra", extra);
    }

    private static Object ware(JsonObject w) {
        return map("id", w.get("id").getAsString(), "name", w.get("name").getAsString(), "image", w.get("image").getAsString(),
                "price", w.get("price").getAsDouble(), "latestPrice", w.get("latestPrice").getAsDouble(),
                "playTypeIcon", w.get("playTypeIcon").getAsString(), "playType", w.get("playType").getAsInt(),
                "url", w.get("url").getAsString());
    }

    /**
     * The data's offer (method 1 optional, 2 forced) unless the client's appVersion is already the
     * latest (method 0); below forceBelow it is forced.
     */
    private Object upgrade(Server.Req r) {
        JsonObject u = cat.getAsJsonObject("upgrade");
        String have = r.p("appVersion");
        int method = u.get("method").getAsInt();
        if (have != null && compare(have, u.get("lastVersion").getAsString()) >= 0) method = 0;
        else if (have != null && compare(have, u.get("forceBelow").getAsString()) < 0) method = 2;
        return map("method", method, "lastVersion", u.get("lastVersion").getAsString(), "head", u.get("head").getAsString(),
                "content", u.get("content").getAsString(), "url", u.get("url").getAsString());
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? lead(x[i]) : 0, i < y.length ? lead(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int lead(String s) {
        String digits = s.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The hottest wares. */
    private Object recommend() {
        List<JsonObject> list = new ArrayList<>(wares.values());
        list.sort(Comparator.comparing((JsonObject w) -> -w.get("hot").getAsInt()));
        List<Object> out = new ArrayList<>();
        for (JsonObject w : list.subList(0, Math.min(6, list.size()))) {
            out.add(map("more", 0, "pic", w.get("image").getAsString(), "name", w.get("name").getAsString(),
                    "prizeId", w.get("id").getAsInt(), "detailPage", w.get("url").getAsString()));
        }
        return map("list", out, "isMoreRecommend", 1, "moreRecommendUrl", cat.get("moreRecommendUrl").getAsString());
    }

    /** Counts activations per device (the device ids inside androidparams001, else model and OS). */
    private Object firstActive(Server.Req r) {
        String device = r.p("model") + "/" + r.p("osVersion");
        try {
            Map<String, String> p = Settings.pairs(Settings.decrypt(r.p("androidparams001"), server.settings.aesKeyServer));
            device = p.get("androidId") + "/" + p.get("imei") + "/" + p.get("sdid") + "/" + p.get("cserial");
        } catch (GeneralSecurityException | RuntimeException e) {
            // no readable client params: keep the model
        }
        Integer n = activations.get(device);
        activations.put(device, n == null ? 1 : n + 1);
        return map("device", device, "count", activations.get(device));
    }

    private Object cart(Accounts.User u) {
        List<Object> list = new ArrayList<>();
        for (CartItem c : u.cart) {
            JsonObject w = wares.get(c.wareId);
            Map<String, Object> o = map("id", c.id, "type", c.type, "wareName", w.get("name").getAsString(),
                    "wareThumbUrl", w.get("image").getAsString(), "warePrice", w.get("price").getAsDouble(),
                    "discount", w.get("discount").getAsDouble(), "number", c.number,
                    "description", w.get("description").getAsString());
            if (c.type != 1) {
                JsonArray matches = cat.getAsJsonArray("matches");
                List<JsonElement> one = new ArrayList<>();
                one.add(matches.get(w.get("id").getAsInt() % matches.size()));
                o.put("matches", one);
            }
            list.add(o);
        }
        return map("orderList", list, "detailPage", server.base + "/page/settle?userId=" + u.id);
    }

    private CartItem item(Accounts.User u, String id) throws Server.Fail {
        for (CartItem c : u.cart) if (c.id.equals(id)) return c;
        throw new Server.Fail(2, "该订单不存在");
    }

    private Object changeCount(Server.Req r) throws Server.Fail {
        CartItem c = item(r.user, r.p("id"));
        if (c.type == 3) throw new Server.Fail(2, "PK 订单不能修改数量");
        int n = r.num("num", 0);
        if (n < 1 || n > 999) throw new Server.Fail(2, "数量不正确");
        c.number = n;
        return String.valueOf(n);
    }

    /** /cart/add: the user from the page's httpparams001 (web key) or from userId. */
    private Object webAdd(Server.Req r) throws Server.Fail {
        String params = r.p("httpparams001");
        Accounts.User u = params != null ? server.accounts.signedIn(params, server.settings.aesKeyWeb)
                : server.accounts.user(r.p("userId"));
        CartItem c = add(u, r.need("wareId"), r.num("count", 1));
        return map("id", c.id, "number", c.number);
    }

    /** The ware's play type is the order type; the same ware again raises the count. */
    CartItem add(Accounts.User u, String wareId, int count) throws Server.Fail {
        JsonObject w = wares.get(wareId);
        if (w == null) throw new Server.Fail(2, "该商品不存在");
        if (count < 1) throw new Server.Fail(2, "数量不正确");
        for (CartItem c : u.cart) {
            if (c.wareId.equals(wareId)) {
                c.number += count;
                return c;
            }
        }
        CartItem c = new CartItem();
        c.id = "C" + (nextItem++);
        c.wareId = wareId;
        c.type = w.get("playType").getAsInt();
        c.number = count;
        u.cart.add(c);
        return c;
    }

    private Object payOrder(Server.Req r) throws Server.Fail {
        PayOrder o = new PayOrder();
        o.amount = r.num("amount", 0);
        if (o.amount <= 0) throw new Server.Fail(2, "充值金额不正确");
        o.user = r.user;
        o.orderId = r.p("outTradeNo") == null || r.p("outTradeNo").isEmpty() ? "R" + System.currentTimeMillis() : r.p("outTradeNo");
        o.transId = "T" + System.currentTimeMillis() + (nextTrans++);
        orders.put(o.transId, o);
        return map("orderId", o.orderId, "appid", cat.get("aibeiAppId").getAsString(), "transactionId", o.transId,
                "detailUrl", server.base + "/page/order/" + o.transId);
    }

    /**
     * The sign value must name a transaction id of the user's (e.g. transid=T...&amp;...); the first
     * verification credits the amount to the balance.
     */
    private Object verifySign(Server.Req r) throws Server.Fail {
        String sign = r.need("sign");
        try {
            sign = URLDecoder.decode(sign, "UTF-8"); // the app encodes it once before sending
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep it as it came
        }
        for (PayOrder o : orders.values()) {
            if (o.user == r.user && sign.contains(o.transId)) {
                if (!o.paid) r.user.balance += o.amount;
                o.paid = true;
                return "success";
            }
        }
        throw new Server.Fail(2, "签名验证失败");
    }

    /** A tiny HTML page, or null for an unknown path. */
    String page(Server.Req r) {
        String path = r.path;
        String title = titles.get(path), body = "";
        if (path.startsWith("/page/ware/")) {
            JsonObject w = wares.get(path.substring(11));
            if (w == null) return null;
            String id = w.get("id").getAsString();
            title = w.get("name").getAsString();
            body = "<p>价格 ¥" + w.get("price").getAsDouble() + "（最新价 ¥" + w.get("latestPrice").getAsDouble() + "）</p><p>"
                    + esc(w.get("description").getAsString()) + "</p><button onclick=\"add()\">加入购物车</button><script>\n"
                    + "function add(){var b=window.WebViewJavascriptBridge;if(!b)return;\n"
                    + "b.callHandler('getClientParams','',function(p){var x=new XMLHttpRequest();\n"
                    + "x.open('GET','/cart/add?wareId=" + id + "&httpparams001='+encodeURIComponent(JSON.parse(p).httpparams001));\n"
                    + "x.onload=function(){if(JSON.parse(x.responseText).code==0)b.callHandler('shopCartAddSuccess','',function(){});};x.send();});}\n"
                    + "</script>";
        } else if (path.equals("/page/settle")) {
            Accounts.User u;
            try {
                u = server.accounts.user(r.p("userId"));
            } catch (Server.Fail f) {
                return null;
            }
            title = "结算";
            double total = 0;
            StringBuilder sb = new StringBuilder("<ul>");
            for (CartItem c : u.cart) {
                JsonObject w = wares.get(c.wareId);
                double sum = w.get("price").getAsDouble() * w.get("discount").getAsDouble() * c.number;
                total += sum;
                sb.append("<li>").append(esc(w.get("name").getAsString())).append(" × ").append(c.number)
                        .append(String.format(" ¥%.2f", sum)).append("</li>");
            }
            body = sb.append(String.format("</ul><p>合计 ¥%.2f</p>", total)).toString();
        } else if (path.startsWith("/page/order/")) {
            PayOrder o = orders.get(path.substring(12));
            if (o == null) return null;
            title = "订单 " + o.orderId;
            body = "<p>金额 ¥" + o.amount + "，" + (o.paid ? "已支付" : "未支付") + "</p>";
        } else if (title == null) {
            title = "页面";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
