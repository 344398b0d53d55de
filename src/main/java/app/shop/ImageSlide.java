package app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import telbevik.net.app.R;

/**
 * One intro slide showing one image. Arguments: "img" = "p" + N, and "src" + N = the image file
 * name on the server.
 */
public class ImageSlide extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bundle args = getArguments();
        if (args != null && args.getString("img") != null) {
            String src = args.getString("src" + args.getString("img").substring(1));
            Glide.with(this).load(getString(R.string.url) + "Opitures/" + src).into(imageView);
        }
        return imageView;
    }
}
