/*
 * Lists club prizes with their title, point cost and image, and lets a signed-in user request one.
 * Tapping a row only shows the prize's message when that message is long enough. The request
 * button first checks sign-in, then compares the adapter's points field with the prize's cost,
 * asks for confirmation and calls requestPrize. requestPrize posts the prize id to the server and
 * reacts to the text it returns. The caller must set points; it starts at 0, so every prize with a
 * positive cost is refused until then.
 */
package app.lists;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.cart.ActionListener;
import app.cart.AppConfig;
import app.cart.HttpPostTask;
import app.cart.MessageDialog;
import app.cart.StringCallback;
import app.cart.ToastHelper;
import app.shop.ShopUtils;
import telbevik.net.app.R;

public class ClubPrizeAdapter extends RecyclerView.Adapter<ClubPrizeAdapter.ClubPrizeViewHolder> {

    private List<ClubPrize> prizes;
    private LayoutInflater inflater;
     Context context;
    /**
     * Compared with each prize's cost when its request button is pressed; it is unboxed there, so
     * it must not be null.
     */
    public Integer points = 0;

    class ClubPrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ImageView imageView;
        Button requestButton;

        public ClubPrizeViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            nameView = view.findViewById(R.id.tv_item_customerclub);
            imageView = view.findViewById(R.id.img_item_customerclub);
            requestButton = view.findViewById(R.id.bt_item_customerclub_reqprize);

        }

        @Override
        public void onClick(View view) {
            ClubPrize prize = prizes.get(getAdapterPosition());
            // message must be non-null. Text of five characters or fewer shows nothing; longer
            // text opens an error-styled dialog that closes on action 1.
            if (prize.getMessage().length() > 5)  {
                final   MessageDialog md = new MessageDialog((Activity) context, "",    prize.getMessage() );
                md.setStyle(MessageDialog.COLOR_ERROR);
                md.setListener(new ActionListener() {
                    @Override
                    public void onAction(int action) {
                        if (action == 1)
                            md.dismiss();
                    }
                });
                md.show();
            }

        }

    }

    /**
     * A null context leaves every field unset, and the list then counts as empty. Dialogs and the
     * request later cast context to Activity, so it must be one.
     */
    public ClubPrizeAdapter(Context context, List<ClubPrize> prizes) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.prizes = prizes;
            this.context = context;
        }
    }

    final void requestPrize(String prizeId) {
        // Gives a ten-digit number from 1,000,000,000 to 9,999,999,999, sent as the n query
        // parameter. For example, Math.random() of 0.5 gives 4,500,000,000 + 1,000,000,000 =
        // 5,500,000,000.
        long n = (long) Math.floor(   Math.random()*9000000000L ) +1000000000L;

        // The prize id and AppConfig.loginNoPassValue go into a form-encoded body, with each value
        // escaped by getEncodedQuery. uid and what travel in the URL instead.
        String params = new    Uri.Builder().appendQueryParameter("bashgah_prizes_id" , prizeId)
                .
                        appendQueryParameter("p", AppConfig.loginNoPassValue  ).build().getEncodedQuery();
        HttpPostTask httpPostTask = new HttpPostTask(new StringCallback() {
            @Override public void onResult(String s) {
                // Only three replies are handled, checked in this order. The exact string
                // 'errordade' shows a fixed toast, and the exact string 'ok' shows a style-1
                // dialog. Any other reply containing '@@' is toasted with every '@@' removed, so
                // 'x@@y@@' shows 'xy'. Every other reply is ignored.
                if (s.equals("errordade"))
                    ToastHelper.showToast(context,
                            "اتصال اینترنت را بررسی کنید");
                else if (s.equals("ok")) {
                    final MessageDialog md = new MessageDialog((Activity) context, "", "درخواست شما ثبت شد و پس از بررسی اطلاع رسانی میشود");
                    md.setStyle(1);
                    md.setListener(new ActionListener() {
                        @Override
                        public void onAction(int action) {
                            if (action == 1)
                                md.dismiss();
                        }
                    });
                    md.show();
                }
                else  if (s.contains("@@"))
                    ToastHelper.showToast(context, s.replaceAll("@@", ""));
            }
        }, false, (Activity)context,"",params  );
        String url = context.getString(R.string.url) +   "/bashgah.php?n=" + n + "&uid=" + AppConfig.userId +"&what=reqPrize";
        httpPostTask.execute(url);
    }

    @Override
    public void onBindViewHolder(ClubPrizeViewHolder holder,
                                 final int position) {
        final ClubPrize prize = prizes.get(position);

        // The point cost is shown as text on a second line, under the title.
        holder.nameView.setText( prize.getTitle() + "\n" +       prize.getPoints() + " امتیاز " );
        String imgUrl = prize.getImageUrl();
        // imageUrl must be non-null. Five characters or fewer falls back to the launcher icon;
        // longer values load from the url string resource + 'Opitures/'.
        if (imgUrl.length() > 5)
        Glide.with(context)
                .load(context.getString(R.string.url) + "Opitures/" + imgUrl)
                .into(holder.imageView);
        else
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

        // The listener is replaced on every bind, so a recycled holder always acts on the prize it
        // was bound to last.
        holder.requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A userId of '0' counts as not signed in and only shows the login prompt.
                if (AppConfig.userId.equals("0"))  {
                    ShopUtils.showLoginRequired(context);
                } else {
                   // getPoints must parse as an integer, or Integer.valueOf throws
                   // NumberFormatException. Equal values pass: with points 150, a prize costing
                   // '150' reaches the confirmation, while points 120 gets the warning.
                   if (points < Integer.valueOf(  prize.getPoints() ) ) {
                       final MessageDialog md = new MessageDialog((Activity) context, "", "امتیاز شما کمتر از حد نصاب برای دریافت این جایزه میباشد");
                       md.setStyle(MessageDialog.COLOR_WARNING);
                       md.setListener(new ActionListener() {
                           @Override
                           public void onAction(int action) {
                               if (action == 1)
                                   md.dismiss();
                           }
                       });
                       md.show();
                   }
                   else {
                       final MessageDialog md = new MessageDialog((Activity) context, "", "آیا برای دریافت جایزه " + prize.getTitle() + " با کسر " + prize.getPoints()  + " امتیاز مطمئن هستید ؟");
                       md.setStyle(MessageDialog.COLOR_WARNING);
                       md.setOkText("بله");
                       md.setCancelText("خیر");
                       md.setListener(new ActionListener() {
                           @Override
                           public void onAction(int action) {
                               // Action 1 closes the dialog and sends the request, and action 2
                               // only closes it. Any other action leaves the dialog open.
                               if (action == 1) {
                                   md.dismiss();
                                   requestPrize( prize.getId() );
                               }
                               if (action == 2)
                                   md.dismiss();
                           }
                       });
                       md.show();
                   }

                }



            }
        });

    }

    @Override
    public ClubPrizeViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        View view = inflater.inflate(R.layout.item_customerclub, parent, false);
        return new ClubPrizeViewHolder(view);
    }


    @Override
    public int getItemCount() {
        if (prizes == null)
            return 0;
        return prizes.size();
    }

}
