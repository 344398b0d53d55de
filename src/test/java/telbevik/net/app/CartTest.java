package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.home;
import static telbevik.net.app.ScreensTest.row;
import static telbevik.net.app.ScreensTest.text;
import static telbevik.net.app.ScreensTest.visible;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cart.CartDatabase;
import app.shop.CartFragment;
import shopserver.ShopServer;

/**
 * The cart and the checkout, from Home's cart tab, against the backend replacement on port 8089.
 * Products go into the cart through the app's own CartDatabase.addProduct, as a product card does.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    @BeforeClass
    public static void startServer() {
        ShopServer.ensureStarted(8089);
    }

    @Test
    public void cartTabListsEachShopsCartAndDetailsOpensOne() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        home.findViewById(R.id.tab_cart).performClick();
        RecyclerView shops = home.findViewById(R.id.rc_sabad_s2);
        await(() -> shops.getAdapter() != null && text(shops).contains("فروشگاه آفتاب"));
        assertTrue(text(shops).contains("سوپرمارکت ستاره"));
        row(shops, "فروشگاه آفتاب").findViewById(R.id.tv_joziyat).performClick();
        ListView rows = home.findViewById(R.id.list);
        await(() -> listText(rows).contains("مایع ظرفشویی"));
        assertFalse(listText(rows).contains("شیر کم چرب"));
    }

    @Test
    public void badgeCountsWhatIsInTheCart() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        assertEquals("2", ((TextView) home.findViewById(R.id.text_numkharid)).getText().toString());
    }

    static void add(int id, String name, String price, String max, String price2, String shop, int reqPic, int minOrder, int step) {
        new CartDatabase(RuntimeEnvironment.getApplication()).open()
                .addProduct(name, "", id, price, max, "1", price2, "0", 1102, 0, 0, shop, reqPic, 0, minOrder, step, 0);
    }

    static String listText(ListView v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        return visible(v);
    }
}
