/*
 * Shows Brand items in a RecyclerView: each row loads the brand's logo with Picasso and shows a
 * checked or unchecked mark from the brand's selection flag. Tapping a row does not change the
 * Brand here. It sends a "BROADCAST_SELECT_BRAND" broadcast carrying the position, the id and the
 * opposite of the flag as it was bound, so the receiver must change the item and call updateItem
 * to redraw it. The list given to the constructor is kept by reference, and the add, update and
 * remove methods change it in place and notify the matching range.
 */
package com.calnetec.sosie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.calnetec.sosie.R;
import com.calnetec.sosie.model.Brand;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {
    public static final int NUMBER_COLUMNS = 3;
    private int IMAGE_HEIGHT;
    private int IMAGE_WIDTH;
    private Context mContext;
    private List<Brand> mDataSet;
    private int screenHeight;
    private int screenWidth;

    static class BrandViewHolder extends RecyclerView.ViewHolder {
        View view;
        Picasso picasso;
        ImageView ivSelect;
        ImageView ivLogo;
        BrandViewHolder(View v) {
            super(v);
            this.view = v;
            // The Picasso instance is cached per holder; getPicasso makes a new one from the item
            // view's context if the field is null.
            this.picasso = Picasso.with(v.getContext());
            this.ivSelect = (ImageView) v.findViewById(R.id.ivSelect);
            this.ivLogo = (ImageView) v.findViewById(R.id.ivLogo);
        }

        public Picasso getPicasso() {
            if (this.picasso == null) {
                this.picasso = Picasso.with(this.itemView.getContext());
            }
            return this.picasso;
        }
    }

    public BrandAdapter(List<Brand> data) {
        this.mDataSet = data;
    }

    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_brand, parent, false);
        // mContext comes from the row just inflated and is later used to send broadcasts, so it is
        // set once a row exists, which a click on a row needs anyway.
        this.mContext = itemView.getContext();
        return new BrandViewHolder(itemView);
    }

    public void onBindViewHolder(BrandViewHolder holder, int position) {
        final Brand brand = this.mDataSet.get(position);
        // If the logo fails to load, the err_brand_logo drawable is shown instead.
        holder.getPicasso().load(brand.getLogoUrl()).error(R.drawable.err_brand_logo).into(holder.ivLogo);
        // The flag is read once at bind time and captured by the click listener, so a brand bound
        // as selected sends false on click, until the row is bound again.
        final boolean isSelect = brand.isSelect();
        if (isSelect) {
            holder.ivSelect.setImageResource(R.drawable.ic_rb_check);
        } else {
            holder.ivSelect.setImageResource(R.drawable.ic_rb_uncheck);
        }
        // A new listener replaces the old one on each bind, because holders are reused for other
        // positions.
        holder.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BrandAdapter.this.sendBroadcastChangeBrand(!isSelect, brand.getId(), position);
            }
        });
    }

    public void onViewRecycled(BrandViewHolder holder) {
        // Cancels any pending logo load, so a slow request for the old brand does not land in this
        // reused ImageView.
        holder.getPicasso().cancelRequest(holder.ivLogo);
        super.onViewRecycled(holder);
    }

    public int getItemCount() {
        return this.mDataSet.size();
    }

    public void addItem(Brand item, int position) {
        this.mDataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void updateItem(Brand item, int position) {
        this.mDataSet.set(position, item);
        notifyItemChanged(position);
    }

    public void addItem(List<Brand> item) {
        // New items go at the end, so the inserted range starts at the old size, e.g. 5 items plus
        // 3 gives notifyItemRangeInserted(5, 3).
        int start = this.mDataSet.size();
        this.mDataSet.addAll(item);
        notifyItemRangeInserted(start, item.size());
    }

    public void removeItem(int position) {
        this.mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    private void sendBroadcastChangeBrand(boolean st, int id, int position) {
        Intent intent = new Intent("BROADCAST_SELECT_BRAND");
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_ID", id);
        intent.putExtra("EXTRA_BOOLEAN", st);
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Returns a new list of the brands whose flag is set, in list order, and an empty list if none
     * are set.
     */
    public List<Brand> getBrandSelected() {
        List<Brand> result = new ArrayList<>();
        for (Brand brand : this.mDataSet) {
            if (brand.isSelect()) {
                result.add(brand);
            }
        }
        return result;
    }
}
