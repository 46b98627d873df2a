/*
 * Shows every holiday record from the database in a vertical RecyclerView, reusing a layout whose
 * search box is removed here. The DBAdapter singleton is obtained in onCreate with the activity as
 * context, so it is ready when onCreateView reads the records map. The list is then scrolled to
 * the position stored in Holidays, so the screen reopens where the user left it.
 */
package com.pririnor.encyclopedia.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Fragment for main part of the application.
 * It contains RecycleView with all records in it
 */
public class IndexFragmentMaterial extends HolidaysFragment {

    private DBAdapter dbAdapter;

    public IndexFragmentMaterial() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbAdapter = DBAdapter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.all_records, container, false);
        EditText searchEditText = (EditText) fragment.findViewById(R.id.searchEditText);

        //Delete edittext from top of index fragment
        ((LinearLayout) searchEditText.getParent()).removeView(searchEditText);

        RecyclerView recordsRecycleView = (RecyclerView) fragment.findViewById(R.id.recordsListView);

        recordsRecycleView.setHasFixedSize(true);
        recordsRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Map<Long, Holiday> records = dbAdapter.getRecordsMap();
        Collection<Holiday> holidays = records.values();

        // Copies the map's values into a list in the map's iteration order, which therefore
        // decides the display order; RecordAdapter gets indexed access.
        List<Holiday> resultList = new ArrayList<Holiday>(holidays);
        RecordAdapter adapter = new RecordAdapter(resultList, getActivity());
        recordsRecycleView.setAdapter(adapter);

        recordsRecycleView.scrollToPosition(Holidays.getInstance().getPosition());
        return fragment;
    }
}
