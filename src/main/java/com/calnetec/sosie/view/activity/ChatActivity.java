/*
 * Chat screen backed by Firebase Realtime Database. loadData builds a group key from the stored
 * user name, points a reference at message/<group> and hands it to MessageAdapter, which fills the
 * list; sending pushes a ChatMessage under that same reference. loadData must run after
 * findViewId, which supplies rvMessage, and before listener, which uses messageAdapter and
 * mLinearLayoutManager. BaseActivity.onCreate keeps that order.
 */
package com.calnetec.sosie.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calnetec.sosie.R;
import com.calnetec.sosie.adapter.MessageAdapter;
import com.calnetec.sosie.model.ChatMessage;
import com.calnetec.sosie.model.ChatUser;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.util.DebouncedClickListener;
import com.calnetec.sosie.util.UserPreferences;

public class ChatActivity extends BaseActivity {

    private static final String TAG = "SOSIE_CHAT";

    private ImageButton btBack;

    private ImageButton btSend;

    private EditText etMessage;

    private RecyclerView rvMessage;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Node message/<group>, which the adapter reads and the send button writes to.
     */
    private DatabaseReference mFirebaseDatabaseReference;

    private String userName;

    private UserPreferences mSharedPreferences;

    private DatabaseReference mDatabase;

    private MessageAdapter messageAdapter;

    /**
     * Builds a fresh popup anchored to the send button on each long press. Each of the two menu
     * items only shows a toast with its title.
     */
    private boolean showOptionSend() {
        PopupMenu popup = new PopupMenu(this, btSend);

        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.options_send, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.shareProduct:
                        Toast.makeText(ChatActivity.this, "You Clicked1 : " + item.getTitle(), Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.shareImage:
                        Toast.makeText(ChatActivity.this, "You Clicked2 : " + item.getTitle(), Toast.LENGTH_SHORT).show();
                        break;
                }

                return true;
            }
        });

        popup.show();//finally showing the popup
        // Returning true consumes the long press, so the send click listener does not run when
        // the press ends.
        return true;
    }

    @Override
    void findViewId() {
        btBack = (ImageButton) findViewById(R.id.btBack);
        btSend = (ImageButton) findViewById(R.id.btSend);
        etMessage = (EditText) findViewById(R.id.etMessage);
        rvMessage = (RecyclerView) findViewById(R.id.rvMessage);
    }

    @Override
    void listener() {
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btSend.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // An empty field sends nothing; otherwise the text is sent as typed, without
                // trimming.
                String mes = etMessage.getText().toString();
                if (!mes.isEmpty()) {
                    ChatUser chatUser = new ChatUser(userName, "http");
                    // The timestamp comes from the device clock at send time; the other
                    // constructor arguments are fixed values.
                    ChatMessage message = new ChatMessage(System.currentTimeMillis(), 0L, 1, mes, chatUser);
                    // push() creates a new child with a generated key, so each message is its own
                    // node and none overwrites another. The field is cleared right after, without
                    // waiting for the write to finish.
                    mFirebaseDatabaseReference.push().setValue(message);
                    etMessage.setText("");
                }
            }
        });

        btSend.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return showOptionSend();
            }
        });
        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Scrolls only when the user was already at the end or nothing is laid out yet.
                // Example: with messages shown through position 8, one insert at 9 gives count 10,
                // positionStart 9 >= 9 and last visible 8 == 9 - 1, so it scrolls; if the user had
                // scrolled up to position 5, the list stays put.
                int recentMessageCount = messageAdapter.getItemCount();
                int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();

                // If last message, scroll the recent one.
                if (lastVisiblePosition == RecyclerView.NO_POSITION ||
                        (positionStart >= (recentMessageCount - 1) &&
                                lastVisiblePosition == (positionStart - 1))) {
                    rvMessage.scrollToPosition(positionStart);
                }
            }
        });
    }

    @Override
    void loadData() {
        mSharedPreferences = UserPreferences.getInstanceSharedPreferences(this);
        userName = mSharedPreferences.getUserName();
        String companyName = "alex";
        // The group key combines the user name with a fixed company name.
        String group = AppUtils.getGroupChat(userName, companyName);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference().child("message").child(group);
        messageAdapter = new MessageAdapter(mFirebaseDatabaseReference, this, userName);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, in view, when the list
        // opens.
        mLinearLayoutManager.setStackFromEnd(true);
        rvMessage.setHasFixedSize(true);
        rvMessage.setLayoutManager(mLinearLayoutManager);
        rvMessage.setAdapter(messageAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // The layout must be set before super.onCreate, because BaseActivity.onCreate looks up the
        // content view and calls findViewId.
        setContentView(R.layout.activity_chat);
        super.onCreate(savedInstanceState);
    }
}
