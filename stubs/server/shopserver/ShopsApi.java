// Part of the shop backend stand-in (see ShopServer): shops, category screens, cities, sellers, store registration, courier requests (issue 8).
package shopserver;

import java.util.Map;

class ShopsApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        switch (path) {
            default:
                return null;
        }
    }
}
