/*
 * Shows a searchable list of holidays. It starts from a list passed as an argument, or from all
 * records in DBAdapter's map. Each text change rebuilds recordsForShow with a case-insensitive
 * substring match on name or short description, then installs a new SearchListAdapter. Rows carry
 * their id in a hidden TextView. Tapping a row's description area reads that id back and puts a
 * RecordViewer in fragmentContainer, along with the id's position in the map's value order. The
 * shared onClickListener field is assigned at the end of onCreateView, and rows read it later when
 * they are bound.
 */
package com.pririnor.encyclopedia.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends HolidaysFragment {

    private DBAdapter dbAdapter;

    /**
     * Assigned in onCreateView after the adapter is set; getView reads it at bind time, which
     * comes after onCreateView has returned.
     */
    private View.OnClickListener onClickListener;

    /**
     * A single list reused by every search: it is cleared and refilled, and each new adapter wraps
     * this same instance.
     */
    private List<Holiday> recordsForShow;


    /**
     * A minimal ListAdapter. Observer registration is ignored, so a change in the data only shows
     * up when a new adapter is set, as the search listener does.
     */
    public class SearchListAdapter implements ListAdapter {
        private List<Holiday> holidays;

        public SearchListAdapter(List<Holiday> holidays) {
            this.holidays = holidays;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Every row reports disabled, so ListView item clicks are not used; taps reach the
            // listeners set on child views instead.
            return false;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public int getCount() {
            return holidays.size();
        }

        @Override
        public Object getItem(int i) {
            return holidays.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are all 0 and not stable; rows are identified through the hidden
            // recordIdTextView instead.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Reuses the recycled row when there is one. A fresh row is inflated without a parent.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.record_element, null);
            }

            final Holiday holiday = holidays.get(i);

            ImageView photoImageView = (ImageView) view.findViewById(R.id.photoImageView);

            // An earlier bind may have removed the photo view from a recycled row. If this holiday
            // has an image, a fresh row is inflated so the ImageView exists again.
            if (holiday.getImageName() != null && photoImageView == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.record_element, null);
                photoImageView = (ImageView) view.findViewById(R.id.photoImageView);
            }

            TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
            ImageButton wikiImageButton = (ImageButton) view.findViewById(R.id.wikiImageButton);

            TextView recordIdTextView = (TextView) view.findViewById(R.id.recordIdTextView);
            // The id is stored as text so the click listener can recover which holiday was tapped.
            recordIdTextView.setText(holiday.getId().toString());

            View linearLayout = view.findViewById(R.id.descriptionLinearLayout);
            linearLayout.setOnClickListener(onClickListener);

            if (holiday.getPreviewImageName() != null) {
                // Looks the preview name up as a drawable resource in the app package. A result of
                // 0 means there is no such resource, and the image view is then removed.
                int resId = getResources().getIdentifier(holiday.getPreviewImageName(),
                        "drawable", getActivity().getPackageName());

                if (resId != 0) {
                    photoImageView.setBackgroundDrawable(getResources().getDrawable(resId));
                } else {
                    ((LinearLayout) photoImageView.getParent()).removeView(photoImageView);
                }
            } else {
                if (photoImageView != null) {
                    ((LinearLayout) photoImageView.getParent()).removeView(photoImageView);
                }
            }

            descriptionTextView.setText(holiday.getShortDescription());

            wikiImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the wiki button does nothing when the holiday has no link.
                    if (holiday.getWikiLink() != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(holiday.getWikiLink()));
                        startActivity(i);
                    }
                }
            });

            return view;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return holidays.isEmpty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbAdapter = DBAdapter.getInstance(getActivity());
        recordsForShow = new ArrayList<Holiday>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragment = inflater.inflate(R.layout.search, container, false);

        final ListView recordsListView = (ListView) fragment.findViewById(R.id.recordsListView);

        if (getArguments() != null && getArguments().containsKey("com.pririnor.holidays.records")) {
            // Bundle.get returns Object, so the stored list is cast to List<Holiday> without a
            // check.
            recordsListView.setAdapter(new SearchListAdapter((List<Holiday>) getArguments().get("com.pririnor.holidays.records")));

        } else {
            List<Holiday> list = new ArrayList<Holiday>(dbAdapter.getRecordsMap().values());
            recordsListView.setAdapter(new SearchListAdapter(list));
        }

        EditText searchEditText = (EditText) fragment.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                List<Holiday> holidays = new ArrayList<Holiday>(dbAdapter.getRecordsMap().values());
                // Starts every search from a full copy of the map's values, so results never
                // depend on the previous query.
                recordsForShow.clear();

                // Lowercasing both the query and the fields makes the match case-insensitive.
                String text = charSequence.toString().toLowerCase();

                // An empty query shows every record.
                if (!"".equals(text)) {

                    for (Holiday holiday : holidays) {

                        if ((holiday.getName() != null) && holiday.getName().toLowerCase().contains(text)) {
                            recordsForShow.add(holiday);
                        } else {
                            // The description is checked only when the name did not match, so a
                            // holiday matching both is added once.
                            if ((holiday.getShortDescription() != null)
                                    && holiday.getShortDescription().toLowerCase().contains(text)) {
                                recordsForShow.add(holiday);
                            }
                        }
                    }
                } else {
                    recordsForShow.addAll(holidays);
                }

                // A new adapter is needed because SearchListAdapter ignores data set observers.
                recordsListView.setAdapter(new SearchListAdapter(recordsForShow));

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //argument that should go to the fragment - record_id
                //temporary pass the position as well
                TextView recordIdTextView = (TextView) ((View) v.getParent()).findViewById(R.id.recordIdTextView);

                FragmentManager manager = getActivity().getFragmentManager();

                // Create a new Fragment to be placed in the activity layout
                Fragment recordViewer = new RecordViewer();

                Bundle args = new Bundle();
                // The id text was written from getId().toString() during binding, so parsing it
                // back gives the same id.
                Long id = Long.valueOf(recordIdTextView.getText().toString());
                args.putLong("com.pririnor.holidays.record_id", id);

                //looks for correct position of record in the list
                List<Holiday> list = new ArrayList<Holiday>(dbAdapter.getRecordsMap().values());
                int position = 0;
                int i;
                // A linear scan where the last match wins; if no record has the id, position stays
                // 0. For example, an id at the fourth value gives position 3.
                for (i = 0; i < list.size(); i++) {
                    Holiday holiday = list.get(i);
                    if (id.equals(holiday.getId())) {
                        position = i;
                    }
                }

                args.putInt("com.pririnor.holidays.position", position);
                recordViewer.setArguments(args);

                manager.beginTransaction().replace(R.id.fragmentContainer, recordViewer).commit();
            }
        };

        return fragment;
    }
}
