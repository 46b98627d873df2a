/*
 * Runs as the Android application object and is reachable from anywhere through a static instance
 * that is set in its constructor. Screens register the current activity, drawer, floating button
 * and list position here, and other code reads them back. It also offers helpers that need that
 * activity: replacing the visible fragment and showing yes/no dialogs. It sends request emails in
 * the background, holding the version label and optional stack traces, and it switches the
 * database adapter between user-only records and all records.
 */
package com.pririnor.encyclopedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.email.MailSender;
import com.pririnor.encyclopedia.holidays.premium.R;
import com.pririnor.encyclopedia.view.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Holidays extends Application {
    /**
     * Assigned when Android constructs the application, so getInstance() returns null before that
     * point.
     */
    private static Holidays instance;
    private DBAdapter dbAdapter;
    private boolean isUserHolidaysOnly;
    private Activity activity;
    private Integer position;
    private ListView drawer;
    private boolean showDrawerOnStartup = true;
    private FloatingActionButton floatingButton;
    private Map<String, String> contextProperties = new HashMap<>();
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    public Holidays() {
        instance = this;
    }

    public static Holidays getInstance() {
        return instance;
    }

    public void showText(int text, int length) {
        Toast.makeText(this, text, length).show();
    }

    public void showText(String text, int length) {
        Toast.makeText(this, text, length).show();
    }

    public void setShowDrawerOnStartup(boolean showDrawerOnStartup) {
        this.showDrawerOnStartup = showDrawerOnStartup;
    }

    public boolean showDrawerOnStartup() {
        return showDrawerOnStartup;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public FloatingActionButton getFloatingButton() {
        return floatingButton;
    }

    public void setFloatingButton(FloatingActionButton floatingButton) {
        this.floatingButton = floatingButton;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Shared press feedback for list rows: pressing tints the view grey and half transparent, and
     * any later event resets it to transparent. Returning false leaves the event unconsumed, so
     * the view's own click handling still runs.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.argb(155, 185, 185, 185));
            } else {
                v.setBackgroundColor(Color.argb(0, 232, 245, 233));
            }
            return false;
        }
    };

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    /**
     * Shared handler for card popup menus. Each known item only shows its matching toast. An
     * unknown item id shows an error toast and then throws a RuntimeException.
     */
    private PopupMenu.OnMenuItemClickListener cardMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.card_menu_notify_about_holiday:
                    showText(R.string.card_menu_notify_about_holiday, Toast.LENGTH_SHORT);
                    break;
                case R.id.card_menu_hide_holiday_from_list:
                    showText(R.string.card_menu_hide_holiday_from_list, Toast.LENGTH_SHORT);
                    break;
                case R.id.card_menu_congratulate_with:
                    showText(R.string.card_menu_congratulate_with, Toast.LENGTH_SHORT);
                    break;
                default:
                    showText(R.string.card_menu_no_such_menu_item, Toast.LENGTH_SHORT);
                    throw new RuntimeException();
            }
            return false;
        }
    };

    public PopupMenu.OnMenuItemClickListener getCardMenuClickListener() {
        return cardMenuClickListener;
    }

    public ListView getDrawer() {
        return drawer;
    }

    public void setDrawer(ListView drawer) {
        this.drawer = drawer;
    }

    /**
     * Builds two lines, the version label and versionName, then the revision label and
     * versionCode. For example, versionName "1.2" and versionCode 15 give "<version label> 1.2", a
     * line separator, then "<revision label> 15". Returns null if the package manager cannot find
     * this package.
     */
    public String getVersionLabel() {
        String label = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String revision = String.valueOf(pInfo.versionCode);

            label = getResources().getString(R.string.about_version_name_label) + " " + version + Constants.LINE_SEPARATOR + getResources().getString(R.string.about_revision_label) + " " + revision;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Sends the mail on an AsyncTask background thread, so the caller never waits on the network.
     * The body is the version label, a blank line, then the text, with null replaced by an empty
     * string. doInBackground reads the captured textToSend rather than its params. Any exception
     * is logged and swallowed, so the caller never learns that sending failed.
     */
    public void sendEmail(final String textToSend) {
        new AsyncTask<String, String, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {

                    MailSender sender = new MailSender(System.getProperty("holidays.mail.user", "app@holidays.example"),
                            System.getProperty("holidays.mail.password", "MAIL_PASSWORD_PLACEHOLDER"));
                    sender.sendMail("Holidays Request",
                            Holidays.getInstance().getVersionLabel()
                                    + Constants.LINE_SEPARATOR
                                    + Constants.LINE_SEPARATOR
                                    + (null != textToSend ? textToSend : ""),
                            "app@holidays.example",
                            "developer@holidays.example");

                } catch (Exception e) {
                    Log.e("SendMail", e.getMessage(), e);
                }
                return null;
            }
        }.execute(textToSend);
    }


    public void sendEmail(final Exception e, final String text) {
        // Normal string concatenation applies, so a null text appears as "null" in front of the
        // trace.
        sendEmail(text + Constants.LINE_SEPARATOR + getExceptionStacktrace(e));
    }

    public void sendEmail(final Throwable e) {
        sendEmail(getExceptionStacktrace(e));
    }

    @NonNull
    private String getExceptionStacktrace(Throwable e) {
        StringBuffer sb = new StringBuffer();
        if (null != e && null != e.getStackTrace())
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                sb.append(stackTraceElement.toString()).append(Constants.LINE_SEPARATOR);
            }
        return sb.toString();
    }

    public boolean isUserHolidaysOnly() {
        return isUserHolidaysOnly;
    }

    /**
     * Besides storing the flag, this makes the database adapter reload: user records only when
     * true, all records when false.
     */
    public void setUserHolidaysOnly(boolean isUserHolidaysOnly) {
        this.isUserHolidaysOnly = isUserHolidaysOnly;
        dbAdapter = DBAdapter.getInstance(this);
        if (isUserHolidaysOnly)
            dbAdapter.initUserRecords();
        else dbAdapter.initAllRecords();
    }

    /**
     * Formats the current time with the default time zone and locale. For example, 25 December
     * gives "12.25".
     */
    public String getCurrentDatePatternedString() {
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMATTER_PATTERN);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * setActivity must have been called first, otherwise getActivity() returns null and this
     * throws. The arguments are attached before the transaction is committed, and the fragment
     * then replaces whatever is in fragmentContainer.
     */
    public void replaceFragment(Fragment fragmentToUse, Bundle assets) {
        fragmentToUse.setArguments(assets);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragmentToUse).commit();
    }

    /**
     * Uses the registered activity as the dialog context. A null listener is swapped for a no-op,
     * so either button simply closes the dialog.
     */
    public void createYesNoPopup(int title, int messageLabelId, DialogInterface.OnClickListener onPositiveButtonListener, DialogInterface.OnClickListener onNegativeButtonListener, int iconId) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(messageLabelId)
                .setPositiveButton(android.R.string.yes, null == onPositiveButtonListener ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                } : onPositiveButtonListener)
                .setNegativeButton(android.R.string.no, null == onNegativeButtonListener ? new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                } : onNegativeButtonListener)
                .setIcon(iconId)
                .show();
    }

    public SharedPreferences.OnSharedPreferenceChangeListener getPreferenceChangeListener() {
        return preferenceChangeListener;
    }

    public void setPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener) {
        this.preferenceChangeListener = preferenceChangeListener;
    }

    public void unregisterPreferenceChangeListener() {
    }
}
