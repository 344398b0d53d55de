// Part of the shop backend stand-in (see ShopServer): login, registration, profile, orders, wallet, customer club (issue 9).
// Users are ShopServer's s.users (id, name, mobile, balance); the rest of an account (password, token p, names,
// bank card, referrer) is an "account" row of the same id. Wallet and club turnover are "gardesh" and "emtiaz" rows.
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

class AccountApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        String uid = p.getOrDefault("uid", "0");
        Map<String, String> acc = s.table("account").get(uid), conf = s.table("accountConf").get("4000");
        String[] user = s.users.get(uid);
        switch (path) {
            case "/login.php": {
                Map<String, String> a = byMobile(s, p.getOrDefault("mobile", ""));
                return a == null || !a.get("pass").equals(p.get("pass")) ? "@@" + s.texts.get("acc_wrongLogin") : session(s, a);
            }
            case "/register.php": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("09\\d{9}")) return "@@" + s.texts.get("acc_wrongMobile");
                if (byMobile(s, mobile) != null) return "@@" + s.texts.get("acc_mobileTaken");
                String name = p.getOrDefault("name", "").trim(), famil = p.getOrDefault("famil", "").trim();
                if (name.isEmpty() || famil.isEmpty()) return "@@" + s.texts.get("acc_enterName");
                if (p.getOrDefault("pass", "").length() < 4) return "@@" + s.texts.get("acc_shortPass");
                Map<String, String> a = s.insert("account", "name", name, "famil", famil, "pass", p.getOrDefault("pass", ""),
                        "p", UUID.randomUUID().toString(), "moaref", "0", "et1", "", "et2", "", "et3", "", "et4", "", "sheba", "");
                String id = a.get("id");
                s.users.put(id, new String[]{id, name + " " + famil, mobile, "0"});
                s.insert("emtiaz", "uid", id, "babat", s.texts.get("acc_welcomePoints"), "dates", ShopServer.now(), "mablagh", conf.get("welcome"));
                return session(s, a);
            }
            case "/editProfile.php":
                if (!owner(acc, p.get("p"))) return "err";
                if (p.getOrDefault("name", "").trim().isEmpty() || p.getOrDefault("famil", "").trim().isEmpty()) return "@@" + s.texts.get("acc_enterName");
                acc.put("name", p.getOrDefault("name", "").trim());
                acc.put("famil", p.getOrDefault("famil", "").trim());
                user[1] = acc.get("name") + " " + acc.get("famil");
                return "ok";
            case "/changePass.php":
                if (acc == null || !acc.get("pass").equals(p.get("oldpass"))) return "@@" + s.texts.get("acc_wrongPass");
                if (p.getOrDefault("newpass", "").length() < 4) return "@@" + s.texts.get("acc_shortPass");
                acc.put("pass", p.getOrDefault("newpass", ""));
                return "ok";
            case "/getTelegramSupport.php":
                return s.texts.getOrDefault("acc_telegramSupport", "");
            case "/enteghaleMojudi.php": {
                String[] target = s.users.values().stream().filter(u -> u[2].equals(p.get("mobileTarget"))).findFirst().orElse(null);
                if (target == null || user == null) return "notFound";
                if (!owner(acc, p.get("pass"))) return "@@" + s.texts.get("acc_wrongPass");
                long amount = amount(p.get("mablagh"));
                if (target == user) return "@@" + s.texts.get("acc_selfTransfer");
                if (amount <= 0) return "@@" + s.texts.get("acc_badAmount");
                if (amount > Long.parseLong(user[3])) return "notEnough";
                move(s, user, -amount, s.texts.get("acc_transferTo") + " " + target[2]);
                move(s, target, amount, s.texts.get("acc_transferFrom") + " " + user[2]);
                return "ok";
            }
            case "/getGardeshHesab.php":
                return join(ShopServer.obj("mojudi", user == null ? "0" : user[3]), ShopServer.jsonList("GardeshHesabItems", newest(s, "gardesh", uid, p)));
            case "/kifpul.php":
                // The bank's page: nothing is paid here, so it sends the user back through the app's link with no tracking code.
                return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + conf.get("returnLink") + "false\"></head><body>"
                        + s.texts.get("acc_notPaid") + " <a href=\"" + conf.get("returnLink") + "false\">" + s.texts.get("acc_backToApp") + "</a></body></html>";
            case "/getKifWithdraw.php":
                return ShopServer.jsonList("Act_WithDrawKifPulItems", newest(s, "withdraw", uid, p));
            case "/kifpul_req.php": {
                long amount = amount(p.get("mablagh"));
                if (user == null || amount <= 0) return s.texts.get("acc_badAmount");
                if (amount > Long.parseLong(user[3])) return s.texts.get("acc_notEnoughBalance");
                move(s, user, -amount, s.texts.get("acc_withdrawal"));
                s.insert("withdraw", "uid", uid, "dateReq", ShopServer.now(), "price", String.valueOf(amount), "stat", s.texts.get("acc_pending"), "stat_code", "1");
                return "ok";
            }
            case "/kifpul_bardasht_reqs.php": {
                Map<String, String> w = s.table("withdraw").get(p.getOrDefault("rowid", ""));
                if (w == null || !w.get("uid").equals(uid) || !w.get("stat_code").equals("1")) return "err";
                w.put("stat", s.texts.get("acc_cancelled"));
                w.put("stat_code", "0");
                move(s, user, Long.parseLong(w.get("price")), s.texts.get("acc_withdrawalCancelled"));
                return "ok";
            }
            case "/getShomareCart.php":
                if (!"saving".equals(p.get("for")))
                    return acc == null ? "{}" : ShopServer.obj("et1", acc.get("et1"), "et2", acc.get("et2"), "et3", acc.get("et3"), "et4", acc.get("et4"), "sheba", acc.get("sheba"));
                if (!owner(acc, p.get("p"))) return "err";
                for (String k : new String[]{"et1", "et2", "et3", "et4", "sheba"}) acc.put(k, p.getOrDefault(k, "").trim());
                return "ok";
            case "/bashgah.php":
                if ("reqPrize".equals(p.get("what"))) {
                    Map<String, String> prize = s.table("prize").get(p.getOrDefault("bashgah_prizes_id", ""));
                    if (prize == null || !owner(acc, p.get("p"))) return "@@" + s.texts.get("acc_prizeRefused");
                    if (points(s, uid) < Long.parseLong(prize.get("emtiaz"))) return "@@" + s.texts.get("acc_notEnoughPoints");
                    s.insert("emtiaz", "uid", uid, "babat", s.texts.get("acc_prize") + " " + prize.get("onvan"), "dates", ShopServer.now(), "mablagh", "-" + prize.get("emtiaz"));
                    return "ok";
                }
                return join(ShopServer.obj("emtiaz", String.valueOf(points(s, uid))), ShopServer.jsonList("GardeshHesabItems", newest(s, "emtiaz", uid, p)),
                        ShopServer.jsonList("CustomerClubItems", s.rows("prize", r -> true)));
            case "/getOrders.php":
                return ShopServer.jsonList("contacts", orders(s, uid));
            case "/getOrderDetails.php": {
                List<String> ids = orders(s, uid).stream().filter(o -> !p.containsKey("rahgiri") || p.get("rahgiri").equals(o.get("rahgiri")))
                        .map(o -> o.get("id")).collect(Collectors.toList());
                return ShopServer.jsonList("OrderDetailsItems", s.rows("orderItem", r -> ids.contains(r.get("order"))));
            }
            case "/getPeykPosition.php": {
                Map<String, String> o = order(s, uid, p.get("rahgiri"));
                return o == null || !o.containsKey("lat") ? "err" : ShopServer.obj("lat", Double.valueOf(o.get("lat")), "longti", Double.valueOf(o.get("longti")));
            }
            case "/getNazarSanji.php":
                return join(ShopServer.jsonList("zaf", s.rows("nazarZaf", r -> true)), ShopServer.jsonList("ghovat", s.rows("nazarGhovat", r -> true)));
            case "/shoopingCart.php": {
                if (!"true".equals(p.get("submitNazarat"))) return null;
                Map<String, String> o = order(s, uid, p.get("order_codeRahgiri"));
                if (o == null) return "err";
                s.insert("nazar", "uid", uid, "order", o.get("id"), "checked", p.getOrDefault("checked", ""), "checkedGhovat", p.getOrDefault("checkedGhovat", ""),
                        "nazareman", p.getOrDefault("nazareman", ""), "emoji", p.getOrDefault("emoji", ""));
                o.put("doneNazarSanji", "1");
                return "ok";
            }
            case "/confrimDelOrder.php": {
                Map<String, String> o = order(s, uid, p.get("id"));
                if (o == null || !"1".equals(o.get("doneNazarSanji"))) return "err";
                o.put("stat", s.texts.get("acc_received"));
                return "ok";
            }
            case "/getMoarefHa.php": {
                List<Map<String, String>> invited = s.rows("account", a -> uid.equals(a.get("moaref"))), users = new ArrayList<>(), commissions = new ArrayList<>();
                long percent = Long.parseLong(conf.get("moarefPercent"));
                for (Map<String, String> a : invited) {
                    List<Map<String, String>> bought = orders(s, a.get("id"));
                    long sum = bought.stream().mapToLong(o -> amount(o.get("price"))).sum();
                    users.add(Map.of("name", a.get("name") + " " + a.get("famil"), "getTedadeKoleKharideKarbar", String.valueOf(bought.size()),
                            "mablagheKharidMoaref", String.valueOf(sum), "pursante_moarefs", String.valueOf(sum * percent / 100)));
                    for (Map<String, String> o : bought)
                        commissions.add(Map.of("name", a.get("name") + " " + a.get("famil"), "babate", s.texts.get("acc_orderNo") + " " + o.get("rahgiri"),
                                "mablagh", String.valueOf(amount(o.get("price")) * percent / 100), "dates", o.getOrDefault("dates", "")));
                }
                return join(ShopServer.jsonList("MoarefHaUsers", users), ShopServer.jsonList("MoarefHa", commissions));
            }
            default:
                return null;
        }
    }

    /** JSON objects joined into one. */
    static String join(String... objects) {
        return "{" + java.util.Arrays.stream(objects).map(o -> o.substring(1, o.length() - 1)).collect(Collectors.joining(",")) + "}";
    }

    static Map<String, String> byMobile(ShopServer s, String mobile) {
        return s.users.values().stream().filter(u -> u[2].equals(mobile)).map(u -> s.table("account").get(u[0]))
                .filter(a -> a != null).findFirst().orElse(null);
    }

    /** The session the app stores: the user's id, names, mobile and the token p it sends back with its requests. */
    static String session(ShopServer s, Map<String, String> a) {
        return ShopServer.obj("uid", a.get("id"), "name", a.get("name"), "famil", a.get("famil"), "mobile", s.users.get(a.get("id"))[2], "p", a.get("p"));
    }

    static boolean owner(Map<String, String> acc, String token) {
        return acc != null && acc.get("p").equals(token);
    }

    /** An amount as typed, thousands separators and all; 0 when it holds no digits. */
    static long amount(String typed) {
        String digits = typed == null ? "" : typed.replaceAll("[^0-9]", "");
        return digits.isEmpty() || digits.length() > 15 ? 0 : Long.parseLong(digits);
    }

    static void move(ShopServer s, String[] user, long amount, String babat) {
        user[3] = String.valueOf(Long.parseLong(user[3]) + amount);
        s.insert("gardesh", "uid", user[0], "babat", babat, "dates", ShopServer.now(), "mablagh", String.valueOf(amount));
    }

    static long points(ShopServer s, String uid) {
        return s.rows("emtiaz", r -> r.get("uid").equals(uid)).stream().mapToLong(r -> Long.parseLong(r.get("mablagh"))).sum();
    }

    /** A user's rows of a kind, newest first, 50 a page. */
    static List<Map<String, String>> newest(ShopServer s, String kind, String uid, Map<String, String> p) {
        return s.rows(kind, r -> r.get("uid").equals(uid)).stream()
                .sorted(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.get("id"))).reversed())
                .skip(ShopServer.page(p) * 50L).limit(50).collect(Collectors.toList());
    }

    /** The user's orders as the cart's checkout stores them, newest first. */
    static List<Map<String, String>> orders(ShopServer s, String uid) {
        return s.rows("order", o -> uid.equals(o.get("uid"))).stream()
                .sorted(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.get("id"))).reversed()).collect(Collectors.toList());
    }

    static Map<String, String> order(ShopServer s, String uid, String rahgiri) {
        return orders(s, uid).stream().filter(o -> o.get("rahgiri") != null && o.get("rahgiri").equals(rahgiri)).findFirst().orElse(null);
    }
}
