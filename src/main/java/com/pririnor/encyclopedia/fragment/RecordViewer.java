/*
 * Shows one Holiday in full, selected by the "com.pririnor.holidays.record_id" argument. That
 * argument is used as the key into DBAdapter's records map, and the adapter is fetched in onCreate
 * before onCreateView needs it. The large image is loaded with Picasso and resized to the screen
 * width; its view is removed if loading fails, and the whole image row is removed if the holiday
 * has no image. The full description is shown as justified HTML in a WebView, and the wiki button
 * opens the link or shows a toast. The view is built in onCreateView, which also shows the
 * Holidays floating button.
 */
package com.pririnor.encyclopedia.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.holidays.premium.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RecordViewer extends HolidaysFragment {
    private DBAdapter dbAdapter;

    private ImageView photoImageView;

    private TextView descriptionTextView;

    private WebView fullDescriptionWebView;

    private ImageButton wikiImageButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView relies on this adapter, so onCreate must run first, as the fragment
        // lifecycle guarantees.
        dbAdapter = DBAdapter.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View fragment = inflater.inflate(R.layout.record_viewer, container, false);

        Holidays.getInstance().getFloatingButton().show();

        photoImageView = (ImageView) fragment.findViewById(R.id.photoImageView);

        descriptionTextView = (TextView) fragment.findViewById(R.id.descriptionTextView);
        wikiImageButton = (ImageButton) fragment.findViewById(R.id.wikiImageButton);
        fullDescriptionWebView = (WebView) fragment.findViewById(R.id.fullDescriptionWebView);

        // Bundle.getLong returns 0 when the key is missing. Any id that is not in the map leaves
        // holiday null, and the next access throws.
        Long id = getArguments().getLong("com.pririnor.holidays.record_id");

        final Holiday holiday = dbAdapter.getRecordsMap().get(id);

        if (holiday.getImageName() != null) {
            // adjustImageSize runs only after a successful load. On error only the ImageView is
            // removed from its LinearLayout parent, while the table row stays.
            Picasso.with(getActivity()).load(holiday.getImageName()).into(photoImageView, new Callback() {
                @Override
                public void onSuccess() {
                    adjustImageSize();
                }

                @Override
                public void onError() {
                    ((LinearLayout) photoImageView.getParent()).removeView(photoImageView);
                }
            });

        } else {
            // Without an image name, the whole TableRow is removed. The TableLayout is reached by
            // climbing three parents from photoImageView, so this depends on the record_viewer
            // layout nesting.
            TableRow imageRow = (TableRow) fragment.findViewById(R.id.imageTableRow);

            ((TableLayout) photoImageView.getParent().getParent().getParent()).removeView(imageRow);
        }

        descriptionTextView.setText(holiday.getShortDescription());

        // Line separators are turned into "<br>" so the stored text keeps its line breaks in HTML.
        // The full description must not be null. The base and history URLs are empty strings.
        fullDescriptionWebView.loadDataWithBaseURL("",
                createTextForWebView(holiday.getFullDescription().replaceAll(Constants.LINE_SEPARATOR, "<br>")),
                "text/html",
                "utf-8",
                "");

        wikiImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holiday.getWikiLink() != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(holiday.getWikiLink()));
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), R.string.no_wiki_error_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return fragment;
    }

    private String createTextForWebView(String text) {
        // Inserts the text without escaping, so any markup it contains is rendered. The UTF-8 meta
        // matches the encoding passed to loadDataWithBaseURL.
        return "<html><head>" +
                "<meta charset=\"UTF-8\" />" +
                "</head><body style=\"text-align:justify;\">" + text + "</body></html>";
    }

    /**
     * Uses the same shrink-only aspect-ratio math as RecordAdapter.adjustImageSize: height becomes
     * h × usableWidth / w, applied only when that is smaller than the intrinsic height. Resources
     * come from the Holidays singleton instead of the activity.
     */
    private void adjustImageSize() {
        if (photoImageView.getDrawable() == null) {
            photoImageView.setImageDrawable(Holidays.getInstance().getResources().getDrawable(R.drawable.default_bg));
        }

        Drawable result = photoImageView.getDrawable();

        double w2 = Holidays.getInstance().getResources().getDisplayMetrics().widthPixels -
                2 * Holidays.getInstance().getResources().getDimension(R.dimen.activity_vertical_margin);

        double h = result.getIntrinsicHeight();
        double w = result.getIntrinsicWidth();

        double coef = w / w2;

        int newH = (int) (h / coef);
        if (h > newH) {
            photoImageView.getLayoutParams().height = newH;
        }

        photoImageView.setImageDrawable(result);

    }
}
