/*
 * Presents the app's preference screen, keeps the summaries of two list preferences in step with
 * their stored values, and turns some changes into side effects. onCreate sets the activity title,
 * loads the preference XML, formats both summaries once, and wires two entries to open
 * ExportUserHolidays or UpdateDataFragment in the activity's fragment container. While the
 * fragment is resumed it listens to the shared preferences. onSharedPreferenceChanged then either
 * reformats a summary, which for update checks also reschedules the next check, or broadcasts a
 * widget refresh, depending on the key. The public constants are the preference keys shared with
 * the XML and other classes.
 */
package com.pririnor.encyclopedia.fragment;

import android.app.FragmentManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pririnor.encyclopedia.DesktopWidget;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.holidays.premium.R;
import com.pririnor.encyclopedia.notifications.NotificationInstaller;

public class Settings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String PREF_KEY_HOLIDAYS_NOTIFICATIONS_PERIOD = "pref_key_holidays_notifications_period";
    public static final String PREF_KEY_HOLIDAYS_SETTINGS = "pref_key_holidays_settings";
    public static final String PREF_KEY_NOTIFICATION_ENABLED = "pref_key_notification_enabled";
    public static final String PREF_KEY_UPDATE_NOTIFICATIONS_ENABLED = "pref_key_updates_notify";
    public static final String PREF_KEY_UPDATE_NOTIFY_BEFORE = "pref_key_updates_notify_before";
    public static final String PREF_KEY_EXPORT_IMPORT = "pref_key_export_import";
    public static final String PREF_KEY_UPDATES_GO_TO_FRAGMENT = "pref_key_updates_go_to_fragment";
    public static final String PREF_KEY_WIDGET_BG_COLOUR = "pref_key_widget_bg_colour";
    public static final String PREF_KEY_WIDGET_TEXT_COLOUR = "pref_key_widget_text_colour";
    public static final String PREF_KEY_WIDGET_TEXT_SIZE = "pref_key_widget_text_size";
    private DBAdapter dbAdapter;

    /**
     * Stored in preferences as the constant's name string, which formatNotifyDaysBeforeSummary
     * converts back with valueOf.
     */
    public enum NOTIFICATION_PERIOD {
        ONE_OFF, YEARLY
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() must be non-null here; menuNumber is 1-based into drawer_menu_array, so 2
        // picks index 1, the array's second entry.
        int menuNumber = getArguments().getInt(HolidaysFragment.MENU_ITEM_NUMBER);

        String title = null;
        if (menuNumber != 0) {
            title = getResources().getStringArray(R.array.drawer_menu_array)[menuNumber - 1];
        } else {
            // Reached when no menu number was given, since getInt returns 0 for a missing key.
            title = getArguments().getString(HolidaysFragment.FRAGMENT_TITLE);
        }
        getActivity().setTitle(title);

        super.onCreate(savedInstanceState);
        dbAdapter = DBAdapter.getInstance(getActivity());
        if (Holidays.getInstance().getPreferenceChangeListener() == null) {
            // register this fragment as the application-wide listener only once
            Holidays.getInstance().setPreferenceChangeListener(this);
        }
        // Preferences must be inflated before the summary helpers and findPreference calls below,
        // which look up entries on this screen.
        addPreferencesFromResource(R.xml.preferences);
        formatNotifyDaysBeforeSummary(this.getPreferenceManager().getSharedPreferences());
        // Runs on every creation, so opening the settings screen reschedules the update check even
        // when nothing changed.
        formatNotifyBeforeUpdates(this.getPreferenceManager().getSharedPreferences());
        // Replaces this screen with the export/import screen, titled from a string resource;
        // returning false reports the click as not consumed.
        getPreferenceScreen().findPreference(PREF_KEY_EXPORT_IMPORT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Bundle bundle = new Bundle();
                bundle.putString(HolidaysFragment.FRAGMENT_TITLE, getResources().getString(R.string.settings_import_export_user_holidays));
                ExportUserHolidays exportUserHolidays = new ExportUserHolidays();
                exportUserHolidays.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, exportUserHolidays).commit();
                return false;
            }
        });

        // Same pattern as above, opening the update screen with its own title.
        getPreferenceScreen().findPreference(PREF_KEY_UPDATES_GO_TO_FRAGMENT).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Bundle bundle = new Bundle();
                bundle.putString(HolidaysFragment.FRAGMENT_TITLE, getResources().getString(R.string.settings_update_fragment_title));
                UpdateDataFragment updateDataFragment = new UpdateDataFragment();
                updateDataFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, updateDataFragment).commit();
                return false;
            }
        });
    }

    private void formatNotifyDaysBeforeSummary(SharedPreferences sharedPrefs) {
        Preference pref = getPreferenceScreen().findPreference(PREF_KEY_HOLIDAYS_NOTIFICATIONS_PERIOD);
        // Defaults to ONE_OFF when nothing is stored yet.
        NOTIFICATION_PERIOD notificationPeriod = NOTIFICATION_PERIOD.valueOf(sharedPrefs.getString(PREF_KEY_HOLIDAYS_NOTIFICATIONS_PERIOD, NOTIFICATION_PERIOD.ONE_OFF.toString()));
        switch (notificationPeriod) {
            case ONE_OFF: pref.setSummary(getResources().getString(R.string.settings_holidays_notifications_period_one_off)); break;
            case YEARLY: pref.setSummary(getResources().getString(R.string.settings_holidays_notifications_period_yearly)); break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys listed here have effects; the three widget keys share one refresh, and the
        // notification-enabled key is matched but does nothing.
        switch (key) {
            case PREF_KEY_HOLIDAYS_NOTIFICATIONS_PERIOD: formatNotifyDaysBeforeSummary(sharedPreferences); break;
            case PREF_KEY_UPDATE_NOTIFY_BEFORE: formatNotifyBeforeUpdates(sharedPreferences); break;
            case PREF_KEY_WIDGET_BG_COLOUR: updateWidget(); break;
            case PREF_KEY_WIDGET_TEXT_COLOUR: updateWidget(); break;
            case PREF_KEY_WIDGET_TEXT_SIZE: updateWidget(); break;
            case PREF_KEY_NOTIFICATION_ENABLED: break;
        }
    }

    private void formatNotifyBeforeUpdates(SharedPreferences sharedPrefs) {
        Preference pref = getPreferenceScreen().findPreference(PREF_KEY_UPDATE_NOTIFY_BEFORE);
        // The stored value is a string holding a number; summaries exist for 1, 7 and 10000, and
        // any other value leaves the current summary untouched.
        int updatePeriod = Integer.valueOf(sharedPrefs.getString(PREF_KEY_UPDATE_NOTIFY_BEFORE, ""));
        switch (updatePeriod) {
            case 1: pref.setSummary(getResources().getString(R.string.settings_updates_check_period_daily_entry)); break;
            case 7: pref.setSummary(getResources().getString(R.string.settings_updates_check_period_weekly_entry)); break;
            case 10000: pref.setSummary(getResources().getString(R.string.settings_updates_check_period_not_entry)); break;
        }
        // Called after every summary refresh, so both onCreate and each change of this key
        // reschedule the next check.
        NotificationInstaller.rescheduleNextCheck();
    }

    private void updateWidget() {
        // The explicit component means only DesktopWidget receives this update broadcast.
        Intent intent = new Intent(getActivity(), DesktopWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Use an array and EXTRA_APPWIDGET_IDS instead of AppWidgetManager.EXTRA_APPWIDGET_ID
        int[] ids = {R.id.widget};
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
}
