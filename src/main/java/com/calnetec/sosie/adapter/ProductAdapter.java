/*
 * Shows products as rows of their first picture, with a "new" label on any product not yet marked
 * as viewed in UserPreferences. A row tap opens nothing itself; it broadcasts the product id and
 * row position for a receiver to act on. The add, remove, update and clear methods change the list
 * and send the matching RecyclerView notification so only the affected rows redraw. The context
 * and preferences are set in onCreateViewHolder, so they are ready before any bind or broadcast.
 */
package com.calnetec.sosie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calnetec.sosie.R;
import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.model.ProductPicture;
import com.calnetec.sosie.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    /**
     * The caller's list is kept as given until clear replaces it with a new one.
     */
    private List<Product> mDataSet;
    private Context mContext;
    /**
     * Read on each bind to decide whether the "new" label shows.
     */
    private UserPreferences mSharedPreferences;

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView ivItemIcon;
        ProgressBar pbLoadIcon;

        TextView tvNew;

        Picasso picasso;

        ProductViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            picasso = Picasso.with(view.getContext());

            ivItemIcon = (ImageView) itemView.findViewById(R.id.ivItemIcon);
            tvNew = (TextView) itemView.findViewById(R.id.tvNew);
            pbLoadIcon = (ProgressBar) itemView.findViewById(R.id.pbLoadIcon);
        }

        public Picasso getPicasso() {
            if (picasso == null) {
                picasso = Picasso.with(itemView.getContext());
            }
            return picasso;
        }
    }

    public ProductAdapter(List<Product> myDataSet) {
        mDataSet = myDataSet;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_product, parent, false);

        // Also used by the selection broadcast, which can only come from a created holder.
        mContext = v.getContext();

        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(mContext);

        ProductViewHolder vh = new ProductViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder viewHolder, final int position) {
        final Product object = mDataSet.get(position);

        List<ProductPicture> productPicList = object.getProductPicList();

        // Only the first picture is loaded. With a null or empty list no load starts, the error
        // image shows and the progress bar is hidden.
        if (productPicList != null && productPicList.size() > 0) {
            viewHolder.pbLoadIcon.setVisibility(View.VISIBLE);

            viewHolder.getPicasso().load(productPicList.get(0).getUrl())
                    .error(R.drawable.err_brand_logo)
                    .into(viewHolder.ivItemIcon, new Callback() {
                        @Override
                        public void onError() {
                            viewHolder.pbLoadIcon.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onSuccess() {
                            viewHolder.pbLoadIcon.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            viewHolder.ivItemIcon.setImageResource(R.drawable.err_brand_logo);
            viewHolder.pbLoadIcon.setVisibility(View.INVISIBLE);
        }

        // Checked on every bind, so the label follows the stored viewed state after
        // reloadStateItem or updateItem.
        boolean isViewed = mSharedPreferences.productViewed(object.getId());

        // Both branches set visibility so a reused row does not keep the last item's label.
        if (isViewed) {
            viewHolder.tvNew.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.tvNew.setVisibility(View.VISIBLE);
        }

        // The row's position at the tap is sent with the id, so receivers get its current index.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcastChangeProduct(object.getId(), viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Sends BROADCAST_SELECT_PRODUCT with EXTRA_POSITION and EXTRA_ID extras.
     */
    private void sendBroadcastChangeProduct(int id, int position) {
        Intent intent = new Intent("BROADCAST_SELECT_PRODUCT");
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_ID", id);
        mContext.sendBroadcast(intent);
    }

    /**
     * The item is inserted at the position, which the notification names too.
     */
    public void addItem(Product object, int position) {
        mDataSet.add(position, object);
        notifyItemInserted(position);
    }

    /**
     * Appends after the current items; with 10 items and 4 new ones the range 10 to 13 is
     * reported.
     */
    public void addItem(List<Product> objectList) {
        int position = mDataSet.size();
        mDataSet.addAll(objectList);
        notifyItemRangeInserted(position, objectList.size());
    }

    /**
     * Leaves the caller's original list as it was and reports every old position as removed.
     */
    public void clear() {
        int position = mDataSet.size();
        mDataSet = new ArrayList<>();
        notifyItemRangeRemoved(0, position);
    }

    @Override
    public void onViewRecycled(final ProductViewHolder viewHolder) {
        // Cancels any pending load so it cannot fill a reused row.
        viewHolder.getPicasso().cancelRequest(viewHolder.ivItemIcon);
        super.onViewRecycled(viewHolder);
    }

    public void reloadStateItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Matches by product id, not object identity, and removes only the first match; with ids 7, 9,
     * 9 and an object of id 9, index 1 goes. With no match nothing changes and nothing is
     * reported.
     */
    public void removeItem(Product object) {
        int position = -1;
        for (int i = 0; i < mDataSet.size(); i++) {
            Product item = mDataSet.get(i);

            if (item.getId() == object.getId()) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Replaces the item at the position and rebinds that row, which reloads its picture and label.
     */
    public void updateItem(Product object, int position) {
        mDataSet.set(position, object);
        notifyItemChanged(position);
    }

}
