/*
 * Robolectric tests drive the app end to end. push imitates a Play services data broadcast and
 * runs the started messaging service until it stops itself. notifications polls the shadow
 * NotificationManager while advancing the main looper. The tests then check the posted
 * notifications, the deal list, the settings screen and the manifest, writing preferences with
 * commit() so the values are saved before the code under test reads them.
 */
package com.gallarix.thunder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ThunderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Delivers a data push as Google Play services does, and waits until the service is done. */
    private void push(String... data) throws InterruptedException {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras come from alternating key/value arguments, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < data.length; i += 2) {
            receive.putExtra(data[i], data[i + 1]);
        }
        // The broadcast is only delivered once the main looper idles; the started service's intent
        // is then taken from the shadow and run by hand with start id 1.
        app.sendOrderedBroadcast(receive, null);
        shadowOf(Looper.getMainLooper()).idle();
        Service service = Robolectric.buildService(MyFirebaseMessagingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Waits up to 500 × 10 ms = 5 s for stopSelfResult(1), taken as the sign that handling of
        // this push is done; on timeout the test carries on and fails on its assertions.
        for (int i = 0; i < 500 && shadowOf(service).getStopSelfResultId() != 1; i++) {
            Thread.sleep(10);
        }
    }

    private List<Notification> notifications(int count) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Polls up to 5 s for count notifications, idling the main looper each round so
        // onPostExecute gets to run; it returns whatever was posted, even if that is fewer.
        for (int i = 0; i < 500 && shadowOf(manager).size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return shadowOf(manager).getAllNotifications();
    }

    /** The notifications' titles, sorted; none of them has a picture. */
    private List<String> titles(List<Notification> notifications) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications) {
            titles.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        }
        // Sorting makes the comparison independent of the order in which background work finishes.
        Collections.sort(titles);
        return titles;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedDealBecomesNotification() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // Port 0 lets the system pick a free port, which getAddress() reads back to build the
        // image url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tv.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            push("title", "TV", "price", "$99", "image", "http://127.0.0.1:" + server.getAddress().getPort() + "/tv.png",
                    "url", "https://shop.test/tv", "id", "1", "cat", "Electronics");
            // A served image must yield a big picture, and the tap intent must carry the pushed
            // url.
            Notification notification = notifications(1).get(0);
            assertEquals("TV", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("$99", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
            assertEquals("https://shop.test/tv", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serviceRulesDecideWhichDealsNotify() throws Exception {
        // With only Toys chosen, the final assertion expects toys to match despite its case,
        // Electronics to be dropped and Cars to notify anyway.
        prefs.edit().putStringSet("list_categories", Collections.singleton("Toys")).commit();
        push("title", "not chosen", "cat", "Electronics");
        push("title", "chosen", "cat", "toys");
        push("title", "unknown category", "cat", "Cars");

        prefs.edit().putBoolean("checkbox_notify_at_night", true).commit();
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // This offset makes the local hour 3: at 14:xx UTC it is (3 − 14) h = −11 h, giving 03:xx
        // locally, so the push lands at night whatever the real time.
        TimeZone.setDefault(new SimpleTimeZone((3 - hour) * 3600000, "night"));
        try {
            push("title", "at night");
        } finally {
            // Restoring the zone keeps the shifted clock out of the later pushes and the other
            // tests.
            TimeZone.setDefault(zone);
        }
        prefs.edit().putBoolean("checkbox_enable_notifications", false).commit();
        push("title", "switched off");
        // Notifications are switched back on, so the last push, which has no image, takes the
        // ordinary path.
        prefs.edit().putBoolean("checkbox_enable_notifications", true).commit();
        push("title", "no image");

        // Waits for three; "at night", "switched off" and "not chosen" must be absent.
        assertEquals(Arrays.asList("chosen", "no image", "unknown category"), titles(notifications(3)));
    }

    @Test
    public void pushedDealsShowNewestFirstAsListOrGrid() throws Exception {
        push("title", "Lamp", "price", "$5");
        push("title", "Sofa", "price", "$300");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling one second lets the RecyclerView lay out its rows before the test reads its
        // children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = (RecyclerView) ((ViewGroup) main.get().findViewById(android.R.id.content)).getChildAt(0);
        // Sofa was pushed last, so it is row 0.
        assertEquals("Sofa", text(list.getChildAt(0), R.id.dealTitle));
        assertEquals("$300", text(list.getChildAt(0), R.id.dealPrice));
        assertEquals("Lamp", text(list.getChildAt(1), R.id.dealTitle));

        prefs.edit().putBoolean("checkbox_enable_grid_layout", true).commit();
        // Pausing and resuming reruns onResume, which rereads the grid preference and replaces the
        // layout manager.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Equal tops put the first two deals side by side in one grid row, and each cell's root is
        // a vertical LinearLayout.
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
    }

    @Test
    public void menuOpensSettingsForTheFourPreferences() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem item = menu.getItem(0);
        assertEquals("Settings", item.getTitle().toString());
        main.onOptionsItemSelected(item);
        // The settings activity is built from the intent the menu click recorded, not created on
        // its own.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = settings.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            keys.add(screen.getPreference(i).getKey());
        }
        assertEquals(Arrays.asList("checkbox_enable_notifications", "checkbox_notify_at_night", "list_categories",
                "checkbox_enable_grid_layout"), keys);
        assertArrayEquals(app.getResources().getStringArray(R.array.categories),
                ((MultiSelectListPreference) screen.getPreference(2)).getEntryValues());
        // Clicking the first row toggles the enable-notifications checkbox; checking with a
        // default of true proves that false was actually stored.
        settings.getListView().performItemClick(null, 0, 0);
        assertFalse(prefs.getBoolean("checkbox_enable_notifications", true));
    }

    @Test
    public void manifestDeclaresAndUsesThePushPermission() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // The app must declare C2D_MESSAGE as its first defined permission and also request it.
        assertEquals(Manifest.permission.C2D_MESSAGE, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
