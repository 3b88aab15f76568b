/*
 * Tests the ad page and AdsManager against served ad data: listing and opening ads, an ad host
 * that serves nothing, shuffleClick's cycling and its reset by destroy, and scheduling of the
 * polling service. Both listeners append strings to events, so each test checks the order of
 * callbacks with one list. The click listener reads the next started activity, so each click event
 * carries the link it opened.
 */
package com.daltavo.inputmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltavo.inputmethod.latin.R;
import com.dorlelor.adsdk.AdsClickListener;
import com.dorlelor.adsdk.AdsLoadListener;
import com.dorlelor.adsdk.AdsManager;
import com.dorlelor.adsdk.OptimizeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

public class AdWallTest extends HostTest {

    /**
     * Two ads; the second has an empty icon_link and an integer rating, which optDouble reads as
     * 3.0.
     */
    private static final String ADS = "[{\"title\":\"Notes\",\"description\":\"A notebook\","
            + "\"icon_link\":\"http://api.dorlelor.com:17209/images/notes.jpg\",\"ratings\":4.5,"
            + "\"link\":\"http://www.example.com/notes\"},"
            + "{\"title\":\"Chess\",\"description\":\"A game\",\"icon_link\":\"\",\"ratings\":3,"
            + "\"link\":\"http://www.example.com/chess\"}]";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final AdsLoadListener loadListener = new AdsLoadListener() {
        @Override
        public void onLoadSucceeded(ArrayList arrayList) {
            events.add("loaded " + arrayList.size());
        }

        @Override
        public void onLoadError() {
            events.add("error");
        }
    };

    private final AdsClickListener clickListener = new AdsClickListener() {
        @Override
        public void onAdsClicked() {
            // Read inside the callback, since adsClick calls onAdsClicked only after startActivity
            // has returned.
            events.add("clicked " + shadowOf(app).getNextStartedActivity().getDataString());
        }

        @Override
        public void onError() {
            events.add("click error");
        }
    };

    @Test
    public void adPageListsServedAdsAndTapOpensLink() throws Exception {
        // Only ads.json is served. ANDROID_ID is set before the page opens so that the ad
        // request's gaid parameter carries it.
        serve("ads.json", ADS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        ListView list = (ListView) open(2).findViewById(android.R.id.list);
        // Rows appear only after the asynchronous load and layout, so the test waits for both.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Notes", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());
        assertEquals("A notebook", ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText());
        // The 4.5 rating from the JSON reaches the row's RatingBar unchanged.
        assertEquals(4.5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.score)).getRating(), 0);
        assertEquals("Chess", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText());
        // Checks the whole request: page 1 of size 20, the aid and sid values the ad page uses,
        // and the device id stored from ANDROID_ID.
        assertTrue(server.requests.contains(
                "https://api.dorlelor.com:17209/v1/apps?page=1&size=20&aid=1010&sid=1007&gaid=device-7"));

        // Tapping the second row opens the Chess link through ACTION_VIEW.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.example.com/chess", opened.getDataString());
    }

    @Test
    public void failingAdHostReportsErrorAndListStaysEmpty() throws Exception {
        // Nothing is served, so the request fails and onLoadError is the only event.
        new AdsManager(app, 1, 2).loadAds(loadListener);
        waitFor(() -> events.size() == 1);
        assertEquals("error", events.get(0));

        ListView list = (ListView) open(2).findViewById(android.R.id.list);
        // The ad page sends its own, second request. Waiting for it and then one more idle pass
        // lets its failure come back before the list is checked.
        waitFor(() -> requestsTo("/v1/apps") == 2);
        waitFor(() -> true);
        assertEquals(0, list.getCount());
    }

    @Test
    public void shuffleClickOpensLoadedAdsInTurnUntilDestroyed() throws Exception {
        serve("ads.json", ADS);
        AdsManager manager = new AdsManager(app, 1, 2);
        // Before any load the ad list is empty, so this first click reports an error.
        manager.shuffleClick(clickListener);
        manager.loadAds(loadListener);
        waitFor(() -> events.size() == 2);
        // Three clicks over two loaded ads wrap around: Notes, Chess, then Notes again.
        for (int i = 0; i < 3; i++) {
            manager.shuffleClick(clickListener);
        }
        // After destroy, the next click reports an error again.
        manager.destroy();
        manager.shuffleClick(clickListener);
        assertEquals(List.of("click error", "loaded 2", "clicked http://www.example.com/notes",
                "clicked http://www.example.com/chess", "clicked http://www.example.com/notes",
                "click error"), events);
    }

    @Test
    public void firstManagerSchedulesPollingServiceAndLaterOnesDoNotOnceItRan() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // A fresh install has no record of a service run, so this manager schedules the alarm.
        new AdsManager(app, 1, 2);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(OptimizeService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Running the service records its last-run time, which a new AdsManager checks before
        // scheduling.
        Robolectric.buildService(OptimizeService.class).create().startCommand(0, 1);
        // Cancelling the first alarm means any alarm left afterwards could only come from the
        // second manager.
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        new AdsManager(app, 1, 2);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
