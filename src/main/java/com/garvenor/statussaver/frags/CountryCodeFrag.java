/*
 * Shows a dialog that lists country codes with a search box above them. Tapping a code stores it
 * through PrefManager, asks the owning AddRedirect to reload, and closes the dialog. The codes
 * come from CommonMethods.setUpCountryCodes and are shown through SearchableAdapter, and each
 * change to the search text is sent to that adapter's filter. The AddRedirect is either passed to
 * the constructor or, after the system re-creates the dialog, read back from the target fragment
 * in onCreateView before any click can use it.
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
import com.garvenor.statussaver.adapter.SearchableAdapter;
import com.garvenor.statussaver.common.CommonMethods;
import com.garvenor.statussaver.common.PrefManager;

import java.util.ArrayList;
import java.util.Calendar;

public class CountryCodeFrag extends DialogFragment {

    private ListView countryListview;
    private ArrayList<String> ccList;
    private CommonMethods commonMethods;
    private EditText searchView;

    public SearchableAdapter searchableAdapter;

    public PrefManager prefManager;
    /**
     * Receives loadData after a code is picked; stays null until the constructor sets it or
     * onCreateView recovers it.
     */
    public AddRedirect addRedirect;

    /**
     * Empty constructor required for DialogFragment
     */
    public CountryCodeFrag(){
    }

    /**
     * This is the only constructor that sets addRedirect. It is also kept as the target fragment,
     * so a dialog re-created by the system through the no-argument constructor finds it again.
     */
    public CountryCodeFrag(AddRedirect addRedirect) {
        this.addRedirect = addRedirect;
        setTargetFragment(addRedirect, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_countrycode_dialog,container, false);
        try {

            // A dialog re-created through the empty constructor has no addRedirect, so it is taken
            // from the target fragment. The cast throws unless that fragment is an AddRedirect,
            // and the catch below then swallows the error.
            if (addRedirect == null) {
                addRedirect = (AddRedirect) getTargetFragment();
            }
            //util for methods
            commonMethods = new CommonMethods();
            prefManager = new PrefManager(getActivity());
            countryListview = view.findViewById(R.id.countryCodeListView);
            ccList = commonMethods.setUpCountryCodes();
            searchableAdapter = new SearchableAdapter(getActivity(), ccList);
            //assign the cc as adapter to the listview
            countryListview.setAdapter(searchableAdapter);

            searchView = view.findViewById(R.id.searchView_cc);

            countryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItemAtPosition asks the adapter, so the code read is whatever the adapter
                    // reports for that row at click time.
                    String code = (String) parent.getItemAtPosition(position);
                    // The code is saved before loadData runs, so anything loadData reads through
                    // PrefManager already holds the new value. Dismissal comes last.
                    prefManager.setRigionCode(code);
                    addRedirect.loadData();
                    getDialog().dismiss();
                }
            });

            getDialog().setTitle("App");

            // Both sizes are dimension resources converted to pixels, so the window gets a fixed
            // size instead of wrapping its content.
            int width = getResources().getDimensionPixelSize(R.dimen.media_popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.media_popup_height);
            //we set the width and height
            getDialog().getWindow().setLayout(width, height);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }catch (Exception ex){
            Calendar calendar2 = Calendar.getInstance();
            System.out.println("issue => "+ex.toString()+" Current time => " +
                    ""+calendar2.getTime());
        }

        //set up the text change for the searchbar
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change re-runs the adapter's Filter with the whole current text;
                // Android's Filter.filter does its work asynchronously.
                searchableAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        return view;
    }
}
