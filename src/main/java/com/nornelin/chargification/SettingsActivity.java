/*
 * Settings screen for the charger and battery alerts. It loads stored choices from a private
 * preference file into radio buttons and text fields, lets the user choose alarm or text mode and
 * a default or custom sound for each of four events, and writes the choices back when Save is
 * pressed. Picking a custom sound opens an audio chooser with request code 1001 to 1004.
 * onActivityResult maps each code to a fixed file name in the app-specific music folder and copies
 * the chosen audio there. The preference keys written on save are the same keys read in onCreate,
 * so the screen reopens in the state it was saved in.
 */
package com.nornelin.chargification;

import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import c.a.a.e;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Preference file named after the package and opened in MODE_PRIVATE; every read in this
     * screen goes through it.
     */
    public SharedPreferences prefs;
    /**
     * One default/custom pair for each event (plug in, plug out, full charge, battery low), plus
     * the alarmRadio/textRadio pair that picks the alert mode.
     */
    public RadioButton alarmRadio, textRadio, plugInDefault, plugInCustom, plugOutDefault, plugOutCustom, fullChargeDefault,
            fullChargeCustom, batteryLowDefault, batteryLowCustom;
    /**
     * Message fields for text mode, plus the two threshold fields, whose values are stored as
     * strings rather than ints.
     */
    public TextInputLayout plugInText, plugOutText, fullChargeText, batteryLowText, batteryLowPercentage, batteryFullPercentage;
    public CardView alarmCard, textCard;
    public ImageView backButton;
    public Button saveButton;
    /**
     * A single editor created in onCreate and reused for every write on save.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Shared by all four copy branches in onActivityResult; it is shown before a copy and
     * dismissed when the copy ends.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Window window = this.getWindow();
        // Lets the layout extend past the screen edges and makes the navigation bar translucent,
        // so content can draw under the system bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        prefs = this.getSharedPreferences("com.nornelin.chargification", Context.MODE_PRIVATE);
        alarmRadio = findViewById(R.id.alarm);
        textRadio = findViewById(R.id.text);
        alarmCard = findViewById(R.id.alarmCard);
        textCard = findViewById(R.id.textCard);
        plugInDefault = findViewById(R.id.plug_in_default);
        plugInCustom = findViewById(R.id.plug_in_custom);
        plugOutDefault = findViewById(R.id.plug_out_default);
        plugOutCustom = findViewById(R.id.plug_out_custom);
        fullChargeDefault = findViewById(R.id.full_charge_default);
        fullChargeCustom = findViewById(R.id.full_charge_custom);
        batteryLowDefault = findViewById(R.id.battery_low_default);
        batteryLowCustom = findViewById(R.id.battery_low_custom);
        plugInText = findViewById(R.id.plugin_text);
        plugOutText = findViewById(R.id.plugout_text);
        fullChargeText = findViewById(R.id.full_charge_text);
        batteryLowText = findViewById(R.id.battery_low_text);
        saveButton = findViewById(R.id.save);
        backButton = findViewById(R.id.back);
        batteryLowPercentage = findViewById(R.id.battery_low_percentage);
        // Shows the stored low threshold, or "20" if none is stored; the full threshold below
        // falls back to "100".
        batteryLowPercentage.getEditText().setText(prefs.getString("low_percentage", "20"));
        batteryFullPercentage = findViewById(R.id.battery_full_percentage);
        batteryFullPercentage.getEditText().setText(prefs.getString("full_percentage", "100"));

        prefsEditor = prefs.edit();
        progressDialog = new ProgressDialog(this);

        // A missing "firstrun" key counts as true. This screen only reads the flag, and while it
        // is true all four events show Default, whatever types are stored.
        if(prefs.getBoolean("firstrun", true)) {
            plugInDefault.setChecked(true);
            plugOutDefault.setChecked(true);
            fullChargeDefault.setChecked(true);
            batteryLowDefault.setChecked(true);
        }
        else
        {
            // Any stored value other than "default" selects the custom radio, so "custom" and
            // unexpected values both show Custom.
            if (prefs.getString("plug_in_type", "default").equals("default"))
                plugInDefault.setChecked(true);
            else
                plugInCustom.setChecked(true);
            
            if (prefs.getString("plug_out_type", "default").equals("default"))
                plugOutDefault.setChecked(true);
            else
                plugOutCustom.setChecked(true);

            if (prefs.getString("full_charge_type", "default").equals("default"))
                fullChargeDefault.setChecked(true);
            else
                fullChargeCustom.setChecked(true);

            if (prefs.getString("battery_low_type", "default").equals("default"))
                batteryLowDefault.setChecked(true);
            else
                batteryLowCustom.setChecked(true);
        }

        // Any alert_type other than "alarm" means text mode. Only the card for the chosen mode
        // stays visible.
        if (prefs.getString("alert_type", "alarm").equals("alarm")) {
            alarmRadio.setChecked(true);
            textCard.setVisibility(View.GONE);
        }
        else
        {
            textRadio.setChecked(true);
            alarmCard.setVisibility(View.GONE);
        }

        // An empty stored message is skipped, so the field keeps whatever the layout gave it.
        if(!prefs.getString("plug_in_text", "").equals(""))
            plugInText.getEditText().setText(prefs.getString("plug_in_text", ""));

        if(!prefs.getString("plug_out_text", "").equals(""))
            plugOutText.getEditText().setText(prefs.getString("plug_out_text", ""));

        if(!prefs.getString("full_charge_text", "").equals(""))
            fullChargeText.getEditText().setText(prefs.getString("full_charge_text", ""));

        if(!prefs.getString("battery_low_text", "").equals(""))
            batteryLowText.getEditText().setText(prefs.getString("battery_low_text", ""));

        // Only the button that has just become checked acts on the change, and it swaps which card
        // is shown.
        alarmRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    alarmCard.setVisibility(View.VISIBLE);
                    textCard.setVisibility(View.GONE);
                }
            }
        });

        textRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    alarmCard.setVisibility(View.GONE);
                    textCard.setVisibility(View.VISIBLE);
                }
            }
        });

        // The back icon behaves the same as the system back action.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Uses a click listener rather than a checked-change listener, so tapping an
        // already-checked Custom reopens the chooser. Request code 1001 ties the result to the
        // plug-in sound file.
        plugInCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(plugInCustom.isChecked())
                {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Music"), 1001);
                }
            }
        });

        // Request code 1002 routes the chosen audio to the plug-out file.
        plugOutCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(plugOutCustom.isChecked())
                {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Music"), 1002);
                }
            }
        });

        // Request code 1003 routes the chosen audio to the full-charge file.
        fullChargeCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fullChargeCustom.isChecked())
                {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Music"), 1003);
                }
            }
        });

        // Request code 1004 routes the chosen audio to the battery-low file.
        batteryLowCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(batteryLowCustom.isChecked())
                {
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Music"), 1004);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text mode applies whenever the alarm radio is not checked.
                if(!alarmRadio.isChecked()) {
                    // The fields are checked in order, and only the first empty one is reported;
                    // in that case no message is saved. For example, with plug-in text filled and
                    // plug-out text empty, only the plug-out prompt appears.
                    if (plugInText.getEditText().getText().toString().equals(""))
                        e.a(SettingsActivity.this, "Please enter charger plugin text", Toast.LENGTH_SHORT, true).show();
                    else if (plugOutText.getEditText().getText().toString().equals(""))
                        e.a(SettingsActivity.this, "Please enter charger plug out text", Toast.LENGTH_SHORT, true).show();
                    else if (fullChargeText.getEditText().getText().toString().equals(""))
                        e.a(SettingsActivity.this, "Please enter full charge text", Toast.LENGTH_SHORT, true).show();
                    else if (batteryLowText.getEditText().getText().toString().equals(""))
                        e.a(SettingsActivity.this, "Please enter battery low text", Toast.LENGTH_SHORT, true).show();
                    else {
                        // Text mode writes the four messages and alert_type but leaves the *_type
                        // keys alone, so earlier sound choices survive a switch to text. The final
                        // commit writes the editor's pending changes synchronously before the
                        // screen closes.
                        prefsEditor.putString("plug_in_text", plugInText.getEditText().getText().toString()).apply();
                        prefsEditor.putString("plug_out_text", plugOutText.getEditText().getText().toString()).apply();
                        prefsEditor.putString("full_charge_text", fullChargeText.getEditText().getText().toString()).apply();
                        prefsEditor.putString ("battery_low_text", batteryLowText.getEditText().getText().toString()).apply();
                        prefsEditor.putString("alert_type", "text").apply();
                        prefsEditor.commit();
                        e.b(SettingsActivity.this, "Settings saved", Toast.LENGTH_SHORT, true).show();
                        finish();
                    }
                }
                else
                {
                    // If neither radio of a pair is checked, that event's stored type is left
                    // unchanged.
                    if(plugInDefault.isChecked())
                        prefsEditor.putString("plug_in_type", "default").apply();
                    else if(plugInCustom.isChecked())
                        prefsEditor.putString("plug_in_type", "custom").apply();

                    if(plugOutDefault.isChecked())
                        prefsEditor.putString("plug_out_type", "default").apply();
                    else if(plugOutCustom.isChecked())
                        prefsEditor.putString("plug_out_type", "custom").apply();

                    if(fullChargeDefault.isChecked())
                        prefsEditor.putString("full_charge_type", "default").apply();
                    else if(fullChargeCustom.isChecked())
                        prefsEditor.putString("full_charge_type", "custom").apply();

                    if(batteryLowDefault.isChecked())
                        prefsEditor.putString("battery_low_type", "default").apply();
                    else if(batteryLowCustom.isChecked())
                        prefsEditor.putString("battery_low_type", "custom").apply();

                    // Alarm mode does not touch the stored messages, so switching back to text
                    // later shows them again.
                    prefsEditor.putString("alert_type", "alarm").apply();
                    prefsEditor.commit();
                    e.b(SettingsActivity.this, "Settings saved", Toast.LENGTH_SHORT, true).show();
                    finish();
                }

                // Percentages are stored only when they parse and lie between 5 and 100
                try
                {
                    // finish() does not end this handler, so this block runs after either branch,
                    // even when text validation failed. A non-numeric or empty entry throws, is
                    // caught, and leaves the stored value as it was. For example, "3" is rejected,
                    // while "50" is stored as "50".
                    int percentage = Integer.parseInt(batteryLowPercentage.getEditText().getText().toString());
                    if(!(percentage < 5 || percentage > 100))
                        prefsEditor.putString("low_percentage", batteryLowPercentage.getEditText().getText().toString()).apply();
                }
                catch (Exception e) {}

                try {
                    // Same rule for the full threshold. Nothing checks it against the low
                    // threshold, so low 80 and full 50 are both accepted.
                    int percentage = Integer.parseInt(batteryFullPercentage.getEditText().getText().toString());
                    if(!(percentage < 5 || percentage > 100))
                        prefsEditor.putString("full_percentage", batteryFullPercentage.getEditText().getText().toString()).apply();
                } catch (Exception e) {}
            }
        });
    }

    // Copies the picked audio into the app's music folder under the name for that alert
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser, a non-OK result or a null intent falls through every branch, and no
        // file changes.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            if(data.getData() != null) {
                progressDialog.setTitle("Setting custom music. Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // getExternalFilesDir gives the app-specific music directory. The name ends in
                // .mp3 whatever the picked file's actual format is.
                File musicFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "plugon.mp3");
                // FileOutputStream truncates an existing file, so a shorter new sound leaves
                // no trailing bytes from the old one. Both streams are closed on success and on error.
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     OutputStream outputStream = new FileOutputStream(musicFile)) {
                    // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends the
                    // loop.
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while((len = inputStream.read(buff)) > 0)
                    {
                        outputStream.write(buff, 0, len);
                        // Logs once per chunk, so a 3 MB file gives about 3072 log lines.
                        Log.d("writing_song", "true");
                    }
                    // The copy runs on the main thread inside onActivityResult, and the dialog is
                    // dismissed only after the last chunk is written.
                    progressDialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy closes the dialog too, and says the sound was not set.
                    progressDialog.dismiss();
                    c.a.a.e.a(SettingsActivity.this, "Custom music could not be set", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
        else if(requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            if(data.getData() != null) {
                progressDialog.setTitle("Setting custom music. Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Same copy as the plug-in branch, written to the plug-out file.
                File musicFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "plugoff.mp3");
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     OutputStream outputStream = new FileOutputStream(musicFile)) {
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while((len = inputStream.read(buff)) > 0)
                        outputStream.write(buff, 0, len);
                    // Dismissed only after the full copy succeeds. The catch below dismisses it on
                    // failure.
                    progressDialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    c.a.a.e.a(SettingsActivity.this, "Custom music could not be set", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
        else if(requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            if(data.getData() != null) {
                progressDialog.setTitle("Setting custom music. Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Same copy, written to the full-charge file.
                File musicFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "full.mp3");
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     OutputStream outputStream = new FileOutputStream(musicFile)) {
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while((len = inputStream.read(buff)) > 0)
                        outputStream.write(buff, 0, len);
                    // Dismissed after a successful copy. The catch below handles failures the same
                    // way as the other branches.
                    progressDialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    c.a.a.e.a(SettingsActivity.this, "Custom music could not be set", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
        else if(requestCode == 1004 && resultCode == RESULT_OK && data != null) {
            if(data.getData() != null) {
                progressDialog.setTitle("Setting custom music. Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Same copy, written to the battery-low file.
                File musicFile = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), "low.mp3");
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     OutputStream outputStream = new FileOutputStream(musicFile)) {
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while((len = inputStream.read(buff)) > 0)
                        outputStream.write(buff, 0, len);
                    // Dismissed once the battery-low copy finishes. On an IOException the catch
                    // below dismisses it and reports that the sound was not set.
                    progressDialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    c.a.a.e.a(SettingsActivity.this, "Custom music could not be set", Toast.LENGTH_SHORT, true).show();
                }
            }
        }
    }
}
