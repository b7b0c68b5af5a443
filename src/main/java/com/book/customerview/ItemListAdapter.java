/*
 * Generic adapter over a list that can present the list as endless. In looping mode with more than
 * one item, getCount reports Integer.MAX_VALUE, and getItem and getItemId wrap the position with a
 * modulo, so every position maps back into the real list. Row views come from the ItemViewProvider
 * passed to setViewProvider, which must be set before the list asks for views. One enabled flag,
 * false by default, covers every row at once.
 */
package com.book.customerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ItemListAdapter<T> extends BaseAdapter {

    private static final int MAX_COUNT = Integer.MAX_VALUE;

    private List<T> items;
    private boolean looping;
    private boolean enabled;
    private ItemViewProvider viewProvider;

    public ItemListAdapter() {
    }

    public ItemListAdapter(List<T> items) {
        this.items = items;
    }

    public ItemListAdapter(List<T> items, boolean looping) {
        this.items = items;
        this.looping = looping;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // Example for a looping list of three items: position 7 gives 7 % 3 = 1, so it shows the
        // second item again. With one item or none, the real size is returned and nothing wraps.
        if (looping) {
            if (items.size() > 1) {
                return MAX_COUNT;
            } else {
                return items.size();
            }
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            // With no list this returns the boxed Integer 0, not an item of type T.
            return 0;
        }
        if (looping) {
            return items.get(position % items.size());
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (items == null) {
            return 0;
        }
        if (looping) {
            // The id repeats every items.size() positions, so in looping mode rows showing the
            // same item share an id.
            return position % items.size();
        } else {
            return position;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return this.enabled;
    }

    /**
     * This does not notify observers. Rows read the new value the next time the list calls
     * isEnabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.viewProvider.provideView(position, convertView);
    }


    public void setViewProvider(ItemViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    public static interface ItemViewProvider {
        View provideView(int position, View convertView);
    }

}
