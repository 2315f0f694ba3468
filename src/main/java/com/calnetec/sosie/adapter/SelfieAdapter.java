/*
 * Shows a list of image Uris at a fixed row height, each with a delete icon that removes its image
 * from the list. Binding loads each Uri with Picasso, and a null entry shows the error image
 * without a load. The add, remove, update and clear methods change the list and send the matching
 * RecyclerView notification. The context is set in onCreateViewHolder, before any bind runs.
 */
package com.calnetec.sosie.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calnetec.sosie.R;

import java.util.ArrayList;
import java.util.List;

public class SelfieAdapter extends RecyclerView.Adapter<SelfieAdapter.SelfieViewHolder> {
    /**
     * Row height in pixels, set on each row's layout params at every bind.
     */
    private int IMAGE_HEIGHT;

    private List<Uri> mDataSet;
    private Context mContext;

    static class SelfieViewHolder extends RecyclerView.ViewHolder {
        View view;

        ImageView ivItemIcon;
        AppCompatImageView ivDelete;
        ProgressBar pbLoadIcon;

        Picasso picasso;

        SelfieViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            picasso = Picasso.with(view.getContext());

            ivDelete = (AppCompatImageView) itemView.findViewById(R.id.ivDelete);
            ivItemIcon = (ImageView) itemView.findViewById(R.id.ivItemIcon);
            pbLoadIcon = (ProgressBar) itemView.findViewById(R.id.pbLoadIcon);
        }

        public Picasso getPicasso() {
            if (picasso == null) {
                picasso = Picasso.with(itemView.getContext());
            }
            return picasso;
        }
    }

    /**
     * Keeps the caller's list and the row height to give every row.
     */
    public SelfieAdapter(List<Uri> myDataSet, int imageHeight) {
        mDataSet = myDataSet;
        IMAGE_HEIGHT = imageHeight;
    }

    @Override
    public SelfieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_selfie, parent, false);

        mContext = v.getContext();

        SelfieViewHolder vh = new SelfieViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final SelfieViewHolder viewHolder, final int position) {
        final Uri object = mDataSet.get(position);

        // Setting the height on each bind keeps every row the same height even if a row was laid
        // out otherwise before.
        ViewGroup.LayoutParams lp = viewHolder.view.getLayoutParams();
        lp.height = IMAGE_HEIGHT;
        viewHolder.view.setLayoutParams(lp);

        viewHolder.pbLoadIcon.setVisibility(View.VISIBLE);

        // A null Uri shows the error image at once and hides the progress bar.
        if (object == null) {
            viewHolder.ivItemIcon.setImageResource(R.drawable.image_error);
            viewHolder.pbLoadIcon.setVisibility(View.INVISIBLE);
        } else {
            // Picasso.with gives the shared instance, so the cancel made through the holder in
            // onViewRecycled reaches this request.
            Picasso.with(mContext).load(object)
                    .error(R.drawable.image_error)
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
        }

        // Removes by value rather than by the bound position, so the tap still finds its item
        // after earlier rows have shifted.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(object);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Sends BROADCAST_SELECT_BRAND with the position, id and selection flag as extras.
     */
    private void sendBroadcastChangeBrand(boolean isSelected, int id, int position) {
        Intent intent = new Intent("BROADCAST_SELECT_BRAND");
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_ID", id);
        intent.putExtra("EXTRA_BOOLEAN", isSelected);
        mContext.sendBroadcast(intent);
    }

    /**
     * Appends one Uri and reports the insert at the old size; with 3 items it lands at 3.
     */
    public void addItem(Uri object) {
        int position = mDataSet.size();
        mDataSet.add(position, object);
        notifyItemInserted(position);
    }

    public void addItem(Uri object, int position) {
        mDataSet.add(position, object);
        notifyItemInserted(position);
    }

    /**
     * Appends all Uris after the current items and reports one inserted range.
     */
    public void addItem(List<Uri> objectList) {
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
    public void onViewRecycled(final SelfieViewHolder viewHolder) {
        // Cancels any pending load so a late image does not fill a reused row.
        viewHolder.getPicasso().cancelRequest(viewHolder.ivItemIcon);
        super.onViewRecycled(viewHolder);
    }

    /**
     * Compares with null awareness: a null uri matches the first null entry, any other matches the
     * first equal Uri. Only the first match goes, so with two equal Uris the later one stays; with
     * no match nothing changes.
     */
    public void removeItem(Uri uri) {
        int position = -1;

        for (int i = 0; i < mDataSet.size(); i++) {
            if (uri == null ? mDataSet.get(i) == null : uri.equals(mDataSet.get(i))) {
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
     * Replaces the Uri at the position and rebinds that row, which starts a new load.
     */
    public void updateItem(Uri object, int position) {
        mDataSet.set(position, object);
        notifyItemChanged(position);
    }

}
