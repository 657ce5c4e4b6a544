package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.garvenor.statussaver.R;

import java.util.ArrayList;

/**
 * Rows of "Name,+code" strings. The filter keeps the rows that contain the typed text, ignoring
 * case, so a name or a code finds its row; items are the rows shown.
 */
public class SearchableAdapter extends ArrayAdapter<String> {
    ArrayList<String> allRows;
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            String query = text.toString().toLowerCase();
            ArrayList<String> found = new ArrayList<String>();
            for (String row : allRows) {
                if (row.toLowerCase().contains(query)) {
                    found.add(row);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence text, FilterResults results) {
            clear();
            addAll((ArrayList<String>) results.values);
        }
    };

    // The adapter shows a copy, so filtering never changes the caller's list.
    public SearchableAdapter(Context context, ArrayList<String> rows) {
        super(context, R.layout.list_row, new ArrayList<String>(rows));
        this.allRows = rows;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
