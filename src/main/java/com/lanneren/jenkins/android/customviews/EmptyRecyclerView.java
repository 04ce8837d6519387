/*
 * RecyclerView that shows a separate empty view when its adapter has no items and hides it
 * otherwise. One observer is moved from the old adapter to the new one on every setAdapter or
 * swapAdapter call. updateEmptyState runs after each adapter change and each setEmptyView call.
 */
package com.lanneren.jenkins.android.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {

    private final AdapterDataObserver observer = new EmptyDataObserver(this);

    private View emptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering first stops the old adapter from driving the empty state after it is
            // replaced.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        // Runs after super so getAdapter already returns the new adapter.
        updateEmptyState();
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleViews) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        super.swapAdapter(adapter, removeAndRecycleViews);
        updateEmptyState();
    }

    /**
     * Setting custom view to show while no data is available to show.
     */
    public void setEmptyView(View emptyView) {
        if (this.emptyView != null) {
            // The previous empty view is hidden so that a replaced view does not stay on screen.
            this.emptyView.setVisibility(GONE);
        }
        this.emptyView = emptyView;
        updateEmptyState();
    }

    /**
     * Showing/Hiding empty view, depending on amount of data.
     */
    final void updateEmptyState() {
        // Does nothing until both an empty view and an adapter are set.
        if (emptyView == null || getAdapter() == null) {
            return;
        }

        // For example, 0 items shows the empty view and 3 items hide it.
        if (getAdapter().getItemCount() > 0) {
            emptyView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(VISIBLE);
        }
    }
}
