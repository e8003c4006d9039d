/*
 * Checks that the other-apps list holds four entries and that the second is titled Gallery Elite.
 * Tapping that row starts an ACTION_VIEW intent for the app's market details page.
 */
package com.zaltazo.photoresizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltazo.photoresizer.activity.OtherAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    @Test
    public void listsTheAppsAndOpensTheStorePageOfTheTappedOne() {
        OtherAppsActivity activity = Robolectric.setupActivity(OtherAppsActivity.class);
        RecyclerView list = activity.findViewById(R.id.mainRecyclerView);
        list.measure(0, 0);
        // Laid out so view holders exist for findViewHolderForAdapterPosition.
        list.layout(0, 0, 1080, 5000);
        assertEquals(4, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Gallery Elite", ((TextView) second.itemView.findViewById(R.id.titleTextView)).getText().toString());
        // The click goes to the row's mainLayout, which opens the store page.
        second.itemView.findViewById(R.id.mainLayout).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.jag.gallery.elite.pro", intent.getDataString());
    }
}
