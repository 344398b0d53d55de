// Part of the shop backend stand-in (see ShopServer): cart checks, checkout, addresses, order submission (issue 7).
package shopserver;

import java.util.Map;

class CartApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        switch (path) {
            default:
                return null;
        }
    }
}
