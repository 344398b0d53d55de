/*
 * Runs the cart and checkout screens end to end under Robolectric against ShopServer on port 8089.
 * Most tests seed rows with add, which goes through CartDatabase.addProduct. They then build Home
 * for a fresh user or the guest "0" and reach a shop's rows with cartTab and openCart. Checkout
 * goes through takmil, or through the normal path into SabadAddress or SabadKharid_s1, and
 * placeOrder submits the order and checks that the shop's cart is empty. confirm answers the
 * dialognavid dialogs. AppConfig.takmilEnabled is static, so takmil resets it in a finally block.
 */
package telbevik.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static telbevik.net.app.ScreensTest.await;
import static telbevik.net.app.ScreensTest.home;
import static telbevik.net.app.ScreensTest.row;
import static telbevik.net.app.ScreensTest.text;
import static telbevik.net.app.ScreensTest.visible;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cart.AppConfig;
import app.cart.CartDatabase;
import app.shop.ShopUtils;
import shopserver.ShopServer;
import telbevik.net.app.Util.ReqPic;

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
        // One product for shop 1201 and one for 1202, so the cart tab shows two shop rows.
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        RecyclerView shops = cartTab(home, "فروشگاه آفتاب");
        assertTrue(text(shops).contains("سوپرمارکت ستاره"));
        // The 1202 row shows one item and 55,000 تومان, the price 55000 of its single row with a
        // thousands separator.
        assertTrue(visible(row(shops, "فروشگاه آفتاب")).contains("1\n55,000تومان"));
        // Details on one shop row fills the shared list with that shop's products only. That is
        // why 1301, which belongs to shop 1201, must not appear.
        row(shops, "فروشگاه آفتاب").findViewById(R.id.tv_joziyat).performClick();
        ListView rows = home.findViewById(R.id.list);
        await(() -> listText(rows).contains("مایع ظرفشویی"));
        assertFalse(listText(rows).contains("شیر کم چرب"));
        // The back button inside home_tab hides the tab and shows home_page again.
        home.findViewById(R.id.home_tab).findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_page).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_tab).getVisibility());
    }

    @Test
    public void badgeCountsWhatIsInTheCart() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        // Two added products, each with quantity one, show as 2 on the badge.
        assertEquals("2", ((TextView) home.findViewById(R.id.text_numkharid)).getText().toString());
    }

    @Test
    public void plusMinusAndDeleteChangeTheRowsAndTheTotal() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1306, "دوغ محلی", "15000", "30", "0", "1201", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        ListView rows = openCart(home, "سوپرمارکت ستاره");
        TextView total = home.findViewById(R.id.jamkharid);
        // Starting total: 25000 + 15000 = 40,000.
        assertEquals("40,000 تومان", total.getText().toString());
        // Rows are looked up again after each click, so every check reads whichever view shows the
        // row at that moment.
        listRow(rows, "شیر کم چرب").findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) listRow(rows, "شیر کم چرب").findViewById(R.id.tvtedad)).getText().toString());
        // Milk is now at 2, so the total is 2 × 25000 + 15000 = 65,000.
        assertEquals("65,000 تومان", total.getText().toString());
        // Two minus clicks from 2 leave 1, so the second click does not take the row to 0.
        listRow(rows, "شیر کم چرب").findViewById(R.id.minus).performClick();
        listRow(rows, "شیر کم چرب").findViewById(R.id.minus).performClick();
        assertEquals("1", ((TextView) listRow(rows, "شیر کم چرب").findViewById(R.id.tvtedad)).getText().toString());
        listRow(rows, "دوغ محلی").findViewById(R.id.del).performClick();
        // Delete asks first, and the row goes only after OK. Only milk at 1 is left, so the total
        // is 25,000.
        confirm("آیا از حذف این محصول مطمئن هستید؟");
        assertFalse(listText(rows).contains("دوغ محلی"));
        assertEquals("25,000 تومان", total.getText().toString());
    }

    /** Plus stops at the row's maximum; minus never goes under the minimum order. */
    @Test
    public void plusStopsAtTheMaximumAndMinusAtTheMinimumOrder() throws Exception {
        // max "2" caps 1303 at two units. 1302 is added with minOrder 2.
        add(1303, "پنیر سفید", "60000", "2", "65000", "1201", 0, 0, 1);
        add(1302, "ماست پرچرب", "32000", "25", "0", "1201", 0, 2, 1);
        Home home = home(ScreensTest.freshUser());
        ListView rows = openCart(home, "سوپرمارکت ستاره");
        listRow(rows, "پنیر سفید").findViewById(R.id.plus).performClick();
        // From 1, the first plus reaches the maximum of 2. The second plus only shows
        // no_more_available and the count stays 2.
        listRow(rows, "پنیر سفید").findViewById(R.id.plus).performClick();
        assertEquals(home.getString(R.string.no_more_available), ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) listRow(rows, "پنیر سفید").findViewById(R.id.tvtedad)).getText().toString());
        // 1302 already shows its minimum order of 2, and minus leaves it at 2.
        assertEquals("2", ((TextView) listRow(rows, "ماست پرچرب").findViewById(R.id.tvtedad)).getText().toString());
        listRow(rows, "ماست پرچرب").findViewById(R.id.minus).performClick();
        assertEquals("2", ((TextView) listRow(rows, "ماست پرچرب").findViewById(R.id.tvtedad)).getText().toString());
    }

    /** Deleting the last row, or removing all, empties that shop's cart only and returns to Home. */
    @Test
    public void removeAllEmptiesOnlyThatShopsCart() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        openCart(home, "سوپرمارکت ستاره");
        // Remove all clears shop 1201 and finishes Home. The Home that follows counts only the
        // 1202 row.
        home.findViewById(R.id.removeall).performClick();
        confirm(home.getString(R.string.sure_remove_all_orders));
        assertTrue(home.isFinishing());
        Home next = ScreensTest.follow(home, Home.class);
        assertEquals("1", ((TextView) next.findViewById(R.id.text_numkharid)).getText().toString());
        ListView rows = openCart(next, "فروشگاه آفتاب");
        // Deleting the last row of 1202 restarts Home as well, and the badge there reads 0.
        listRow(rows, "مایع ظرفشویی").findViewById(R.id.del).performClick();
        confirm("آیا از حذف این محصول مطمئن هستید؟");
        assertEquals("0", ((TextView) ScreensTest.follow(next, Home.class).findViewById(R.id.text_numkharid)).getText().toString());
    }

    @Test
    public void openingTheCartShowsClosedShopsAndRewritesPrices() throws Exception {
        // The row is stored at 20000, but after opening, both the row and the total show 25,000
        // because the check on open rewrites the stored price.
        add(1301, "شیر کم چرب", "20000", "40", "28000", "1201", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        ListView rows = openCart(home, "سوپرمارکت ستاره");
        // The same check lists the closed shops in the latest dialog.
        assertTrue(body(ShadowDialog.getLatestDialog()).contains("بوتیک نگار"));
        assertEquals("25,000 تومان", ((TextView) listRow(rows, "شیر کم چرب").findViewById(R.id.gheymat)).getText().toString());
        assertEquals("25,000 تومان", ((TextView) home.findViewById(R.id.jamkharid)).getText().toString());
    }

    /** Notes need 3 characters; the replacement choice keeps its row's label. */
    @Test
    public void notesAndReplacementChoiceAreSaved() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        openCart(home, "سوپرمارکت ستاره");
        home.findViewById(R.id.fab_tozihat).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        EditText field = notes.findViewById(R.id.et_dialogtihat_tozihat);
        // Two letters are below the three-character minimum, so submit only shows a toast and the
        // dialog stays open.
        field.setText("اب");
        notes.findViewById(R.id.bt_dialogtizhat_submit).performClick();
        assertEquals("توضیحات را وارد کنید", ShadowToast.getTextOfLatestToast());
        field.setText("زنگ نزنید");
        notes.findViewById(R.id.bt_dialogtizhat_submit).performClick();
        assertFalse(notes.isShowing());
        home.findViewById(R.id.ln_sabad_replacement).performClick();
        Dialog replace = ShadowDialog.getLatestDialog();
        // The best option's label is read from the dialog, so the check compares against whatever
        // the layout shows. Both choices are saved in settings as sabad_tozihat and
        // sabad_replacment.
        String best = ((TextView) replace.findViewById(R.id.tv_replace_best)).getText().toString();
        replace.findViewById(R.id.ln_replace_best).performClick();
        SharedPreferences settings = home.getSharedPreferences("settings", 0);
        assertEquals("زنگ نزنید", settings.getString("sabad_tozihat", ""));
        assertEquals(best, settings.getString("sabad_replacment", ""));
    }

    /** A product that asks for a picture, added from its card: the picture shows on its cart row and goes with the order. */
    @Test
    public void requestedPictureShowsOnTheRowAndGoesWithTheOrder() throws Exception {
        String uid = ScreensTest.freshUser();
        Home home = home(uid);
        // Added from the product card in بهداشتی rather than through add, so the row carries what
        // the card sets, including the picture request.
        Products list = ProductsTest.category(home, "بهداشتی");
        await(() -> text(ProductsTest.list(list)).contains("پودر لباسشویی"));
        row(ProductsTest.list(list), "پودر لباسشویی").findViewById(R.id.tv_addsabad).performClick();
        ListView rows = openCart(home, "فروشگاه آفتاب");
        ImageView preview = listRow(rows, "پودر لباسشویی").findViewById(R.id.img_picreq);
        // No picture has been taken yet, so the preview has no drawable.
        assertNull(preview.getDrawable());
        listRow(rows, "پودر لباسشویی").findViewById(R.id.img_pic).performClick();
        ReqPic screen = ScreensTest.follow(home, ReqPic.class);
        // Tapping the row's picture opens ReqPic with the product id 1310.
        assertEquals("1310", screen.getIntent().getStringExtra("id"));
        screen.findViewById(R.id.bt_reqpic_submit).performClick();
        // Submitting without a picture is refused with choose_picture.
        assertEquals(screen.getString(R.string.choose_picture), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.bt_reqpic_camera).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The camera result comes back as a 40x30 bitmap in the data extra. This is the thumbnail
        // form of ACTION_IMAGE_CAPTURE when no output URI is given.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        screen.findViewById(R.id.bt_reqpic_submit).performClick();
        Home back = ScreensTest.follow(screen, Home.class);
        ImageView shown = listRow(openCart(back, "فروشگاه آفتاب"), "پودر لباسشویی").findViewById(R.id.img_picreq);
        // Width 40 shows that the row now displays the camera bitmap.
        assertEquals(40, shown.getDrawable().getIntrinsicWidth());

        // Column 3 of shop 1202's request row holds the picture string. It is read before ordering
        // because placeOrder empties that shop's cart.
        String picture = new CartDatabase(back).open().getRequestInfo("1202").getString(3);
        shadowOf(back).clearNextStartedActivities(); // the camera's intent is still queued
        Sabad_Takmil last = takmil(back);
        placeOrder(last);
        // Removes everything but digits from the tracking text to leave the code.
        String code = ((TextView) last.findViewById(R.id.tv_takmil_rahgiri)).getText().toString().replaceAll("\\D", "");
        // The order details from ShopServer must carry the same req_pic string, which proves the
        // picture went with the order.
        JSONObject item = new JSONObject(AccountTest.get("http://localhost:8089/getOrderDetails.php?uid=" + uid + "&rahgiri=" + code))
                .getJSONArray("OrderDetailsItems").getJSONObject(0);
        assertEquals(picture, item.getString("req_pic"));
    }

    /** A picture chosen from the gallery is stored on its row as Base64. */
    @Test
    public void galleryPictureIsStoredOnTheRow() throws Exception {
        // reqPic 1 marks 1306, in shop 1201, as a product that asks for a picture.
        add(1306, "دوغ محلی", "15000", "30", "0", "1201", 1, 0, 1);
        Bitmap picked = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the URI with the shadow resolver, so the app can open it as a 20x10 PNG
        // stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // ReqPic is built directly with product id 1306 instead of being reached from the cart.
        ReqPic screen = Robolectric.buildActivity(ReqPic.class, new Intent().putExtra("id", "1306")).setup().get();
        screen.findViewById(R.id.bt_reqpic_gallery).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        ((EditText) screen.findViewById(R.id.et_reqpic_tozih)).setText("همین بسته");
        screen.findViewById(R.id.bt_reqpic_submit).performClick();
        // getRequestInfo is keyed by the shop id 1201 here. Column 3 decodes back to width 20, and
        // column 4 holds the note.
        Cursor row = new CartDatabase(screen).open().getRequestInfo("1201");
        assertEquals(20, ShopUtils.decodeBase64Bitmap(row.getString(3)).getWidth());
        assertEquals("همین بسته", row.getString(4));
    }

    @Test
    public void guestMustLogInFirstWhenTheShopAsksForIt() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        // uid "0" is the guest. With the shop settings as loaded, checkout asks the guest to log
        // in and then starts Login with for=1.
        Home home = home("0");
        openCart(home, "سوپرمارکت ستاره");
        home.findViewById(R.id.takmil).performClick();
        confirm(home.getString(R.string.login_to_submit_order));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("for", 0));
    }

    @Test
    public void guestChecksOutWithNameMobileAndAddress() throws Exception {
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home home = home("0");
        // With kharid_ba_sabtenam set to 0, guest checkout goes on to SabadKharid_s1 with for
        // "new" instead of asking for a login.
        home.getSharedPreferences("settings", 0).edit().putInt("kharid_ba_sabtenam", 0).commit();
        openCart(home, "فروشگاه آفتاب");
        home.findViewById(R.id.takmil).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        SabadKharid_s1 s1 = ScreensTest.follow(home, SabadKharid_s1.class);
        assertEquals("new", s1.getIntent().getStringExtra("for"));
        ((EditText) s1.findViewById(R.id.et_s1_name)).setText("سارا کریمی");
        ((EditText) s1.findViewById(R.id.et_s1_mobile)).setText("0912345");
        s1.findViewById(R.id.bt_s1_next).performClick();
        // A seven-digit mobile is refused with enter_mobile. The eleven-digit one below passes.
        assertEquals(s1.getString(R.string.enter_mobile), ShadowToast.getTextOfLatestToast());
        ((EditText) s1.findViewById(R.id.et_s1_mobile)).setText("09123456789");
        ((EditText) s1.findViewById(R.id.et_s1_address)).setText("ایرانشهر، خیابان بهار، پلاک ۴");
        s1.findViewById(R.id.bt_s1_next).performClick();
        Sabad_Takmil last = ScreensTest.follow(s1, Sabad_Takmil.class);
        // The total is 55,000, from the single 1309 row.
        assertEquals("55,000 تومان", ((TextView) last.findViewById(R.id.tv_takmil_jam)).getText().toString());
        placeOrder(last);
    }

    @Test
    public void userChecksOutToANewAddress() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        String uid = ScreensTest.freshUser();
        Home home = home(uid);
        // Notes saved before checkout must show again on the last step.
        home.getSharedPreferences("settings", 0).edit().putString("sabad_tozihat", "زنگ نزنید").commit();
        openCart(home, "سوپرمارکت ستاره");
        home.findViewById(R.id.takmil).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        SabadAddress addresses = ScreensTest.follow(home, SabadAddress.class);
        // A fresh user has no addresses yet, so tv_no_address becomes visible.
        await(() -> addresses.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE);
        addresses.findViewById(R.id.bt_add_address).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_address_onvan)).setText("محل کار");
        ((EditText) form.findViewById(R.id.et_address_text)).setText("خیابان دانشگاه، ساختمان نور");
        form.findViewById(R.id.tv_address_ostan).performClick();
        pick("سیستان و بلوچستان");
        form.findViewById(R.id.tv_address_shahrestan).performClick();
        pick("زاهدان");
        form.findViewById(R.id.bt_address_submit).performClick();
        // Submitting before a map point is set is refused with location_not_defined.
        assertEquals(addresses.getString(R.string.location_not_defined), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.tv_address_map).performClick();
        Dialog map = ShadowDialog.getLatestDialog();
        // An ACTION_UP at (120, 80) on the map sets the point. OK then closes the map dialog.
        map.findViewById(R.id.mapMabda).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 80, 0));
        map.findViewById(R.id.bt_dialogmap_ok).performClick();
        assertFalse(map.isShowing());
        form.findViewById(R.id.bt_address_submit).performClick();
        LinearLayout list = addresses.findViewById(R.id.ln_addresses);
        await(() -> visible(list).contains("زاهدان، خیابان دانشگاه، ساختمان نور"));
        // The new address row shows its title, then the city joined to the address text.
        assertEquals("محل کار\nزاهدان، خیابان دانشگاه، ساختمان نور\n", visible(list));
        list.getChildAt(0).performClick();
        Sabad_Takmil last = ScreensTest.follow(addresses, Sabad_Takmil.class);
        assertEquals("زنگ نزنید", ((TextView) last.findViewById(R.id.tv_takmil_tozihat)).getText().toString());
        placeOrder(last);
        // Cart rows are not tied to a user, so a Home for another fresh user still counts the 1202
        // row left after shop 1201's order.
        assertEquals("1", ((TextView) home(ScreensTest.freshUser()).findViewById(R.id.text_numkharid)).getText().toString());

        String code = ((TextView) last.findViewById(R.id.tv_takmil_rahgiri)).getText().toString().replaceAll("\\D", "");
        // The order then appears under سفارش های من for the same uid, with its code and its
        // product.
        RecyclerView orders = AccountTest.menu(home(uid), "سفارش های من", Order.class).findViewById(R.id.rc_list);
        await(() -> text(orders).contains(code));
        assertTrue(text(orders).contains("شیر کم چرب"));
    }

    @Test
    public void checkoutUnderTheShopsMinimumShowsItsMessage() throws Exception {
        // 15000 alone is below shop 1201's minimum of 20,000, so checkout shows the message and
        // starts no activity.
        add(1306, "دوغ محلی", "15000", "30", "0", "1201", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        openCart(home, "سوپرمارکت ستاره");
        home.findViewById(R.id.takmil).performClick();
        await(() -> body(ShadowDialog.getLatestDialog()).startsWith("حداقل"));
        assertEquals("حداقل مبلغ سفارش از سوپرمارکت ستاره 20,000 تومان است", body(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** With AppConfig.takmilEnabled the cart goes straight to the last step. */
    @Test
    public void takmilEnabledSkipsTheAddressStep() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        openCart(home, "سوپرمارکت ستاره");
        Sabad_Takmil last = takmil(home);
        assertEquals("1201", last.getIntent().getStringExtra("shopId"));
        // The total is 25,000 from the one 1301 row, and shopId carries shop 1201.
        assertEquals("25,000 تومان", ((TextView) last.findViewById(R.id.tv_takmil_jam)).getText().toString());
    }

    /** A shop row's own checkout: a guest is asked to log in; a user goes to the addresses for that shop. */
    @Test
    public void shopRowCheckoutAsksGuestsToLogInAndTakesUsersToTheirAddresses() throws Exception {
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home guest = home("0");
        RecyclerView shops = cartTab(guest, "فروشگاه آفتاب");
        // The shop row's own checkout gives the guest the same login question and starts Login.
        row(shops, "فروشگاه آفتاب").findViewById(R.id.tv_nahaie).performClick();
        confirm(guest.getString(R.string.login_to_submit_order));
        assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        Home user = home(ScreensTest.freshUser());
        RecyclerView userShops = cartTab(user, "فروشگاه آفتاب");
        // For a user, the same button opens SabadAddress with that shop's id and name.
        row(userShops, "فروشگاه آفتاب").findViewById(R.id.tv_nahaie).performClick();
        await(() -> shadowOf(user).peekNextStartedActivity() != null);
        SabadAddress addresses = ScreensTest.follow(user, SabadAddress.class);
        assertEquals("1202", addresses.getIntent().getStringExtra("shopId"));
        assertEquals("فروشگاه آفتاب", addresses.getIntent().getStringExtra("shopName"));
    }

    @Test
    public void freeDeliveryLinkShowsTheShopsAreas() throws Exception {
        add(1301, "شیر کم چرب", "25000", "40", "28000", "1201", 0, 0, 1);
        add(1309, "مایع ظرفشویی", "55000", "20", "60000", "1202", 0, 0, 1);
        Home home = home(ScreensTest.freshUser());
        RecyclerView shops = cartTab(home, "فروشگاه آفتاب");
        row(shops, "فروشگاه آفتاب").findViewById(R.id.tv_free_peyk).performClick();
        // Shop 1202 answers with area_not_choosen. Shop 1201 lists its areas in ln_dynamic inside
        // a dialog.
        await(() -> home.getString(R.string.area_not_choosen).equals(ShadowToast.getTextOfLatestToast()));
        row(shops, "سوپرمارکت ستاره").findViewById(R.id.tv_free_peyk).performClick();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ln_dynamic) != null);
        String areas = visible(ShadowDialog.getLatestDialog().findViewById(R.id.ln_dynamic));
        assertTrue(areas.contains("مرکز شهر") && areas.contains("حومه"));
    }

    /** Checks out the open cart with AppConfig.takmilEnabled, which goes straight to the last step. */
    static Sabad_Takmil takmil(Home home) throws Exception {
        // Set only around the click. finally resets the static flag even when the wait fails, so
        // later tests take the normal path.
        AppConfig.takmilEnabled = true;
        try {
            home.findViewById(R.id.takmil).performClick();
            // peek leaves the started intent queued, so follow can still consume it.
            await(() -> shadowOf(home).peekNextStartedActivity() != null);
        } finally {
            AppConfig.takmilEnabled = false;
        }
        return ScreensTest.follow(home, Sabad_Takmil.class);
    }

    /** Submits the order, sees its tracking code and that shop's cart emptied. */
    static void placeOrder(Sabad_Takmil last) throws Exception {
        // The shop id is read before submitting, because the cart check at the end needs it.
        String shopId = ShopUtils.getShopId(last);
        last.findViewById(R.id.bt_takmil_submit).performClick();
        TextView code = last.findViewById(R.id.tv_takmil_rahgiri);
        // Waits until the tracking text has been filled in.
        await(() -> code.getText().length() > 0);
        // The text must be order_submitted followed only by digits, and the latest dialog must
        // show the same text.
        assertTrue(code.getText().toString().matches(last.getString(R.string.order_submitted) + "\\d+"));
        assertEquals(code.getText().toString(), body(ShadowDialog.getLatestDialog()));
        // After the order, that shop has no cart rows left.
        assertEquals(0, new CartDatabase(last).open().countByShop(shopId));
    }

    /** Waits for the ListDialog of places and taps the named one. */
    static void pick(String name) throws Exception {
        // The list dialog appears after the tap, so this waits for its lv view.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        ListView places = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        for (int i = 0; i < places.getAdapter().getCount(); i++)
            if (places.getAdapter().getItem(i).equals(name)) {
                // performItemClick with a null view still runs the list's item listener for
                // position i.
                places.performItemClick(null, i, i);
                return;
            }
        // Fails when no item equals the name exactly.
        throw new AssertionError("no place " + name);
    }

    /** Opens Home's cart tab and waits for the named shop's row. */
    static RecyclerView cartTab(Home home, String shop) throws Exception {
        home.findViewById(R.id.tab_cart).performClick();
        RecyclerView shops = home.findViewById(R.id.rc_sabad_s2);
        // The tab fills after loading, so this waits for an adapter and for the shop's name.
        await(() -> shops.getAdapter() != null && text(shops).contains(shop));
        return shops;
    }

    static ListView openCart(Home home, String shop) throws Exception {
        RecyclerView shops = cartTab(home, shop);
        row(shops, shop).findViewById(R.id.tv_joziyat).performClick();
        // the store check on open shows the closed shops, then reloads the rows
        await(() -> body(ShadowDialog.getLatestDialog()).contains("بوتیک نگار"));
        // The same list view serves whichever shop was opened last.
        return home.findViewById(R.id.list);
    }

    static String body(Dialog dialog) {
        // Returns "" when there is no dialog or the dialog has no dialognavid body. That lets
        // await conditions call it before any dialog exists.
        TextView body = dialog == null ? null : dialog.findViewById(R.id.dialognavid_tv_body);
        return body == null ? "" : body.getText().toString();
    }

    /** Checks the latest dialog asks the question and taps its OK. */
    static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, body(dialog));
        dialog.findViewById(R.id.dialognavid_bt_ok).performClick();
    }

    static View listRow(ListView list, String text) {
        // listText lays the list out first. Without measure and layout the ListView creates no
        // child views to scan.
        listText(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (visible(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    static void add(int id, String name, String price, String max, String price2, String shop, int reqPic, int minOrder, int step) {
        // Only name, id, price, max, price2, shop, reqPic, minOrder and step vary. Every other
        // addProduct argument is fixed, and each call opens a new CartDatabase on the application
        // context.
        new CartDatabase(RuntimeEnvironment.getApplication()).open()
                .addProduct(name, "", id, price, max, "1", price2, "0", 1102, 0, 0, shop, reqPic, 0, minOrder, step, 0);
    }

    static String listText(ListView v) {
        // A fixed 1080x4000 pixel layout makes the ListView create views for the rows that fit.
        // Rows below 4000 pixels would not be found.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        return visible(v);
    }
}
