// Part of the shop backend stand-in (see ShopServer): products, categories, the home page, search, product questions (issue 6).
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

class CatalogApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "0"), id = p.getOrDefault("id", "");
        switch (path) {
            case "/getHomePage2.php": {
                // a chosen seller (adminId) sees only that seller's products, and no row left empty
                String seller = p.getOrDefault("adminId", "0");
                List<String> rows = new ArrayList<>();
                for (Map<String, String> row : s.rows("specialRow", r -> true)) {
                    List<Map<String, String>> banners = s.rows("banner", b -> b.get("row").equals(row.get("id")));
                    List<Map<String, String>> products = inCity(s, ids(s, row.get("products")), p).stream()
                            .filter(r -> seller.equals("0") || seller.equals(r.get("admins_id"))).collect(Collectors.toList());
                    if (products.isEmpty() && !seller.equals("0")) continue;
                    rows.add("{" + fields(row, "id", "onvan", "img", "color") + ",\"products\":"
                            + ShopServer.array(products) + ",\"banners\":" + ShopServer.array(banners) + "}");
                }
                List<Map<String, String>> cats = new ArrayList<>();
                for (Map<String, String> c : s.rows("category", c -> c.get("parrent_id").equals("0"))) {
                    cats.add(new java.util.LinkedHashMap<>(c));
                    cats.get(cats.size() - 1).put("hsc", subtree(s, c.get("id")).size() > 1 ? "1" : "0");
                }
                // The courier request is a tile among the categories while there are vehicles (the app opens PeykReq for id "0").
                if (!s.table("peyk").isEmpty())
                    cats.add(Map.of("id", "0", "name", s.texts.get("peykRequest"), "parrent_id", "0", "img", "", "hsc", "0"));
                return "{\"contacts\":" + ShopServer.array(s.rows("slider", r -> true)) + ",\"categories\":" + ShopServer.jsonList("contacts", cats)
                        + ",\"specialRows\":[" + String.join(",", rows) + "]}";
            }
            case "/getProdcuts.php":
                return products(s, p);
            case "/getProductsTezol.php": {
                String text = p.getOrDefault("search", ""), cat = p.getOrDefault("catId", "");
                Set<String> cats = subtree(s, cat);
                return ShopServer.jsonList("contacts", s.rows("product", r -> r.get("name").contains(text)
                        && (!cat.matches("\\d+") || cats.contains(r.get("cat")))));
            }
            case "/getProdImages.php": {
                Map<String, String> product = s.table("product").get(id);
                if (product == null) return "err";
                List<Object> images = new ArrayList<>();
                for (String img : product.getOrDefault("images", "").split(","))
                    if (!img.isEmpty()) images.add(ShopServer.obj("img", img));
                return "{\"tozih\":" + ShopServer.quote(product.getOrDefault("tozih", "")) + ",\"images\":" + images + "}";
            }
            case "/getProductDetails.php": {
                Map<String, String> product = s.table("product").get(id);
                if (product == null) return "err";
                List<Map<String, String>> similar = s.rows("product", r -> r.get("cat").equals(product.get("cat")) && !r.get("id").equals(id));
                return "{\"contacts\":[" + ShopServer.json(product) + "],\"similar\":" + ShopServer.array(similar) + "}";
            }
            case "/getAdminContactInfo.php": {
                Map<String, String> shop = s.table("shop").get(p.getOrDefault("adminId", ""));
                if (shop == null) return null; // not a seller: the shop's own details (ContentApi)
                return ShopServer.obj("info", shop.get("name") + "\n" + shop.getOrDefault("address", ""), "tel", shop.getOrDefault("tel", ""));
            }
            case "/doFav.php": {
                if (p.containsKey("shops")) return null;
                if (uid.equals("0") || !s.table("product").containsKey(id)) return "err";
                s.table("fav").values().removeIf(f -> f.get("uid").equals(uid) && f.get("pid").equals(id));
                if (p.getOrDefault("w", "").equals("true")) s.insert("fav", "uid", uid, "pid", id);
                return "ok";
            }
            case "/products_extFlds.php": {
                StringBuilder html = new StringBuilder("<html dir=\"rtl\"><body><table>");
                for (Map<String, String> spec : s.rows("spec", r -> r.get("pid").equals(p.getOrDefault("pidd", ""))))
                    html.append("<tr><th>").append(spec.get("name")).append("</th><td>").append(spec.get("value")).append("</td></tr>");
                return html.append("</table></body></html>").toString();
            }
            case "/getQuestionAnswer.php": {
                String pid = p.getOrDefault("pid", "");
                if (p.getOrDefault("what", "").equals("QA")) {
                    String msg = p.getOrDefault("msg", "").trim(), qid = p.getOrDefault("question_id", "0");
                    if (uid.equals("0") || msg.length() < 10 || !s.table("product").containsKey(pid)) return "err";
                    String[] user = s.users.get(uid);
                    s.insert("question", "pid", pid, "question_id", qid, "uid", uid, "name", user == null ? "" : user[1], "msg", msg, "approved", "0");
                    return "ok";
                }
                List<String> list = new ArrayList<>();
                for (Map<String, String> q : approved(s, pid, "0"))
                    list.add("{" + fields(q, "id", "msg") + ",\"answers\":" + ShopServer.array(approved(s, pid, q.get("id")).stream()
                            .map(a -> Map.of("id", a.get("id"), "msg", a.get("msg"), "name", a.get("name"))).collect(Collectors.toList())) + "}");
                return "{\"list\":[" + String.join(",", list) + "]}";
            }
            default:
                return null;
        }
    }

    /** A product list: a category (with its sub-categories), a special row, favourites, a search or the newest; then filters, sort and page. */
    static String products(ShopServer s, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "0"), id = p.getOrDefault("id", ""), what = p.getOrDefault("for", "");
        String search = p.getOrDefault("search", "0");
        List<Map<String, String>> list;
        if (what.equals("specialRows")) {
            Map<String, String> row = s.table("specialRow").get(id);
            list = row == null ? new ArrayList<>() : ids(s, row.get("products"));
        } else if (what.equals("like")) {
            list = ids(s, String.join(",", favs(s, uid)));
        } else if (what.equals("search_cat")) {
            list = s.rows("product", r -> s.table("category").getOrDefault(r.get("cat"), Map.of()).getOrDefault("name", "").contains(search));
        } else if (what.startsWith("search")) {
            list = s.rows("product", r -> r.get("name").contains(search) || r.getOrDefault("tozih", "").contains(search));
        } else if (!what.isEmpty()) {
            list = s.rows("product", r -> true);
        } else {
            Set<String> cats = subtree(s, id);
            list = s.rows("product", r -> cats.contains(r.get("cat")));
        }
        List<Map<String, String>> all = inCity(s, list, p);
        List<Map<String, String>> values = s.rows("filter", f -> all.stream().anyMatch(r -> has(f, r)));
        long from = number(p.get("filter_priceFrom"), 0), to = number(p.get("filter_priceTo"), Long.MAX_VALUE);
        Map<String, List<Map<String, String>>> chosen = s.rows("filter", f -> Arrays.asList(p.getOrDefault("filters", "").split(","))
                .contains(f.get("id"))).stream().collect(Collectors.groupingBy(f -> f.get("name")));
        List<Map<String, String>> shown = all.stream()
                .filter(r -> number(r.get("price"), 0) >= from && number(r.get("price"), 0) <= to)
                .filter(r -> !p.getOrDefault("filters_mojud", "0").equals("1") || number(r.get("num"), 0) > 0)
                .filter(r -> chosen.values().stream().allMatch(group -> group.stream().anyMatch(f -> has(f, r))))
                .sorted(order(p.getOrDefault("sort", "id_desc")))
                .skip((long) ShopServer.page(p) * ShopServer.PAGE_SIZE).limit(ShopServer.PAGE_SIZE).collect(Collectors.toList());
        List<String> cats = new ArrayList<>();
        for (Map<String, String> c : s.rows("category", c -> c.get("parrent_id").equals(id) && what.isEmpty()))
            cats.add(ShopServer.obj("mainCat", "0", "name", c.get("name"), "id", c.get("id"), "img", c.get("img"), "parrent", id));
        List<String> filters = new ArrayList<>();
        values.stream().collect(Collectors.groupingBy(f -> f.get("name"), java.util.LinkedHashMap::new, Collectors.toList()))
                .forEach((name, items) -> filters.add("{\"name\":" + ShopServer.quote(name) + ",\"items\":" + ShopServer.array(items.stream()
                        .map(f -> Map.of("id", f.get("id"), "name", f.get("value"))).collect(Collectors.toList())) + "}"));
        // restuan=1: the listed category is a restaurant, which the app lists one card a row.
        long restuan = what.isEmpty() ? number(s.table("category").getOrDefault(id, Map.of()).get("restuan"), 0) : 0;
        return "{\"contacts\":" + ShopServer.array(shown) + ",\"cats\":" + cats + ",\"filters\":" + filters + ",\"restuan\":" + restuan + "}";
    }

    static Comparator<Map<String, String>> order(String sort) {
        Comparator<Map<String, String>> newest = Comparator.comparingLong(r -> -number(r.get("id"), 0));
        switch (sort) {
            case "alpha": return Comparator.comparing(r -> r.get("name"));
            case "numvisit": return Comparator.comparingLong(r -> -number(r.get("numvisit"), 0));
            case "numforush": return Comparator.comparingLong(r -> -number(r.get("numforush"), 0));
            case "price_asc": return Comparator.comparingLong(r -> number(r.get("price"), 0));
            case "price_desc": return Comparator.comparingLong(r -> -number(r.get("price"), 0));
            case "takhfif": return Comparator.comparingLong(r -> number(r.get("price"), 0) - number(r.get("price2"), 0));
            default: return newest;
        }
    }

    static boolean has(Map<String, String> filter, Map<String, String> product) {
        return Arrays.asList(filter.get("products").split(",")).contains(product.get("id"));
    }

    /** Products listed by id, in that order. */
    static List<Map<String, String>> ids(ShopServer s, String ids) {
        return Arrays.stream(ids.split(",")).map(s.table("product")::get).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** Only the products of shops in the chosen city, when one is chosen. */
    static List<Map<String, String>> inCity(ShopServer s, List<Map<String, String>> list, Map<String, String> p) {
        String city = p.getOrDefault("cityId", "0");
        if (city.isEmpty() || city.equals("0")) return list;
        return list.stream().filter(r -> city.equals(s.table("shop").getOrDefault(r.get("admins_id"), Map.of()).get("cityId")))
                .collect(Collectors.toList());
    }

    /** A category and every category under it. */
    static Set<String> subtree(ShopServer s, String cat) {
        Set<String> ids = new java.util.HashSet<>(List.of(cat));
        for (int size = 0; size != ids.size(); ) {
            size = ids.size();
            s.rows("category", c -> ids.contains(c.get("parrent_id"))).forEach(c -> ids.add(c.get("id")));
        }
        return ids;
    }

    static List<String> favs(ShopServer s, String uid) {
        return s.rows("fav", f -> f.get("uid").equals(uid)).stream().map(f -> f.get("pid")).collect(Collectors.toList());
    }

    static List<Map<String, String>> approved(ShopServer s, String pid, String questionId) {
        return s.rows("question", q -> q.get("pid").equals(pid) && q.get("question_id").equals(questionId) && q.get("approved").equals("1"));
    }

    static String fields(Map<String, String> row, String... keys) {
        Map<String, String> some = new java.util.LinkedHashMap<>();
        for (String k : keys) some.put(k, row.getOrDefault(k, ""));
        String json = ShopServer.json(some);
        return json.substring(1, json.length() - 1);
    }

    static long number(String v, long otherwise) {
        try {
            return Long.parseLong(v.trim().replace(",", ""));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
