/*
 * Drives the buttons of the first visible holiday card in the index list: share, wiki,
 * notification toggle and details. It then checks that the floating button leads back to the list
 * and hides again. getNextStartedActivity removes each intent as it reads it, so each call sees
 * the next started activity.
 */
package com.pririnor.encyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririnor.encyclopedia.activity.IndexActivity;
import com.pririnor.encyclopedia.db.DBAdapter;
import com.pririnor.encyclopedia.entity.Holiday;
import com.pririnor.encyclopedia.fragment.IndexFragmentMaterial;
import com.pririnor.encyclopedia.fragment.RecordViewer;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class HolidayCardTest extends RunningApp {

    @Test
    public void cardOpensDetailsSharesLinksToWikiAndTogglesItsNotification() {
        IndexActivity activity = launch();
        // The first attached row is the first visible one, which need not be record 0, because the
        // list opens at today's position.
        View card = ((RecyclerView) activity.findViewById(R.id.recordsListView)).getChildAt(0);
        String title = ((TextView) card.findViewById(R.id.holidayNameTextView)).getText().toString();

        card.findViewById(R.id.cardShareButton).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(title));

        card.findViewById(R.id.cardWikiButton).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://en.wikipedia.org/wiki/"));

        card.findViewById(R.id.cardEnableNotification).performClick();
        Map<String, List<String>> notified = DBAdapter.getInstance().getNotificationsData();
        // One click marks the card's holiday: one entry whose first value ends with the title. A
        // second click removes it, leaving the data empty.
        assertEquals(1, notified.size());
        assertTrue(notified.values().iterator().next().get(0).endsWith(title));
        card.findViewById(R.id.cardEnableNotification).performClick();
        assertTrue(DBAdapter.getInstance().getNotificationsData().isEmpty());

        card.findViewById(R.id.cardDetailsButton).performClick();
        idle();
        assertTrue(fragment(activity) instanceof RecordViewer);
        assertTrue(((TextView) activity.findViewById(R.id.descriptionTextView)).getText().toString().endsWith(title));
        // The floating button shows on the details screen; pressing it returns to the index, where
        // it is GONE.
        assertEquals(View.VISIBLE, Holidays.getInstance().getFloatingButton().getVisibility());

        Holidays.getInstance().getFloatingButton().performClick();
        idle();
        assertTrue(fragment(activity) instanceof IndexFragmentMaterial);
        assertEquals(View.GONE, Holidays.getInstance().getFloatingButton().getVisibility());
    }
}
