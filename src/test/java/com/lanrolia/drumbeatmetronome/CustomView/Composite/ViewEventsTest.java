/*
 * Robolectric tests of MainActivity's composite views: category tabs switching which layout is
 * shown, a CategoryLinearLayout drawing its group segment, the timed notice sent as event 13, the
 * clamped steps of the BPM edit panel, and the app banner that event 3 may bring up. Each test
 * except the drawing one starts its own MainActivity through Screen.start.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrolia.drumbeatmetronome.CustomView.Button.CategoryButton;
import com.lanrolia.drumbeatmetronome.CustomView.CategoryLinearLayout;
import com.lanrolia.drumrudimentplayer.CustomActivity.MainActivity;
import com.lanrolia.drumrudimentplayer.R;
import com.lanrolia.drumrudimentplayer.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.jalrilin.generate.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ViewEventsTest {

    @Test
    public void categoryTabShowsItsLayoutAndHidesTheOthers() {
        MainActivity activity = Screen.start();
        List<CategoryButton> tabs = Screen.findAll(activity, CategoryButton.class);
        List<CategoryLinearLayout> layouts = Screen.findAll(activity, CategoryLinearLayout.class);
        assertEquals(3, tabs.size());

        // Tabs are clicked from last to first, so each is seen both turning on and turning the
        // others off; tab i and layout i share a tag.
        for (int chosen = 2; chosen >= 0; chosen--) {
            tabs.get(chosen).performClick();
            for (int i = 0; i < tabs.size(); i++) {
                assertEquals(i == chosen, tabs.get(i).selected);
                assertEquals(tabs.get(i).getTag(), layouts.get(i).getTag());
                assertEquals(i == chosen ? View.VISIBLE : View.GONE, layouts.get(i).getVisibility());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryLayoutDrawsTheSegmentsOfItsGroup() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        parent.addView(new CategoryLinearLayout(context, Robolectric.buildAttributeSet().addAttribute(R.attr._Group, "[a]b").build()));
        // The 100 by 50 layout is drawn into a bitmap so single pixels can be read.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 50);
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(picture));

        // "[a]b" is a segment over the first three of four columns
        assertEquals(context.getColor(R.color.colorDarkCategoryBackground), picture.getPixel(50, 25));
        assertEquals(0, picture.getPixel(90, 25));
    }

    @Test
    public void noticeShowsTextOrTextWithSlotDotsAndHidesAfterASecondAndAHalf() {
        MainActivity activity = Screen.start();
        View dots = activity.findViewById(R.id.viewSlotInfo);

        // A String payload shows as plain text with the dots hidden; a list holding a text and a
        // Pair also shows the slot dots.
        activity.sendEvent(activity, 13, "Plain notice");
        assertEquals("Plain notice", Screen.notice(activity));
        assertEquals(View.INVISIBLE, dots.getVisibility());

        activity.sendEvent(activity, 13, new LinkedList<Object>(Arrays.asList("Kit 2", new Pair<>(1, 2))));
        assertEquals("Kit 2", Screen.notice(activity));
        assertEquals(View.VISIBLE, dots.getVisibility());

        // The notice is still there after 1.4 s and gone after 1.6 s, and the dots are hidden
        // again with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals("Kit 2", Screen.notice(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(Screen.notice(activity));
        assertEquals(View.INVISIBLE, dots.getVisibility());
    }

    @Test
    public void bpmStepsStayWithinTheRangeAndTheDisplayFollows() {
        MainActivity activity = Screen.start();
        TextView display = (TextView) ((ViewGroup) activity.findViewById(R.id.layout_BPM)).getChildAt(0);
        View panel = activity.findViewById(R.id.viewBPMEdit);

        Screen.click(activity, R.id.layout_BPM);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // One large step up and one step down give 69, so the starting value plus the large step
        // is 70; no notice shows while the value is in range.
        Screen.click(activity, R.id.button_BPM_IncreaseMore);
        Screen.click(activity, R.id.button_BPM_Decrease1);
        assertEquals("69", display.getText().toString());
        assertNull(Screen.notice(activity));

        // Nine more large steps run into the upper bound 140, and only then does the range notice
        // show.
        for (int i = 0; i < 9; i++) Screen.click(activity, R.id.button_BPM_IncreaseMore);
        assertEquals(140, AppSettings.current.bpm);
        assertEquals("140", display.getText().toString());
        assertEquals("BPM : 30 ~ 140.", Screen.notice(activity));

        // 120 single steps down from 140 would reach 20, so the display stopping at 30 shows the
        // lower bound.
        for (int i = 0; i < 120; i++) Screen.click(activity, R.id.button_BPM_Decrease1);
        assertEquals("30", display.getText().toString());

        Screen.click(activity, R.id.button_Close);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void startEventShowsAnAppThatIsNotInstalledAndItsIconOpensTheStore() {
        MainActivity activity = Screen.start();
        LanroLiaAppADView banner = Screen.findAll(activity, LanroLiaAppADView.class).get(0);
        TextView title = activity.findViewById(R.id.textView_LanroLiaAppTitle);
        View icon = activity.findViewById(R.id.imageView_LanroLiaAppIcon);

        // The banner shows at about one start in three
        for (int i = 0; i < 200 && banner.getVisibility() != View.VISIBLE; i++) activity.sendValue(3, 0.1f);
        assertEquals(View.VISIBLE, banner.getVisibility());

        String[] packages = banner.getPackageNames();
        int app = 0;
        while (!activity.getString(banner.getTitleRes(app)).equals(title.getText().toString())) app++;
        assertNotEquals(activity.getPackageName(), packages[app]);
        assertNotNull(icon.getBackground());

        // Clicking the icon starts a Play Store page intent for that package and hides the banner.
        icon.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + packages[app],
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
