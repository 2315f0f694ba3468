/*
 * Shows one product picture whose URL comes from the fragment arguments. A progress bar stays up
 * while Picasso loads it, and an error image appears when the URL is empty or the load fails.
 * newInstance stores the URL under EXTRA_URL, and onCreateView reads it back along with the root
 * view and context before the base class runs.
 */
package com.calnetec.sosie.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calnetec.sosie.R;

public class ProductPicFragment extends BaseFragment {

    private ImageView ivItemIcon;
    private ProgressBar pbLoadIcon;

    private View mRootView;

    private String data;

    /**
     * The URL is stored in the arguments, which the system keeps when it recreates the fragment.
     */
    public static ProductPicFragment newInstance(String urlPic) {
        ProductPicFragment productPicFragment = new ProductPicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_URL", urlPic);
        productPicFragment.setArguments(bundle);
        return productPicFragment;
    }

    @Override
    void loadDataWhenInternetOnRepeat() {

    }

    @Override
    void loadDataWhenInternetOn() {

    }

    @Override
    void findViewId() {
        ivItemIcon = (ImageView) mRootView.findViewById(R.id.ivItemIcon);
        pbLoadIcon = (ProgressBar) mRootView.findViewById(R.id.pbLoadIcon);
    }

    @Override
    void listener() {

    }

    @Override
    void loadData() {
        // An empty URL shows the error image at once, without calling Picasso.
        if (data.isEmpty()) {
            ivItemIcon.setImageResource(R.drawable.image_error);
            pbLoadIcon.setVisibility(View.INVISIBLE);
        } else {
            pbLoadIcon.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(data)
                    .error(R.drawable.image_error)
                    .into(ivItemIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbLoadIcon.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            pbLoadIcon.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_pic, container, false);
        mContext = view.getContext();
        mRootView = view;

        // Bundle.getString gives the default "" when the key is missing or holds null, and
        // loadData treats that as no URL.
        data = getArguments().getString("EXTRA_URL", "");

        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
