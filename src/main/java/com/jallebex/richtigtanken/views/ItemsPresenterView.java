/*
 * Shows every item of a ListAdapter as a child of this LinearLayout, with no scrolling and no
 * recycling beyond reusing existing children. setAdapter only registers an observer, so children
 * appear once the adapter reports a change. On each change, the observer reuses existing children,
 * creates any missing ones, removes extras and reports removals to a listener. Click and
 * long-click listeners are attached to every child and report the child's current index.
 */
package com.jallebex.richtigtanken.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class ItemsPresenterView extends LinearLayout {

    class AdapterObserver extends DataSetObserver {
        /**
         * Holds the view type of item 0 from the last change. When it differs, every child is
         * dropped so no child of another type is passed to getView for reuse.
         */
        int lastItemViewType = -1;

        @Override
        public void onChanged() {
            final int itemCount = adapter.getCount();

            if (itemCount > 0) {
                final int itemViewType  = adapter.getItemViewType(0);
                if (itemViewType != this.lastItemViewType) {
                    // Removes from index 0 until no children are left, reporting each removed
                    // view.
                    while (getChildCount() > 0) {
                        final View view = getChildAt(0);
                        removeView(view);
                        if (onViewRemovedListener != null) {
                            onViewRemovedListener.onViewRemoved(view);
                        }
                    }

                    this.lastItemViewType = itemViewType;
                }
            }

            // Existing children are handed to getView for reuse. With 3 children and 5 items,
            // indexes 0 to 2 are reused and 3 and 4 are created in the next loop.
            int i = 0;
            for (; i < Math.min(getChildCount(), itemCount); i++) {
                final View view = adapter.getView(i, getChildAt(i), ItemsPresenterView.this);
                view.setOnClickListener(childClickListener);
                view.setOnLongClickListener(childLongClickListener);
            }

            for (; i < itemCount ; i++) {
                final View view = adapter.getView(i, null, ItemsPresenterView.this);
                view.setOnClickListener(childClickListener);
                view.setOnLongClickListener(childLongClickListener);
                // New children span the full width and wrap their content height.
                addView(view, i, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }

            // i is left at itemCount. With 5 children and 2 items, index 2 is removed until only 2
            // children remain.
            while (i < getChildCount()) {
                final View view = getChildAt(i);
                removeView(view);
                if (onViewRemovedListener != null) {
                    onViewRemovedListener.onViewRemoved(view);
                }
            }

            // The view is hidden while the adapter is empty.
            setVisibility(itemCount == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onInvalidated() {
            // Do nothing
        }
    }

    private ListAdapter adapter;
    private AdapterObserver observer;
    private OnViewRemovedListener onViewRemovedListener;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (onItemClickListener != null) {
                // The index is looked up at click time, so it follows the child's current
                // position.
                onItemClickListener.onItemClick(ItemsPresenterView.this, view, indexOfChild(view));
            }
        }
    };

    private final View.OnLongClickListener childLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(ItemsPresenterView.this, view, indexOfChild(view));
                // The long click counts as consumed only when a listener is set.
                return true;
            }

            return false;
        }
    };

    public ItemsPresenterView(final Context context) {
        super(context);
    }

    public ItemsPresenterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemsPresenterView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListAdapter getAdapter() {
        return this.adapter;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    /**
     * The old observer is unregistered, and a new one starts with lastItemViewType -1. No children
     * are built here.
     */
    public void setAdapter(final ListAdapter adapter) {
        if (this.adapter != null && this.observer != null) {
            this.adapter.unregisterDataSetObserver(this.observer);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            this.observer = new AdapterObserver();
            this.adapter.registerDataSetObserver(this.observer);
        }
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        // Long clicks are enabled only while a listener is set.
        this.setLongClickable(listener != null);
        this.onItemLongClickListener = listener;
    }

    public void setOnViewRemovedListener(final OnViewRemovedListener listener) {
        this.onViewRemovedListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(final ItemsPresenterView root, final View child, final int index);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(final ItemsPresenterView root, final View child, final int index);
    }

    public interface OnViewRemovedListener {
        void onViewRemoved(final View child);
    }
}
