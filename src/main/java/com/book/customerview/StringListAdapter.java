/*
 * Backs a list with plain strings and replaces the default filter with one that reports the whole
 * backing list for any prefix and publishes nothing, so a constraint never narrows or changes what
 * the adapter shows.
 */
package com.book.customerview;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

public class StringListAdapter extends ArrayAdapter<String> {

    private List<String> items;
    private Filter filter;

    public StringListAdapter(Context context,
            int textViewResourceId, List<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    @Override
    public Filter getFilter() {
        // The filter is built on first request and reused afterwards.
        if (this.filter == null) {
            this.filter = new PassThroughFilter();
        }
        return this.filter;
    }

    private class PassThroughFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            results.count = StringListAdapter.this.items.size();
            results.values = StringListAdapter.this.items;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }
}
