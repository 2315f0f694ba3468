/*
 * Drives ChatActivity for a user named Demo. An empty send adds nothing, a typed send clears the
 * box, and a reply written straight into the Firebase message path for the Demo and alex group is
 * expected to appear as the other side's row. It then checks each row's side and text, and checks
 * that a long press on send opens a popup.
 */
package com.calnetec.sosie;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnetec.sosie.model.ChatMessage;
import com.calnetec.sosie.model.ChatUser;
import com.calnetec.sosie.util.AppUtils;
import com.calnetec.sosie.view.activity.ChatActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends AppTestBase {

    @Test
    public void sentMessagesShowOnTheMeSideAndTheShopsOnTheOther() throws Exception {
        // The user is stored directly as JSON rather than through a server sign-in. The username
        // Demo must match the first argument given to getGroupChat below.
        preferences.setUserData("{\"cookieToken\":\"t\",\"username\":\"Demo\"}");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView messages = activity.findViewById(R.id.rvMessage);
        EditText text = activity.findViewById(R.id.etMessage);

        click(activity.findViewById(R.id.btSend));
        // Sending with an empty box must leave the list empty.
        assertEquals(0, messages.getAdapter().getItemCount());

        text.setText("Is the red dress in stock?");
        click(activity.findViewById(R.id.btSend));
        assertEquals("", text.getText().toString());
        // The reply is pushed under message with the group key for Demo and alex, from a ChatUser
        // named alex. The assertions below expect it on the friend side.
        FirebaseDatabase.getInstance().getReference().child("message").child(AppUtils.getGroupChat("Demo", "alex")).push()
                .setValue(new ChatMessage(System.currentTimeMillis(), 0L, 1, "Yes, in every size.", new ChatUser("alex", "")));
        // The adapter count is checked at once and comes to two: the sent message plus the pushed
        // reply. Only the wait below covers the layout that creates the child views.
        assertEquals(2, messages.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition needs laid-out children, so the test waits until both
        // rows exist as views.
        waitFor(() -> messages.getChildCount() == 2);

        View mine = messages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rlMessageMe).getVisibility());
        // The other side's block is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.rlMessageFriend).getVisibility());
        assertEquals("Is the red dress in stock?", ((TextView) mine.findViewById(R.id.tvMeMessage)).getText().toString());
        View shop = messages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, shop.findViewById(R.id.rlMessageFriend).getVisibility());
        assertEquals("Yes, in every size.", ((TextView) shop.findViewById(R.id.tvFriendMessage)).getText().toString());

        // The long press is consumed, so its release sends nothing.
        assertTrue(activity.findViewById(R.id.btSend).performLongClick());
        assertNotNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
    }
}
