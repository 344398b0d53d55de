/*
 * Builds the user profile screen. It has a header with the stored name and buttons to register,
 * log in, edit the profile or open the club history, plus a list menu whose rows depend on
 * resource flags, the wallet setting and AppConfig. onActivityCreated stores the host activity and
 * calls setupMenu, which runs setupHeader before buildMenu because the header step sets hasWallet
 * and finds the ListView that the menu fills. The click handler turns a visible row back into a
 * fixed menu index, so one switch serves every layout. It also builds a wallet transfer dialog
 * that posts to the server and a support button that opens a link fetched from the server.
 */
package telbevik.net.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.shop.ShopUtils;

import app.cart.AppConfig;
import app.cart.CartDatabase;
import app.cart.HttpGetTask;
import app.cart.HttpPostTask;
import app.cart.InputDialog;
import app.cart.MessageDialog;
import app.cart.ActionListener;
import app.cart.StringCallback;
import app.cart.ToastHelper;

public class UserProfile extends Fragment {
    /**
     * Set in onActivityCreated; the requests, dialogs and intents in this fragment use it, so none
     * of them may run before that.
     */
    private Activity activity;
    Typeface typeface;
    /**
     * titles and icons are parallel lists: buildMenu always adds to both together, so row i shows
     * titles.get(i) with icons.get(i).
     */
    ArrayList<String> titles;
    ArrayList<Integer> icons;
    ListView menuList;
    private View rootView;
    int textColor = Color.parseColor("#131313");
    /**
     * Only hasWallet starts as false; balanceChanged stays null until a transfer succeeds.
     */
    Boolean balanceChanged, hasWallet = false;

    private void showTransferDialog() {
        final String priceLbl = getString(R.string.price_in_toman),
                phoneLbl = getString(R.string.destincation_phone),
                helpMsg = getString(R.string.transfer_confirmation),
                dialogTitle = getString(R.string.kifpul_transfer);
        final InputDialog dialog = new InputDialog(activity, dialogTitle, priceLbl, phoneLbl, helpMsg);
        dialog.setHints("", "");
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER, true);
        dialog.setListener(new InputDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String amount, String phone) {
                // The amount must be at least 3 characters and the phone exactly 11; on failure a
                // toast is shown and the dialog stays open, because dismiss is called only after
                // both checks pass.
                if (amount.length() < 3)
                    ToastHelper.showToast(activity, getString(R.string.enter_valid_price));
                else if (phone.length() != 11)
                    ToastHelper.showToast(activity, getString(R.string.enter_valid_phone_number));
                else {
                    dialog.dismiss();
                    // A random value from 1,000,000,000 to 9,999,999,999 sent as n, so each
                    // request URL differs.
                    long n = (long) (1000000000 + Math.floor(Math.random() * 9000000000L));
                    // The amount, target phone, user id and the value from getLoginNoPassValue are
                    // sent as a URL-encoded POST body.
                    String encodedParams = new Uri.Builder()
                            .appendQueryParameter("mablagh", amount)
                            .appendQueryParameter("mobileTarget", phone)
                            .appendQueryParameter("uid", ShopUtils.getUserId(activity))
                            .appendQueryParameter("pass", ShopUtils.getLoginNoPassValue(activity))
                            .appendQueryParameter("app", "true")
                            .appendQueryParameter("submit", "true")
                            .build().getEncodedQuery();
                    new HttpPostTask(new StringCallback() {
                        @Override
                        public void onResult(String result) {
                            // The reply is matched by substring in this order, so the first marker
                            // found wins: a reply containing both "notFound" and "ok" reports user
                            // not found. A reply matching none of the markers shows nothing.
                            if (result.contains("errordade")) {
                                ToastHelper.showToast(activity, getString(R.string.problemload));
                            } else if (result.contains("mabNotFound") || result.contains("notFound")) {
                                ToastHelper.showToast(activity, getString(R.string.user_not_found));
                            } else if (result.contains("notEnough")) {
                                ToastHelper.showToast(activity, getString(R.string.not_enough_balance));
                            } else if (result.contains("ok")) {
                                ToastHelper.showToast(activity, getString(R.string.waller_transfer_successfully));
                                balanceChanged = true;
                            } else if (result.contains("@@")) {
                                // A reply carrying "@@" is shown as a warning with every "@@"
                                // removed; the warning closes when its listener reports action 1.
                                final MessageDialog messageDialog = new MessageDialog(activity, "", result.replace("@@", ""));
                                messageDialog.setStyle(MessageDialog.COLOR_WARNING);
                                messageDialog.setListener(new ActionListener() {
                                    @Override
                                    public void onAction(int pos) {
                                        if (pos == 1) {
                                            messageDialog.dismiss();
                                        }
                                    }
                                });
                                messageDialog.show();
                            }
                        }
                    }, true, activity, "", encodedParams).
                            execute(getString(R.string.url) + "/enteghaleMojudi.php?n=" + n);
                }
            }
        });
    }

    private void setupHeader() {
        typeface = ShopUtils.getAppTypeface(activity);
        TextView tvname = rootView.findViewById(R.id.tvname);
        tvname.setTypeface(typeface);
        // hasWallet is set only here; buildMenu and the click mapping both read it, so this has to
        // run before them.
        if (ShopUtils.isKifpulEnabled(activity))
            hasWallet = true;
        rootView.findViewById(R.id.bt_userprofile_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, Register.class));
            }
        });
        rootView.findViewById(R.id.bt_userprofile_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, Login.class));
            }
        });
        // The shown name is the "name" and "famil" values from the "settings" preferences joined
        // by a space; both default to empty.
        SharedPreferences pref = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        tvname.setText(pref.getString("name", "") + " " + pref.getString("famil", ""));
        menuList = rootView.findViewById(R.id.lv);
        // The support button is inflated separately and added as a list footer, so it sits below
        // the last menu row.
        View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.userprofile_support_btn, null, false);
        Button b = view.findViewById(R.id.support);
        b.setTypeface(typeface);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSupport();
            }
        });
        menuList.addFooterView(view);
        rootView.findViewById(R.id.bt_userprofile_club).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The club button passes "for" = "club"; the menu's history row opens the same
                // screen without that extra.
                startActivity(new Intent(activity, Act_BashgahHistory.class).putExtra("for", "club"));
            }
        });
        rootView.findViewById(R.id.editprofile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, Profile.class));
            }
        });
    }

    private void buildMenu() {
        titles = new ArrayList<>();
        icons = new ArrayList<>();
        // The order of these adds fixes the indices the click handler expects: 0 my_addresses, 1
        // listkharid, 2 drawer_favs, 3 the orders row, 4 to 6 the three kifpul rows, 7 the
        // withdrawal row, 8 subsidiaries_and_commissions, 9 userprofile_shomarecart, 10
        // change_pass, 11 log_out. Each optional group is left out as a whole.
        if (!getResources().getBoolean(R.bool.multiseller)) {
            titles.add(getString(R.string.my_addresses));
            icons.add(R.drawable.ic_action_location);
        }
        titles.add(getResources().getString(R.string.listkharid));
        icons.add(R.drawable.ic_list);
        titles.add(getResources().getString(R.string.drawer_favs));
        icons.add(R.drawable.favorits_dark);
        titles.add("سفارش های من");
        icons.add(R.drawable.ic_timer_grey600_24dp);

        if (hasWallet) {
            titles.add(getString(R.string.kifpul_addfund));
            icons.add(R.drawable.drawer_kifpul);
            titles.add(getString(R.string.kifpul_history));
            icons.add(R.drawable.drawer_kifpul_full);
            titles.add(getString(R.string.kifpul_transfer));
            icons.add(R.drawable.kifpul_transfer);
        }
        if (AppConfig.withdrawEnabled) {
            titles.add("برداشت از کیف پول");
            icons.add(R.drawable.kifpul_transfer);
        }
        if (getResources().getBoolean(R.bool.has_moaref)) {
            titles.add(getString(R.string.subsidiaries_and_commissions));
            icons.add(R.drawable.ic_user_gray);
        }
        if (!getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
            titles.add(getResources().getString(R.string.userprofile_shomarecart));
            icons.add(R.drawable.ic_shomarecart);
        }
        titles.add(getString(R.string.change_pass));
        icons.add(R.drawable.ic_action_lock);
        titles.add(getString(R.string.log_out));
        icons.add(R.drawable.ic_action_remove_dark);
        MenuAdapter adapter = new MenuAdapter(activity);
        menuList.setAdapter(adapter);
    }

    private void setupMenu() {
        setupHeader();
        buildMenu();
        // A userId of "0" is treated as no logged-in user: the logged-in section is hidden and the
        // logged-out one shown.
        if (AppConfig.userId.equals("0")) {
            rootView.findViewById(R.id.ln_userprofile_loged).setVisibility(View.GONE);
            rootView.findViewById(R.id.ln_userprofile_notloged).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ln_userprofile_loged).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ln_userprofile_notloged).setVisibility(View.GONE);
        }
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // map the visible row to a fixed menu index, skipping the hidden entries
                if (getResources().getBoolean(R.bool.multiseller))
                    pos++;
                // Example: with multiseller on, no wallet, withdrawal off, has_moaref off and SMS
                // login on, five rows remain. Tapping row 3 gives 4 after the multiseller step and
                // 7 after the wallet step, then 8, 9 and 10, which opens the change-password
                // screen. The steps must stay in this order because each test compares against an
                // index already shifted by the earlier ones.
                if (!hasWallet && pos >= 4)
                    pos += 3;
                if (!AppConfig.withdrawEnabled && pos >= 7)
                    pos++;
                if (!getResources().getBoolean(R.bool.has_moaref) && pos >= 8)
                    pos++;
                if (getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed) && pos >= 9)
                    pos++;
                // Cases that start their own activity set intent back to null, so the shared
                // startActivity below does not launch a second copy.
                Intent intent = null;
                switch (pos) {
                    case 0: {
                        intent = new Intent(activity, SabadAddress.class);
                        intent.putExtra("from", "profile");
                        break;
                    }
                    case 1: {
                        intent = new Intent(activity, ListKharid.class);
                        startActivity(intent);
                        intent = null;
                        break;
                    }
                    case 2: {
                        CartDatabase db = new CartDatabase(activity);
                        // The database is opened only if it is not open yet; both the cursor and
                        // the database are closed at the end of this case whether or not a
                        // favourite exists.
                        if (!db.isOpen())
                            db.open();
                        Cursor likeCursor = db.getLikes();
                        // Favourites open only when at least one like is stored; otherwise a toast
                        // says none were added.
                        if (likeCursor.getCount() > 0) {
                            intent = new Intent(activity, Products.class);
                            intent.putExtra("title", getResources().getString(R.string.drawer_favs));
                            intent.putExtra("fav", "fav");
                        } else {
                            ToastHelper.showToast(activity, getString(R.string.no_prods_added_to_favs));
                        }
                        likeCursor.close();
                        db.close();
                        break;
                    }
                    case 3: {
                        intent = new Intent(activity, Order.class);
                        startActivity(intent);
                        intent = null;
                        break;
                    }
                    case 4: {
                        ShopUtils.showWalletChargeDialog(activity);
                        intent = null;
                        break;
                    }
                    case 5: {
                        intent = new Intent(activity, Act_BashgahHistory.class);
                        startActivity(intent);
                        intent = null;
                        break;
                    }
                    case 6: {
                        showTransferDialog();
                        intent = null;
                        break;
                    }
                    case 7: {
                        intent = new Intent(activity, Act_WithDrawKifPul.class);
                        break;
                    }
                    case 8: {
                        intent = new Intent(activity, MoarefHa.class);
                        break;
                    }
                    case 9: {
                        intent = new Intent(activity, Act_ShomareCart.class);
                        break;
                    }
                    case 10: {
                        intent = new Intent(activity, Profile.class);
                        intent.putExtra("for", "pass");
                        break;
                    }
                    case 11: {
                        // The stored session is cleared before returning to MainActivity.
                        ShopUtils.clearUserSession(activity);
                        startActivity(new Intent(activity, MainActivity.class));
                        break;
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must be assigned before setupMenu uses it; rootView is already set because the
        // framework calls onCreateView before this method.
        activity = getActivity();
        setupMenu();
        ShopUtils.setupToolbar(rootView, R.string.profile, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated layout in rootView for setupHeader, setupMenu and the toolbar helper.
        return rootView = inflater.inflate(R.layout.act_userprofile, container, false);
    }


    public void openSupport() {
        try {
            long n = (long) (1000000000 + Math.floor(Math.random() * 9000000000L));
            new HttpGetTask(new StringCallback() {
                @Override
                public void onResult(String result) {
                    new StringBuilder().append("Sd ").append(result);
                    // A reply containing "http" is opened as a URI with ACTION_VIEW; any other
                    // reply only shows a toast.
                    if (result.contains("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                        startActivity(intent);
                    } else {
                        ToastHelper.showToast(activity, getString(R.string.telegram_channel_not_defined));
                    }
                }

            }, true, activity, "").execute(getString(R.string.url) + "/getTelegramSupport.php?n=" + n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs the menu with the titles list and reads icons by the same position, so both lists must
     * stay the same length.
     */
    class MenuAdapter extends ArrayAdapter<String> {
        Context context;

        MenuAdapter(Context context) {
            super(context, R.layout.user_row, R.id.title, titles);
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled: a new view gets a ViewHolder stored in its tag, and a reused view
            // takes its holder back from the tag.
            ViewHolder holder = null;
            if (view == null) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.user_row, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.icon.setImageResource(icons.get(position));
            holder.title.setText(titles.get(position));
            // The log-out row is found by comparing its title text and is drawn in red; every
            // other row is reset to textColor, which also clears the red from a recycled log-out
            // view.
            if (titles.get(position).equals(getString(R.string.log_out))) {
                holder.title.setTextColor(Color.RED);
                holder.icon.setColorFilter(Color.RED);
            } else {
                holder.title.setTextColor(textColor);
                holder.icon.setColorFilter(textColor);
            }
            return view;
        }

        /**
         * Caches the icon and title views of one row and applies the app typeface once, when the
         * row view is first created.
         */
        class ViewHolder {
            ImageView icon;
            TextView title;

            ViewHolder(View v) {
                icon = v.findViewById(R.id.img);
                title = ((TextView) v.findViewById(R.id.onvan));
                title.setTypeface(typeface);
            }

        }


    }
}
