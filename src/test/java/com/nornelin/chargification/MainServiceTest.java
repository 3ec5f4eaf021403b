/*
 * Robolectric tests for MainService, which turns battery broadcasts into alerts. Each test starts
 * the service and then feeds it ACTION_BATTERY_CHANGED broadcasts. An alert fires on a change of
 * charging status, on the level reaching the stored full percentage while charging, or on reaching
 * the low percentage while not charging; each opens a MyAlert screen whose extras name the event.
 * The sound comes from a raw resource on alarmPlayer, a copied file on musicPlayer, or speech on
 * tts, chosen from preferences that are read when the alert fires. Broadcast order matters,
 * because repeating a state does not alert again.
 */
package com.nornelin.chargification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.nornelin.chargification", Context.MODE_PRIVATE);

    @Before
    public void playerKnowsEveryFile() {
        // The host's media player: every sound the service asks for can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Starts the service the way the main screen does, with the intent it sends. */
    private MainService startService() {
        // On a fresh install this first start stores the default switches and starts the service;
        // its start intent is then taken from the queue.
        Robolectric.setupActivity(MainActivity.class);
        Intent intent = shadowOf(app).getNextStartedService();
        // Runs onCreate and then onStartCommand with no flags and start id 1.
        return Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Only level, scale and status are sent; with a scale of 100, the level is the percentage
     * directly.
     */
    private void battery(int level, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert screens opened since the last call. */
    private List<Intent> alerts() {
        List<Intent> alerts = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(MyAlert.class.getName()))
                alerts.add(intent);
        return alerts;
    }

    /**
     * Fails unless exactly one alert has opened since the last drain.
     */
    private Intent onlyAlert() {
        List<Intent> alerts = alerts();
        assertEquals(1, alerts.size());
        return alerts.get(0);
    }

    /**
     * Builds the android.resource address from the package and the numeric resource id, the form
     * the default sounds are expected to be loaded from.
     */
    private static DataSource sound(int resource) {
        return DataSource.toDataSource("android.resource://com.nornelin.chargification/" + resource);
    }

    @Test
    public void runningServiceShowsNotificationThatOpensMainScreen() {
        MainService service = startService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals("Chargification service is running", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Chargification"));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void plugInOpensAlertScreenAndPlaysDefaultSound() {
        MainService service = startService();
        // Discharging is the starting state, and no alert appears until the status changes.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(alerts().isEmpty());
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);

        Intent alert = onlyAlert();
        assertEquals("Charger plugged in.\nBattery is charging.", alert.getStringExtra("title"));
        assertEquals("plugon", alert.getStringExtra("whichmusic"));
        assertEquals(sound(R.raw.pluon), shadowOf(service.alarmPlayer).getDataSource());
        assertTrue(service.alarmPlayer.isPlaying());
    }

    @Test
    public void plugOutInTextModeSpeaksStoredText() {
        MainService service = startService();
        // These values are stored after the service started, so the service is expected to read
        // them when the alert fires, not only once at start.
        prefs.edit().putString("alert_type", "text").putString("plug_out_text", "Charger is out").commit();
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(60, BatteryManager.BATTERY_STATUS_DISCHARGING);

        Intent alert = onlyAlert();
        assertEquals("Charger plugged out.\nBattery is not charging.", alert.getStringExtra("title"));
        assertEquals("plugoff", alert.getStringExtra("whichmusic"));
        assertFalse(service.alarmPlayer.isPlaying());
        // The speech engine starts up asynchronously, so the test fires the init callback itself;
        // the queued text is spoken once the callback reports success.
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Charger is out", shadowOf(service.tts).getLastSpokenText());
    }

    @Test
    public void fullAlertsOnceAtStoredPercentageWithCustomSound() {
        MainService service = startService();
        // With full set to 90, level 89 is below the threshold and 90 reaches it; "custom" selects
        // the copied full.mp3 instead of the built-in sound.
        prefs.edit().putString("full_percentage", "90").putString("full_charge_type", "custom").commit();
        battery(89, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(alerts().isEmpty());
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);

        Intent alert = onlyAlert();
        assertEquals("Battery fully charged.\nPlease unplug the charger.", alert.getStringExtra("title"));
        assertEquals("full", alert.getStringExtra("whichmusic"));
        String file = service.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/full.mp3";
        assertEquals(DataSource.toDataSource(file), shadowOf(service.musicPlayer).getDataSource());
        assertTrue(service.musicPlayer.isPlaying());

        // Staying at 90 while charging gives no second alert.
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(alerts().isEmpty());

        // After an unplug, the next full charge alerts again.
        battery(89, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(89, BatteryManager.BATTERY_STATUS_CHARGING);
        // Unplugging and plugging back in each open their own alert; this drain discards them, so
        // only the full alert is left to count.
        alerts();
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("full", onlyAlert().getStringExtra("whichmusic"));
    }

    @Test
    public void lowAlertsAtStoredPercentageWhileNotCharging() {
        MainService service = startService();
        // Worked case with low set to 15. At 16 nothing happens; 15 alerts once; a repeat at 15
        // stays quiet; plugging in gives only the plug-in alert; unplugging at 15 gives a plug-out
        // alert plus a new low alert, hence the anyMatch.
        prefs.edit().putString("low_percentage", "15").commit();
        battery(16, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(alerts().isEmpty());
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);

        Intent alert = onlyAlert();
        assertEquals("Battery low.\nPlease plug in the charger.", alert.getStringExtra("title"));
        assertEquals("low", alert.getStringExtra("whichmusic"));
        assertEquals(sound(R.raw.batterylow), shadowOf(service.alarmPlayer).getDataSource());
        assertTrue(service.alarmPlayer.isPlaying());
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(alerts().isEmpty());

        battery(15, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("plugon", onlyAlert().getStringExtra("whichmusic"));
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(alerts().stream().anyMatch(again -> again.getStringExtra("whichmusic").equals("low")));
    }

    @Test
    public void silentMusicVolumeIsRaisedForEachAlertAndPutBackAfter() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is muted before the service starts.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        startService();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        // During the alert the music stream is raised to 5; after the 500 ms sound and a second of
        // idle, it is back at 0.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The next alert raises the volume again from the restored value.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void missingCustomSoundStillOpensAlertScreen() {
        MainService service = startService();
        prefs.edit().putString("plug_in_type", "custom").commit();
        // As on a device: a missing file fails setDataSource, and a call in the wrong state throws.
        String file = service.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/plugon.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new FileNotFoundException(file));
        shadowOf(service.musicPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The failing sound must not stop the alert screen from opening, and the player is left
        // idle.
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);

        assertEquals("plugon", onlyAlert().getStringExtra("whichmusic"));
        assertFalse(service.musicPlayer.isPlaying());
    }

    @Test
    public void alertsWhoseSwitchIsOffStaySilent() {
        Robolectric.setupActivity(MainActivity.class);
        prefs.edit().putString("plugon", "false").putString("plugoff", "false").putString("full", "false")
                .putString("batterylow", "false").putString("low_percentage", "15").putString("full_percentage", "90").commit();
        // The service is built with no start intent and after all four switches were turned off;
        // each of the four events below would otherwise alert.
        MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        // Level 90 while charging would reach the full threshold, and 15 after unplugging would
        // reach the low one.
        battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(alerts().isEmpty());
        assertFalse(service.alarmPlayer.isPlaying());
    }

    @Test
    public void alertScreenShowsMessageAndOkPutsBackServiceNotification() {
        MainService service = startService();
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        // Starts the alert screen from the very intent the service sent.
        MyAlert alert = Robolectric.buildActivity(MyAlert.class, onlyAlert()).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertEquals("Charger plugged in.\nBattery is charging.", ((TextView) alert.findViewById(R.id.txt1)).getText().toString());
        // While the alert is up, the notification with id 5892 carries the event text; after OK,
        // the same id shows the running text again.
        assertEquals("Charger plugged in", shadowOf(manager).getNotification(5892).extras.getString(Notification.EXTRA_TEXT));

        alert.findViewById(R.id.btnOK).performClick();
        assertEquals("Chargification service is running", shadowOf(manager).getNotification(5892).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(alert.isFinishing());
    }
}
