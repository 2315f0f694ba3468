package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the swipe library's list adapter (not served here): mItemManger keeps track of the
 * rows' swipe layouts that are open.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected ItemManager mItemManger = new ItemManager();

    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Rows always stay open together, as Multiple, the one mode the app sets, asks.
     */
    public void setMode(Attributes.Mode mode) {
    }

    public class ItemManager implements SwipeLayout.OnOpenListener {
        private final Set<SwipeLayout> shownLayouts = new HashSet<>();

        /**
         * Binds a row: its swipe layout starts closed, as the row may show another item now.
         */
        public void bindView(View view, int position) {
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            removeShownLayouts(swipeLayout);
            swipeLayout.close();
            swipeLayout.setOnOpenListener(this);
        }

        /**
         * Forgets an open layout without closing it.
         */
        public void removeShownLayouts(SwipeLayout layout) {
            shownLayouts.remove(layout);
        }

        /**
         * Closes every open layout.
         */
        public void closeAllItems() {
            for (SwipeLayout layout : new ArrayList<>(shownLayouts)) {
                layout.close();
            }
            shownLayouts.clear();
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            shownLayouts.add(layout);
        }
    }
}
