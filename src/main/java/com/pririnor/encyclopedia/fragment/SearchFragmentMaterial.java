/*
 * Shows a list of holidays in a RecyclerView and filters it live as the user types in a search
 * field. The first list comes either from a list passed in the fragment arguments or from every
 * record held by the DBAdapter singleton. Each text change rebuilds the list from all database
 * records, keeping those whose name or short description contains the typed text, ignoring case,
 * and sets a new RecordAdapter over the shared recordsForShow list.
 */
package com.pririnor.encyclopedia.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragmentMaterial extends HolidaysFragment {

    private DBAdapter dbAdapter;
    /**
     * Filtered result list, cleared and refilled on each text change rather than reallocated; the
     * adapter built over it is replaced every time.
     */
    private List<Holiday> recordsForShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dbAdapter = DBAdapter.getInstance(getActivity());
        this.recordsForShow = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.all_records, container, false);

        final RecyclerView recordsRecycleView = (RecyclerView) fragment.findViewById(R.id.recordsListView);
        recordsRecycleView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recordsRecycleView.setLayoutManager(mLayoutManager);

        // specify an adapter

        if (getArguments() != null && getArguments().containsKey("com.pririnor.holidays.records")) {
            recordsRecycleView.setAdapter(new RecordAdapter((List) getArguments().get("com.pririnor.holidays.records"), getActivity()));
        } else {
            List records = new ArrayList<Holiday>(dbAdapter.getRecordsMap().values());
            recordsRecycleView.setAdapter(new RecordAdapter(records, getActivity()));
        }

        EditText searchEditText = (EditText) fragment.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copied into a fresh list so the loop iterates a snapshot of the map's values.
                List<Holiday> holidays = new ArrayList<>(dbAdapter.getRecordsMap().values());
                recordsForShow.clear();
                // Both the query and each candidate field are lower-cased with the default locale,
                // so typing "EaSt" matches a name "Easter".
                String text = s.toString().toLowerCase();
                // An empty query, e.g. after deleting all text, shows every record; a non-empty
                // one adds each holiday at most once, since the else-if skips the description
                // check when the name already matched.
                if (!"".equals(text)) {
                    for(Holiday h : holidays) {
                        if (h.getName() != null && h.getName().toLowerCase().contains(text)) {
                            recordsForShow.add(h);
                        } else if (h.getShortDescription() != null && h.getShortDescription().toLowerCase().contains(text)) {
                            recordsForShow.add(h);
                        }
                    }
                } else {
                    recordsForShow.addAll(holidays);
                }
                // A new adapter is set on every keystroke.
                recordsRecycleView.setAdapter(new RecordAdapter(recordsForShow, getActivity()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return fragment;
    }

}
