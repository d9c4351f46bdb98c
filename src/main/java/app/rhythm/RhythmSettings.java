/*
 * Keeps a list of Stroke bars. markBeatsInRange walks each bar's evenly spaced sub-beats and flags
 * those that fall inside a playback window, and clearMarks and clearHighlights reset those flags.
 * readState and writeState persist the bars. getFormatVersion decides whether the per-stroke level
 * block is written, and readState reads that block only from version 2 records.
 */
package app.rhythm;

import app.jalrilin.generate.StrokePatterns;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import jalrilin.NoteList;

public class RhythmSettings extends BaseSettings {
    /**
     * Read and written unchanged, and never checked here.
     */
    public int checksum = 1237;
    /**
     * readState replaces this list only when the stored count is positive.
     */
    public NoteList<Stroke> bars = new NoteList<>();

    @Override
    public int getSetting(String key)
    {
        switch (key) {
        case "BeatsPerBar":
            return beatsPerBar;
        }
        return -1;
    }

    /**
     * Resets the alpha values that markBeatsInRange stores in hitTimes.
     */
    @Override
    public void clearHighlights() {
        for (int i = 0; i < bars.size(); i++)
        {
            Stroke bar = bars.get(i);
            for (int j = 0; j < bar.hitTimes.length; j++)
            {
                bar.hitTimes[j] = -1.0f;
            }
        }
    }

    /**
     * Marks sub-beats in (fromBeat, toBeat] and returns true if any was marked. A bar with count 0
     * counts as a single hit at its position, is tested against the closed range [fromBeat,
     * toBeat], sets only hitTimes[0] and leaves the result unchanged.
     */
    @Override
    public boolean markBeatsInRange(float fromBeat, float toBeat, float alpha) {
        if (bars == null)
        {
            return false;
        }

        boolean res = false;
        for (int i = 0; i < bars.size(); i++)
        {
            Stroke stroke = bars.get(i);
            float beat = stroke.position;
            int count = stroke.count;
            if (count == 0)
            {
                if (beat <= toBeat && beat >= fromBeat)
                {
                    stroke.hitTimes[0] = alpha;
                }
                continue;
            }

            // Position 1.0, duration 1.0 and count 2 give sub-beats at 1.0 and 1.5, so the window
            // (1.2, 1.6] marks only j = 1.
            float increment = stroke.duration / count;
            for (int j = 0; j < stroke.count; j++)
            {
                if (stroke.hasCue(j))
                {
                    // the cue comes slightly before the beat, wrapping around the bar
                    float cueBeat = beat - 0.0666f;
                    if (cueBeat < 0)
                    {
                        // With beatsPerBar 4, the cue for a sub-beat at 0 lands at 3.9334, which a
                        // window such as (3.9, 4.0] matches.
                        float wrapped = cueBeat + beatsPerBar;
                        if (wrapped <= toBeat && wrapped > fromBeat)
                        {
                            stroke.cues[j] = true;
                        }
                    }
                    else if (cueBeat <= toBeat && cueBeat > fromBeat)
                    {
                        stroke.cues[j] = true;
                    }
                }
                if (beat <= toBeat && beat > fromBeat)
                {
                    stroke.hitTimes[j] = alpha;
                    stroke.hits[j] = true;
                    res = true;
                }
                beat += increment;
            }
        }
        return res;
    }

    /**
     * If an exception occurs after bars.clear(), bars keeps only the strokes read so far and the
     * method returns false.
     */
    @Override
    public boolean readState(ObjectInputStream stream) {
        if (bars == null)
        {
            return false;
        }
        try {
            long version = (long) stream.readObject();
            beatsPerBar = (int) stream.readObject();
            if (beatsPerBar < 2 || beatsPerBar > 7)
            {
                beatsPerBar = 4;
            }

            checksum = (int) stream.readObject();
            ((Integer) stream.readObject()).intValue();
            ((Integer) stream.readObject()).intValue();
            ((Integer) stream.readObject()).intValue();
            ((Integer) stream.readObject()).intValue();
            ((Integer) stream.readObject()).intValue();
            ((Integer) stream.readObject()).intValue();
            // A count of zero or less leaves the existing bars untouched.
            int count = (int) stream.readObject();
            if (count > 0)
            {
                bars.clear();
                for (int i = 0; i < count; i++)
                {
                    Stroke stroke = new Stroke();
                    stroke.position = (float) stream.readObject();
                    stroke.duration = (float) stream.readObject();
                    stroke.count = (int) stream.readObject();
                    stroke.pattern = (int) stream.readObject();
                    stroke.kind = (int) stream.readObject();
                    stroke.mode = (int) stream.readObject();
                    if (version >= 2)
                    {
                        // Slots past count are still read from the stream to keep the order
                        // aligned, but they are set to 50.
                        for (int j = 0; j < 12; j++)
                        {
                            if (j < stroke.count)
                            {
                                stroke.levels[j] = (int) stream.readObject();
                            }
                            else
                            {
                                ((Integer) stream.readObject()).intValue();
                                stroke.levels[j] = 50;
                            }
                        }
                    }
                    bars.add(stroke);
                }
            }
            if (beatsPerBar != 0 && (beatsPerBar < 2 || beatsPerBar > 7))
            {
                beatsPerBar = 4;
            }
            return true;
        }
        catch (Exception e)
        {
            // Nothing to handle, just a default state
        }
        return false;
    }

    /**
     * Writes fields in the order readState reads them. Floats and ints are boxed, so readState's
     * casts succeed.
     */
    @Override
    public boolean writeState(ObjectOutput stream) {
        if (bars == null)
        {
            return false;
        }
        try {
            Integer _v = 0;
            long version = getFormatVersion();
            stream.writeObject(version);
            stream.writeObject(beatsPerBar);
            stream.writeObject(checksum);
            stream.writeObject(_v);
            stream.writeObject(_v);
            stream.writeObject(_v);
            stream.writeObject(_v);
            stream.writeObject(_v);
            stream.writeObject(_v);
            stream.writeObject(bars.size());
            for (Stroke stroke : bars) {
                stream.writeObject(stroke.position);
                stream.writeObject(stroke.duration);
                stream.writeObject(stroke.count);
                stream.writeObject(stroke.pattern);
                stream.writeObject(stroke.kind);
                stream.writeObject(stroke.mode);
                // getFormatVersion returns 1 here, so this block is skipped and the record matches
                // readState's branch for versions below 2.
                if (version == 2)
                {
                    for (int j = 0; j < 12; j++)
                    {
                        stream.writeObject(j < stroke.count ? stroke.levels[j] : 0);
                    }
                }
            }
            return true;
        }
        catch (Exception e)
        {
            // Nothing to handle
        }
        return false;
    }

    @Override
    public int getKind() {
        return 1;
    }

    /**
     * cues is indexed up to hits.length, so it must be at least as long as hits.
     */
    @Override
    public void clearMarks() {
        if (bars == null)
        {
            return;
        }
        for (int j = 0; j < bars.size(); j++)
        {
            Stroke stroke = bars.get(j);
            for (int i = 0; i < stroke.hits.length; i++)
            {
                stroke.hits[i] = false;
                stroke.cues[i] = false;
            }
        }
    }

    /**
     * Delegates to StrokePatterns and always reports success.
     */
    @Override
    public boolean startPlayback()
    {
        StrokePatterns.nextDivision(this);
        return true;
    }

    @Override
    public boolean stopPlayback()
    {
        StrokePatterns.normalize(this);
        return true;
    }

    /**
     * Sets the version that writeState emits; only a return value of 2 makes it write per-stroke
     * levels.
     */
    public int getFormatVersion()
    {
        return 1;
    }
}
