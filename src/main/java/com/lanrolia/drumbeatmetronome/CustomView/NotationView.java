/*
 * Draws a drum notation strip for a rhythm pattern and plays the pattern's notes when a beat step
 * arrives. The constructor reads size ratios from XML attributes, preloads symbol bitmaps into
 * BitmapCache under string keys, and subscribes to dispatcher events. updateSizes turns the gap
 * ratios and the view size into pixel metrics (leftPx, headWidth, lineSpacing) that nearly every
 * drawing method reads, so it must run once the view has a size and before updatePaints. onDraw
 * draws a hand-info line or a five-line staff, then walks each Stroke to draw heads, stems, flags,
 * beams, rests, accents and tuplet counts, writing the computed note positions back into the
 * Stroke. onBeatStep walks the same strokes to play sounds.
 */
package com.lanrolia.drumbeatmetronome.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import viewregistry.EventDispatcher;
import viewregistry.ViewEventListener;
import app.rhythm.BaseSettings;
import app.rhythm.RhythmSettings;
import app.rhythm.Stroke;
import jalrilin.NoteTables;
import app.jalrilin.generate.AppSettings;
import app.jalrilin.generate.BitmapCache;
import app.jalrilin.generate.SoundPlayer;
import app.jalrilin.generate.StrokePatterns;

import com.lanrolia.drumrudimentplayer.R;

/**
 * Serves as a ViewEventListener by forwarding each listener call to the static EventDispatcher,
 * passing itself as the listener.
 */
public class NotationView extends BeatView implements ViewEventListener {

    // Instance fields : Settings

    protected float leftGap    = 0.1f;   // Drawing gap, ratio to the view width
    protected float rightGap   = 0.1f;   // Drawing gap, ratio to the view width
    protected float bottomGap  = 0.1f;   // Drawing gap, ratio to the view height
    protected float topGap     = 0.1f;   // Drawing gap, ratio to the view height

    /**
     * Vertical room in line spacings: updateSizes divides half the content height by
     * fiveLinesHeadCount when AppSettings.current.layout is 1, and by oneLineHeadCount otherwise.
     * The constructor replaces these initial values with attribute values or its own fallbacks.
     */
    protected float oneLineHeadCount = 5f;
    protected float fiveLinesHeadCount = 7f;
    /**
     * headWidth is half the content width divided by this. For example, a content width of 640 px
     * gives 640 * 0.5 / 32 = 10 px.
     */
    protected float horizontalHeadCount = 32f;
    /**
     * These are multiples of lineSpacing that updatePaints uses for the normal, small and hit text
     * sizes.
     */
    protected float textRatio = 2.5f;
    protected float textRatioSmall = 2f;
    protected float textRatioLarge = 3f;

    // Instance fields : Values for drawing

    protected float leftPx;             // Left/right/bottom/top gap as pixels
    protected float rightPx;
    protected float bottomPx;
    protected float topPx;
    protected float headWidth;          // Width per note/spot
    protected float lineSpacing;

    /**
     * Shared scratch rectangle. drawNoteDetails, drawRest and drawLabel each overwrite it for
     * every symbol, so its contents only mean something within a single call.
     */
    protected RectF noteRect = new RectF();   // Destination rectangle of a drawn symbol

    protected Rect srcRect = new Rect();   // Source rectangle of a drawn bitmap

    // Instance fields : Status

    public String[] centerText = { "", "" };
    /**
     * Only controls whether the rest of an empty beat is drawn; the notes of non-empty beats are
     * drawn either way.
     */
    public boolean notesVisible = true;
    /**
     * Becomes true in the constructor when the view's tag is a String containing "Preview".
     */
    public boolean isPreview = false;

    public NotationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor there is no real pattern, so a started RhythmSettings is supplied
        // for the preview to draw.
        if (isInEditMode()) {
            RhythmSettings r = new RhythmSettings();
            r.startPlayback();
            setPattern(r);
        }

        // The getFloat indexes below follow the order of this array, so reordering the array means
        // reordering the reads.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] { R.attr._1Line_HeadCount,
                        R.attr._5Lines_HeadCount,
                        R.attr._BottomGap,
                        R.attr._Horizontal_HeadCount,
                        R.attr._LeftGap,
                        R.attr._RightGap,
                        R.attr._TextRatio,
                        R.attr._TextRatio_Small,
                        R.attr._TextRatio_Large,
                        R.attr._TopGap });

        // These fallbacks, not the field initialisers, apply when an attribute is missing from the
        // XML.
        oneLineHeadCount = a.getFloat(0, 6f);
        fiveLinesHeadCount = a.getFloat(1, 7f);
        bottomGap = a.getFloat(2, 0.1f);
        horizontalHeadCount = a.getFloat(3, 32f);
        leftGap = a.getFloat(4, 0.04f);
        rightGap = a.getFloat(5, 0.025f);
        textRatio = a.getFloat(6, 2f);
        textRatioSmall = a.getFloat(7, 1.5f);
        textRatioLarge = a.getFloat(8, 2.25f);
        topGap = a.getFloat(9, 0.25f);
        a.recycle();

        // Right after construction the width and height are usually 0, so this returns early and
        // the sizes are computed again in onFinishInflate, redraw and onEvent.
        updateSizes();

        // Each symbol is cached under a string key. Drawing code later fetches bitmaps by key
        // only, so these keys must match the strings used in drawNoteDetails, drawRest, drawLabel
        // and getNoteLabel.
        BitmapCache.getBitmap(this, "8th Flag", R.drawable.note_8th_white);
        BitmapCache.getBitmap(this, "16th Flag", R.drawable.note_16th_white);
        BitmapCache.getBitmap(this, "32th Flag", R.drawable.note_32th_white);

        BitmapCache.getBitmap(this, "2th Rest", R.drawable.note_2th_rest_white);
        BitmapCache.getBitmap(this, "4th Rest", R.drawable.note_4th_rest_white);
        BitmapCache.getBitmap(this, "4th+Half Rest", R.drawable.note_4th_half_rest_white);
        BitmapCache.getBitmap(this, "8th Rest", R.drawable.note_8th_rest_white);
        BitmapCache.getBitmap(this, "8th+Half Rest", R.drawable.note_8th_half_rest_white);
        BitmapCache.getBitmap(this, "16th Rest", R.drawable.note_16th_rest_white);
        BitmapCache.getBitmap(this, "32th Rest", R.drawable.note_32th_rest_white);
        BitmapCache.getBitmap(this, "Flam", R.drawable.note_flam);
        BitmapCache.getBitmap(this, "FlamLong", R.drawable.note_flam_long);
        BitmapCache.getBitmap(this, "Repeat", R.drawable.repeat_sign);
        BitmapCache.getBitmap(this, "Layout Hand Info", R.drawable.layout_hand_info);

        // Normal note head
        BitmapCache.getBitmap(this, "", R.drawable.note_head_normal);
        // Cross note head
        BitmapCache.getBitmap(this, "CH.", R.drawable.note_head_x);
        // Circled cross note head
        BitmapCache.getBitmap(this, "CR.", R.drawable.note_head_ox);

        // Only a String tag is inspected; any other tag leaves isPreview false.
        if (getTag() instanceof String)
            isPreview = ((String)getTag()).contains("Preview");

        if (isInEditMode())
            setBackgroundColor(0xff008000);

        // Events 5 and 9 are the two that onEvent reacts to; the view subscribes to them here
        // so that it keeps in line with the current state.
        subscribe(this, 5);
        subscribe(this, 9);
        listenLayoutChanges();
    }

    /**
     * Text sizes scale with lineSpacing, so this must follow updateSizes; it does nothing until
     * paints exist. For example, lineSpacing 8 px with textRatio 2 gives 16 px text, and with
     * textRatioLarge 2.25 the hit paints get 18 px.
     */
    public void updatePaints() {
        if (paints == null) return;

        float textSize = lineSpacing * textRatio;
        float smallTextSize = lineSpacing * textRatioSmall;
        float largeTextSize = lineSpacing * textRatioLarge;
        setPaintTextSize("Front", textSize);
        setPaintTextSize("Background", smallTextSize);
        setPaintTextSize("Rest", textSize);
        setPaintTextSize("BackgroundText", smallTextSize);

        setPaintTextSize("A", textSize);
        setPaintTextSize("B", textSize);
        setPaintTextSize("C", textSize);
        setPaintTextSize("HitA", largeTextSize);
        setPaintTextSize("HitB", largeTextSize);

        setPaintAlign("A", Paint.Align.CENTER);
        setPaintAlign("B", Paint.Align.CENTER);
        setPaintAlign("C", Paint.Align.CENTER);
    }

    /**
     * Worked example with the constructor fallbacks, w = 1000 and h = 200: leftPx 40, rightPx 25,
     * topPx 50, bottomPx 20, content 935 x 130, headWidth 935 * 0.5 / 32 ≈ 14.6. With layout not
     * 1, lineSpacing is 130 * 0.5 / 6 ≈ 10.8, which stays below headWidth and is kept.
     */
    public void updateSizes() {
        float w = getWidth();
        float h = getHeight();
        // With no size yet, all metrics keep their previous values instead of collapsing to zero.
        if (w == 0 || h == 0) return;

        leftPx = leftGap * w;
        rightPx = rightGap * w;
        topPx = topGap * h;
        bottomPx = bottomGap * h;

        float contentWidth = w - leftPx - rightPx;
        float contentHeight = h - topPx - bottomPx;

        headWidth = contentWidth * 0.5f / horizontalHeadCount;
        lineSpacing = contentHeight * 0.5f / (AppSettings.current.layout == 1 ? fiveLinesHeadCount : oneLineHeadCount);

        // Limit line spacing to the head width
        if (lineSpacing > headWidth)
            lineSpacing = headWidth;
    }

    /**
     * Returns false here. drawBeat passes the result to drawBeatCount as the flag that puts the
     * tuplet number at the bottom, and to drawNoteDetails as the stem direction.
     */
    protected boolean hasFlag(Stroke beat) {
        return false;
    }

    /**
     * Returns false here, so drawBeat keeps the "Front" and hit paints and never selects "B".
     */
    protected boolean hasNote(String id, int barIndex) {
        return false;
    }

    //region Drawing

    public boolean canDrawNotes() { return true; }

    /**
     * The bar index is passed down so getNotePaint can alternate hit colours by bar. Beams are
     * used for any stroke whose count is neither 0 nor 1.
     */
    protected void drawBeats(RhythmSettings pattern, Canvas canvas) {
        if (pattern == null) return;

        for (int i = 0; i < pattern.bars.size(); i++) {
            Stroke b = pattern.bars.get(i);
            drawBeat(i, b, isGroup(b), pattern, canvas);
        }
    }

    /**
     * In a highlight, voice modes 0 and 1 choose the colour by stem direction, and modes 2 and 3
     * give odd bars "HitB" and even bars "HitA". Other voice modes fall through to the last line,
     * which returns "Rest" only for a highlighted rest and "Front" otherwise. Without a highlight,
     * hasNoteMark selects "B".
     */
    protected Paint getNotePaint(int barIndex, int noteIndex, boolean highlight, boolean isAccent,
                                 boolean isUpStem, boolean isRest, boolean hasNoteMark) {
        if (highlight) {
            int colorMode = AppSettings.current.voice;
            String name = "HitA";
            if (colorMode == 0 || colorMode == 1)
                return getPaint(isUpStem ? "HitB" : name);
            if (colorMode == 2 || colorMode == 3)
                return getPaint(barIndex % 2 != 0 ? "HitB" : name);
        } else if (hasNoteMark) {
            return getPaint("B");
        }
        return getPaint(isRest && highlight ? "Rest" : "Front");
    }

    /**
     * Horizontal layout: barX = contentWidth * position / beatCount + leftPx, and the notes step
     * by noteSpacing. For example, with content 935, 4 beats, duration 1 and 4 notes, the spacing
     * is 935 / 16 ≈ 58.4 px.
     */
    protected void drawBeat(int barIndex, Stroke beat, boolean beamed, RhythmSettings pattern, Canvas canvas) {

        boolean hasNoteMark = hasNote("Note", barIndex);
        boolean hasFlagMark = hasFlag(beat);

        float noteSpacing = getContentWidth() * getNoteSpacing(beat);
        float barX = computeBeatX(beat, true);
        // Layout results are stored on the Stroke so later readers such as drawNoteAt can find
        // positions without recomputing them.
        beat.hasNote = hasNoteMark;
        beat.beatX = barX;

        beat.spacing = noteSpacing;
        float noteW = beat.duration * StrokePatterns.defaultSpacing(getBeatModel());

        // Empty beat: a rest only

        if (beat.count == 0) {
            if (notesVisible) {
                // A hit highlights during the baseUnit seconds after its time. For example, with
                // elapsed 2.0 and baseUnit 0.125, hits in (1.875, 2.0) light up; negative hit
                // times never do.
                boolean highlight = isPlaying() && beat.hitTimes[0] >= 0 &&
                        beat.hitTimes[0] > getElapsedSeconds() - StrokePatterns.baseUnit() &&
                        beat.hitTimes[0] < getElapsedSeconds();

                Paint p = getNotePaint(barIndex, 0, highlight, false, false, true, hasNoteMark);
                // Center long rests in the bar
                float barW = getContentWidth() * noteW / getBeatCount();
                // A rest of three-quarters of a unit or longer is moved right by half of its own
                // width. For example, with noteW 1, content 935 and 4 beats, barW is 233.75 and
                // the rest sits at barX + 116.9.
                float restX = (noteW >= 0.75f) ? barX + 0.5f * barW : barX;
                drawRestSymbol(restX, noteW, p, canvas);
            }
        }

            // Draw each note

        else {

            boolean isSimple = StrokePatterns.isSimple(beat);
            boolean isRestGroup = StrokePatterns.hasAccent(beat);

            float noteX = barX;
            // Carries beam state from one note to the next; a rest resets it so a beam never
            // crosses a rest.
            boolean groupContinues = false;

            for (int i = 0; i < beat.count; i++) {

                boolean isAccent = beat.accented[i];
                boolean isUpStem = beat.leftHand[i];
                boolean isOpenNote = beat.doubled[i];
                boolean isRest = beat.rests[i];
                boolean isDrag = beat.hasCue(i);

                boolean highlight = isPlaying() && beat.hitTimes[i] >= 0 &&
                        beat.hitTimes[i] > getElapsedSeconds() - StrokePatterns.baseUnit() &&
                        beat.hitTimes[i] < getElapsedSeconds();

                // Set the note color

                Paint p = getNotePaint(barIndex, i, highlight,
                        isAccent, isUpStem, isRest, hasNoteMark);

                // The note index is mapped to a staff line. With the layout off, only ±1 comes
                // back, depending on the stem.
                int noteIndex = computeNoteIndex(isAccent, isUpStem, isOpenNote,
                        barIndex, pattern.bars.size(), i, beat);

                int lineIndex = getLineIndex(noteIndex, isUpStem);
                float noteY = getNoteY(lineIndex);

                // Other note in a group

                boolean nextIsJoined = i < beat.count - 1 &&
                        AppSettings.current.isAccentBeat(i+1, beat.count);

                // Rest

                if (isRest) {
                    noteY = getNoteY(5);
                    Paint restPaint = getNotePaint(barIndex, i, highlight,
                            false, isUpStem, true, hasNoteMark);
                    drawRestSymbol(noteX, noteW / beat.count, restPaint, canvas);
                    groupContinues = false;
                }

                // Note

                else {
                    int beamStyle = 0;  // 0: single, 1: beam start, 2: beam mid, 3: beam end
                    if (beamed) {
                        // Trace for four beamed notes with no accent breaks: i0 gives 0 then 1
                        // (start), i1 gives 3 then 2 (mid), i2 gives 2, and i3, the last, gives 3
                        // (end). A note with no joined neighbour stays 0.
                        beamStyle = groupContinues ? 3 : 0;
                        if (i < beat.count - 1 && !nextIsJoined) {
                            beamStyle = beamStyle == 3 ? 2 : 1;
                            groupContinues = true;
                        } else {
                            groupContinues = false;
                        }
                    }

                    // lineIndex is passed as both head indexes, and drawNoteDetails collapses
                    // equal indexes into one head. The stem direction comes from hasFlagMark.
                    drawNoteDetails(noteX, lineIndex, lineIndex, noteW, beat.count,
                            noteIndex, hasFlagMark, isDrag, beamStyle, noteSpacing, p, canvas);
                }

                // drawNoteAt reads stroke.noteX through getBeatModel, so these values must be
                // stored before it is called.
                beat.noteX[i] = noteX;
                beat.noteY[i] = noteY;

                drawNoteAt(canvas, barIndex, i, p);

                noteX += noteSpacing;
            }	// for i

            // Tuplet count

            float endX = barX + noteSpacing * (beat.count - 1) +
                    headWidth;
            drawBeatCount(beat, barX, endX, hasFlagMark, isSimple, isRestGroup, hasNoteMark, canvas);

        }	// else
    }

    /**
     * The number sits half a line spacing above topPx, or at the bottom edge of the content when
     * hasFlagMark is set.
     */
    protected void drawBeatCount(Stroke beat, float startX, float endX, boolean hasFlagMark, boolean isSimple,
                                 boolean isRestGroup, boolean hasNoteMark, Canvas canvas) {
        Paint p = getPaint(hasNoteMark ? "B" : "Front");
        Paint lineP = getPaint("Background");
        // A count is drawn only for non-simple groups of two or more. It goes at the group start
        // when the first note is not an accent and tupletStyle is not 5, and at the centre
        // otherwise.
        if (!isSimple && beat.count >= 2) {
            float textX = !AppSettings.current.shouldPlay(0, beat) && AppSettings.current.accent != 5 ?
                    startX : (startX + endX) * 0.5f;
            float textY;
            if (hasFlagMark)
                textY = getHeight() - bottomPx;
            else
                textY = topPx - lineSpacing * 0.5f;

            // Bracket over the group
            if (isRestGroup) {
                // With hasFlagMark, the bracket is drawn two gaps below the text anchor with its
                // ticks pointing up, and the text moves below it. Otherwise the bracket sits gap +
                // markH above the anchor with its ticks pointing down, and the text goes 2 dp
                // above it. markH is about 1.33 line spacings.
                float gap = getDimensionPixels(4);
                float markH = lineSpacing * 0.6666f * 2f;
                if (hasFlagMark) {
                    float lineY = textY + gap + gap;
                    canvas.drawLine(startX, lineY, endX, lineY, lineP);
                    float tickY = lineY - gap;
                    canvas.drawLine(startX, lineY, startX, tickY, lineP);
                    canvas.drawLine(endX, lineY, endX, tickY, lineP);
                    textY = lineY + p.getTextSize();
                } else {
                    float lineY = textY - gap - markH;
                    canvas.drawLine(startX, lineY, endX, lineY, lineP);
                    float tickY = gap + lineY;
                    canvas.drawLine(startX, lineY, startX, tickY, lineP);
                    canvas.drawLine(endX, lineY, endX, tickY, lineP);
                    textY = lineY - getDimensionPixels(2);
                }
            }
            canvas.drawText(Integer.toString(beat.count), textX, textY, p);
        }
    }

    /**
     * Returns the note step as a fraction of the content width. The count of 0 guard avoids a
     * division by zero. For example, duration 1, 3 notes and 4 beats give 1/12.
     */
    float getNoteSpacing(Stroke beat) {
        return (beat.count == 0) ? 0 : beat.duration / beat.count / getBeatCount();
    }

    /**
     * position is measured in beats. For example, position 2 with 4 beats and content 935 gives
     * 467.5, plus leftPx when considerGap is true.
     */
    protected float computeBeatX(Stroke beat, boolean considerGap) {
        return getContentWidth() * beat.position / getBeatCount() + (considerGap ? leftPx : 0);
    }

    /**
     * Returns the x where the stroke ends, using the same scale as computeBeatX.
     */
    protected float computeNoteX(Stroke beat, boolean consider) {
        return getContentWidth() * (beat.position + beat.duration) / getBeatCount() +
                (consider ? leftPx : 0);
    }

    /**
     * Beamed stems all end at getStemBase so their beams line up. Unbeamed stems are eight line
     * spacings long: up adds getBeamHeight to barY, and down subtracts it.
     */
    protected float computeNoteY(float barY, boolean up, boolean beamed) {
        if (beamed) {
            return getStemBase(up);
        }
        return up ? barY + getBeamHeight() : barY - getBeamHeight();
    }

    float getBeamHeight() { return lineSpacing * 8; }

    /**
     * Returns the bottom content edge for up, and the top gap edge otherwise.
     */
    protected float getStemBase(boolean up) {
        return up ? getHeight() - bottomPx : topPx;
    }

    /**
     * Line indexes count upward from getBaseY in lineSpacing steps, and negative indexes fall
     * below it. For example, base 180, spacing 10 and index 5 give y = 130.
     */
    protected float getNoteY(int indexOfLine) {
        return getBaseY() - indexOfLine * lineSpacing;
    }

    protected String getNoteLabel(int lineIndex) {
        if (lineIndex == 9)
            return "CH.";
        if (lineIndex == 10)
            return "CR.";
        return "";
    }

    protected int getLineIndex(int beatNumber, boolean upStem) {
        if (!AppSettings.current.isLayoutOn())
            return upStem ? -1 : 1;

        return NoteTables.mapping.containsKey(beatNumber) ?
                NoteTables.mapping.get(beatNumber) : 5;
    }

    /**
     * In this class it returns 202 for every input.
     */
    public int computeNoteIndex(boolean isAccent, boolean useHatToneB, boolean isOpenNote,
                                int barIndex, int barCount, int noteIndex, Stroke stroke) {
        return 202;
    }

    /**
     * A second head index of -999 means that drawNoteDetails draws only one head.
     */
    protected void drawNote(float noteX, int noteIndex, float noteW,
                            int beatCount, int basePitch,
                            boolean isUpStem, boolean drag, int style,
                            float spacing, Paint p, Canvas canvas) {
        drawNoteDetails(noteX, noteIndex, -999, noteW, beatCount,
                basePitch, isUpStem, drag, style,
                spacing, p, canvas);
    }

    /**
     * Draws up to two heads, then an optional grace symbol, the stem, and a flag or beam segment.
     * -999 marks an absent second head.
     */
    protected void drawNoteDetails(float noteX, int noteIndex, int noteIndex2, float noteW,
                                   int beatCount, int basePitch,
                                   boolean isUpStem, boolean drag, int style,
                                   float spacing, Paint p, Canvas canvas) {
        if (noteIndex == noteIndex2)
            noteIndex2 = -999;

        // Heads one line apart would overlap, so the first one is shifted right by two headWidths.
        // A -999 head is never adjacent.
        boolean isAdjacent = Math.abs(noteIndex - noteIndex2) == 1;
        int[] noteIndexes = { noteIndex, noteIndex2 };

        // Order the two heads by stem direction
        if (!isUpStem && noteIndex < noteIndex2)
            { noteIndexes[0] = noteIndex2; noteIndexes[1] = noteIndex; } else
        if (isUpStem && !isAdjacent && noteIndex > noteIndex2)
            { noteIndexes[0] = noteIndex2; noteIndexes[1] = noteIndex; }

        float headY = 0;
        String headName = "";

        for (int i = 0; i < noteIndexes.length; i++) {

            // Note head symbol

            if (noteIndexes[i] == -999)
                continue;

            headY = getNoteY(noteIndexes[i]);
            headName = getNoteLabel(noteIndexes[i]);

            // Each head fills 2 * headWidth by 2 * lineSpacing, centred on the note.
            noteRect.set(noteX - headWidth,
                    headY - lineSpacing,
                    noteX + headWidth,
                    headY + lineSpacing);

            // Shift the first of two adjacent heads aside
            if (i == 0 && isAdjacent) {
                noteRect.left += headWidth * 2f;
                noteRect.right += headWidth * 2f;
            }

            Bitmap bitmap = BitmapCache.getBitmap(headName);

            drawBitmapAt(bitmap, noteRect, false, false, p, canvas);
        }

        // Flam / Drag

        if (drag) {
            // The grace symbol is placed 1.1 headWidths left of the last head rectangle. The long
            // form is used when its line is one or two below the head, and it is 6 line spacings
            // tall instead of 4. sort() swaps the edges if top ended up below bottom.
            int flamLine = getLineIndex(getBeatStep(basePitch), false);
            boolean isLong = flamLine == noteIndex - 1 || flamLine == noteIndex - 2;

            // Set the position

            noteRect.left -= headWidth * 1.1f;
            noteRect.right -= headWidth * 1.1f;
            noteRect.bottom = getNoteY(flamLine) + lineSpacing;
            noteRect.top = noteRect.bottom - lineSpacing * (isLong ? 6 : 4);
            noteRect.sort();

            Bitmap bitmap = BitmapCache.getBitmap(isLong ? "FlamLong" : "Flam");
            drawBitmapAt(bitmap, noteRect, false, false, p, canvas);
        }

        // Stem area

        computeFlagRect(noteX, headY, headName, isUpStem, style != 0, noteRect, p);

        // Stem

        canvas.drawLine(noteRect.left, noteRect.top, noteRect.left, noteRect.bottom, p);

        // This is the note's share of the beat width. For example, noteW 1 with 4 notes gives
        // 0.25, which selects a 16th flag; above 0.5 no flag is drawn.
        float restTime = noteW / beatCount;

        // Single note

        if (style == 0) {

            String flagCode = "";

            if (restTime <= 0.125f)
                flagCode = "32th Flag";
            else if (restTime <= 0.25f)
                flagCode = "16th Flag";
            else if (restTime <= 0.5f)
                flagCode = "8th Flag";

            if (flagCode != "") {
                // The flag's height is the stem length clamped between 2 and 5 line spacings,
                // anchored at the stem end, which is the bottom for up stems, where the bitmap is
                // drawn flipped vertically.
                float noteH0 = lineSpacing * 5f;
                // Between two and five line spacings
                noteH0 = Math.min(noteRect.bottom - noteRect.top, noteH0);
                noteH0 = Math.max(noteH0, lineSpacing * 2f);

                if (!isUpStem)
                    noteRect.bottom = noteRect.top + noteH0;
                else noteRect.top = noteRect.bottom - noteH0;

                Bitmap bitmap = BitmapCache.getBitmap(flagCode);
                drawBitmapAt(bitmap, noteRect, false, isUpStem, p, canvas);
            }
        }

        // Beam

        else {
            // Beams start at the stem end and step 0.8 line spacings toward the head, each 0.4
            // thick. Every note draws half a spacing toward each beamed neighbour, so the segments
            // of adjacent notes meet in the middle. For example, style 2 with spacing 58 covers
            // left - 29 to left + 29.
            int count = StrokePatterns.beamCount(restTime, beatCount);
            if (count <= 0) return;

            float rh = 0.4f * lineSpacing;
            float rh1 = 0.8f * lineSpacing;
            float y = isUpStem ? noteRect.bottom : noteRect.top;

            for (int i = 0; i < count; i++) {
                int x1 = (int) noteRect.left;
                int x2 = (int) noteRect.left;
                // Beam continues to the right
                if (style == 1 || style == 2)
                    x2 = (int) (noteRect.left + spacing * 0.5f);
                // Beam continues to the left
                if (style == 3 || style == 2)
                    x1 = (int) (noteRect.left - spacing * 0.5f);

                canvas.drawRect(x1, y, x2, y + rh, p);

                y += (isUpStem ? -1 : 1) * rh1;
            }
        }
    }

    /**
     * Builds the stem and flag box, 1.5 headWidths wide, starting at the head's left edge for up
     * stems and at its right edge otherwise, each inset by half the stroke width. It runs
     * vertically from the head to computeNoteY, and a cross head moves the stem start by
     * lineSpacing - stemW.
     */
    private void computeFlagRect(float noteX, float noteY, String headName,
                                 boolean isUpStem, boolean joined,
                                 RectF r, Paint p) {
        // Exclude the range of the stem

        float stemW = p.getStrokeWidth() * 0.5f;
        float flagW = headWidth * 1.5f;

        float flagMargin = headWidth - stemW;

        float flagLeft = isUpStem ? noteX - flagMargin : noteX + flagMargin;

        float headOffset = lineSpacing - stemW;
        // Shift the stem end for a cross note head
        float headY = noteY;
        if (headName == "CH.")
            headY = isUpStem ? headOffset + noteY : noteY - headOffset;

        r.left = flagLeft;
        r.right = r.left + flagW;

        if (isUpStem) {
            r.top = headY;
            r.bottom = computeNoteY(noteY, isUpStem, joined);
            // Fit to the screen
            r.bottom = Math.min(r.bottom, getHeight());
        } else {
            r.top = computeNoteY(noteY, isUpStem, joined);
            r.bottom = headY;
            // Keep below the top gap
            if (r.top < topPx)
                r.top = topPx;
        }

        r.sort();
    }

    /**
     * Applies the colour filter stored for this paint's hash before drawing, then clears it so the
     * shared paint carries no filter afterwards. A flipped axis builds the source rectangle with
     * its edges swapped.
     */
    protected void drawBitmapAt(Bitmap bitmap, RectF dstRect, boolean flipX, boolean flipY,
                                Paint p, Canvas canvas) {
        if (!isInEditMode() && colorFilters.indexOfKey(p.hashCode()) >= 0)
            p.setColorFilter(colorFilters.get(p.hashCode()));

        srcRect.set(flipX ? bitmap.getWidth() : 0, flipY ? bitmap.getHeight() : 0,
                flipX ? 0 : bitmap.getWidth(), flipY ? 0 : bitmap.getHeight());
        canvas.drawBitmap(bitmap, srcRect, dstRect, p);

        if (!isInEditMode()) p.setColorFilter(null);
    }

    void drawEditModeText(Canvas canvas) {
        if (isInEditMode())
            canvas.drawText(getResources().getString(R.string.app_name), getWidth() * 0.5f,
                    getHeight() * 0.5f, getPaint("InEditMode"));
    }

    /**
     * Empty hook that onDraw calls between the staff and the notes.
     */
    protected void drawOverlay(Canvas canvas) {
    }

    /**
     * Empty hook that onDraw calls after the notes.
     */
    protected void drawForeground(Canvas canvas) {
    }

    protected void drawCenterText(Canvas canvas) {
        drawTextLines(centerText, "CenterText", canvas);
    }

    /**
     * Text is sized to 20% of the view height. A first line longer than one character is drawn
     * alone at 60% height, and the second line is then ignored. Otherwise, a long second line sits
     * 10 dp above the bottom with the first line one text height above it. For example, h 200
     * gives 40 px text with the first line at y 120.
     */
    protected void drawTextLines(String[] text, String paintName,
                                 Canvas canvas) {
        Paint p = getPaint(paintName);

        float fontH = getHeight();
        float cx = getWidth() * 0.5f;
        if (text[0].length() > 1) {
            setPaintTextSize(paintName, fontH * 0.2f);
            // First line
            canvas.drawText(text[0], cx, fontH * 0.6f, p);
        } else if (text[1].length() > 1) {
            setPaintTextSize(paintName, fontH * 0.2f);
            // Second line
            float y2 = fontH - getDimensionPixels(10);
            canvas.drawText(text[1], cx, y2, p);
            // First line
            canvas.drawText(text[0], cx, y2 - p.getTextSize(), p);
        }
    }

    /**
     * Layout 0 moves the rest baseline four line spacings lower. Every rest is eight line spacings
     * tall.
     */
    protected boolean drawRestSymbol(float noteX, float noteW, Paint p, Canvas canvas) {
        float barY = getBaseY();
        float restY = AppSettings.current.layout == 0 ? barY + lineSpacing * 4 : barY;
        return drawRest(noteX, restY, lineSpacing * 8, noteW, p, canvas);
    }

    /**
     * Chooses the rest bitmap by width: up to 0.125 is a 32nd, up to 0.25 a 16th, up to 0.5 an
     * 8th, and (0.5, 0.6667] and (0.75, 1] a 4th. (0.6667, 0.75] is 8th+Half, exactly 1.25 draws
     * nothing, up to 1.5 is 4th+Half, up to 2 is a 2th, and anything above draws nothing. Returns
     * whether a bitmap was drawn. Rests longer than 0.25 are drawn a third wider.
     */
    protected boolean drawRest(float noteX, float noteY, float baseHeight, float noteW, Paint p, Canvas canvas) {
        float h = noteW <= 0.25f ? 1f : 1.3333f;
        float w = baseHeight * 0.125f * h;
        noteRect.set(noteX - w, noteY - baseHeight, noteX + w, noteY);

        String restCode = "4th Rest";
        if (noteW <= 0.125f)
            restCode = "32th Rest";
        else if (noteW <= 0.25f)
            restCode = "16th Rest";
        else if (noteW <= 0.5f)
            restCode = "8th Rest";
        else if (!(noteW <= 0.6667f)) {
            if (noteW <= 0.75f)
                restCode = "8th+Half Rest";
            else if (!(noteW <= 1f)) {
                if (noteW == 1.25f)
                    restCode = "";
                else if (noteW <= 1.5f)
                    restCode = "4th+Half Rest";
                else if (noteW <= 2f)
                    restCode = "2th Rest";
                else restCode = "";
            }
        }

        if (restCode != "") {
            if (!isInEditMode() && colorFilters.indexOfKey(p.hashCode()) >= 0)
                p.setColorFilter(colorFilters.get(p.hashCode()));
            Bitmap rest = BitmapCache.getBitmap(restCode);
            drawBitmapAt(rest, noteRect, false, false, p, canvas);
            if (!isInEditMode()) p.setColorFilter(null);
            return true;
        }

        return false;
    }

    /**
     * Draws a long horizontal line, 2 dp in from each edge, and a tick at each beat start spanning
     * two line spacings above and below. For example, with 4 beats and content 935, the ticks sit
     * at 40, 273.75, 507.5 and 741.25 px.
     */
    protected void drawBeatLines(int beatCount, Canvas canvas) {
        float barY = getBaseY();
        float lineW = getContentWidth();

        float lineX0 = getDimensionPixels(2);
        float lineX1 = getWidth() - getDimensionPixels(2);

        float tickH = lineSpacing * 2;
        Paint p2 = getPaint("Background");

        canvas.drawLine(lineX0, barY, lineX1, barY, p2);

        // Beat ticks

        for (int i = 0; i < beatCount; i++) {
            float tickX = i * lineW / beatCount;
            canvas.drawLine(leftPx + tickX, barY - tickH, leftPx + tickX, barY + tickH, p2);
        }
    }

    /**
     * The hand-info label starts just inside the left end of the line, and the repeat sign ends
     * just past the right end. drawLabel derives each label's missing edge from its height.
     */
    protected void drawHandInfo(Canvas canvas) {
        drawBeatLines(getBeatCount(), canvas);

        float barY = getBaseY();

        float lineX0 = getDimensionPixels(2);
        float lineX1 = getWidth() - getDimensionPixels(2);

        // Left
        drawLabel("Layout Hand Info", lineX0 + getDimensionPixels(1),
                -1, barY, lineSpacing * 4, canvas);

        // Right
        drawLabel("Repeat", -1, lineX1 + getDimensionPixels(1),
                barY, lineSpacing * 4, canvas);
    }

    /**
     * A non-positive x means that edge is derived from the other one, giving a width of 0.75 *
     * drawLineSpacing and a height of twice that, centred on centerY. For example, drawLineSpacing
     * 40 gives a 30 x 80 rectangle.
     */
    protected void drawLabel(String name, float x1, float x2, float centerY, float drawLineSpacing,
                             Canvas canvas) {
        Paint p = getPaint("Background");

        if (x1 <= 0) {
            x1 = x2 - 2f * drawLineSpacing * 0.375f;
        } else if (x2 <= 0) {
            x2 = x1 + 2f * drawLineSpacing * 0.375f;
        }
        noteRect.set(x1, centerY - drawLineSpacing, x2, centerY + drawLineSpacing);
        Bitmap bitmap = BitmapCache.getBitmap(name);

        drawBitmapAt(bitmap, noteRect, false, false, p, canvas);
    }

    /**
     * Draws five lines spaced 2 * lineSpacing apart, rising from getBaseY, with 5 dp margins. The
     * repeat sign is centred on the middle line, four line spacings up.
     */
    protected void drawStaff(Canvas canvas) {
        float barY = getBaseY();

        float lineX0 = getDimensionPixels(5);
        float lineX1 = getWidth() - getDimensionPixels(5);

        Paint p = getPaint("Background");

        for (int i = 0; i < 5; i++)
            canvas.drawLine(lineX0, barY - i * (lineSpacing * 2), lineX1, barY - i * (lineSpacing * 2), p);

        // Repeat sign

        drawLabel("Repeat", -1, lineX1 + getDimensionPixels(1),
                barY - lineSpacing * 4, lineSpacing * 4, canvas);
    }

    /**
     * Negative counts also count as a group here.
     */
    protected boolean isGroup(Stroke b) {
        return b.count != 0 && b.count != 1;
    }

    /**
     * With the layout off, the base rises by four line spacings; otherwise by one. For example, h
     * 200, bottomPx 20 and spacing 10 give 140 or 170.
     */
    protected float getBaseY() {
        return getHeight() - bottomPx - (!AppSettings.current.isLayoutOn() ?
                lineSpacing * 4 :
                lineSpacing * 1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sizes come before paints because the text sizes derive from lineSpacing.
        updateSizes();
        updatePaints();
    }

    //endregion

    //region Layout

    protected float getContentWidth() {
        // Before the first successful updateSizes, both gaps are 0, so this returns the full view
        // width.
        return getWidth() - leftPx - rightPx;
    }

    /**
     * Returns null when there is no pattern or it is not a RhythmSettings.
     */
    public final RhythmSettings getBeatModel() {
        BaseSettings pattern = getPattern();
        return pattern instanceof RhythmSettings ? (RhythmSettings) pattern : null;
    }

    //endregion

    //region Paints

    @Override
    protected void createDefaultPaints() {
        // Paints are registered by name after the base set. The closing updatePaints gives them
        // sizes from the current lineSpacing.
        super.createDefaultPaints();

        createPaint("Front", R.color.colorNote, Paint.Style.FILL, Paint.Align.CENTER, true);
        createPaint("Background", R.color.colorLine, Paint.Style.FILL, Paint.Align.CENTER, true);
        createPaint("Background Note", R.color.colorBackgroundNote, Paint.Style.FILL,
                Paint.Align.CENTER, true);
        createPaint("Rest", R.color.colorRest, Paint.Style.FILL, getDimensionPixels(1),
                Paint.Align.CENTER, true);
        createPaint("JalrilinText", R.color.colorJalrilinText, Paint.Style.FILL,
                getDimensionPixels(1), Paint.Align.LEFT, getDimensionPixels(14), false);
        createPaint("BackgroundText", R.color.colorBackgroundText, Paint.Style.FILL,
                getDimensionPixels(1), Paint.Align.LEFT, getDimensionPixels(14), false);
        createPaint("HitA", R.color.colorHitA, Paint.Style.FILL_AND_STROKE,
                Paint.Align.CENTER, true);
        createPaint("HitB", R.color.colorHitB, Paint.Style.FILL_AND_STROKE,
                Paint.Align.CENTER, true);
        createPaint("CenterText", R.color.colorPreview, Paint.Style.FILL,
                getDimensionPixels(1), Paint.Align.CENTER, getDimensionPixels(14), false);
        updatePaints();
    }

    @Override
    public void redraw() {
        // The base redraw runs first, then metrics and paint sizes are refreshed for the current
        // view size.
        super.redraw();
        updateSizes();
        updatePaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each later step paints over the earlier ones: the background layer (hand info or staff),
        // overlay, notes, foreground, then centre text.
        super.onDraw(canvas);

        if (getPattern() == null)
            return;

        drawEditModeText(canvas);

        if (!AppSettings.current.isLayoutOn())
            drawHandInfo(canvas);
        else drawStaff(canvas);

        drawOverlay(canvas);

        drawNotes(canvas);
        drawForeground(canvas);
        drawCenterText(canvas);
    }

    protected void drawNotes(Canvas canvas) {
        drawBeats(getBeatModel(), canvas);
    }

    /**
     * The accent mark sits one line spacing above the top gap, at the x that drawBeat stored for
     * this note.
     */
    public void drawNoteAt(Canvas canvas, int barIndex, int noteIndex, Paint p) {
        Stroke stroke = getBeatModel().bars.get(barIndex);

        if (AppSettings.current.shouldPlay(noteIndex, stroke)) {
            drawAccent(stroke.noteX[noteIndex], topPx - lineSpacing, p, canvas);
        }
    }

    /**
     * Draws a ">" shape: two strokes from x at ±0.67 line spacings that meet at x + 2 * headWidth
     * on y. For example, headWidth 10 gives a mark 20 px wide.
     */
    protected void drawAccent(float x, float y, Paint p, Canvas canvas) {
        float accentW = headWidth;
        float accentH = lineSpacing * 0.6666f;

        float accentX = x + accentW;
        // Upper stroke
        canvas.drawLine(accentX - accentW, y - accentH, accentX + accentW, y, p);
        // Lower stroke
        canvas.drawLine(accentX - accentW, y + accentH, accentX + accentW, y, p);
    }

    //endregion

    //region Listener Implementation

    @Override
    public void unsubscribe(Object originObject) {
        // Each listener method forwards to EventDispatcher with this view as the first argument.
        EventDispatcher.unsubscribe(this, originObject);
    }

    @Override
    public void sendEvent(Object originObject, int eventCode) {
        EventDispatcher.sendEvent(this, originObject, eventCode);
    }

    @Override
    public void sendEvent(Object originObject, int eventCode, Object eventData) {
        EventDispatcher.sendEvent(this, originObject, eventCode, eventData);
    }

    @Override
    public void sendValue(int eventCode, float value) {
        EventDispatcher.sendValue(this, eventCode, value);
    }

    @Override
    public void subscribe(Object originObject, int eventCode) {
        EventDispatcher.subscribe(this, originObject, eventCode);
    }

    @Override
    public void onEvent(Object originObject, int eventCode, Object eventData) {
        // Only events 5 and 9 cause a relayout. Event 9 also stops playback of the current
        // pattern first.
        if (eventCode != 5) {
            if (eventCode != 9)
                return;
            BaseSettings current = getPattern();
            if (current != null)
                current.stopPlayback();
        }
        // invalidate schedules onDraw, which then uses the refreshed metrics.
        updateSizes();
        invalidate();
    }

    //endregion

    //region Events - Beat

    @Override
    protected void onBeatStep(int noteIndex, float lastBeatPos, float beatPos) {
        if (!canDrawNotes()) return;

        RhythmSettings pattern = getBeatModel();
        if (pattern == null) return;

        for (int i = 0; i < pattern.bars.size(); i++) {
            Stroke stroke = pattern.bars.get(i);

            // Softer sound for short notes
            float beatWeight = stroke.duration / stroke.count < 0.1666666f ? 0.6666666f : 1f;

            for (int j = 0; j < stroke.count; j++) {
                boolean isAccent = stroke.accented[j];
                boolean isHatTom = stroke.leftHand[j];
                boolean isOpen = stroke.doubled[j];
                int note = computeNoteIndex(isAccent, isHatTom, isOpen,
                        i, pattern.bars.size(), j, stroke);

                // Ghost

                if (stroke.cues[j]) {
                    float volume = 0.5f;
                    // The grace note's pitch is derived from the main note through getBeatStep.
                    int graceNote = getBeatStep(note);
                    SoundPlayer.playNote(graceNote, beatWeight * volume);
                }

                if (stroke.hits[j] && !stroke.rests[j]) {
                    float volume = 0.5f;
                    SoundPlayer.playNote(note, stroke.accented[j] ? 1f : beatWeight * volume);
                }
            }
        }
    }

    //endregion
}
