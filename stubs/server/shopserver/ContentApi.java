// Part of the shop backend stand-in (see ShopServer): intro slides, blog, pages, invitations, product requests, contact details (issue 10),
// and the pictures that records name.
package shopserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ContentApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "0");
        switch (path) {
            case "/getAppIntro.php":
                return ShopServer.jsonList("contacts", s.rows("intro", r -> true));
            case "/getBlogCats.php":
                return ShopServer.jsonList("cats", s.rows("blogcat", r -> true));
            case "/getBlog.php": {
                // a category's posts, newest first, in the category list's format
                List<Map<String, String>> posts = s.rows("blogpost", r -> r.get("cat").equals(p.get("catId")));
                Collections.reverse(posts);
                return ShopServer.jsonList("cats", posts);
            }
            case "/getBlogDetails.php": {
                Map<String, String> post = s.table("blogpost").get(p.getOrDefault("id", ""));
                return post == null ? "err" : ShopServer.json(post);
            }
            case "/getPage.php":
                return s.rows("page", r -> r.get("w").equals(p.get("w"))).stream().map(r -> r.get("matn")).findFirst().orElse("");
            case "/getAdminContactInfo.php":
                return s.rows("contact", r -> r.get("adminId").equals(p.get("adminId"))).stream()
                        .map(r -> ShopServer.obj("info", r.get("info"), "tel", r.get("tel"))).findFirst().orElse("err");
            case "/getInviteFriends.php": {
                // the invitation carries the user's mobile (else id) as the referral code
                String[] user = s.users.get(uid);
                String code = user == null || user[2].isEmpty() ? uid : user[2];
                return s.texts.getOrDefault("invite", "").replace("%code%", code);
            }
            case "/kala_req.php": {
                String name = p.getOrDefault("name", ""), tels = p.getOrDefault("tels", ""), tozihat = p.getOrDefault("tozihat", "");
                if (!"true".equals(p.get("submit")) || name.length() < 3 || !tels.matches("\\d{11}") || tozihat.length() < 5)
                    return "err";
                s.insert("kalaReq", "name", name, "tels", tels, "tozihat", tozihat, "dates", ShopServer.now());
                return "ok";
            }
            default:
                // a picture that a seeded or stored record names (one file or a list): a plain one-colour placeholder
                String file = path.substring(path.lastIndexOf('/') + 1);
                if (path.matches("/(Opitures|NewsPictures|galleryPics)/[^/]+\\.(png|jpe?g)") && s.tables.values().stream()
                        .flatMap(t -> t.values().stream()).flatMap(r -> r.values().stream())
                        .anyMatch(v -> Arrays.asList(v.split(",")).contains(file)))
                    return picture();
                return null;
        }
    }

    /** A 4x4 one-colour BMP whose bytes are all below 0x80, so the text reply carries them unchanged. */
    static String picture() {
        StringBuilder b = new StringBuilder("BM");
        for (int v : new int[]{102, 0, 54, 40, 4, 4, 1 | 24 << 16, 0, 48, 0, 0, 0, 0})
            for (int i = 0; i < 4; i++) b.append((char) (v >> 8 * i & 0xff));
        return b.append("\u0060\u0040\u0020".repeat(16)).toString();
    }
}
