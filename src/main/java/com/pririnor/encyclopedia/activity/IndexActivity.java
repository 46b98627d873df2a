/*
 * Entry screen of the app: on creation it picks the first fragment from a boolean intent extra,
 * either the data update screen or the holidays index, and puts it in the single fragment
 * container. Each fragment gets its title through the FRAGMENT_TITLE argument. The activity then
 * registers itself and a hidden back button with the Holidays singleton, and the button's click
 * handler uses that button to return to the index. A first-run property read through the inherited
 * dbAdapter gates a one-time install of the update checker.
 */
package com.pririnor.encyclopedia.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.fragment.HolidaysFragment;
import com.pririnor.encyclopedia.fragment.IndexFragmentMaterial;
import com.pririnor.encyclopedia.fragment.UpdateDataFragment;
import com.pririnor.encyclopedia.holidays.premium.R;
import com.pririnor.encyclopedia.notifications.NotificationInstaller;
import com.pririnor.encyclopedia.view.FloatingActionButton;

/**
 * Main activity: shows either the holidays index or the data update fragment.
 */
public class IndexActivity extends HolidaysActivity {


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_index);
        super.onCreate(savedInstanceState);


        Fragment indexFragment;
        Bundle args = new Bundle();

        // Only an extras bundle whose START_UPDATE_FRAGMENT flag is true opens the update screen;
        // a missing intent, missing extras or an absent key all fall through to the index, since
        // getBoolean returns false for an absent key.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getBoolean(UpdateDataFragment.START_UPDATE_FRAGMENT)) {
            args.putString(HolidaysFragment.FRAGMENT_TITLE, getResources().getString(R.string.settings_update_fragment_title));
            indexFragment = new UpdateDataFragment();

        } else {
            args.putString(HolidaysFragment.FRAGMENT_TITLE, getResources().getString(R.string.app_name));
            indexFragment = new IndexFragmentMaterial();
        }

        // The chosen fragment reads its title from these arguments, and replace discards whatever
        // fragment the container held before.
        indexFragment.setArguments(args);
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, indexFragment)
                .commit();


        Holidays.getInstance().setActivity(this);

        createFloatingButton();


        // getBooleanProperty reads true only for a stored value that parses as true, so the
        // checker is installed once and the flag is then written false; a missing property counts
        // as false and skips the install.
        if (dbAdapter.getBooleanProperty(Constants.IS_FIRST_RUN)) {
            NotificationInstaller.setUpdateChecker();
            dbAdapter.setProperty(Constants.IS_FIRST_RUN, false);
        }

    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Builds the back button with size 72 and 16 right and bottom margins, starts it hidden and
     * hands it to the Holidays singleton so other code can show it; it also reschedules the next
     * holiday notification, which therefore happens on every onCreate.
     */
    private void createFloatingButton() {

        final FloatingActionButton mFab = new FloatingActionButton.Builder(this)
                .withColor(getResources().getColor(android.support.v7.appcompat.R.color.material_deep_teal_200))
                .withDrawable(getResources().getDrawable(R.drawable.back))
                .withSize(72)
                .withMargins(0, 0, 16, 16)
                .create();
        mFab.setContentDescription(getString(R.string.floating_button_back));

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click swaps the index fragment back into the container, titled with the first
                // drawer menu entry rather than the app name, then hides the button until
                // something shows it again.
                Fragment fragmentView = new IndexFragmentMaterial();
                Bundle args = new Bundle();
                args.putString(HolidaysFragment.FRAGMENT_TITLE, getResources().getStringArray(R.array.drawer_menu_array)[0]);
                fragmentView.setArguments(args);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.fragmentContainer, fragmentView)
                        .commit();

                mFab.hide();
            }
        });

        mFab.hide();
        Holidays.getInstance().setFloatingButton(mFab);

        NotificationInstaller.rescheduleNextHolidayNotification();
    }


    /**
     * Manually set activity title
     *
     * @param title will be set as activity title
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }
}
