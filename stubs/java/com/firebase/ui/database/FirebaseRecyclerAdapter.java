package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.Query;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FirebaseUI's list adapter (not served here): shows the reference's children in key
 * order, one row of layout each, and adds a row as each new child arrives.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final List<T> items = new ArrayList<>();

    public FirebaseRecyclerAdapter(final Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass,
            Query ref) {
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        for (Object value : ref.getValues()) {
            // This stub casts each value, so stored values must already be of the model class;
            // FirebaseUI converts each snapshot instead.
            items.add(modelClass.cast(value));
        }
        // This stub hears only additions; FirebaseUI's adapter also follows changed, moved and
        // removed children.
        ref.addChildListener(new Query.ChildListener() {
            @Override
            public void onChildAdded(Object value, int index) {
                items.add(index, modelClass.cast(value));
                notifyItemInserted(index);
            }
        });
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            Constructor<VH> constructor = viewHolderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
