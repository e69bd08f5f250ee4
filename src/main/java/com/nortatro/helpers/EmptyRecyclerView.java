/*
 * A RecyclerView that swaps places with a separate empty view whenever its adapter holds no items.
 * An observer on the current adapter reruns updateEmptyState after changes, inserts and removals.
 * setAdapter and swapAdapter move that observer from the old adapter to the new one, and
 * setEmptyView rechecks at once.
 */
package com.nortatro.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void updateEmptyState() {
        // Does nothing until both an empty view and an adapter are set, so visibility stays as it
        // was until then.
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;

            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            // The list itself is hidden while it is empty, so the list and the empty view are
            // never visible together.
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    /**
     * Item changes and moves leave the count unchanged, so only these three events are observed.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        // Unregistering first stops a replaced adapter from still driving this view's empty state.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
        // Same detach and attach as setAdapter; the caller's removeAndRecycleExistingViews flag is
        // passed on.
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        updateEmptyState();
    }
}
