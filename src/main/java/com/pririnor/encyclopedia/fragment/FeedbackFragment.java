/*
 * Lists feedback topics read from a string-array resource and, when one is tapped, swaps a
 * FillFeedbackFormFragment into the activity's fragment container. onCreateView first lets the
 * base class set the activity title. It then inflates the list layout and attaches a
 * FeedbackItemAdapter with a vertical linear layout. Each array entry packs three
 * semicolon-separated fields: the adapter shows the first two and hands the third to the form as
 * its heading.
 */
package com.pririnor.encyclopedia.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.holidays.premium.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the list of feedback menu items; clicking one opens the feedback form.
 */
public class FeedbackFragment extends HolidaysFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.feedback_list, container, false);
        RecyclerView itemList = (RecyclerView) fragment.findViewById(R.id.feedback_item_list);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reads this fragment's resources in its constructor, so it must be built
        // while the fragment is attached, as it is here.
        itemList.setAdapter(new FeedbackItemAdapter());

        return fragment;
    }

    /**
     * Adapter for menu item list in this fragment.
     */
    public class FeedbackItemAdapter extends RecyclerView.Adapter<FeedbackItemAdapter.ViewHolder> {
        /**
         * The constructor replaces this with a fixed-size list over the resource array, so the
         * item count is the array's length and never changes afterwards.
         */
        private List<String> feedbackItems = new ArrayList<>();

        public FeedbackItemAdapter() {
            feedbackItems = Arrays.asList(getResources().getStringArray(R.array.feedback_menu_items));
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, and because the list is fixed after construction a position
            // always maps to the same entry.
            return position;
        }

        @Override
        public int getItemCount() {
            return feedbackItems.size();
        }

        @Override
        public FeedbackItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feedback_menu_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so one view type is enough.
            return 0;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public View mView;

            public ViewHolder(View v) {
                super(v);
                mView = v;
            }
        }

        @Override
        public void onBindViewHolder(FeedbackItemAdapter.ViewHolder holder, int position) {

            final String record = feedbackItems.get(position);

            TextView title = (TextView) holder.mView.findViewById(R.id.feedback_menu_item_title);
            TextView subTitle = (TextView) holder.mView.findViewById(R.id.feedback_menu_item_subtitle);

            // record format: title;subtitle;form title
            final String[] data = record.split(";");

            // Each entry must have at least three fields, since indices 0, 1 and 2 are read; for
            // "A;B;C" the title is A, the subtitle B, and C is kept for the form.
            title.setText(data[0]);
            subTitle.setText(data[1]);

            // The listener captures this row's data, so each rebinding installs a fresh listener
            // for the entry now shown.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment fillFormFragment = new FillFeedbackFormFragment();

                    Bundle args = new Bundle();

                    args.putString(FillFeedbackFormFragment.TITLE, data[2]);
                    // No menu item number is put in the arguments, so HolidaysFragment reads 0 and
                    // falls back to this help-and-feedback title.
                    args.putString(HolidaysFragment.FRAGMENT_TITLE, getResources().getString(R.string.help_and_feedback));

                    fillFormFragment.setArguments(args);

                    // The fragment manager comes from the activity held by Holidays, and replace
                    // removes the current fragment from the container without adding a back-stack
                    // entry.
                    FragmentManager fragmentManager =
                            Holidays.getInstance().getActivity().getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fillFormFragment).
                            commit();
                }
            });

        }
    }
}
