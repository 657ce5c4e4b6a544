package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garvenor.statussaver.R;

import java.util.ArrayList;

/**
 * Rows of the profile pop-up's phone numbers; each item is the row's string.
 */
public class PopUpListAdapter extends ArrayAdapter<String> {

    public PopUpListAdapter(Context context, ArrayList<String> list) {
        super(context, R.layout.list_row, list);
    }
}
