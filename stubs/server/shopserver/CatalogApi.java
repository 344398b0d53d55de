// Part of the shop backend stand-in (see ShopServer): products, categories, the home page, search, product questions (issue 6).
package shopserver;

import java.util.Map;

class CatalogApi implements ShopServer.Api {
    @Override
    public String reply(ShopServer s, String path, Map<String, String> p) {
        switch (path) {
            default:
                return null;
        }
    }
}
