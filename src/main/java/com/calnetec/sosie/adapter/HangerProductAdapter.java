/*
 * Shows a swipeable list of the user's reacted products, each row with its first picture, name,
 * category and a like or love icon, and opens the product's detail screen on tap. Deleting starts
 * from a row's swiped-out delete icon, goes through one shared confirm dialog, then runs
 * DeleteProductTask, which asks the server to remove the product and, on success, removes the row,
 * the local database record and the stored preference entry and broadcasts the removed id.
 * onCreateViewHolder must run before any bind or delete, since it sets the context, the singletons
 * and the dialog that later steps read. The isDeleting flag is shared between the dialog and the
 * task so only one delete request runs at a time.
 */
package com.calnetec.sosie.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.calnetec.sosie.R;
import com.calnetec.sosie.model.ApiResponse;
import com.calnetec.sosie.model.Category;
import com.calnetec.sosie.model.Product;
import com.calnetec.sosie.model.ProductPicture;
import com.calnetec.sosie.model.ProductReaction;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.util.DebouncedClickListener;
import com.calnetec.sosie.util.FontHelper;
import com.calnetec.sosie.util.ProductDatabase;
import com.calnetec.sosie.util.ServerApi;
import com.calnetec.sosie.util.UserPreferences;
import com.calnetec.sosie.view.activity.DetailProductActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HangerProductAdapter extends RecyclerSwipeAdapter<HangerProductAdapter.HangerViewHolder> {
    /**
     * Rough count of 16dp-wide characters that fit in SCREEN_WIDTH, found by integer division in
     * onCreateViewHolder.
     */
    private int maxCharacter16dp;
    private int maxCharacter14dp;

    /**
     * Display width in pixels less 20dp, recomputed each time a view holder is created.
     */
    private int SCREEN_WIDTH;
    /**
     * Built once with the first holder's context; its button listeners are set again on every show
     * so they act on the row that was tapped.
     */
    private Dialog dialogConfirmDelete;
    private ServerApi mConnection;
    private ProductDatabase mSQLiteHelper;
    private UserPreferences mSharedPreferences;
    /**
     * Set true in onPreExecute and false in onPostExecute; while true, the Delete button starts no
     * new task, so a repeated press during a request sends no second delete.
     */
    private boolean isDeleting = false;

    /**
     * Finds each row view once and applies its font, so binding only sets content.
     */
    static class HangerViewHolder extends RecyclerView.ViewHolder {
        View view;
        SwipeLayout swipeLayout;

        ImageView ivItemIcon;
        ImageView ivMore;
        ImageView ivStatus;
        ImageView ivShare;
        ImageView ivAddBroad;
        ImageView ivDelete;
        ProgressBar pbLoadIcon;

        TextView tvName;
        TextView tvGarmentType;
        TextView tvGarmentTypeLabel;
        TextView tvHangerIn;
        TextView tvHangerInLabel;

        Picasso picasso;

        HangerViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            picasso = Picasso.with(view.getContext());

            ivItemIcon = (ImageView) itemView.findViewById(R.id.ivProduct);
            ivMore = (ImageView) itemView.findViewById(R.id.ivMore);
            ivStatus = (ImageView) itemView.findViewById(R.id.ivStatus);
            ivShare = (ImageView) itemView.findViewById(R.id.ivShare);
            ivAddBroad = (ImageView) itemView.findViewById(R.id.ivAddBroad);
            ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvGarmentType = (TextView) itemView.findViewById(R.id.tvGarmentType);
            tvGarmentTypeLabel = (TextView) itemView.findViewById(R.id.tvGarmentTypeLabel);
            tvHangerIn = (TextView) itemView.findViewById(R.id.tvHangerIn);
            tvHangerInLabel = (TextView) itemView.findViewById(R.id.tvHangerInLabel);

            pbLoadIcon = (ProgressBar) itemView.findViewById(R.id.pbLoadIcon);

            Context context = view.getContext();

            FontHelper.setFontTitleUserName(tvName, context);
            FontHelper.setFontNormal(tvHangerIn, context);
            FontHelper.setFontNormal(tvGarmentType, context);
            FontHelper.setFontNormal(tvGarmentTypeLabel, context);
            FontHelper.setFontNormal(tvHangerInLabel, context);
        }

        /**
         * Gives the cached Picasso, making it again from the item view's context if the field is
         * null.
         */
        public Picasso getPicasso() {
            if (picasso == null) {
                picasso = Picasso.with(itemView.getContext());
            }
            return picasso;
        }
    }

    private List<ProductReaction> mDataSet;
    private Context mContext;

    /**
     * Keeps the caller's list itself, so addItem and removeItem change that list until clear swaps
     * in a new one.
     */
    public HangerProductAdapter(List<ProductReaction> myDataSet) {
        mDataSet = myDataSet;
    }

    @Override
    public HangerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_product_hanger, parent, false);

        // The context and singletons are refreshed every time a view holder is created. The
        // confirm dialog is made once, so all rows share the dialog that is showing.
        mContext = v.getContext();

        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(mContext);
        mSQLiteHelper = ProductDatabase.getInstanceSQLiteHelper(mContext);
        mConnection = ServerApi.getInstanceMyConnection(mContext);

        if (dialogConfirmDelete == null) {
            dialogConfirmDelete = new Dialog(mContext);
            dialogConfirmDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogConfirmDelete.setContentView(R.layout.dialog_confirm_delete);
            // A tap outside the dialog closes it without deleting.
            dialogConfirmDelete.setCanceledOnTouchOutside(true);
        }

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // If 20dp comes to 60px on a 1080px-wide display, SCREEN_WIDTH is 1020.
        SCREEN_WIDTH = size.x - AppUtils.convertDpToPixel(20, mContext);
        // With 16dp as 48px and 14dp as 42px, 1020 gives 21 and 24 characters, as integer division
        // drops the remainder.
        maxCharacter16dp = SCREEN_WIDTH / AppUtils.convertDpToPixel(16, mContext);
        maxCharacter14dp = SCREEN_WIDTH / AppUtils.convertDpToPixel(14, mContext);

        HangerViewHolder vh = new HangerViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final HangerViewHolder viewHolder, final int position) {
        // The bound item, whose product supplies every field shown in the row.
        final ProductReaction objectReaction = mDataSet.get(position);
        final Product object = objectReaction.getProductObject();

        List<ProductPicture> productPicList = object.getProductPicList();

        // PullOut mode slides the surface aside and pulls the right_wrapper actions in from the
        // right edge.
        viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewById(R.id.right_wrapper));

        // Taps on the swipe surface reach the surface's own listener, so the same detail intent,
        // carrying the product's JSON under EXTRA_OBJECT, is set on both the row and the surface.
        viewHolder.view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, DetailProductActivity.class);
                intent.putExtra("EXTRA_OBJECT", object.getDataJson());
                mContext.startActivity(intent);
            }
        });

        viewHolder.swipeLayout.getSurfaceView().setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, DetailProductActivity.class);
                intent.putExtra("EXTRA_OBJECT", object.getDataJson());
                mContext.startActivity(intent);
            }
        });

        viewHolder.tvName.setText(object.getName());

        Category category = object.getCategory();
        // A null category sets empty text, so a reused row does not keep another product's
        // category.
        if (category != null) {
            viewHolder.tvGarmentType.setText(category.getCategoryName());
        } else {
            viewHolder.tvGarmentType.setText("");
        }

        // Only the first picture loads; the progress bar shows until Picasso reports success or
        // error, and a failed load shows the error drawable.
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
            // With no pictures, no load starts and the error drawable shows at once.
            viewHolder.ivItemIcon.setImageResource(R.drawable.err_brand_logo);
            viewHolder.pbLoadIcon.setVisibility(View.INVISIBLE);
        }

        // The icon is set in both cases so a reused row never keeps the previous item's icon.
        if (objectReaction.isLike()) {
            viewHolder.ivStatus.setImageResource(R.drawable.ic_like_);
        } else {
            viewHolder.ivStatus.setImageResource(R.drawable.ic_love_);
        }

        viewHolder.ivDelete.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The row's position at the tap is used, since rows below a deleted one are not
                // rebound, and the task reads the product id from it when the task is created.
                showDialogConfirmDelete(viewHolder, viewHolder.getAdapterPosition());
            }
        });

        // Lets the swipe item manager restore this position's open or closed state on the reused
        // row.
        mItemManger.bindView(viewHolder.itemView, position);
    }

    /**
     * Does nothing while the dialog is already showing, so a second row cannot take over the
     * buttons in the middle of a confirmation.
     */
    private void showDialogConfirmDelete(final HangerViewHolder viewHolder,
                                         final int position) {
        if (!dialogConfirmDelete.isShowing()) {
            Button btDelete = (Button) dialogConfirmDelete.findViewById(R.id.btDelete);
            Button btCancel = (Button) dialogConfirmDelete.findViewById(R.id.btCancel);

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirmDelete.dismiss();
                }
            });

            btDelete.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A press while a delete request is running is ignored.
                    if (!isDeleting) {
                        // The task reads the product id at this position when it is constructed,
                        // before the request starts.
                        new DeleteProductTask(viewHolder, position).execute();
                    }
                }
            });

            dialogConfirmDelete.show();
        }
    }

    /**
     * Tells receivers registered for BROADCAST_REMOVE_PRODUCT_HANG which product id, under
     * EXTRA_ID, was removed.
     */
    private void sendBroadcastRemoveProduct(int productId) {
        Intent intent = new Intent("BROADCAST_REMOVE_PRODUCT_HANG");
        intent.putExtra("EXTRA_ID", productId);
        mContext.sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.swipe;
    }

    public void addItem(ProductReaction object, int position) {
        // The item goes in at the position and later items shift down by one.
        mDataSet.add(position, object);
        notifyItemInserted(position);
    }

    /**
     * Appends after the current items; with 5 items and 3 new ones the inserted range starts at 5
     * with count 3.
     */
    public void addItem(List<ProductReaction> objectList) {
        int position = mDataSet.size();
        mDataSet.addAll(objectList);
        notifyItemRangeInserted(position, objectList.size());
    }

    /**
     * Swaps in a new empty list rather than emptying the old one, then reports the old count as
     * removed; with 4 items, positions 0 to 3 go.
     */
    public void clear() {
        int position = mDataSet.size();
        mDataSet = new ArrayList<>();
        notifyItemRangeRemoved(0, position);
    }

    /**
     * Runs in order onPreExecute (flag and progress), doInBackground (server call), onPostExecute
     * (result handling on the main thread).
     */
    class DeleteProductTask extends AsyncTask<Void, Void, ApiResponse> {
        private ProgressDialog progress;
        private int position;
        private HangerViewHolder viewHolder;
        private int productId;

        /**
         * The product id is fixed here, so the request targets the product confirmed even if the
         * list changes before the response.
         */
        public DeleteProductTask(HangerViewHolder viewHolder,
                                 int position) {
            this.viewHolder = viewHolder;
            this.position = position;

            ProductReaction productReaction = mDataSet.get(position);
            this.productId = productReaction.getProductObject().getId();
        }

        /**
         * Expects a JSON object with a status string; any other status shows the first entry of
         * messageList. Malformed JSON, a missing key or an empty messageList throws JSONException
         * and shows the generic JSON toast instead.
         */
        private void postData(ApiResponse apiResponse) {
            String responseData = apiResponse.getResponseData();

            try {
                JSONObject object = new JSONObject(responseData);
                String status = object.getString("status");

                if (status.equals("success")) {
                    // The confirm dialog closes only on success; on any failure it stays open so
                    // Delete can be pressed again.
                    dialogConfirmDelete.dismiss();

                    // Removes the row at the position captured when the delete icon was tapped.
                    removeItem(viewHolder, position);

                    // The local record and preference entry are removed before the broadcast, so
                    // receivers see the updated data.
                    mSQLiteHelper.deleteProduct(productId);
                    mSharedPreferences.removeProductListData(productId);

                    sendBroadcastRemoveProduct(productId);
                } else {
                    JSONArray messageList = object.getJSONArray("messageList");
                    Toast.makeText(mContext, messageList.getString(0),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException ex) {
                AppUtils.toastExceptionJson(mContext);
            }
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            // Runs off the main thread and returns the server's reply for onPostExecute.
            return mConnection.removeProductInHang(productId);
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            // A failed response state shows the error text for a long toast and leaves the list
            // unchanged.
            if (apiResponse.isResponseState()) {
                postData(apiResponse);
            } else {
                Toast.makeText(mContext, apiResponse.getError(),
                        Toast.LENGTH_LONG).show();
            }

            // The progress dialog closes after both the success and the failure paths.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            // Cleared last so the next Delete press can start a new task.
            isDeleting = false;
            super.onPostExecute(apiResponse);
        }

        @Override
        protected void onPreExecute() {
            isDeleting = true;

            if (progress == null) {
                // Shows the loading title and message from resources for the whole request.
                progress = new ProgressDialog(mContext);
                progress.setTitle(mContext.getString(R.string.loading_title));
                progress.setMessage(mContext.getString(R.string.loading_message));
            }

            progress.show();
        }
    }

    @Override
    public void onViewRecycled(final HangerViewHolder viewHolder) {
        // Cancels a pending image load so a late result does not land in a row that now shows
        // another item.
        viewHolder.getPicasso().cancelRequest(viewHolder.ivItemIcon);

        super.onViewRecycled(viewHolder);
    }

    /**
     * Rebinds the row so its shown state is read again from the list.
     */
    public void reloadStateItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * The holder is cast to HangerViewHolder, so any other holder type throws ClassCastException.
     * The postData call picks the more specific overload below. A row off screen has no holder
     * (null), and its item is removed all the same.
     */
    public void removeItem(RecyclerView.ViewHolder viewHolder, int position) {
        HangerViewHolder hangerViewHolder = (HangerViewHolder) viewHolder;

        if (hangerViewHolder != null) {
            mItemManger.removeShownLayouts(hangerViewHolder.swipeLayout);
        }
        mDataSet.remove(position);
        notifyItemRemoved(position);

        mItemManger.closeAllItems();
    }

    /**
     * Chosen for a HangerViewHolder argument; the holder must not be null, since its swipe layout
     * is read directly.
     */
    public void removeItem(HangerViewHolder viewHolder, int position) {
        mItemManger.removeShownLayouts(viewHolder.swipeLayout);
        mDataSet.remove(position);
        notifyItemRemoved(position);

        mItemManger.closeAllItems();
    }

    /**
     * Replaces the item at the position and rebinds that row only.
     */
    public void updateItem(ProductReaction object, int position) {
        mDataSet.set(position, object);
        notifyItemChanged(position);
    }

    /**
     * Gives the live list, so the caller's changes to it are not reported to the RecyclerView.
     */
    public List<ProductReaction> getDataSet() {
        return mDataSet;
    }

}
