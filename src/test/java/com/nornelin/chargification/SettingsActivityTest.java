/*
 * Robolectric tests for the settings screen. They check how it fills its radio buttons and text
 * fields from the shared preferences file, and how the alert-type radios switch between the alarm
 * and text cards. They also check how a custom-sound radio starts an audio picker and copies the
 * picked content into the app's external music folder under a fixed name per alert. Finally, they
 * check how Save validates the texts and percentages before storing them and closing. Small
 * helpers read a radio button, type into a TextInputLayout's field and read that field back.
 */
package com.nornelin.chargification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * This is the same file the main screen and the service use, so values seeded here are what
     * the settings screen loads.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.nornelin.chargification", Context.MODE_PRIVATE);

    /**
     * The view is cast, so the id must belong to a RadioButton or a ClassCastException follows.
     */
    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Writes into the EditText inside the layout, the field that Save reads from.
     */
    private static void type(Activity activity, int field, String text) {
        ((TextInputLayout) activity.findViewById(field)).getEditText().setText(text);
    }

    private static String field(Activity activity, int field) {
        return ((TextInputLayout) activity.findViewById(field)).getEditText().getText().toString();
    }

    @Test
    public void opensWithStoredChoicesAndModeSwitchesCards() {
        // firstrun=false is needed for stored choices to show, as the next test demonstrates.
        // plug_out_type is left unset, so its radio shows default.
        prefs.edit().putBoolean("firstrun", false).putString("alert_type", "text").putString("plug_in_type", "custom")
                .putString("plug_in_text", "Charging now").putString("low_percentage", "15").putString("full_percentage", "95").commit();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        assertTrue(checked(activity, R.id.text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alarmCard).getVisibility());
        assertTrue(checked(activity, R.id.plug_in_custom));
        assertTrue(checked(activity, R.id.plug_out_default));
        assertEquals("Charging now", field(activity, R.id.plugin_text));
        assertEquals("15", field(activity, R.id.battery_low_percentage));
        assertEquals("95", field(activity, R.id.battery_full_percentage));

        // Choosing alarm unchecks text and swaps which card is visible; choosing text again swaps
        // them back.
        activity.findViewById(R.id.alarm).performClick();
        assertFalse(checked(activity, R.id.text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarmCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textCard).getVisibility());
        activity.findViewById(R.id.text).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.alarmCard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textCard).getVisibility());
    }

    @Test
    public void soundChoicesShowDefaultUntilMainScreenFirstStart() {
        // Without firstrun=false, the stored custom choice is not shown; the screen shows the
        // defaults instead: default sound, alarm mode and 20 percent for low.
        prefs.edit().putString("plug_in_type", "custom").commit();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(checked(activity, R.id.plug_in_default));
        assertTrue(checked(activity, R.id.alarm));
        assertEquals("20", field(activity, R.id.battery_low_percentage));
    }

    @Test
    public void customSoundPickIsCopiedUnderAlertsFileName() throws Exception {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Radios, request codes and file names line up by index: the i-th pick uses code 1001+i
        // and its copy lands in files[i].
        int[] radios = {R.id.plug_in_custom, R.id.plug_out_custom, R.id.full_charge_custom, R.id.battery_low_custom};
        String[] files = {"plugon.mp3", "plugoff.mp3", "full.mp3", "low.mp3"};
        File music = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        for (int i = 0; i < radios.length; i++) {
            activity.findViewById(radios[i]).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(1001 + i, pick.requestCode);
            // The started intent is a chooser wrapping a GET_CONTENT request for any audio type.
            Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
            assertEquals("audio/*", content.getType());

            // Each pick gets different bytes, 3000+i long with values b*7+i wrapped to a byte, so
            // a copy under the wrong name, or a short copy, fails the comparison.
            byte[] audio = new byte[3000 + i];
            for (int b = 0; b < audio.length; b++)
                audio[b] = (byte) (b * 7 + i);
            Uri picked = Uri.parse("content://media/external/audio/media/" + i);
            // The content resolver will serve these bytes when the activity opens the picked
            // address.
            shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(audio));
            // The result is delivered back through the same intent, so onActivityResult gets that
            // pick's request code.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertArrayEquals(files[i], audio, Files.readAllBytes(new File(music, files[i]).toPath()));
        }
    }

    @Test
    public void cancelledPickCopiesNothingAndFailedCopySaysSo() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.plug_in_custom).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick carries no data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "plugon.mp3").exists());

        Uri unreadable = Uri.parse("content://media/external/audio/media/9");
        // A stream whose first read throws, so the copy fails; the dialog must then be closed and
        // the failure toast shown.
        shadowOf(activity.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        // Reuses the plug-in pick intent with RESULT_OK, so the unreadable address is handled as
        // the plug-in sound.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(unreadable));
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("Custom music could not be set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textModeSaveNeedsAllFourTextsThenStoresThemAndCloses() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.text).performClick();
        int[] fields = {R.id.plugin_text, R.id.plugout_text, R.id.full_charge_text, R.id.battery_low_text};
        String[] errors = {"Please enter charger plugin text", "Please enter charger plug out text",
                "Please enter full charge text", "Please enter battery low text"};
        // Save checks the four texts in order and stops at the first empty one. Each round expects
        // that field's error, nothing stored and the screen still open, then fills the field and
        // tries again.
        for (int i = 0; i < fields.length; i++) {
            activity.findViewById(R.id.save).performClick();
            assertEquals(errors[i], ShadowToast.getTextOfLatestToast());
            assertNull(prefs.getString("plug_in_text", null));
            assertFalse(activity.isFinishing());
            type(activity, fields[i], "Text " + i);
        }
        // With all four texts filled, the texts and text mode are stored and the screen closes.
        activity.findViewById(R.id.save).performClick();
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Text 0", prefs.getString("plug_in_text", null));
        assertEquals("Text 1", prefs.getString("plug_out_text", null));
        assertEquals("Text 2", prefs.getString("full_charge_text", null));
        assertEquals("Text 3", prefs.getString("battery_low_text", null));
        assertEquals("text", prefs.getString("alert_type", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmModeSaveStoresSoundChoicesAndCloses() {
        prefs.edit().putString("alert_type", "text").commit();
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Switches from the stored text mode to alarm. Clicking a custom radio starts a picker
        // whose result never arrives, yet that choice is still saved as custom.
        activity.findViewById(R.id.alarm).performClick();
        activity.findViewById(R.id.plug_out_custom).performClick();
        activity.findViewById(R.id.save).performClick();

        assertEquals("default", prefs.getString("plug_in_type", null));
        assertEquals("custom", prefs.getString("plug_out_type", null));
        assertEquals("default", prefs.getString("full_charge_type", null));
        assertEquals("default", prefs.getString("battery_low_type", null));
        assertEquals("alarm", prefs.getString("alert_type", null));
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void percentagesAreStoredOnlyAsWholeNumbersFrom5To100() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Each row holds low input, full input, expected stored low and expected stored full. An
        // input of 4 rises to 5 and 101 falls to 100; an empty low becomes 5 and a non-number full
        // becomes 100. The two values are checked separately, so low 99 with full 6 is kept.
        String[][] cases = {{"5", "100", "5", "100"}, {"4", "101", "5", "100"}, {"", "abc", "5", "100"}, {"99", "6", "99", "6"}};
        for (String[] c : cases) {
            type(activity, R.id.battery_low_percentage, c[0]);
            type(activity, R.id.battery_full_percentage, c[1]);
            // Save is clicked on the same screen for every row, and each click overwrites both
            // stored values.
            activity.findViewById(R.id.save).performClick();
            assertEquals("low " + c[0], c[2], prefs.getString("low_percentage", null));
            assertEquals("full " + c[1], c[3], prefs.getString("full_percentage", null));
        }
    }

    @Test
    public void backArrowClosesScreen() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
