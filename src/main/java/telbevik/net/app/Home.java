/*
 * Builds the main screen. onCreate sets the header, wires the drawer entries and the bottom tabs,
 * loads the home page from ShopUtils.buildHomeUrl, and shows any push message in the launch
 * intent. Cart, favourites and profile are fragments placed in the home_tab container over the
 * home_page view. The tab field holds the fragment shown, and showTab, closeTab and onBackPressed
 * keep it and the two views' visibility in step. Back first closes the drawer, then an open tab,
 * and only then leaves.
 */
package telbevik.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.ActionListener;
import app.cart.CategoryListener;
import app.cart.CityPicker;
import app.cart.HttpGetTask;
import app.cart.MessageDialog;
import app.cart.SpecialRowsBuilder;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.lists.ChoiceItem;
import app.shop.CatsAdapter;
import app.shop.CartFragment;
import app.shop.SabadFragment;
import app.shop.ShopUtils;

/**
 * The main screen: the shared header, the home page, a drawer whose entries open the app's screens
 * and tabs (cart, favourites, profile) shown over the home page. Extra "for": 1 opens the cart,
 * 4 the profile.
 */
public class Home extends AppCompatActivity implements CategoryListener {
    /**
     * Assigned before any entry is wired, since every entry's listener closes it.
     */
    private DrawerLayout drawerLayout;
    /**
     * The fragment in home_tab, or null while the home page shows. Back and the home tab button
     * both test it.
     */
    private Fragment tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShopUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        setSupportActionBar(findViewById(R.id.appbar));
        new ShopUtils(this).setupHeader(getString(R.string.app_name));

        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // Each of these entries closes the drawer and starts its screen. The links below go
        // through ShopUtils.navigateTo with a link type name instead.
        addDrawerEntry(R.id.drawer_msgbox, MsgBox.class);
        addDrawerEntry(R.id.drawer_tickets, Tickets.class);
        addDrawerEntry(R.id.drawer_faq, FaqAct.class);
        addDrawerEntry(R.id.drawer_sellers, Forushgahha.class);
        addDrawerEntry(R.id.drawer_store, SabtForushgah.class);
        addDrawerLink(R.id.drawer_blog, "weblog");
        addDrawerLink(R.id.drawer_guide, "guide");
        addDrawerLink(R.id.drawer_contactus, "contactus");
        findViewById(R.id.drawer_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // The drawer closes first, then a CityPicker is constructed with this activity.
                new CityPicker(Home.this);
            }
        });
        findViewById(R.id.drawer_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                ShopUtils.showInviteFriends(Home.this);
            }
        });
        findViewById(R.id.drawer_product_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                ShopUtils.showProductRequestDialog(Home.this);
            }
        });

        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes any open tab and refreshes the cart badge.
                closeTab();
            }
        });
        findViewById(R.id.tab_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCart();
            }
        });
        findViewById(R.id.tab_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new Fav_Fragment());
            }
        });
        findViewById(R.id.tab_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(new UserProfile());
            }
        });
        // The page request starts before any push dialog shows over it.
        loadHomePage();
        showPushMessage(getIntent());
    }

    /**
     * The tab that "for" asks for, once Home has started: a tab's fragment sets up its views and
     * database only then.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The default of 0 leaves the home page showing.
        int page = getIntent().getIntExtra("for", 0);
        if (page == 1) {
            showCart();
        } else if (page == 4) {
            showTab(new UserProfile());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to a running Home only shows its push message; "for" is read only
        // in onPostCreate.
        showPushMessage(intent);
    }

    /**
     * A push message the user opened (NotificationHelper): its text, then its link.
     */
    private void showPushMessage(final Intent intent) {
        // Only intents carrying "message" show the dialog, titled with "onvan". Its action
        // dismisses it first, then follows "linktype" and "link" through handleAction.
        if (intent.getStringExtra("message") != null) {
            final MessageDialog dialog = new MessageDialog(this, intent.getStringExtra("onvan"), intent.getStringExtra("message"));
            dialog.setListener(new ActionListener() {
                @Override
                public void onAction(int which) {
                    dialog.dismiss();
                    ShopUtils.handleAction(Home.this, intent.getStringExtra("linktype"), intent.getStringExtra("link"));
                }
            });
            dialog.show();
        }
    }

    /**
     * The home page (getHomePage2.php): its slider, the top categories and the special rows.
     */
    private void loadHomePage() {
        new HttpGetTask(new StringCallback() {
            @Override
            public void onResult(String result) {
                // On "errordade", the no-internet toast is shown and no part of the page is built.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(Home.this, getString(R.string.nointernet));
                    return;
                }
                // The slider is built first, from the same response as the grid and the special
                // rows.
                showSlider(ShopUtils.parseSliders(result));
                try {
                    RecyclerView cats = findViewById(R.id.rc_home_cats);
                    cats.setLayoutManager(new GridLayoutManager(Home.this, 2));
                    // Nested scrolling is turned off so the grid does not scroll on its own inside
                    // the page.
                    cats.setNestedScrollingEnabled(false);
                    // The categories are a string field, "categories", parsed again as a tree. If
                    // the response is not a JSON object, the exception is logged and only the grid
                    // is skipped.
                    CatsAdapter adapter = new CatsAdapter(Home.this, ShopUtils.parseCategoryTree(new JSONObject(result).optString("categories")));
                    adapter.twoColumn = true;
                    cats.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Constructed with the activity and the whole response, after the category grid.
                new SpecialRowsBuilder(Home.this, result);
            }
        }, false, this, "").execute(ShopUtils.buildHomeUrl(this));
    }

    private void showSlider(List<ChoiceItem> slides) {
        // The slider becomes visible only after slides are added, so an empty or null list leaves
        // it as the layout defines it.
        if (slides == null || slides.isEmpty()) {
            return;
        }
        SliderLayout slider = findViewById(R.id.home_slider);
        for (final ChoiceItem slide : slides) {
            DefaultSliderView view = new DefaultSliderView(this);
            view.description(slide.getLabel())
                    .image(getString(R.string.url) + "Opitures/" + slide.getImage())
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            // "link" is the link type and "h" its value, as banners follow theirs.
            view.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView v) {
                    ShopUtils.handleAction(Home.this, slide.getLinkType(), slide.getValue());
                }
            });
            slider.addSlider(view);
            // setDuration is called for each slide with a positive duration, so the last one wins:
            // durations 3000, 0 and 5000 leave 5000.
            if (slide.getDuration() > 0) {
                slider.setDuration(slide.getDuration());
            }
        }
        slider.setVisibility(View.VISIBLE);
    }

    /**
     * An entry that follows one of the app's link types (ShopUtils.navigateTo).
     */
    private void addDrawerLink(int viewId, final String type) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                // The first argument is an empty string and the second is the link type.
                ShopUtils.navigateTo(Home.this, "", type);
            }
        });
    }

    /**
     * The carts of every shop in a multi-seller build, else the one cart.
     */
    private void showCart() {
        // The multiseller boolean resource chooses between the list of shop carts and the single
        // cart.
        if (getResources().getBoolean(R.bool.multiseller)) {
            SabadFragment carts = new SabadFragment();
            showTab(carts);
            // reload runs after showTab because commitNow has already attached the fragment when
            // showTab returns.
            carts.reload();
        } else {
            showTab(new CartFragment());
        }
    }

    private void showTab(Fragment fragment) {
        // Recorded before the transaction so closeTab and back can remove it. replace drops any
        // fragment already in the container.
        tab = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.home_tab, fragment).commitNow();
        findViewById(R.id.home_tab).setVisibility(View.VISIBLE);
        findViewById(R.id.home_page).setVisibility(View.GONE);
    }

    private void closeTab() {
        if (tab != null) {
            // Removed synchronously, before the views are switched back.
            getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            tab = null;
        }
        findViewById(R.id.home_tab).setVisibility(View.GONE);
        findViewById(R.id.home_page).setVisibility(View.VISIBLE);
        // The badge is refreshed because the cart may have changed inside a tab.
        ShopUtils.updateCartBadge(this);
    }

    private void addDrawerEntry(int viewId, final Class<?> target) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(Home.this, target));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer only: the drawer, then the tab, then the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (tab != null) {
            closeTab();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Back from a page shown inside Home (its toolbar's back icon).
     */
    public void goBack() {
        // Takes the same path as the system back, so the drawer and tab rules apply.
        onBackPressed();
    }

    /**
     * Shows the cart of the shop whose row was chosen (its id is already saved as the current shop).
     */
    public void openShop(String shopId) {
        // Each call places a fresh CartFragment through showTab, so back returns to the home page.
        showTab(new CartFragment());
    }

    @Override
    public void onCartChanged() {
        // Home has no cart controls of its own, so only the badge changes.
        ShopUtils.updateCartBadge(this);
    }
}
