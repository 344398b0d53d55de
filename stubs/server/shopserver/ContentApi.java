// Part of the shop backend stand-in (see ShopServer): intro slides, blog, pages, invitations, product requests, contact details (issue 10).
package shopserver;

import java.util.Map;

class ContentApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        switch (path) {
            case "/getAppIntro.php":
                return ShopServer.jsonList("contacts", s.rows("intro", r -> true));
            default:
                return null;
        }
    }
}
