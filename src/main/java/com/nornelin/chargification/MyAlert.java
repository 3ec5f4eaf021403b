/*
 * Screen started by MainService for each alert: it shows the passed title text and posts a short
 * notification matching the alert type key. On Android 8.0+ it posts under ID 5892 on the
 * service's channel, which replaces the foreground notification's text; pressing OK restores
 * "Chargification service is running" and closes the screen. On older versions the alert goes out
 * as a separate notification with ID 1.
 */
package com.nornelin.chargification;

import androidx.core.app.NotificationCompat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyAlert extends Activity {

    public Button okButton;
    public TextView messageView;
    public String message = "";
    public String alertType = "";

    /**
     * On 8.0+ the "Chargification" channel created in MainService is reused, and ID 5892
     * overwrites the foreground notification instead of adding one.
     */
    public void showNotification(String message) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(this, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(notificationIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Chargification")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("Chargification")
                            .setContentIntent(resultPendingIntent)
                            .setContentText(message);


            mNotificationManager.notify(5892, mBuilder.build());

        } else {

            // Before 8.0 the channel ID is ignored; this notification has no content intent, so
            // tapping it opens nothing.
            NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this,"Chargification")
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Chargification")
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setContentText(message)
                        .setColor(getResources().getColor(R.color.colorPrimary));

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(1, mBuilder.build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert);

        // Lets the volume keys on this screen change the music stream, where the alert sounds
        // play.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        okButton = findViewById(R.id.btnOK);

        messageView = findViewById(R.id.txt1);

        Bundle extras = getIntent().getExtras();

        // Without extras, message and alertType keep "", so no notification is posted and the text
        // view is empty.
        if (extras != null) {
            message = extras.getString("title");
            alertType = extras.getString("whichmusic");
        }

        // Same substring order as MainService: plugon, then plugoff, full and low.
        if (alertType.contains("plugon")) {

            showNotification("Charger plugged in");

        } else if (alertType.contains("plugoff")) {

            showNotification("Charger plugged out");

        } else if (alertType.contains("full")) {

            showNotification("Fully charged");

        } else if (alertType.contains("low")) {

            showNotification("Battery low");

        }

        messageView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Puts back the service's running text that showNotification replaced under ID
                // 5892; before 8.0 the ID 1 alert is left as it is.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent notificationIntent = new Intent(MyAlert.this, MainActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(MyAlert.this);
                    stackBuilder.addNextIntentWithParentStack(notificationIntent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(MyAlert.this,"Chargification")
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle("Chargification")
                                    .setContentIntent(resultPendingIntent)
                                    .setContentText("Chargification service is running");

                    mNotificationManager.notify(5892, mBuilder.build());
                }

                MyAlert.this.finish();

            }
        });
    }
}
