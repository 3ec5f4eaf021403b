/*
 * Runs the main screen of a battery-alert app: it loads five on/off flags (four alerts plus the
 * service) from private shared preferences, and shows an icon for each that the user can tap to
 * flip it. On first launch it writes default values and runs a three-step guided tour instead.
 * Flags are kept as the strings "true" or "false" both in fields and in preferences, and every
 * alert toggle stops MainService and starts it again only when the service flag is on. A
 * battery-changed broadcast receiver, registered at the end of onCreate and unregistered in
 * onDestroy, fills the level arc, temperature, voltage, health text and battery image. Other
 * buttons open settings, the store listing, a feedback email and a share sheet.
 */
package com.nornelin.chargification;

import androidx.appcompat.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import c.a.a.e;

import com.github.lzyzsd.circleprogress.ArcProgress;

public class MainActivity extends AppCompatActivity {

    /**
     * Explicit intent for MainService, built once in onCreate and reused by every start and stop
     * call, so it must be set before any listener can run.
     */
    public Intent serviceIntent;
    public ImageView chargeImage;
    public ImageView plugInImage;
    public ImageView plugOutImage;
    public ImageView fullChargeImage;
    public ImageView batteryLowImage;
    public ImageView powerImage;
    public RelativeLayout mainScreen;

    public Button ratingButton, feedbackButton, shareButton, settingsButton;
    public ArcProgress batteryArc;
    public TextView temperatureText, voltageText, healthText;

    /**
     * prefs is the app's private preference file, and prefsEditor is a single editor taken from it
     * in onCreate and reused by the listeners; each put is followed by apply, which writes
     * asynchronously.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public TapTargetSequence tourSequence;

    /**
     * In-memory copies of the preference flags, holding the literal strings "true" or "false";
     * every check uses equals("true"), so any other value counts as off.
     */
    public String plugInAlertOn;
    public String plugOutAlertOn;
    public String serviceOn;
    public String fullAlertOn;
    public String batteryLowAlertOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Volume keys control the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        serviceIntent = new Intent(this,MainService.class);
        chargeImage = findViewById(R.id.chargeImage);
        plugInImage = findViewById(R.id.plugin);
        plugOutImage = findViewById(R.id.plugout);
        fullChargeImage = findViewById(R.id.tool_fullcharge);
        batteryLowImage = findViewById(R.id.tool_batterylow);
        powerImage = findViewById(R.id.power);
        mainScreen = findViewById(R.id.mainScreen);
        ratingButton = findViewById(R.id.rating);
        feedbackButton = findViewById(R.id.feedback);
        shareButton = findViewById(R.id.share);

        Window window = this.getWindow();
        // Lets the layout extend past the screen edges and makes the navigation bar translucent,
        // so the background drawable also shows behind the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        prefs = getSharedPreferences("com.nornelin.chargification", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // A missing firstrun key reads as true, so this branch runs once per install until app
        // data is cleared; it also writes alert_type, low_percentage and full_percentage, which
        // this class only writes and never reads.
        if (prefs.getBoolean("firstrun", true) == true) //if app is started for the first time
        {
            prefsEditor.putString("plugon", "true").apply();
            prefsEditor.putString("plugoff", "true").apply();
            prefsEditor.putString("full", "true").apply();
            prefsEditor.putString("service", "true").apply();
            prefsEditor.putString("batterylow", "true").apply();
            prefsEditor.putString("alert_type", "alarm").apply();
            prefsEditor.putString("low_percentage", "20").apply();
            prefsEditor.putString("full_percentage", "100").apply();

            // Sets the fields to the defaults just written, so the icon and service code below
            // sees every alert and the service as on.
            plugInAlertOn = serviceOn = fullAlertOn = batteryLowAlertOn = plugOutAlertOn = "true";

            //Demo
            powerImage.requestFocus();
            // Three-step tour over the power icon, the alert panel and the battery card;
            // cancelable(false) keeps a tap outside a target from dismissing a step, and
            // targetRadius widens the highlight for the two larger views.
            tourSequence = new TapTargetSequence(MainActivity.this);

            TapTarget powerstatus,chargerswitches,batteryinformation;
            //Demo of Power Switch
            powerstatus = TapTarget.forView(powerImage, "Power", "This will turn on/off Chargification service");
            powerstatus.cancelable(false);
            powerstatus.outerCircleAlpha(0.8f);
            powerstatus.titleTextSize(20);
            powerstatus.titleTextColor(R.color.colorWhite);
            powerstatus.descriptionTextSize(15);
            powerstatus.descriptionTextColor(R.color.colorWhite);
            powerstatus.tintTarget(true);
            powerstatus.targetCircleColor(R.color.color60);
            powerstatus.outerCircleColor(R.color.colorPrimary);

            //Demo of charger switches
            chargerswitches = TapTarget.forView(findViewById(R.id.loutTools), "Settings Panel", "Click on the icons to turn on/off the alerts");
            chargerswitches.cancelable(false);
            chargerswitches.outerCircleAlpha(0.8f);
            chargerswitches.titleTextSize(20);
            chargerswitches.targetRadius(180);
            chargerswitches.titleTextColor(R.color.colorWhite);
            chargerswitches.descriptionTextSize(15);
            chargerswitches.descriptionTextColor(R.color.colorWhite);
            chargerswitches.tintTarget(true);
            chargerswitches.targetCircleColor(R.color.color60);
            chargerswitches.outerCircleColor(R.color.colorPrimary);

            //Demo of battery information
            batteryinformation =TapTarget.forView(findViewById(R.id.CardViewBatteryArc), "Battery Information", "This section shows battery level, temperature, health & voltage");
            batteryinformation.cancelable(false);
            batteryinformation.outerCircleAlpha(0.8f);
            batteryinformation.titleTextSize(20);
            batteryinformation.targetRadius(200);
            batteryinformation.titleTextColor(R.color.colorWhite);
            batteryinformation.descriptionTextSize(15);
            batteryinformation.descriptionTextColor(R.color.colorWhite);
            batteryinformation.tintTarget(true);
            batteryinformation.targetCircleColor(R.color.color60);
            batteryinformation.outerCircleColor(R.color.colorPrimary);

            // targets() queues the three steps in the order given, and start() shows the first;
            // each later step appears after the one before is tapped.
            tourSequence.targets(powerstatus,chargerswitches,batteryinformation).start();

            // The serviceOn check further down calls startService again, and Android hands that
            // second call to the already running service rather than creating another one.
            startService(serviceIntent);
            // Cleared only after the defaults and the tour are set up, so the next onCreate takes
            // the restore branch.
            prefs.edit().putBoolean("firstrun", false).apply();
        }

        else // app should be restored to previous state
        {
            // Missing keys fall back to "true", matching the first-run defaults.
            plugInAlertOn = prefs.getString("plugon","true");
            plugOutAlertOn = prefs.getString("plugoff","true");
            fullAlertOn = prefs.getString("full","true");
            serviceOn = prefs.getString("service","true");
            batteryLowAlertOn = prefs.getString("batterylow","true");
        }

        // Each bell icon shows the active or off drawable for its flag, so the screen matches the
        // stored state on every create.
        if(plugInAlertOn.equals("true"))
            plugInImage.setImageResource(R.drawable.ic_notifications_active);
        else
            plugInImage.setImageResource(R.drawable.ic_notifications_off);


        if(plugOutAlertOn.equals("true"))
            plugOutImage.setImageResource(R.drawable.ic_notifications_active);
        else
            plugOutImage.setImageResource(R.drawable.ic_notifications_off);


        // Starting or stopping here brings the running service in line with the stored flag each
        // time the activity is created; the power icon also swaps the whole screen background.
        if(serviceOn.equals("true"))
        {
            startService(serviceIntent);
            powerImage.setImageResource(R.drawable.poweron);
            mainScreen.setBackgroundResource(R.drawable.background);
        }
        else
        {
            stopService(serviceIntent);
            powerImage.setImageResource(R.drawable.poweroff);
            mainScreen.setBackgroundResource(R.drawable.background2);
        }


        if(fullAlertOn.equals("true"))
            fullChargeImage.setImageResource(R.drawable.ic_notifications_active);
        else
            fullChargeImage.setImageResource(R.drawable.ic_notifications_off);

        if(batteryLowAlertOn.equals("true"))
            batteryLowImage.setImageResource(R.drawable.ic_notifications_active);
        else
            batteryLowImage.setImageResource(R.drawable.ic_notifications_off);


//Setting up onclick listeners

        powerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Persists the new flag, starts or stops the service, updates icon and background,
                // then flips the field, which is what the next tap compares against.
                if(serviceOn.equals("true")) //Turn of Chargification service
                {
                    prefsEditor.putString("service","false").apply();
                    stopService(serviceIntent);
                    powerImage.setImageResource(R.drawable.poweroff);
                    mainScreen.setBackgroundResource(R.drawable.background2);
                    serviceOn = "false";
                    e.a(getApplicationContext(), "Chargification service turned off", Toast.LENGTH_SHORT, true).show();
                }
                else {//Turn On Chargification service
                    prefsEditor.putString("service", "true").apply();
                    startService(serviceIntent);
                    powerImage.setImageResource(R.drawable.poweron);
                    mainScreen.setBackgroundResource(R.drawable.background);
                    serviceOn = "true";
                    e.b(getApplicationContext(), "Chargification service turned on", Toast.LENGTH_SHORT, true).show();
                }
            }
        });



        // Toggle pattern shared by the four bell icons: flip the stored string and the field, swap
        // the icon, then stop the service and start it only if the service flag is on. A running
        // service is thus restarted after each change, and a stopped one stays stopped.
        plugInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(plugInAlertOn.equals("true"))
                {

                    prefsEditor.putString("plugon", "false").apply();
                    plugInAlertOn = "false";

                    plugInImage.setImageResource(R.drawable.ic_notifications_off);
                    e.a(getApplicationContext(), "Charger plug in alert turned off", Toast.LENGTH_SHORT, true).show();

                }
                else {
                    prefsEditor.putString("plugon", "true").apply();
                    plugInAlertOn = "true";
                    plugInImage.setImageResource(R.drawable.ic_notifications_active);
                    e.b(getApplicationContext(), "Charger plug in alert turned on", Toast.LENGTH_SHORT, true).show();

                }
                // stopService returns false without error when the service is not running, so the
                // stop runs without a check.
                stopService(serviceIntent);
                if(serviceOn.equals("true"))
                    startService(serviceIntent);



            }
        });


        // Same toggle pattern for the plug-out alert, under key plugoff.
        plugOutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(plugOutAlertOn.equals("true"))
                {
                    prefsEditor.putString("plugoff", "false").apply();
                    plugOutAlertOn = "false";
                    // The shared editor and a fresh editor both store the same value, so the key
                    // ends as the value just set either way.
                    prefs.edit().putString("plugoff", "false").apply();
                    plugOutImage.setImageResource(R.drawable.ic_notifications_off);
                    e.a(getApplicationContext(), "Charger plug out alert turned off", Toast.LENGTH_SHORT, true).show();
                }
                else {
                    prefsEditor.putString("plugoff", "true").apply();
                    plugOutAlertOn = "true";
                    prefs.edit().putString("plugoff", "true").apply();
                    plugOutImage.setImageResource(R.drawable.ic_notifications_active);
                    e.b(getApplicationContext(), "Charger plug out alert turned on", Toast.LENGTH_SHORT, true).show();
                }
                stopService(serviceIntent);
                if(serviceOn.equals("true"))
                    startService(serviceIntent);


            }
        });

        // Same toggle pattern for the battery-full alert, under key full.
        fullChargeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(fullAlertOn.equals("true"))
                {
                    prefsEditor.putString("full", "false").apply();
                    fullAlertOn = "false";
                    fullChargeImage.setImageResource(R.drawable.ic_notifications_off);
                    e.a(getApplicationContext(), "Battery full alert turned off", Toast.LENGTH_SHORT, true).show();
                }
                else {
                    prefsEditor.putString("full", "true").apply();
                    fullAlertOn = "true";
                    fullChargeImage.setImageResource(R.drawable.ic_notifications_active);
                    e.b(getApplicationContext(), "Battery full alert turned on", Toast.LENGTH_SHORT, true).show();
                }
                stopService(serviceIntent);
                if(serviceOn.equals("true"))
                    startService(serviceIntent);


            }
        });


        // Same toggle pattern for the battery-low alert, under key batterylow.
        batteryLowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(batteryLowAlertOn.equals("true"))
                {
                    prefsEditor.putString("batterylow", "false").apply();
                    batteryLowAlertOn = "false";
                    batteryLowImage.setImageResource(R.drawable.ic_notifications_off);
                    e.a(getApplicationContext(), "Battery low alert turned off", Toast.LENGTH_SHORT, true).show();
                }
                else {
                    prefsEditor.putString("batterylow", "true").apply();
                    batteryLowAlertOn = "true";
                    batteryLowImage.setImageResource(R.drawable.ic_notifications_active);
                    e.b(getApplicationContext(), "Battery low alert turned on", Toast.LENGTH_SHORT, true).show();
                }
                stopService(serviceIntent);
                if(serviceOn.equals("true"))
                    startService(serviceIntent);


            }
        });

        // Looked up here rather than with the other views; it only has to be found before its
        // listener is attached.
        settingsButton = findViewById(R.id.settings);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);

            }
        });


        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Tries the store app through the market scheme first; if no activity
                        // handles it, ActivityNotFoundException sends the same package id to the
                        // store's web page instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }

                    }
                }

        );

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the default display's size in pixels for the email body, e.g. a 1080 by
                // 2340 screen adds Display Height: 2340px and Display Width: 1080px after the
                // device name and SDK level.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                //Height and width
                int height = metrics.heightPixels;
                int width  = metrics.widthPixels;


                // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the three
                // leading newlines in the body leave blank lines above the device details.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","feedback@mail.example", null));
                String mess = "\n\n\n Device: "+ getDeviceName()+"\n Android Version: "+android.os.Build.VERSION.SDK_INT+ "\n Display Height: "+height+"px\n Display Width: "+width+"px";
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Chargification");
                intent.putExtra(Intent.EXTRA_TEXT, mess);
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares plain text through the system chooser: a short description followed by
                // the store page address built from this app's package name.
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String shareSubBody = "Chargification";
                String alert = "Get alerts whenever you connect or disconnect a charger, when the battery is fully charged and when the battery is low." +
                        "\nDownload Chargification from here\n";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubBody);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, alert + shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });


        // The battery views are found before the receiver is registered, because
        // ACTION_BATTERY_CHANGED is sticky: registering delivers the current state at once, and
        // onReceive writes to these views.
        batteryArc = findViewById(R.id.arc_progress);
        voltageText = findViewById(R.id.TxtVoltage);
        temperatureText = findViewById(R.id.TxtTemperature);
        healthText = findViewById(R.id.TxtbatteryHealth);
        registerReceiver(this.batteryReceiver, new IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED));
    }


    /**
     * Capitalizes the first letter at the start and after each whitespace and leaves everything
     * else as is, e.g. "samsung sm-g960f" becomes "Samsung Sm-g960f". A non-letter does not use up
     * the pending capital, so "4g phone" gives "4G Phone". Null or empty input is returned
     * unchanged.
     */
    public  static String toTitleCase(String s) {

        if (TextUtils.isEmpty(s)) {
            return s;
        }

        final char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (final char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
    /**
     * Uses the model alone when it already begins with the manufacturer, otherwise manufacturer, a
     * space, then model. startsWith is case-sensitive and only the manufacturer part is
     * title-cased, so manufacturer "google" with model "Pixel 5" gives "Google Pixel 5".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return toTitleCase(model);
        } else {
            return toTitleCase(manufacturer) + " " + model;
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        try
        {
            unregisterReceiver(batteryReceiver);
        }
        catch (Exception e)
        {
            // receiver was not registered
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing the activity, so the activity stays
        // alive in the background with its receiver still registered.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }



    /**
     * Runs on the initial sticky delivery and on every later battery change, redrawing the arc,
     * texts and image from the extras.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int bl_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            Log.d("battery_level", bl_level + "");

            int bl_scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            Log.d("battery_scale", bl_scale + "");

            int bl_temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0);
            int bl_volt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,0);
            int bl_status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);

            // Level over scale as a percentage, rounded down: level 57 with scale 100 gives 57;
            // level 127 with scale 255 gives floor(49.8) = 49.
            int batteryPercentage = (int) Math.floor((double) bl_level / bl_scale * 100.0);
            batteryArc.setProgress(batteryPercentage);
            batteryArc.setBottomText("Battery Level");

            // The temperature extra is in tenths of a degree Celsius, and the cast truncates, so
            // 287 shows as 28.
            int tempInt = (int) (bl_temp/10.0);
            temperatureText.setText( tempInt + Character.toString((char) 0x00B0) + " C");
            // The voltage extra is in millivolts, so 4012 shows as 4.012 V.
            voltageText.setText( bl_volt/1000f+ " V");

            // A full battery counts as charging, so while the status is full the charging image
            // stays up.
            boolean isCharging = bl_status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    bl_status == BatteryManager.BATTERY_STATUS_FULL;

            chargeImage = findViewById(R.id.chargeImage);
            // Charging wins; otherwise the ranges are tested in the order written, each with an
            // inclusive upper bound, e.g. 65 picks battery60 and 90 picks battery90. A percentage
            // below 0 or above 100 matches no branch and leaves the previous image.
            if(isCharging)
            {
                chargeImage.setImageResource(R.drawable.battery_charging);

            }
            else if(batteryPercentage>90 && batteryPercentage<=100)
            {
                chargeImage.setImageResource(R.drawable.battery100);
            }
            else if(batteryPercentage>50 && batteryPercentage<=70)
            {
                chargeImage.setImageResource(R.drawable.battery60);

            }
            else if(batteryPercentage>70 && batteryPercentage<=80)
            {
                chargeImage.setImageResource(R.drawable.battery80);
            }
            else if(batteryPercentage>80 && batteryPercentage<=90)
            {
                chargeImage.setImageResource(R.drawable.battery90);
            }


            else if(batteryPercentage>10 && batteryPercentage<=25)
            {
                chargeImage.setImageResource(R.drawable.battery20);
            }

            else if(batteryPercentage>25 && batteryPercentage<=40)
            {
                chargeImage.setImageResource(R.drawable.battery30);
            }
            else if(batteryPercentage>40 && batteryPercentage<=50)
            {
                chargeImage.setImageResource(R.drawable.battery50);
            }
            else if(batteryPercentage>=0 && batteryPercentage<=10)
            {
                chargeImage.setImageResource(R.drawable.lowbattery);
            }

            // A missing health extra reads as 0, which matches no case, and any unmatched value
            // leaves the previous text and size. Longer labels get smaller sizes, from 35 for the
            // four-letter ones down to 17 for UNSPECIFIED FAILURE.
            int bl_health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            switch(bl_health ){
                case BatteryManager.BATTERY_HEALTH_COLD : healthText.setText("COLD");
                    healthText.setTextSize(35);
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD : healthText.setText("DEAD");
                    healthText.setTextSize(35);
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD : healthText.setText("GOOD");
                    healthText.setTextSize(35);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT :  healthText.setText("OVERHEAT");
                    healthText.setTextSize(20);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN : healthText.setText("UNKNOWN");
                    healthText.setTextSize(22);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE : healthText.setText("OVER VOLTAGE");
                    healthText.setTextSize(22);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE : healthText.setText("UNSPECIFIED FAILURE");
                    healthText.setTextSize(17);
                    break;
                default: break;

            }
        }
    };



}
