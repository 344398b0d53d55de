// Part of the shop backend stand-in (see ShopServer): shops, category screens, cities, sellers, store registration, courier requests (issue 8).
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ShopsApi implements ShopServer.Api {
    /** The last server that answered, so a test can read what the app stored (stored()). */
    static ShopServer last;

    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        last = s;
        String uid = p.getOrDefault("uid", "0"), id = p.getOrDefault("id", "");
        switch (path) {
            case "/getCatsTezol.php": {
                String catId = p.getOrDefault("catId", "0"), shopId = p.getOrDefault("shopId", "");
                Set<String> below = CatalogApi.subtree(s, catId);
                List<Map<String, String>> cats = s.rows("category", c -> (catId.isEmpty() || catId.equals("0") || (below.contains(c.get("id")) && !c.get("id").equals(catId)))
                        && (shopId.isEmpty() || shopHas(s, shopId, c.get("id"))));
                List<Map<String, String>> out = new ArrayList<>();
                for (Map<String, String> c : cats)
                    out.add(Map.of("id", c.get("id"), "name", c.get("name"), "parrent_id", c.get("parrent_id"), "img", c.getOrDefault("img", ""),
                            "hsc", String.valueOf(s.rows("category", k -> c.get("id").equals(k.get("parrent_id"))).size())));
                Map<String, String> shop = s.table("shop").get(shopId);
                return "{\"header_image\":" + ShopServer.quote(shop == null ? "" : shop.getOrDefault("header_image", ""))
                        + "," + ShopServer.jsonList("contacts", out).substring(1);
            }
            case "/sellers/getShops.php": {
                String shopId = p.getOrDefault("shopId", ""), catId = p.getOrDefault("catId", ""), city = p.getOrDefault("cityId", "0");
                Set<String> cats = CatalogApi.subtree(s, catId);
                return ShopServer.jsonList("contacts", s.rows("shop", r -> (shopId.isEmpty() || r.get("id").equals(shopId))
                        && (catId.isEmpty() || cats.contains(r.get("catId")))
                        && (!shopId.isEmpty() || city.isEmpty() || city.equals("0") || city.equals(r.get("cityId")))
                        && (!p.containsKey("fav") || shop(s, r, uid).get("faved").equals("1")))
                        .stream().map(r -> shop(s, r, uid)).collect(Collectors.toList()));
            }
            case "/getLikeDislike.php": {
                if (uid.equals("0") || !s.table("shop").containsKey(id)) return "#err" + s.texts.get("voteUsersOnly");
                String what = p.getOrDefault("what", "");
                List<Map<String, String>> mine = s.rows("vote", v -> v.get("uid").equals(uid) && v.get("shop").equals(id));
                if (!mine.isEmpty() && mine.get(0).get("what").equals(what)) return "#err" + s.texts.get("votedBefore");
                mine.forEach(v -> s.table("vote").remove(v.get("id")));
                s.insert("vote", "uid", uid, "shop", id, "what", what);
                return ShopServer.obj("likes", votes(s, id, "like"), "dislikes", votes(s, id, "disLike"));
            }
            case "/doFav.php": {
                if (!"true".equals(p.get("shops"))) return null;
                s.rows("favShop", f -> f.get("uid").equals(uid) && f.get("shop").equals(id)).forEach(f -> s.table("favShop").remove(f.get("id")));
                if (p.getOrDefault("w", "").equals("true")) s.insert("favShop", "uid", uid, "shop", id);
                return "ok";
            }
            case "/getComments.php":
                return ShopServer.jsonList("contacts", s.rows("comment", c -> c.get("shop").equals(id)));
            case "/getAdminInfo.php": {
                Map<String, String> shop = s.table("shop").get(id);
                if (shop == null) return "errordade";
                return ShopServer.obj("forushgah_name", shop.get("name"), "address", shop.get("address"), "tel", shop.getOrDefault("tel", ""),
                        "lat", shop.getOrDefault("lat", ""), "lon", shop.getOrDefault("lon", ""));
            }
            case "/getShopGallery.php":
                return ShopServer.jsonList("images", s.rows("gallery", g -> g.get("shop").equals(id)));
            case "/getShahrha.php":
                return ShopServer.jsonList("contacts", s.rows("city", c -> true));
            case "/getForushgahha.php": {
                List<Map<String, String>> shops = s.rows("shop", r -> id.equals(r.get("cityId")));
                List<String> ids = shops.stream().map(r -> r.get("id")).collect(Collectors.toList());
                return ShopServer.jsonList("contacts", shops.stream().map(r -> Map.of("id", r.get("id"), "forushgah_name", r.get("name"),
                        "category_id", r.get("catId"), "picname_chandshahre", r.getOrDefault("logo", ""))).collect(Collectors.toList())).replaceAll("}$", "")
                        + "," + ShopServer.jsonList("gallery", s.rows("gallery", g -> ids.contains(g.get("shop")))).substring(1);
            }
            case "/getMainCats.php":
                return ShopServer.jsonList("contacts", s.rows("category", c -> c.get("parrent_id").equals("0"))).replaceAll("}$", "")
                        + ",\"sellerRules\":" + ShopServer.quote(s.texts.get("sellerRules")) + "}";
            case "/getSabtForushgah.php": {
                if (p.getOrDefault("name", "").isBlank() || p.getOrDefault("tel", "").isBlank()) return "@@" + s.texts.get("storeNameTel");
                if (!s.table("category").containsKey(p.getOrDefault("catId", ""))) return "err";
                s.insert("storeRequest", "name", p.get("name"), "namefamil", p.getOrDefault("namefamil", ""), "catId", p.get("catId"),
                        "shahr", p.getOrDefault("shahr", ""), "address", p.getOrDefault("address", ""), "tel", p.get("tel"), "noe", p.getOrDefault("noe", ""),
                        "lat", p.getOrDefault("lat", ""), "lon", p.getOrDefault("lon", ""), "tozihat", p.getOrDefault("tozihat", ""));
                return "ok";
            }
            case "/getPeyks.php":
                return ShopServer.jsonList("peyks", s.rows("peyk", r -> true));
            case "/peyk_request.php": {
                if (!s.table("peyk").containsKey(p.getOrDefault("peyk_vasayel_naghliye", ""))) return "errordade";
                Map<String, String> row = s.insert("peykRequest");
                for (String k : new String[]{"uid", "cityId", "city", "lat1", "longT1", "lat2", "longT2", "peyk_vasayel_naghliye", "name", "tel", "catid", "address", "address_maghsad"})
                    row.put(k, p.getOrDefault(k, ""));
                return "ok";
            }
            default:
                return null;
        }
    }

    /** Whether the shop sells in the category or below it. */
    static boolean shopHas(ShopServer s, String shopId, String catId) {
        Set<String> cats = CatalogApi.subtree(s, catId);
        return !s.rows("product", r -> shopId.equals(r.get("admins_id")) && cats.contains(r.get("cat"))).isEmpty();
    }

    static String votes(ShopServer s, String shop, String what) {
        return String.valueOf(s.rows("vote", v -> v.get("shop").equals(shop) && v.get("what").equals(what)).size());
    }

    static Map<String, String> shop(ShopServer s, Map<String, String> r, String uid) {
        Map<String, String> out = new java.util.LinkedHashMap<>(r);
        out.put("likes", votes(s, r.get("id"), "like"));
        out.put("dislike", votes(s, r.get("id"), "disLike"));
        out.put("num_comments", String.valueOf(s.rows("comment", c -> c.get("shop").equals(r.get("id"))).size()));
        out.put("faved", s.rows("favShop", f -> f.get("uid").equals(uid) && f.get("shop").equals(r.get("id"))).isEmpty() ? "0" : "1");
        return out;
    }

    /** The rows of a kind the app has stored on the running server (for tests). */
    public static List<Map<String, String>> stored(String kind) {
        return last.rows(kind, r -> true);
    }
}
