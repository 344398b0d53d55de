// Part of the shop backend stand-in (see ShopServer): login, registration, profile, orders, wallet, customer club (issue 9).
package shopserver;

import java.util.Map;

class AccountApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        switch (path) {
            default:
                return null;
        }
    }
}
