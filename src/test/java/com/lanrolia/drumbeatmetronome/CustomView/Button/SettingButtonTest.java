/*
 * Robolectric tests that clicking a SettingButton in MainActivity steps its setting through its
 * values, wrapping after the last, and updates the button's description and the notice.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.lanrolia.drumrudimentplayer.CustomActivity.MainActivity;
import com.lanrolia.drumrudimentplayer.R;
import com.lanrolia.drumrudimentplayer.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.jalrilin.generate.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingButtonTest {

    @Test
    public void clickCyclesTheSettingAndTheButtonShowsItsValue() {
        MainActivity activity = Screen.start();
        SettingButton grace = activity.findViewById(R.id.button_GraceNote);
        // The grace-note sound starts at value 0, the first SOUNDS text.
        assertEquals("Snare", grace.description);

        // Six clicks reach 6, the last of the seven SOUNDS values, shown as the Same As Note text;
        // one more click wraps back to 0.
        for (int i = 0; i < 6; i++) grace.performClick();
        assertEquals(6, AppSettings.current.drum_sound_grace_note);
        assertEquals(activity.getString(R.string.Value_SameAsNote), grace.description);
        grace.performClick();
        assertEquals(0, AppSettings.current.drum_sound_grace_note);
        assertEquals("Snare", grace.description);
        // The sound buttons hand on no view, so no notice shows
        assertNull(Screen.notice(activity));
    }

    @Test
    public void beatsPerBarNoticeShowsTheValueWithItsSlotDots() {
        MainActivity activity = Screen.start();
        SettingButton beats = activity.findViewById(R.id.button_BeatsPerBar);
        assertEquals("4", beats.description);

        // From 4 one click gives 5, the last BEATS value, with its notice and the slot dots shown.
        beats.performClick();
        assertEquals("5", beats.description);
        assertEquals(activity.getString(R.string.Notice_Beats5), Screen.notice(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewSlotInfo).getVisibility());

        beats.performClick();
        // The click after 5 gives 2, so the cycle never lands on 0 or 1.
        assertEquals("2", beats.description);
    }
}
