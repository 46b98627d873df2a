/*
 * Shows a feedback form whose heading comes from the TITLE argument, and hands the typed text and
 * that heading to an AsyncTask when the send button is pressed. The task builds a mailto SENDTO
 * intent with the text as body and the heading as subject, then starts an e-mail app if one
 * resolves. If no app resolves, nothing happens; if starting it throws, a short toast is shown.
 */
package com.pririnor.encyclopedia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.holidays.premium.R;

/**
 * This fragment is supposed to be shown when user clicks on some menu item on Feedback fragment
 */
public class FillFeedbackFormFragment extends HolidaysFragment {
    private TextView title;
    private EditText editText;

    /**
     * Argument key under which the caller passes the form heading; FeedbackFragment fills it from
     * the third field of the chosen entry.
     */
    public static final String TITLE = "com.pririnor.encyclopedia.holidays.feedbackFormTitle";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout.feedback_form, container, false);

        title = (TextView) fragment.findViewById(R.id.feedback_form_title);
        // Requires arguments containing TITLE; the heading shown here is read back later as the
        // mail subject.
        title.setText(getArguments().getString(TITLE));

        editText = (EditText) fragment.findViewById(R.id.feedbackFormEditText);

        fragment.findViewById(R.id.feedbackSendFormButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        View rootLayout = fragment.findViewById(R.id.feedbackSendFormLayout);
        // Attaches the application-wide touch listener supplied by Holidays to the form's root
        // layout.
        rootLayout.setOnTouchListener(Holidays.getInstance().getOnTouchListener());
        return fragment;
    }


    /**
     * Task that opens an e-mail app with the feedback off the UI thread.
     * Parameters : Request body, Subject
     */
    private class Sender extends AsyncTask<String, String, Void> {

        private boolean isMessageSent;

        private Sender() {
            isMessageSent = false;
        }

        @Override
        protected Void doInBackground(String... params) {

            // Parameters arrive as [body, subject], so they are swapped into sendEmail's (theme,
            // body) order.
            if (params != null && params.length > 0) {
                this.sendEmail(params[1], params[0]);
            }
            return null;
        }

        private void sendEmail(String theme, String body) {

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@mail.example", null));
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, theme);

            // resolveActivity returns null when no installed app handles the mailto intent, and
            // the intent is then dropped without any message.
            if (sendIntent.resolveActivity(FillFeedbackFormFragment.this.getActivity().getPackageManager()) != null) {
                try {
                    FillFeedbackFormFragment.this.getActivity().startActivity(sendIntent);
                } catch (Exception e) {
                    // Any exception from startActivity is reported to the user as a short toast
                    // instead of propagating.
                    Holidays.getInstance().showText(R.string.error_no_activity_to_handle_share, Toast.LENGTH_SHORT);

                }
            }
        }
    }

    /**
     * Sends the entered text and the form title through Sender.
     */
    private void sendText() {
        Sender asyncSender = new Sender();
        // Order matters: index 0 is the body from the edit box and index 1 the subject from the
        // heading, matching doInBackground.
        asyncSender.execute(new String[]{editText.getText().toString(), title.getText().toString()});
    }
}
