/*
 * Tests that the feedback forms hand their text to the user's mail app, and that a download error
 * is mailed to the developer. The form test installs a fake mail app through the shadow package
 * manager and reads the intent it receives. The error test runs a local GreenMail SMTP server and
 * points the app at it through system properties. It then makes a data update fail and checks the
 * mail that arrives.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pririnor.encyclopedia.fragment.Settings;
import com.pririnor.encyclopedia.fragment.UpdateDataFragment;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

public class EmailTest extends RunningApp {

    /**
     * Installs the user's e-mail app, sends the form and returns the intent that the app got
     */
    private Intent sendForm(Activity activity, String text) {
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // Registering an activity with a SENDTO/mailto filter and the default category gives the
        // app's mail intent somewhere to resolve.
        packageManager.addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        packageManager.addIntentFilterForActivity(mailApp, filter);

        ((EditText) activity.findViewById(R.id.feedbackFormEditText)).setText(text);
        activity.findViewById(R.id.feedbackSendFormButton).performClick();
        // Polls until an activity start has been recorded, since sending may happen after the
        // click returns.
        Intent sent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // For a mailto: URI, the scheme-specific part is the address itself.
        assertEquals("feedback@mail.example", sent.getData().getSchemeSpecificPart());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
        return sent;
    }

    @Test
    public void requestAHolidayAndHelpAndFeedbackOpenTheUsersMailApp() {
        Activity activity = launch();
        openDrawerItem(activity, 4);
        String requestTitle = "Which holiday should the encyclopedia have?\nGive its name, date and what it celebrates.";
        assertEquals(requestTitle, ((TextView) activity.findViewById(R.id.feedback_form_title)).getText().toString());
        assertEquals(requestTitle, sendForm(activity, "Towel Day, 25 May").getStringExtra(Intent.EXTRA_SUBJECT));

        openDrawerItem(activity, 9);
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.feedback_item_list);
        // The help screen lists three entries; the third opens the idea form, whose subject is
        // "Your idea".
        assertEquals(3, items.getAdapter().getItemCount());
        items.getChildAt(2).performClick();
        idle();
        assertEquals("Your idea", sendForm(activity, "Dark mode").getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aReportedErrorReachesTheDeveloperByMail() throws Exception {
        // Port 0 with dynamicPort lets the server take a free port, which is read back after
        // start.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        // The login and password must match the ones the app sends, or the server refuses the
        // mail.
        smtp.setUser("app@holidays.example", "app@holidays.example", "password of the setting");
        smtp.start();
        System.setProperty("holidays.mail.password", "password of the setting");
        System.setProperty("holidays.mail.host", "127.0.0.1");
        // Set before launch, because MailSender reads host and port only when it is built.
        System.setProperty("holidays.mail.port", String.valueOf(smtp.getSmtp().getPort()));
        try {
            // Serves data version 24, above the bundled 22, so the check offers an update.
            // Deleting the archive makes its download fail.
            serveData(24, "");
            Files.delete(SERVED.resolve("resources/resource.archive"));
            Activity activity = launch();
            openSettingsLink(activity, Settings.PREF_KEY_UPDATES_GO_TO_FRAGMENT, UpdateDataFragment.class);
            activity.findViewById(R.id.checkForUpdatesButton).performClick();
            waitFor(() -> activity.findViewById(R.id.updateHolidaysButtonLayout).isShown());
            activity.findViewById(R.id.updateHolidaysButton).performClick();
            waitFor(() -> ((TextView) activity.findViewById(R.id.updateHolidaysResultTextView)).getText().toString()
                    .equals(activity.getString(R.string.update_holidays_error_occurred_while_downloading)));

            assertTrue(smtp.waitForIncomingEmail(20000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("Holidays Request", mail.getSubject());
            assertEquals("app@holidays.example", mail.getFrom()[0].toString());
            assertEquals("developer@holidays.example", mail.getAllRecipients()[0].toString());
            // SMTP carries line ends as CRLF, so they are normalized before comparing the body.
            String body = ((String) mail.getContent()).replace("\r\n", "\n");
            assertTrue(body.startsWith(Holidays.getInstance().getVersionLabel()));
            // The body holds the failure's stack trace, which passes through
            // ZipDownloader.downloadZip.
            assertTrue(body.contains("ZipDownloader.downloadZip"));
        } finally {
            // Cleared in finally so later tests in the same JVM fall back to the default host and
            // port.
            System.clearProperty("holidays.mail.password");
            System.clearProperty("holidays.mail.host");
            System.clearProperty("holidays.mail.port");
            smtp.stop();
        }
    }
}
