/*
 * Abstract base for rhythm stores: holds a shared beatsPerBar that defaults to 4 and declares the
 * lookup, marking, kind and playback methods that subclasses supply.
 */
package app.rhythm;

public abstract class BaseSettings implements RhythmStore {

    public int beatsPerBar = 4;

    public abstract int getSetting(String key);

    public abstract void clearHighlights();

    public abstract boolean markBeatsInRange(float fromBeat, float toBeat, float alpha);

    public abstract int getKind();

    public abstract void clearMarks();

    public abstract boolean startPlayback();

    public abstract boolean stopPlayback();
}
