// Part of the shop backend stand-in (see ShopServer): cart checks, checkout, addresses, order submission (issue 7).
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class CartApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "0");
        switch (path) {
            case "/getShopNames.php": {
                List<String> ids = Arrays.asList(p.getOrDefault("shopIdes", "").split(","));
                return ShopServer.jsonList("shops", s.rows("shop", r -> ids.contains(r.get("id"))));
            }
            case "/getIsShopClose.php": {
                // every shop that does not take orders now, and the current price of every product
                String closed = s.rows("shop", r -> !"1".equals(r.get("active")) || "1".equals(r.get("tatil"))).stream()
                        .map(r -> r.get("name")).collect(Collectors.joining("، "));
                String prods = s.rows("product", r -> true).stream()
                        .map(r -> ShopServer.obj("id", r.get("id"), "price", r.get("price"), "price2", r.getOrDefault("price2", "0")))
                        .collect(Collectors.joining(","));
                return "{\"msg\":" + ShopServer.quote(closed.isEmpty() ? "" : s.texts.get("shop_closed") + closed) + ",\"prods\":[" + prods + "]}";
            }
            case "/getJobs.php": {
                if (!"minOrder".equals(p.get("job"))) return null;
                Map<String, String> shop = s.table("shop").get(p.getOrDefault("shopId", ""));
                long min = shop == null ? 0 : Long.parseLong(shop.getOrDefault("minimum_order_amount", "0"));
                return number(p.get("jam")) >= min ? "ok"
                        : s.texts.get("min_order").replace("{shop}", shop.get("name")).replace("{min}", String.format("%,d", min)) + "#err";
            }
            case "/getCheckMojudi.php": {
                for (String id : p.getOrDefault("products", "").split("#")) {
                    Map<String, String> prod = s.table("product").get(id);
                    if (prod == null) continue;
                    long stock = number(prod.get("num"));
                    if (number(p.get("countProd" + id)) > stock)
                        return ShopServer.obj("stat", s.texts.get("low_stock").replace("{name}", prod.get("name")), "id", Long.valueOf(id), "num", stock);
                }
                return "ok";
            }
            case "/getMarzPost.php": {
                String shopId = p.getOrDefault("id", "");
                return ShopServer.jsonList("posts", s.rows("marzPost", r -> r.get("shopId").equals(shopId)));
            }
            case "/getOstan.php":
                return ShopServer.jsonList("contacts", s.rows("ostan", r -> true));
            case "/getShahrestan.php": {
                String ostanId = p.getOrDefault("ostanId", "");
                return ShopServer.jsonList("contacts", s.rows("shahrestan", r -> r.get("ostanId").equals(ostanId)));
            }
            case "/getAddress.php": {
                if (!"add".equals(p.get("for")))
                    return ShopServer.jsonList("contacts", s.rows("address", r -> r.get("uid").equals(uid)));
                if (uid.equals("0") || p.getOrDefault("address", "").trim().length() < 5) return "errordade";
                Map<String, String> ostan = s.table("ostan").get(p.get("ostanId")), city = s.table("shahrestan").get(p.get("shahrestanId"));
                if (ostan == null || city == null || !city.get("ostanId").equals(ostan.get("id"))) return "errordade";
                s.insert("address", "uid", uid, "onvan", p.getOrDefault("onvan", ""), "name", p.getOrDefault("name", ""),
                        "tel", p.getOrDefault("tel", ""), "address", p.get("address").trim(), "codeposti", p.getOrDefault("codeposti", ""),
                        "ostanId", ostan.get("id"), "ostanName", ostan.get("name"), "shahrestanId", city.get("id"),
                        "shahrestanName", city.get("name"), "lat", p.getOrDefault("lat", ""), "lon", p.getOrDefault("lon", ""));
                return "ok";
            }
            case "/shoopingCart.php":
                return "true".equals(p.get("submitOr")) ? submitOrder(s, uid, p) : null;
            default:
                return null;
        }
    }

    /** Stores the order and its items (with a requested picture and its note); the reply is the tracking code, or "@@" and why not. */
    private static String submitOrder(ShopServer s, String uid, Map<String, String> p) {
        String shopId = p.getOrDefault("shopId", "");
        List<Map<String, String>> items = new ArrayList<>();
        long total = 0, count = 0;
        for (String id : p.getOrDefault("products", "").split("#")) {
            Map<String, String> prod = s.table("product").get(id);
            if (prod == null || !shopId.equals(prod.get("admins_id"))) continue;
            long num = number(p.get("countProd" + id));
            if (num <= 0) continue;
            long price = number(prod.get("price"));
            total += num * price;
            count += num;
            items.add(Map.of("id", id, "onvan", prod.get("name"), "img", prod.getOrDefault("img", ""),
                    "tedad", String.valueOf(num), "price1", String.valueOf(price), "price2", prod.getOrDefault("price2", "0"),
                    "req_pic", p.getOrDefault("req_pic" + id, "0"), "reqpic_tozih", p.getOrDefault("reqpic_tozih" + id, "")));
        }
        if (items.isEmpty()) return "@@" + s.texts.get("empty_order");
        String address = p.getOrDefault("address", "");
        Map<String, String> saved = s.table("address").get(p.getOrDefault("addressId", ""));
        if (saved != null && saved.get("uid").equals(uid))
            address = saved.get("shahrestanName") + "، " + saved.get("address");
        String code = String.valueOf(100000 + s.lastId + 1);
        Map<String, String> order = s.insert("order", "uid", uid, "shopId", shopId,
                "orders", items.stream().map(i -> i.get("onvan")).collect(Collectors.joining("، ")),
                "price", String.valueOf(total), "downloadFile", "", "stat", s.texts.get("order_new"), "stat_code", "0",
                "dates", ShopServer.now(), "rahgiri", code, "main_rahgiri", code, "paymentName", p.getOrDefault("ersal", ""),
                "delivered", "0", "paymentID", "0", "num", String.valueOf(count), "displayPayOnline", "0",
                "OrderBody", p.getOrDefault("name", "") + " " + p.getOrDefault("mobile", "") + " " + address,
                "OrderContent", p.getOrDefault("tozihat", "") + " " + p.getOrDefault("replacement", ""),
                "displayPeykOnMap", "0", "doneNazarSanji", "0");
        order.put("ordes", order.get("id"));
        for (Map<String, String> i : items) {
            List<Object> kv = new ArrayList<>(List.of("order", order.get("id")));
            i.forEach((k, v) -> { if (!k.equals("id")) { kv.add(k); kv.add(v); } });
            s.insert("orderItem", kv.toArray()).put("pid", i.get("id"));
        }
        return code;
    }

    private static long number(String v) {
        try {
            return (long) Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
