package com.pririnor.encyclopedia;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pririnor.encyclopedia.activity.IndexActivity;
import com.pririnor.encyclopedia.holidays.premium.R;

import org.junit.Test;

/**
 * Starts the app as Android's launcher does and prints what its first screen shows
 * (not a test: mvn test -Dtest=StartApp)
 */
public class StartApp extends RunningApp {

    @Test
    public void start() {
        IndexActivity activity = launch();
        System.out.println();
        System.out.println("== " + activity.getTitle() + " ==");
        // getChildCount counts only the cards laid out on the first screen, not every record.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recordsListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Prints each card's date and holiday name, separated by two spaces.
            System.out.println(((TextView) card.findViewById(R.id.holidayDateTextView)).getText() + "  "
                    + ((TextView) card.findViewById(R.id.holidayNameTextView)).getText());
        }
        System.out.println();
    }
}
