package com.garvenor.statussaver.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garvenor.statussaver.R;

import java.util.ArrayList;

/**
 * Rows of the SMS alert contacts; each item is the row's string.
 */
public class SMSlistAdapter extends ArrayAdapter<String> {

    public SMSlistAdapter(Context context, ArrayList<String> list) {
        super(context, R.layout.list_row, list);
    }
}
