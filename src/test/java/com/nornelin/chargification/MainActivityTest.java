package com.nornelin.chargification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartStoresDefaultsShowsTourAndStartsService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences prefs = activity.getSharedPreferences("com.nornelin.chargification", Context.MODE_PRIVATE);
        assertEquals("true", prefs.getString("plugon", null));
        assertEquals("alarm", prefs.getString("alert_type", null));
        Intent started = shadowOf(activity).getNextStartedService();
        assertNotNull(started);
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        boolean tour = false;
        for (int i = 0; i < decor.getChildCount(); i++)
            tour |= decor.getChildAt(i) instanceof TapTargetView;
        assertEquals(true, tour);
    }
}
