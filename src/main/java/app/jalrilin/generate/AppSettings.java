package app.jalrilin.generate;

import app.rhythm.MetronomeSettings;

/**
 * The one settings object of the app, reachable under the three names its readers use.
 */
public class AppSettings {

    public static final MetronomeSettings current = new MetronomeSettings();
    /**
     * All three names point to one object, so a change made through any of them shows under the
     * others.
     */
    public static final MetronomeSettings metronome = current;
    public static final MetronomeSettings settings = current;
}
