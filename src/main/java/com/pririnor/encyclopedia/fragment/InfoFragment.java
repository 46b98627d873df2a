/*
 * Fills the info screen with three values: the number of records reported by DBAdapter, the app
 * version label from Holidays, and the database's data version. The adapter is fetched in
 * onCreate, so it exists before onCreateView formats the texts.
 */
package com.pririnor.encyclopedia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.holidays.premium.R;

public class InfoFragment extends HolidaysFragment {

    private DBAdapter dbAdapter;
    private TextView holidaysAmount;

    public InfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbAdapter = DBAdapter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.info, container, false);

        holidaysAmount = (TextView) fragment.findViewById(R.id.holidaysAmountTextView);

        String amount = getResources().getString(R.string.holidays_amount);

        // The resource string is a String.format pattern with the record count as its only
        // argument, so its placeholder must accept that value's type.
        amount = String.format(amount, dbAdapter.getDataSize());
        holidaysAmount.setText(amount);

        TextView versionCode = (TextView) fragment.findViewById(R.id.aboutVersionCodeTextView);
        versionCode.setText(Holidays.getInstance().getVersionLabel());

        TextView infoFragmentHolidaysDBInfoTextView = (TextView) fragment.findViewById(R.id.infoFragmentHolidaysDBInfoTextView);
        // The label and the version are joined by a single space, e.g. label "X" and version 5
        // give "X 5".
        infoFragmentHolidaysDBInfoTextView.setText(getString(R.string.info_fragment_db_version_label) + " " + dbAdapter.getDataVersion());

        return fragment;
    }
}
