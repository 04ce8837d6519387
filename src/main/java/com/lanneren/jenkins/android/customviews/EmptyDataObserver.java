/*
 * Relays adapter change events to the owning EmptyRecyclerView so it can recheck whether its empty
 * view should show.
 */
package com.lanneren.jenkins.android.customviews;

import android.support.v7.widget.RecyclerView;

/**
 * Shows or hides the empty view of an EmptyRecyclerView whenever its adapter's items change.
 */
class EmptyDataObserver extends RecyclerView.AdapterDataObserver {
    private final EmptyRecyclerView recyclerView;

    EmptyDataObserver(EmptyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChanged() {
        recyclerView.updateEmptyState();
    }

    /**
     * Insertions and removals can change whether the list is empty, so they recheck just as a full
     * change does.
     */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }
}
