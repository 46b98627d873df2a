/*
 * Binds each Holiday of a list to a card in a RecyclerView. Each card gets a Picasso-loaded
 * preview scaled to the screen width, a trimmed title and description, a localized date that is
 * bold when it matches today, and wiki, share, details and notification controls. Every bind
 * builds new listeners that capture that row's Holiday. The details listener puts a RecordViewer
 * in the activity's fragmentContainer and stores a position in the Holidays singleton. The
 * notification toggle writes through the DBAdapter singleton. Holiday dates must be "month.day"
 * strings, because both isToday and getHolidayDate parse them.
 */
package com.pririnor.encyclopedia.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pririnor.encyclopedia.Constants;
import com.pririnor.encyclopedia.Holidays;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.holidays.premium.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    /**
     * Holds only the card's root view, so every bind looks up its child views again with
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View mView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }
    private Activity activity;
    /**
     * Replaced on every bind. Each row's views keep the listener instance they were given at bind
     * time, so this field only holds the most recently created one.
     */
    private View.OnClickListener detailsClickListener;
    private List<Holiday> holidays;

    public RecordAdapter(List<Holiday> holidays, Activity activity) {
        this.holidays = holidays;
        this.activity = activity;
    }

    @Override
    public long getItemId(int position) {
        return holidays.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_element1, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Declared final so the anonymous listeners below can capture this row's Holiday.
        final Holiday holiday = holidays.get(position);

        final View holderView = holder.mView;
        this.detailsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start details view
                TextView view = (TextView) holderView.findViewById(R.id.anchor);
                FragmentManager manager = activity.getFragmentManager();
                // Create a new Fragment to be placed in the activity layout
                Fragment recordViewer = new RecordViewer();
                Bundle args = new Bundle();
                // The record id argument is the holiday's index, not its id, and RecordViewer uses
                // it as the key into DBAdapter's records map.
                args.putLong("com.pririnor.holidays.record_id", holiday.getIndex());
                args.putInt("com.pririnor.holidays.position", position);
                // Stores the index minus one as the app-wide position; for example index 5 is
                // stored as 4.
                Holidays.getInstance().setPosition(holiday.getIndex() - 1);
                args.putString(HolidaysFragment.FRAGMENT_TITLE, activity.getResources().getString(R.string.viewer_title));

                recordViewer.setArguments(args);

                // Replaces whatever fragment currently occupies fragmentContainer with the viewer.
                manager.beginTransaction().replace(R.id.fragmentContainer, recordViewer).commit();
            }
        };

        final View convertView = holder.mView;

        final ImageView photoImageView = (ImageView) holder.mView.findViewById(R.id.holidayCardPictureImageView);
        photoImageView.setOnClickListener(detailsClickListener);
        // The Picasso load is asynchronous. The adjustImageSize call below therefore runs first on
        // whatever drawable the view holds now (or default_bg if there is none), and runs again
        // from the success callback.
        processDrawableForRecord(holiday, photoImageView);
        adjustImageSize(photoImageView);


        final TextView descriptionTextView = (TextView) convertView.findViewById(R.id.holidayDescriptionTextView);
        descriptionTextView.setOnClickListener(detailsClickListener);


        //set holiday date
        TextView holidayDate = (TextView) convertView.findViewById(R.id.holidayDateTextView);
        holidayDate.setText(getHolidayDate(holiday));
        // let's set bold text for today's holidays
        if (isToday(holiday)) {
            holidayDate.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holidayDate.setTypeface(Typeface.DEFAULT);
        }

        Button shareButton = (Button) convertView.findViewById(R.id.cardShareButton);
        Button detailsButton = (Button) convertView.findViewById(R.id.cardDetailsButton);
        Button wikiButton = (Button) convertView.findViewById(R.id.cardWikiButton);
        final ToggleButton notificationsEnabled = (ToggleButton) convertView.findViewById(R.id.cardEnableNotification);

        // Set on every bind so a recycled toggle does not show another holiday's state.
        notificationsEnabled.setChecked(holiday.isNotificationEnabled());

        TextView recordIdTextView = (TextView) convertView.findViewById(R.id.anchor);
        // This hidden anchor view carries the id as text on the card.
        recordIdTextView.setText(holiday.getId().toString());

        String title = holiday.getShortDescription();

        // Keeps the text that follows the first LINE_SEPARATOR. If there is no separator, indexOf
        // gives -1, so substring starts at 0 and the whole string is kept.
        title = title.substring(title.indexOf(Constants.LINE_SEPARATOR) + 1, title.length());
        TextView holidayName = (TextView) convertView.findViewById(R.id.holidayNameTextView);
        holidayName.setOnClickListener(detailsClickListener);
        // Titles longer than 50 characters become the first 47 plus "...", which is exactly 50; a
        // 60-character title ends up as 50.
        if (title.length() > 50) {
            title = title.substring(0, 47) + "...";
        }
        holidayName.setText(title);

        detailsButton.setOnClickListener(detailsClickListener);

        //set card description

        String cardDescription = createTextForCardDescription(holiday);

        descriptionTextView.setText(cardDescription);

        // The wiki button is enabled only when a link exists; a disabled button does not deliver
        // clicks, so the listener needs no null check.
        if (holiday.getWikiLink() != null) {
            wikiButton.setEnabled(Boolean.TRUE);
            wikiButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(holiday.getWikiLink()));
                    activity.startActivity(i);
                }
            });
        } else {
            wikiButton.setEnabled(Boolean.FALSE);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {

            // Applies the same separator trim as the card title, but without the 50-character
            // limit.
            private String getSubjectTitle() {
                String title = holiday.getShortDescription();
                title = title.substring(title.indexOf(Constants.LINE_SEPARATOR) + 1, title.length());

                return activity.getResources().getString(R.string.share_subject) + " " + title;
            }

            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, createTextToShare(holiday));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubjectTitle());
                sendIntent.setType("text/html");

                // startActivity throws when no installed app accepts ACTION_SEND; the error is
                // reported as a toast instead of crashing.
                try {
                    activity.startActivity(sendIntent);
                } catch (Exception e) {
                    Holidays.getInstance().showText(R.string.error_no_activity_to_handle_share, Toast.LENGTH_SHORT);
                }

            }
        });

        notificationsEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs, the toggle has already flipped itself, so isChecked is
                // the new state to persist.
                if (((ToggleButton) v).isChecked()) {
                    DBAdapter.getInstance().setNotificationEnabled(holiday);
                } else {
                    DBAdapter.getInstance().removeNotification(holiday);
                }
            }
        });

        // All three buttons share a single touch listener supplied by Holidays.
        wikiButton.setOnTouchListener(Holidays.getInstance().getOnTouchListener());
        shareButton.setOnTouchListener(Holidays.getInstance().getOnTouchListener());
        detailsButton.setOnTouchListener(Holidays.getInstance().getOnTouchListener());
    }

    /**
     * looks whether holiday is today as well
     *
     * @param holiday holiday itself
     * @return true if holiday was today, false otherwise
     */
    private boolean isToday(Holiday holiday) {
        // Uses the current year, so only month and day come from the holiday.
        Calendar calendar = Calendar.getInstance();

        //setting date in calendar
        String date = holiday.getDate();
        // split takes a regex, and Pattern.quote makes the dot literal; a bare "." would match
        // every character. A date with no dot throws when data[1] is read.
        String[] data = date.split(Pattern.quote("."));
        // The first field is a 1-based month and the second is the day, so "12.1" sets Calendar
        // month 11 (December) and day 1.
        calendar.set(calendar.get(Calendar.YEAR), Integer.valueOf(data[0]) - 1, Integer.valueOf(data[1]));

        Calendar todayCalendar = Calendar.getInstance();

        // Only day of month and month are compared, so the year does not matter.
        return todayCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)
                && todayCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    private void processDrawableForRecord(Holiday holiday, ImageView imageView) {

        // Loads the preview image by its name or path. On error nothing is done, and the view
        // keeps whatever drawable it already had.
        Picasso.with(activity).load(holiday.getPreviewImageName()).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                adjustImageSize(imageView);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Scales the view's height so the image fits the card width while keeping its aspect ratio.
     */
    private void adjustImageSize(ImageView photoImageView) {

        // Falls back to default_bg so the size calculation below always has a drawable.
        if (photoImageView.getDrawable() == null) {
            photoImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_bg));
        }

        Drawable result = photoImageView.getDrawable();

        // The usable width is the screen width minus two activity_vertical_margin values.
        double w2 = activity.getResources().getDisplayMetrics().widthPixels - 2 * activity.getResources().getDimension(R.dimen.activity_vertical_margin);

        double h = result.getIntrinsicHeight();
        double w = result.getIntrinsicWidth();

        // coef is how many times wider the image is than the usable width.
        double coef = w / w2;

        int newH = (int) (h / coef);
        // Height is only reduced, never enlarged. A 1000×500 image with 700 px available gives
        // coef about 1.43 and newH 350, so the height becomes 350. A 400×300 image gives newH 525,
        // which is not smaller than 300, so its height is left as it is.
        if (h > newH) {
            photoImageView.getLayoutParams().height = newH;
        }

        photoImageView.setImageDrawable(result);

    }

    /**
     * Builds the share text: the short description (empty if null), a blank line, the full
     * description capped in length, another blank line, then the signature string followed by
     * "...".
     */
    private String createTextToShare(Holiday holiday) {
        StringBuffer result = new StringBuffer();

        result.append(holiday.getShortDescription() != null ? holiday.getShortDescription() : "")
                .append(Constants.LINE_SEPARATOR)
                .append(Constants.LINE_SEPARATOR);

        if (holiday.getFullDescription() != null) {
            String fullDescription = holiday.getFullDescription();

            // Descriptions over 500 characters keep the first 499 plus "...", so an 800-character
            // text becomes 502 characters.
            if (fullDescription.length() > 500) {
                fullDescription = fullDescription.substring(0, 499) + "...";
            }

            result.append(fullDescription);
        }

        result.append(Constants.LINE_SEPARATOR)
                .append(Constants.LINE_SEPARATOR);

        result.append(activity.getResources().getString(R.string.share_signature)).append("...");

        return result.toString();
    }

    /**
     * Returns an empty string when there is no full description.
     */
    private String createTextForCardDescription(Holiday holiday) {
        StringBuffer result = new StringBuffer();

        if (holiday.getFullDescription() != null) {
            // The text is cut at 250 characters before "<br>" is replaced. A tag that straddles
            // the cut therefore stays partial, and "..." is appended, so 300 characters become 253
            // before replacement.
            if (holiday.getFullDescription().length() > 250) {
                String fullDescription = holiday.getFullDescription().substring(0, 250)
                        .replaceAll("<br>", Constants.LINE_SEPARATOR);
                result.append(fullDescription).append("...");
            } else {
                result.append(holiday.getFullDescription().replaceAll("<br>", Constants.LINE_SEPARATOR));
            }
        }

        return result.toString();
    }

    /**
     * returns date in format "1 декабря"
     *
     * @param holiday given holiday
     * @return string - 1 декабря
     */
    private String getHolidayDate(Holiday holiday) {

        //set holiday date
        Calendar calendar = Calendar.getInstance();

        //setting date in calendar
        String date = holiday.getDate();
        String[] data = date.split(Pattern.quote("."));
        calendar.set(calendar.get(Calendar.YEAR), Integer.valueOf(data[0]) - 1, Integer.valueOf(data[1]));

        // The day is the raw second field (so "05" stays "05"). The month is the full month name
        // in the device's default locale, for example "12.1" gives "1 " followed by the December
        // name.
        return data[1] + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use the single record_element1 layout.
        return 0;
    }

}
