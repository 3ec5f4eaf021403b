/*
 * Robolectric tests for the main screen, which drive it only through clicks, battery broadcasts
 * and the shared preferences file it writes. The first-run test expects the defaults to be stored,
 * the tour to be shown and MainService to be started. Later tests check four things: that the
 * power switch and the four alert bells flip string values and stop or restart the service, that
 * the battery card follows the ACTION_BATTERY_CHANGED extras, and which intents the toolbar
 * buttons and Back launch. The private helpers read results through Robolectric shadows.
 */
package com.nornelin.chargification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh instance and application are made for each test, so each test starts with an empty
     * preferences file, and therefore on the first-run path, unless it stores firstrun=false
     * itself.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens by name the same file the activity writes, which lets a test seed values before the
     * activity starts and read them back after a click.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.nornelin.chargification", Context.MODE_PRIVATE);

    /**
     * Reports which drawable resource a view shows: an ImageView's own image, or any other view's
     * background. The shadow remembers the resource id the drawable was loaded from.
     */
    private static int picture(View view) {
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /**
     * Looks for the tour view only among the decor view's direct children, which is where the
     * assertions expect it to be attached.
     */
    private static boolean tourShown(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof TapTargetView)
                return true;
        return false;
    }

    /**
     * getNextStartedService removes the entry it returns, so each call consumes one start. Only
     * the oldest recorded start is compared, which is why tests clear the list before the action
     * they check.
     */
    private boolean serviceStarted() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent != null && intent.getComponent().getClassName().equals(MainService.class.getName());
    }

    @Test
    public void firstStartStoresDefaultsShowsTourAndStartsService() {
        // No firstrun flag is stored yet, so setup takes the first-run path.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The switches are kept as strings, while firstrun, checked below, is a boolean; reading
        // either one with the other getter would throw ClassCastException.
        for (String key : new String[]{"plugon", "plugoff", "full", "service", "batterylow"})
            assertEquals(key, "true", prefs.getString(key, null));
        assertEquals("alarm", prefs.getString("alert_type", null));
        assertEquals("20", prefs.getString("low_percentage", null));
        assertEquals("100", prefs.getString("full_percentage", null));
        assertFalse(prefs.getBoolean("firstrun", true));
        assertTrue(tourShown(activity));
        assertTrue(serviceStarted());
        assertEquals(R.drawable.poweron, picture(activity.powerImage));
        assertEquals(R.drawable.ic_notifications_active, picture(activity.plugInImage));
    }

    @Test
    public void laterStartShowsStoredSwitchesWithoutTour() {
        // commit writes synchronously, so these values are in place before onCreate reads them.
        prefs.edit().putBoolean("firstrun", false).putString("plugon", "false").putString("plugoff", "true")
                .putString("full", "false").putString("batterylow", "true").putString("service", "false").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertFalse(tourShown(activity));
        assertFalse(serviceStarted());
        // With service stored as "false", starting the screen stops the service instead of
        // starting it.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.poweroff, picture(activity.powerImage));
        assertEquals(R.drawable.background2, picture(activity.mainScreen));
        assertEquals(R.drawable.ic_notifications_off, picture(activity.plugInImage));
        assertEquals(R.drawable.ic_notifications_active, picture(activity.plugOutImage));
        assertEquals(R.drawable.ic_notifications_off, picture(activity.fullChargeImage));
        assertEquals(R.drawable.ic_notifications_active, picture(activity.batteryLowImage));
    }

    @Test
    public void powerSwitchStopsAndStartsService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Drops the start made by setup, so serviceStarted below can only see the restart caused
        // by the second click.
        shadowOf(app).clearStartedServices();

        // The first click turns the default on state off; the second click turns it back on.
        activity.findViewById(R.id.power).performClick();
        assertEquals("false", prefs.getString("service", null));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.poweroff, picture(activity.powerImage));
        assertEquals(R.drawable.background2, picture(activity.mainScreen));
        assertEquals("Chargification service turned off", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.power).performClick();
        assertEquals("true", prefs.getString("service", null));
        assertTrue(serviceStarted());
        assertEquals(R.drawable.poweron, picture(activity.powerImage));
        assertEquals(R.drawable.background, picture(activity.mainScreen));
        assertEquals("Chargification service turned on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertSwitchesTurnEachAlertOffAndOnAndRestartService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int[] ids = {R.id.plugin, R.id.plugout, R.id.tool_fullcharge, R.id.tool_batterylow};
        String[] keys = {"plugon", "plugoff", "full", "batterylow"};
        String[] names = {"Charger plug in", "Charger plug out", "Battery full", "Battery low"};
        // Each bell is clicked twice, going from the stored default "true" to "false" and back.
        // Every click is expected to store the new string, swap the bell picture, show a toast,
        // and stop and then start the service.
        for (int i = 0; i < ids.length; i++) {
            ImageView bell = activity.findViewById(ids[i]);
            for (String state : new String[]{"false", "true"}) {
                shadowOf(app).clearStartedServices();
                bell.performClick();
                assertEquals(keys[i], state, prefs.getString(keys[i], null));
                assertEquals(state.equals("true") ? R.drawable.ic_notifications_active : R.drawable.ic_notifications_off, picture(bell));
                assertEquals(names[i] + " alert turned " + (state.equals("true") ? "on" : "off"), ShadowToast.getTextOfLatestToast());
                assertTrue(shadowOf(app).getNextStoppedService() != null);
                assertTrue(serviceStarted());
            }
        }

        // With the service switched off, a switch leaves it off.
        activity.findViewById(R.id.power).performClick();
        // Removes starts left over from the loop above, so only a start caused by the next click
        // would count.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.plugin).performClick();
        assertFalse(serviceStarted());
    }

    /**
     * A plain, non-sticky broadcast reaches only receivers that are already registered, and it is
     * delivered on the main looper, so the looper is idled before any assertion.
     */
    private void battery(int level, int scale, int status, int temperature, int voltage, int health) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage).putExtra(BatteryManager.EXTRA_HEALTH, health));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryCardFollowsBatteryBroadcast() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Worked case: level 45 of scale 50 is 90 percent. Temperature 305, in tenths of a degree,
        // shows as 30 with the fraction dropped. Voltage 4123 mV shows as 4.123 V, and the health
        // constant shows by name.
        battery(45, 50, BatteryManager.BATTERY_STATUS_DISCHARGING, 305, 4123, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        assertEquals(90, ((ArcProgress) activity.findViewById(R.id.arc_progress)).getProgress());
        assertEquals("Battery Level", ((ArcProgress) activity.findViewById(R.id.arc_progress)).getBottomText());
        assertEquals("30\u00B0 C", ((TextView) activity.findViewById(R.id.TxtTemperature)).getText().toString());
        assertEquals("4.123 V", ((TextView) activity.findViewById(R.id.TxtVoltage)).getText().toString());
        assertEquals("OVERHEAT", ((TextView) activity.findViewById(R.id.TxtbatteryHealth)).getText().toString());
        assertEquals(R.drawable.battery90, picture(activity.findViewById(R.id.chargeImage)));

        // Pairs of level and picture at scale 100. Level 75 showing battery80 and level 45 showing
        // battery50 mean that each picture covers a band of levels, not one exact value.
        int[][] pictures = {{100, R.drawable.battery100}, {75, R.drawable.battery80}, {60, R.drawable.battery60},
                {45, R.drawable.battery50}, {30, R.drawable.battery30}, {20, R.drawable.battery20}, {5, R.drawable.lowbattery}};
        for (int[] p : pictures) {
            battery(p[0], 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 300, 4000, BatteryManager.BATTERY_HEALTH_GOOD);
            assertEquals("level " + p[0], p[1], picture(activity.findViewById(R.id.chargeImage)));
        }
        // A charging status swaps in the charging picture whatever the level.
        battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING, 300, 4000, BatteryManager.BATTERY_HEALTH_GOOD);
        assertEquals(R.drawable.battery_charging, picture(activity.findViewById(R.id.chargeImage)));
        assertEquals("GOOD", ((TextView) activity.findViewById(R.id.TxtbatteryHealth)).getText().toString());
    }

    @Test
    public void settingsButtonOpensSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateOpensStorePageAndWebPageWhenNoStoreAnswers() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.rating).performClick();
        // By default the host records any started intent without resolving it, so the store link
        // is captured even though nothing handles it.
        assertEquals(Uri.parse("market://details?id=com.nornelin.chargification"), shadowOf(activity).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.nornelin.chargification"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Now only the web address resolves, and checkActivities(true) makes starting an
        // unresolved intent throw ActivityNotFoundException, so the click must fall back to the
        // web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.rating).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void feedbackOpensEmailChooser() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.feedback).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback for Chargification", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The message body carries device details; if the check fails, the whole text is printed.
        assertTrue(text, text.contains("Device: ") && text.contains("Android Version: 35") && text.contains("Display Width: "));
    }

    @Test
    public void shareOpensShareChooserWithStoreLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the text is fixed, so any leading message can change without breaking
        // this check.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.nornelin.chargification"));
    }

    @Test
    public void backGoesToHomeScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Back is checked by the intent it starts: a MAIN intent in the HOME category, as a home
        // button would send.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
