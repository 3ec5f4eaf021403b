/*
 * Watches battery broadcasts and raises an alert when the charger is plugged in or out, when the
 * charge hits a chosen full level, and when it falls to a chosen low level. onCreate posts the
 * foreground notification on Android 8.0+, creates both players and raises a muted music stream to
 * 5. onStartCommand reads the enable flags and registers a receiver that compares each update with
 * 0/1 flags kept from earlier updates. Each alert starts MyAlert with a title and a type key, then
 * speaks preference text or plays a sound, as "alert_type" selects; a stream that was muted at
 * creation is muted again when playback or speech ends.
 */
package com.nornelin.chargification;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

public class MainService extends Service {

    /**
     * Created and registered in onStartCommand, unregistered in onDestroy.
     */
    public BroadcastReceiver chargeReceiver;
    /**
     * 0/1 flags for the previous update's state: a plug-in alert needs wasDischarging == 1 and a
     * plug-out alert needs wasCharging == 1, so the first update after registering never raises
     * one.
     */
    public int wasCharging = 0;
    public int wasDischarging = 0;
    /**
     * 0/1 latches so the full and low alerts fire once; an update in the opposite charging state
     * clears each one.
     */
    public int fullAlerted = 0;
    public int lowAlerted = 0;
    public SharedPreferences prefs;
    /**
     * Read once per onStartCommand and tested with equals("true"), so any other stored value
     * disables that alert.
     */
    public String plugOnEnabled, plugOffEnabled, fullEnabled, batteryLowEnabled;
    public MediaPlayer musicPlayer;
    /**
     * Music stream volume read in onCreate; 0 means each alert raises the stream to 5 first and
     * the completion callbacks set it back to 0.
     */
    public int savedVolume;
    public AudioManager audioManager;
    /**
     * Replaced by a new player on every playResource call.
     */
    public MediaPlayer alarmPlayer;
    /**
     * Rebuilt for every spoken alert; the previous engine is shut down first.
     */
    public TextToSpeech tts;

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // If unregistering throws, stopPlayback is skipped and the exception is dropped, so
        // super.onDestroy still runs.
        try{
            unregisterReceiver(chargeReceiver);
            stopPlayback();
        }catch(Exception e){}
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // The channel and foreground start exist only on Android 8.0+; on older versions the
            // service runs without this notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ID = "Chargification";
                // IMPORTANCE_LOW keeps the persistent notification silent.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Chargification",
                        NotificationManager.IMPORTANCE_LOW );

                channel.setDescription("Chargification service is running");

                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                Intent notificationIntent = new Intent(this, MainActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntentWithParentStack(notificationIntent);
                // Tapping the notification opens MainActivity with its parent stack built by
                // TaskStackBuilder.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this,CHANNEL_ID)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle("Chargification")
                                .setContentIntent(resultPendingIntent)
                                .setContentText("Chargification service is running");

                Notification notification = mBuilder.build();

                // MyAlert reposts under the same ID 5892, which replaces this notification's text.
                startForeground(5892, notification);
            }

            musicPlayer = new MediaPlayer();
            alarmPlayer = new MediaPlayer();

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // savedVolume stays 0 after the stream is raised to 5, so later callbacks know to mute
            // it again.
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(savedVolume==0){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,5,AudioManager.FLAG_VIBRATE);
            }

        }catch(Exception e){
            Log.e(" Error --->> ", e.getMessage());
        }
    }

    public void stopPlayback() {

        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer.reset();
            alarmPlayer.release();
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
        }
        if(tts!=null){
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The enable flags are captured here, so changing them takes effect only on the next start
        // command; thresholds and alert_type are read again on every broadcast.
        prefs = getSharedPreferences("com.nornelin.chargification", Context.MODE_PRIVATE);

        plugOnEnabled = prefs.getString("plugon", "true");
        plugOffEnabled = prefs.getString("plugoff", "true");
        fullEnabled = prefs.getString("full", "true");
        batteryLowEnabled = prefs.getString("batterylow", "true");

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // battery state right after registering.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        chargeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent batteryStatus) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Example: level 45 and scale 50 give 0.9, floored to 90. If both extras are
                // missing, -1 / -1 gives 1.0, read as 100.
                double batteryPct = level / (double)scale;

                int rounded = (int) Math.floor(batteryPct * 100.0);

                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery still on the charger counts as charging, so it neither clears
                // fullAlerted nor raises a plug-out alert.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                // The fallbacks 0 and 100 apply only when a stored value can't be parsed; a
                // missing key parses the defaults "20" and "100".
                int lowPercentage = 0;
                int fullPercentage = 100;
                try {
                    lowPercentage = Integer.parseInt(prefs.getString("low_percentage", "20"));
                } catch (Exception e) {
                }
                try {
                    fullPercentage = Integer.parseInt(prefs.getString("full_percentage", "100"));
                } catch (Exception e) {
                }

                // The test is for equality, so the alert needs an update at exactly that percent.
                // Example: with full_percentage 80, updates 79, 80, 81 alert once at 80, and
                // fullAlerted blocks repeats until an unplugged update clears it.
                if (rounded == fullPercentage && fullEnabled.equals("true") && isCharging && fullAlerted == 0) {
                    Intent mainIntent = new Intent(context, MyAlert.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("title", "Battery fully charged.\nPlease unplug the charger.");
                    mainIntent.putExtra("whichmusic", "full");

                    context.startActivity(mainIntent);

                    fullAlerted = 1;

                    // "text" speaks and "alarm" plays a sound; any other value only shows the
                    // MyAlert screen.
                    if (prefs.getString("alert_type", "alarm").equals("text")) {
                        speakAlert("full");
                    } else if (prefs.getString("alert_type", "alarm").equals("alarm")) {
                        playAlertSound("full");
                    }
                }

                // Mirror of the full check: it needs a discharging update at exactly the low
                // percent, and the latch is cleared by the next charging update.
                if (rounded == lowPercentage && batteryLowEnabled.equals("true") && !isCharging && lowAlerted == 0) {
                    Intent mainIntent = new Intent(context, MyAlert.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("title", "Battery low.\nPlease plug in the charger.");
                    mainIntent.putExtra("whichmusic", "low");

                    context.startActivity(mainIntent);

                    lowAlerted = 1;

                    if (prefs.getString("alert_type", "alarm").equals("text")) {
                        speakAlert("low");
                    } else if (prefs.getString("alert_type", "alarm").equals("alarm")) {
                        playAlertSound("low");
                    }
                }

                if (isCharging) {
                    // Skipped at 100% so a full battery does not report plug changes.
                    // wasDischarging still holds the previous update's state here because the
                    // flags are set only after this check.
                    if (plugOnEnabled.equals("true") && wasDischarging == 1 && rounded != 100) {
                        Intent mainIntent = new Intent(context, MyAlert.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("title", "Charger plugged in.\nBattery is charging.");
                        mainIntent.putExtra("whichmusic", "plugon");

                        context.startActivity(mainIntent);

                        if (prefs.getString("alert_type", "alarm").equals("text")) {
                            speakAlert("plugon");
                        } else if (prefs.getString("alert_type", "alarm").equals("alarm")) {
                            playAlertSound("plugon");
                        }
                    }

                    // Charging clears the low latch, so the low alert can fire again after the
                    // next drain.
                    wasCharging = 1;
                    wasDischarging = 0;
                    lowAlerted = 0;

                } else {
                    // Plug-out mirror of the plug-in check, also skipped at 100%.
                    if (plugOffEnabled.equals("true") && wasCharging == 1 && rounded != 100) {
                        Intent mainIntent = new Intent(context, MyAlert.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("title", "Charger plugged out.\nBattery is not charging.");
                        mainIntent.putExtra("whichmusic", "plugoff");
                        context.startActivity(mainIntent);

                        if (prefs.getString("alert_type", "alarm").equals("text")) {
                            speakAlert("plugoff");
                        } else if (prefs.getString("alert_type", "alarm").equals("alarm")) {
                            playAlertSound("plugoff");
                        }
                    }

                    wasDischarging = 1;
                    wasCharging = 0;
                    // Unplugging clears the full latch, so the next charge can raise the full
                    // alert again.
                    fullAlerted = 0;
                }
            }
        };

        registerReceiver(chargeReceiver, ifilter);

        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // then runs again and re-registers a receiver.
        return START_STICKY;
    }

    /**
     * Releases the current alarmPlayer and replaces it with MediaPlayer.create, which returns an
     * already prepared player for the raw resource.
     */
    public void playResource(Context context, int soundResId) {

        // Needs a live alarmPlayer, as set up in onCreate or by an earlier call.
        alarmPlayer.reset();
        alarmPlayer.release();

        alarmPlayer = MediaPlayer.create(context, soundResId);

        alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {

                alarmPlayer.start();
            }
        });
        alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Puts a stream muted at service creation back to 0 after the sound.
                if(savedVolume==0){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,AudioManager.FLAG_VIBRATE);
                }
            }

        });
    }

    /**
     * Reuses one musicPlayer: reset returns it to the idle state that setDataSource requires.
     */
    public void playFile(String mediaUrl) {
        Log.d("song_path", mediaUrl);
        musicPlayer.reset();

        try {
            musicPlayer.setDataSource(mediaUrl);
        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);
            // When the source can't be set, nothing plays and no completion callback runs to mute
            // the stream again.
            return;
        }

        // Preparation runs in the background; start is called from the prepared callback once it
        // is ready.
        musicPlayer.prepareAsync();

        musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {

                musicPlayer.start();
            }
        });
        musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if(savedVolume==0){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,AudioManager.FLAG_VIBRATE);
                }
            }
        });
    }

    public void playAlertSound(String musicFromString) {
        // Unmutes the stream before choosing the sound; the completion listeners in playResource
        // and playFile mute it again.
        if(savedVolume==0){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,5,AudioManager.FLAG_VIBRATE);
        }

        if (prefs.getString("alert_type", "alarm").equals("alarm")) {
            // Matches keys by substring, in the order plugon, plugoff, full, low; a key matching
            // none plays nothing.
            if (musicFromString.contains("plugon")) {
                // "default" plays the bundled raw resource; any other value plays a fixed-name mp3
                // from the app's external music folder, e.g. full.mp3 for the full alert.
                if (prefs.getString("plug_in_type", "default").equals("default")) {
                    playResource(this, R.raw.pluon);
                } else {
                    playFile(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/plugon.mp3");
                }

            } else if (musicFromString.contains("plugoff")) {
                if (prefs.getString("plug_out_type", "default").equals("default")) {
                    playResource(this, R.raw.plugoff);
                } else {
                    playFile(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/plugoff.mp3");
                }
            } else if (musicFromString.contains("full")) {
                if (prefs.getString("full_charge_type", "default").equals("default")) {
                    playResource(this, R.raw.batteryfull);
                } else {
                    playFile(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/full.mp3");
                }
            } else if (musicFromString.contains("low")) {
                if (prefs.getString("battery_low_type", "default").equals("default")) {
                    playResource(this, R.raw.batterylow);
                } else {
                    playFile(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/low.mp3");
                }
            }
        }
    }

    public void speakAlert(String type) {

        if(savedVolume==0){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,5,AudioManager.FLAG_VIBRATE);
        }
        // Stops any earlier engine so only the newest one speaks.
        if(tts!=null){
            tts.shutdown();
        }

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Speech starts only after the engine reports successful init in this callback; on
                // failure nothing is spoken.
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.ENGLISH);
                    if (type.contains("plugon")) {
                        // QUEUE_FLUSH drops any pending speech. A missing text preference speaks
                        // the empty string, and all four alerts use utterance ID "1000".
                        tts.speak(prefs.getString("plug_in_text", ""), TextToSpeech.QUEUE_FLUSH, null, "1000");
                    } else if (type.contains("plugoff")) {
                        tts.speak(prefs.getString("plug_out_text", ""), TextToSpeech.QUEUE_FLUSH, null, "1000");
                    } else if (type.contains("full")) {
                        tts.speak(prefs.getString("full_charge_text", ""), TextToSpeech.QUEUE_FLUSH, null, "1000");
                    } else if (type.contains("low")) {
                        tts.speak(prefs.getString("battery_low_text", ""), TextToSpeech.QUEUE_FLUSH, null, "1000");
                    }

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {

                            // Mutes the stream again after speech if it was muted when the service
                            // was created.
                            if(savedVolume==0){
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0,AudioManager.FLAG_VIBRATE);
                            }

                        }

                        @Override
                        public void onError(String utteranceId) {
                        }
                    });
                }

            }
        });

        // 0.8 sets a pitch slightly lower than the default 1.0.
        tts.setPitch(0.8f);
    }
}
