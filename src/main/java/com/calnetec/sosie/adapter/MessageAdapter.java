/*
 * Binds ChatMessage items from a Firebase database Query to chat rows, using FirebaseUI's
 * FirebaseRecyclerAdapter, which follows the query and calls populateViewHolder for each message.
 * A message whose sender name equals the userName given to the constructor is shown in the "me"
 * row. Any other message goes in the "friend" row. When a row is recycled, Picasso requests on
 * both avatar views are cancelled.
 */
package com.calnetec.sosie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.Query;
import com.calnetec.sosie.R;
import com.calnetec.sosie.model.ChatMessage;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageAdapter extends FirebaseRecyclerAdapter<ChatMessage, MessageAdapter.MessageViewHolder> {
    private Context mContext;
    private String userName;

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run right after super(v), so itemView is already set when these
         * lookups run.
         */
        Picasso picasso = Picasso.with(this.itemView.getContext());
        RelativeLayout rlMessageFriend = (RelativeLayout) itemView.findViewById(R.id.rlMessageFriend);
        RelativeLayout rlMessageMe = (RelativeLayout) itemView.findViewById(R.id.rlMessageMe);
        CircleImageView ivFriendAvatar = (CircleImageView) this.itemView.findViewById(R.id.ivFriendAvatar);
        CircleImageView ivMeAvatar = (CircleImageView) this.itemView.findViewById(R.id.ivMeAvatar);
        TextView tvMeMessage = (TextView) itemView.findViewById(R.id.tvMeMessage);
        TextView tvFriendMessage = (TextView) itemView.findViewById(R.id.tvFriendMessage);

        MessageViewHolder(View v) {
            super(v);
        }

        public Picasso getPicasso() {
            if (this.picasso == null) {
                this.picasso = Picasso.with(this.itemView.getContext());
            }
            return this.picasso;
        }
    }

    public MessageAdapter(Query ref, Context mContext, String userName) {
        // The superclass gets the model class, the row layout, the holder class and the query, and
        // it inflates rows and creates holders itself.
        super(ChatMessage.class, R.layout.row_message, MessageViewHolder.class, ref);
        this.mContext = mContext;
        this.userName = userName;
    }

    protected void populateViewHolder(MessageViewHolder viewHolder, ChatMessage model, int position) {
        // The match is an exact, case-sensitive string comparison of the sender's name with the
        // given userName.
        if (model.getUserChatObject().getUserName().equals(this.userName)) {
            // Both rows are set on every bind because holders are reused; INVISIBLE keeps the
            // hidden row's space.
            viewHolder.rlMessageMe.setVisibility(View.VISIBLE);
            viewHolder.rlMessageFriend.setVisibility(View.INVISIBLE);
            // Only the visible row's text is set, and the hidden row may still hold an older
            // message while it stays invisible.
            viewHolder.tvMeMessage.setText(model.getMessage());
            return;
        }
        viewHolder.rlMessageFriend.setVisibility(View.VISIBLE);
        viewHolder.rlMessageMe.setVisibility(View.INVISIBLE);
        viewHolder.tvFriendMessage.setText(model.getMessage());
    }

    public void onViewRecycled(MessageViewHolder holder) {
        // Each cancel sits in its own try, so a failure on the first does not skip the second, and
        // super.onViewRecycled still runs.
        try {
            holder.getPicasso().cancelRequest(holder.ivFriendAvatar);
        } catch (Exception e) {
        }
        try {
            holder.getPicasso().cancelRequest(holder.ivMeAvatar);
        } catch (Exception e) {
        }
        super.onViewRecycled(holder);
    }

    private void sendBroadcastChangeProduct(int id, int position) {
        Intent intent = new Intent("BROADCAST_SELECT_PRODUCT");
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_ID", id);
        this.mContext.sendBroadcast(intent);
    }
}
