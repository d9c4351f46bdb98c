/*
 * Shared helpers for the tests: start MainActivity, click by id, read the notice, touch the staff
 * at a beat, walk the view tree, flatten patterns into comparable strings, and check that a
 * pattern fills its bar without gaps.
 */
package com.lanrolia.drumrudimentplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolia.drumrudimentplayer.CustomActivity.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.rhythm.RhythmSettings;
import app.rhythm.Stroke;

/**
 * What the tests do on the main screen, and what they check of a pattern.
 */
public final class Screen {

    public static MainActivity start() {
        // setup() drives the activity through create, start and resume until it is visible, so
        // views are laid out before the test touches them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // The notice's text while it shows, else null
    public static String notice(Activity activity) {
        TextView text = activity.findViewById(R.id.textViewNotice);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    // A touch in the middle of the beat of the staff
    public static void touch(View staff, int action, int beat, int beats) {
        // x is the beat's middle, width × (beat + 0.5) / beats. For example, a width of 400 and
        // beat 2 of 4 gives 250. A staff with zero width would put every touch at 0.
        staff.onTouchEvent(MotionEvent.obtain(0, 0, action, staff.getWidth() * (beat + 0.5f) / beats, staff.getHeight() * 0.5f, 0));
    }

    public static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        // Depth-first, the view itself is added before its children. The given list is filled and
        // returned.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    public static <T extends View> List<T> findAll(Activity activity, Class<T> type) {
        return findAll(activity.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    public static String strokes(RhythmSettings pattern) {
        // Beats per bar plus each stroke's position, count, pattern, kind and mode give one
        // string. Equal strings mean equal layouts, and the string doubles as a readable failure
        // message.
        StringBuilder text = new StringBuilder(pattern.beatsPerBar + " beats:");
        for (Stroke s : pattern.bars) text.append(' ').append(s.position).append('/').append(s.count).append('/').append(s.pattern).append('/').append(s.kind).append('/').append(s.mode);
        return text.toString();
    }

    // What StrokePatterns.normalize works out: each stroke's rudiment id and left-hand marks
    public static String hands(RhythmSettings pattern) {
        StringBuilder text = new StringBuilder();
        // Rudiment id and left-hand flags per stroke, so two patterns compare equal only if both
        // match stroke by stroke.
        for (Stroke s : pattern.bars) text.append(' ').append(s.jalrilin).append(Arrays.toString(s.leftHand));
        return text.toString();
    }

    // Strokes follow each other without gaps from 0 to the end of the bar
    public static void assertValidPattern(RhythmSettings pattern, int beats) {
        assertEquals(beats, pattern.beatsPerBar);
        assertFalse(pattern.bars.isEmpty());
        // end runs along the strokes. For example, strokes at 0 lasting 2 and at 2 lasting 2 give
        // 0, then 2, then 4, which matches 4 beats. The 1e-4 tolerance absorbs float sums, and
        // counts from 0 to 9 pass.
        float end = 0;
        for (Stroke s : pattern.bars) {
            assertEquals(strokes(pattern), end, s.position, 1e-4);
            assertTrue(strokes(pattern), s.duration > 0 && s.count >= 0 && s.count <= 9);
            end = s.position + s.duration;
        }
        assertEquals(beats, end, 1e-4);
    }
}
