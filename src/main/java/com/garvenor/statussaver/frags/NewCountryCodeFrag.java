/*
 * Lets the user pick a country code from a searchable list in a dialog. The codes come from
 * CommonMethods.setUpCountryCodes, and typing filters the adapter. A tap saves the chosen entry
 * through PrefManager, asks DirectMessageActivity to reload, and closes the dialog. The activity
 * reference comes from the constructor or, failing that, from the host, which must then be a
 * DirectMessageActivity.
 */
package com.garvenor.statussaver.frags;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.DirectMessageActivity;
import com.garvenor.statussaver.adapter.SearchableAdapter;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;

import java.util.ArrayList;
import java.util.Calendar;

public class NewCountryCodeFrag extends DialogFragment {
    private ListView countryListview;
    private CommonMethods commonMethods;
    public PrefManager prefManager;
    public DirectMessageActivity directMessageActivity;
    private EditText searchView;
    private ArrayList<String> ccList;
    public SearchableAdapter searchableAdapter;
    public NewCountryCodeFrag() {
    }

    /**
     * When the system recreates this fragment it uses the no-argument constructor; onCreateView
     * then takes directMessageActivity from the hosting activity.
     */
    public NewCountryCodeFrag(DirectMessageActivity activity) {
        this.directMessageActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_countrycode_dialog, container, false);
        try {
            if (directMessageActivity == null) {
                // Throws ClassCastException under any other host, and the catch below then skips
                // the remaining set-up.
                directMessageActivity = (DirectMessageActivity) getActivity();
            }
            commonMethods = new CommonMethods();
            prefManager = new PrefManager(getActivity());
            countryListview = view.findViewById(R.id.countryCodeListView);
             ccList = commonMethods.setUpCountryCodes();
            searchableAdapter = new SearchableAdapter(getActivity(), ccList);
            countryListview.setAdapter(searchableAdapter);
            searchView = view.findViewById(R.id.searchView_cc);

            countryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                    // Reading through the parent gives the entry shown in that row of the filtered
                    // list, which differs from ccList once a search narrows it; the string is
                    // stored as is.
                    prefManager.setRigionCode((String)parent.getItemAtPosition(position));
                    directMessageActivity.loadData();
                    getDialog().dismiss();
                }
            });
            // Sizing and the transparent background are applied here in onCreateView, on the
            // dialog that getDialog() returns.
            getDialog().setTitle("App");
            getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.media_popup_width), getResources().getDimensionPixelSize(R.dimen.media_popup_height));
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {
            Calendar cal1 = Calendar.getInstance();
            System.out.println("issue => " + e.toString() + " Current time => " + cal1.getTime());
        }
        // Each change refilters the adapter with the whole current text, and the matching itself
        // is done by SearchableAdapter.
        searchView.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                searchableAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void afterTextChanged(Editable s){}
        });
        return view;
    }
}
