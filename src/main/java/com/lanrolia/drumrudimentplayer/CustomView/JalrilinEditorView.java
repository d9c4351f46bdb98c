/*
 * Lets the user pick beat columns of a bar by touch and mark them for automatic regeneration. A
 * tap clears the selection and selects the beat under the finger. Dragging adds beats. A tap on
 * the icon box drawn at the first selected column toggles auto-renew flags for the selection.
 * singleFlags marks single beats and joinFlags marks pairs that start at a beat, and
 * toggleAutoRenew keeps a beat from being in both. Each time playback completes a cycle,
 * applyAutoRenew has JalrilinFactory place a newly picked segment on each flagged beat or pair;
 * all overlays are drawn before the inherited staff drawing.
 */
package com.lanrolia.drumrudimentplayer.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.rhythm.BaseSettings;
import app.rhythm.RhythmSettings;
import app.jalrilin.generate.BitmapCache;
import app.jalrilin.generate.RandomUtil;
import app.jalrilin.generate.JalrilinFactory;

import com.lanrolia.drumrudimentplayer.CustomActivity.JalrilinPlayerActivity;
import com.lanrolia.drumrudimentplayer.R;

public class JalrilinEditorView extends JalrilinView {

    //TOUCH AND SELECTION STATE
    private float touchX = 0;
    private float touchY = 0;

    //LAYOUT SPACE STATE
    protected float offsetLeft = 0;
    /**
     * Both offsets are set to minus one and a half head widths in updateSizes, so the columns
     * start left of leftPx and the right bound used by indexAt moves left by the same amount.
     */
    protected float offsetRight = 0;

    //SELECTION VALUE
    protected boolean[] selectedNotes = {
            false, false, false, false,
            false, false, false, false
    };
    /**
     * Flag i means beats i and i+1 are regenerated together, and its icon sits on the boundary
     * between them.
     */
    protected boolean[] joinFlags = {
            false, false, false, false, false, false
    };
    /**
     * Flag i means beat i alone is regenerated at each cycle end.
     */
    protected boolean[] singleFlags = {
            false, false, false, false, false, false, false
    };

    //LIMIT
    protected boolean limitMode = false;

    //ACTION RECTANGLE
    protected RectF actionBox = new RectF();

    /**
     * Loading the icon here lets the key-only lookups in the draw methods find it.
     */
    public JalrilinEditorView(Context context, AttributeSet attrs) {

        super(context, attrs);

        BitmapCache.getBitmap(this, "AutoRenew", R.drawable.baseline_update_white_48dp);
    }

    //CLEAR ALL SELECTION
    private void clearSelection() {

        // Works on whatever array getSelected returns, so a subclass that overrides it has that
        // array cleared.
        boolean[] selected = getSelected();

        for (int i = 0; i < selected.length; i++)
            selected[i] = false;
    }

    //FIND BEAT INDEX FROM TOUCH
    private int indexAt(float x, int beatsPerBar) {

        // Maps x to a column of width contentWidth/beatsPerBar, measured from the shifted left
        // edge; points on or beyond either bound give -1. Example: contentWidth 400, 4 beats, x =
        // left + 250 gives (int)(250/100) = 2.
        float left = leftPx + offsetLeft;
        float right = leftPx + getContentWidth() + offsetRight;

        if (x <= left || x >= right)
            return -1;

        return (int)((x - left) / (getContentWidth() / beatsPerBar));
    }

    private void drawAutoRenew(Canvas canvas) {

        RhythmSettings settings = getBeatModel();

        int beats;
        float width;
        float x;

        // A missing beat model falls back to four beats, as elsewhere in this class.
        beats = settings == null ? 4 : settings.beatsPerBar;

        width = getContentWidth() / beats;

        //DRAW WHOLE-BEAT AUTO ICONS
        for (int i = 0; i < beats; i++) {

            if (!singleFlags[i]) continue;

            x = leftPx + i * width + offsetLeft;

            computeSquareBounds(
                    x,
                    0,
                    x + width,
                    getHeight(),
                    0.95f,
                    noteRect
            );

            drawBitmapAt(
                    BitmapCache.getBitmap("AutoRenew"),
                    noteRect,
                    false,
                    false,
                    getPaint(isPlaying() ? "AutoRenew Playing" : "AutoRenew"),
                    canvas
            );
        }

        //DRAW PAIR AUTO ICONS
        for (int i = 0; i < beats - 1; i++) {

            if (!joinFlags[i]) continue;

            // The box runs from the middle of beat i to the middle of beat i+1, so it is centred
            // on their shared boundary; with width 100 and i=1 it spans 150 to 250 past leftPx
            // plus offsetLeft.
            x = leftPx + (i + 1) * width - 0.5f * width + offsetLeft;

            computeSquareBounds(
                    x,
                    0,
                    x + width,
                    getHeight(),
                    0.9f,
                    noteRect
            );

            // Moving top and bottom by the same amount lifts the pair icon without changing its
            // size, offsetting it from single-beat icons.
            noteRect.top -= getDimensionPixels(10);
            noteRect.bottom -= getDimensionPixels(10);

            drawBitmapAt(
                    BitmapCache.getBitmap("AutoRenew"),
                    noteRect,
                    false,
                    false,
                    getPaint(isPlaying() ? "AutoRenew Playing" : "AutoRenew"),
                    canvas
            );
        }
    }

    @Override
    public void updateSizes() {

        super.updateSizes();

        // The offsets depend on headWidth, so they are refreshed after the parent recomputes
        // sizes; with headWidth 20 both become -30.
        offsetLeft = -1.5f * headWidth;
        offsetRight = -1.5f * headWidth;
    }

    /**
     * Only the first beatsPerBar entries are counted, so flags left beyond the current bar length
     * are ignored.
     */
    public int countSelected() {

        boolean[] selected = getSelected();
        RhythmSettings settings = getBeatModel();

        int beats;
        int count = 0;

        beats = settings == null ? 4 : settings.beatsPerBar;

        for (int i = 0; i < beats; i++)
            count += selected[i] ? 1 : 0;

        return count;
    }

    protected boolean[] getSelected() {

        return selectedNotes;
    }

    /**
     * Each single flag gets a one-beat mask passed to addRandomBeat, and each pair flag gets a
     * two-beat mask passed to addBeat. Example: joinFlags[1] set gives a mask true at 1 and 2.
     */
    public void applyAutoRenew() {

        int beats;
        boolean[] mask;
        RhythmSettings settings;

        settings = getBeatModel();

        beats = settings == null ? 4 : settings.beatsPerBar;

        //SINGLE BEATS
        for (int i = 0; i < beats; i++) {

            if (!singleFlags[i]) continue;

            mask = new boolean[]{
                    false, false, false, false,
                    false, false, false
            };

            mask[i] = true;

            addRandomBeat(getBeatModel(), mask);
        }

        //PAIRS
        for (int i = 0; i < beats - 1; i++) {

            if (!joinFlags[i]) continue;

            mask = new boolean[]{
                    false, false, false, false,
                    false, false, false
            };

            mask[i] = true;
            mask[i + 1] = true;

            addBeat(getBeatModel(), mask);
        }
    }

    /**
     * An odd number of selected beats toggles each selected beat as a single. An even, nonzero
     * count toggles pairs instead, and zero changes nothing.
     */
    public void toggleAutoRenew() {

        int beats;
        boolean[] selected;
        int count;

        RhythmSettings settings = getBeatModel();

        beats = settings == null ? 4 : settings.beatsPerBar;

        selected = getSelected();
        count = countSelected();

        //SINGLES
        if (count % 2 == 1) {

            for (int i = 0; i < beats; i++) {

                if (!selected[i]) continue;

                // Clearing the pairs on both sides keeps a beat from being a single and part of a
                // pair at once. Example with 4 beats and beat 2 selected: joinFlags[2] and
                // joinFlags[1] are cleared and singleFlags[2] flips.
                if (i < beats - 1) joinFlags[i] = false;
                if (i > 0) joinFlags[i - 1] = false;

                singleFlags[i] ^= true;
            }

            return;
        }

        if (count <= 0 || count % 2 != 0)
            return;

        //PAIRS
        for (int i = 0; i < beats - 1; i++) {

            // Each selected beat starts a pair with its right neighbour, and the i++ below skips
            // that neighbour. Example with beats 1 and 2 selected out of 4: singles 1 and 2 and
            // joins 0 and 2 are cleared, join 1 flips, and the loop resumes at 3.
            if (!selected[i]) continue;

            singleFlags[i] = false;
            singleFlags[i + 1] = false;

            if (i >= 1) joinFlags[i - 1] = false;
            if (i < beats - 2) joinFlags[i + 1] = false;

            joinFlags[i] ^= true;

            //skip the second beat of this pair
            i++;
        }
    }

    /**
     * A mask that includes beat 0 draws its type from pickCategory, any other from
     * pickValidJalrilin, and the type is then placed over the masked beats.
     */
    public void addBeat(RhythmSettings settings, boolean[] selected) {

        int type;

        type = selected[0]
                ? JalrilinFactory.pickCategory()
                : JalrilinFactory.pickValidJalrilin();

        JalrilinFactory.placeSegments(settings, type, selected);
    }

    /**
     * In limit mode, once three beats are selected, the beat two places from the one just touched
     * is dropped (0 with 2, 1 with 3). Example: a drag over beats 0, 1, 2 ends with 1 and 2
     * selected. An index of -1 matches no case.
     */
    void limitSelection(boolean[] selected, int index) {

        if (!limitMode)
            return;

        if (countSelected() != 3)
            return;

        switch (index) {

            case 0: selected[2] = false; break;
            case 1: selected[3] = false; break;
            case 2: selected[0] = false; break;
            case 3: selected[1] = false; break;
        }
    }

    @Override
    protected void drawStaff(Canvas canvas) {

        // Overlays are drawn first so the inherited staff drawing lands on top of them.
        drawEditor(canvas);
        drawAutoRenew(canvas);
        super.drawStaff(canvas);
    }

    public void addRandomBeat(RhythmSettings settings, boolean[] selected) {

        int type;

        // t selects pickCategory when singleFlags[0] is set or the random value is at least 50,
        // and pickValidJalrilin otherwise.
        int t = singleFlags[0] || RandomUtil.nextInt(100) >= 50 ? 1 : 0;

        // Picks again until the type is positive and needsRetry accepts it.
        do {
            type = t != 0
                    ? JalrilinFactory.pickCategory()
                    : JalrilinFactory.pickValidJalrilin();
        }
        while (type <= 0 || JalrilinFactory.needsRetry(type));

        JalrilinFactory.placeSegments(settings, type, selected);
    }

    @Override
    protected void drawHandInfo(Canvas canvas) {

        drawEditor(canvas);
        drawAutoRenew(canvas);
        super.drawHandInfo(canvas);
    }

    /**
     * Returns the result of placing the given segment over the current selection.
     */
    public boolean placeOnSelection(int jalrilin) {

        return JalrilinFactory.placeSegments(getBeatModel(), jalrilin, getSelected());
    }

    @Override
    protected void createDefaultPaints() {

        super.createDefaultPaints();

        // Each overlay paint has a Playing variant, chosen by isPlaying() in the draw methods.
        createPaint(
                "Selected",
                R.color.colorSelected,
                Paint.Style.FILL,
                true
        );

        createPaint(
                "Selected Playing",
                R.color.colorSelected_Playing,
                Paint.Style.FILL,
                true
        );

        createPaint(
                "AutoRenew",
                R.color.colorRandomToSelection,
                Paint.Style.FILL,
                true
        );

        createPaint(
                "AutoRenew Playing",
                R.color.colorRandomToSelection_Playing,
                Paint.Style.FILL,
                true
        );
    }

    protected void drawEditor(Canvas canvas) {

        // Preview views show no selection, matching onTouchEvent, which takes no editor touches in
        // preview.
        if (!isPreview)
            drawSelection(canvas);
    }

    protected void drawSelection(Canvas canvas) {

        RhythmSettings settings;
        int beats;
        float width;
        boolean[] selected;
        boolean drawn = false;

        settings = getBeatModel();
        beats = settings == null ? 4 : settings.beatsPerBar;

        width = getContentWidth();
        selected = getSelected();

        float w = width / beats;

        Paint paint = getPaint(isPlaying() ? "Selected Playing" : "Selected");
        float x;

        for (int i = 0; i < beats; i++) {

            if (!selected[i]) continue;

            // Uses the same column layout as indexAt, so the highlight matches the beat a touch
            // selects.
            x = leftPx + i * width / beats + offsetLeft;

            canvas.drawRect(
                    x,
                    0,
                    x + w,
                    getHeight(),
                    paint
            );

            // Only the first selected column anchors the action box, a 40-unit square at its
            // bottom-left corner that onTouchEvent tests for taps.
            if (!drawn) {

                actionBox.left = x;
                actionBox.right = x + toPixels(40f);
                actionBox.top = getHeight() - toPixels(40f);
                actionBox.bottom = getHeight();

                drawn = true;
            }
        }

        if (drawn) {

            drawBitmapAt(
                    BitmapCache.getBitmap("AutoRenew"),
                    actionBox,
                    false,
                    false,
                    getPaint(isPlaying() ? "AutoRenew Playing" : "AutoRenew"),
                    canvas
            );
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isPreview)
            return super.onTouchEvent(event);

        int i;

        boolean[] selected;
        RhythmSettings settings;

        selected = getSelected();
        settings = getBeatModel();

        final int beats = settings == null ? 4 : settings.beatsPerBar;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                touchX = event.getX();
                touchY = event.getY();

                i = countSelected();

                // The count check matters because actionBox keeps its last position after the
                // selection is cleared. The bounds are strict, so a tap exactly on an edge starts
                // a new selection instead.
                if (i > 0 && touchX < actionBox.right && touchX > actionBox.left && touchY < actionBox.bottom && touchY > actionBox.top) {

                    toggleAutoRenew();

                    invalidateViews(1);

                    return true;
                }

                // Any other tap starts a new selection from the touched beat, and a tap outside
                // the columns leaves it empty. The host context must be a JalrilinPlayerActivity,
                // or the cast below throws ClassCastException.
                clearSelection();

                i = indexAt(touchX, beats);

                if (i != -1 && !selected[i]) {

                    selected[i] = true;
                }

                ((JalrilinPlayerActivity)getContext()).refreshJalrilinList();

                break;

            case MotionEvent.ACTION_MOVE:

                touchX = event.getX();
                touchY = event.getY();

                i = indexAt(touchX, beats);

                if (i != -1) {

                    // Dragging only adds beats, so the selection covers every column passed over
                    // until limitSelection trims it.
                    selected[i] = true;
                }

                limitSelection(selected, i);

                ((JalrilinPlayerActivity)getContext()).refreshJalrilinList();

                break;
        }

        // Every event outside preview, release included, triggers a redraw and is consumed.
        invalidateViews(1);

        return true;
    }

    @Override
    protected void onCycleComplete() {

        super.onCycleComplete();

        // Flagged beats get new segments after every completed cycle, ready for the next one.
        applyAutoRenew();
    }
}
