package shared.drum.rudiment.data;

import jalrilin.JalrilinNames;

/**
 * Rudiment lists of the slot buttons, one row per JalrilinFactory.indexOfCategory value, and the
 * beat masks that JalrilinFactory.fillFromTable picks from for 2 to 5 beats per bar.
 */
public class PatternTables {

    /**
     * Row order must follow JalrilinFactory.indexOfCategory; an empty row gives its slot buttons
     * nothing to place.
     */
    public static final int[][] jalrilinIds = {
        {256, 257, 258},
        {1024, 1025, 1026, 1027, 1028, 1030},
        {2048, 2049, 2050, 2051, 2052, 2053},
        {4097, 4098, 4099, 4100, 4101, 4103, 4104},
        // Drags build no strokes yet
        {},
        {16385, 16386},
    };

    /**
     * Built once when the class loads, with one row of titles for each row of ids.
     */
    public static final String[][] jalrilinTitles = new String[jalrilinIds.length][];

    static {
        // Row 5 gets the ids' names here, then fixed titles replace them below.
        for (int category = 0; category < jalrilinIds.length; category++) {
            jalrilinTitles[category] = new String[jalrilinIds[category].length];
            for (int i = 0; i < jalrilinIds[category].length; i++) {
                jalrilinTitles[category][i] = JalrilinNames.getShortName(jalrilinIds[category][i]);
            }
        }
        // These place a single note and a rest, and have no rudiment name
        jalrilinTitles[5] = new String[] { "Note", "Rest" };
    }

    /**
     * One row per mask, with one entry per beat: pairs for 2 beats, triples for 3, quads for 4,
     * quints for 5.
     */
    public static final boolean[][] pairs = {
        {true, true},
        {true, false},
        {false, true},
    };

    public static final boolean[][] triples = {
        {true, true, false},
        {false, true, true},
        {true, true, true},
    };

    public static final boolean[][] quads = {
        {true, true, false, false},
        {false, true, true, false},
        {false, false, true, true},
        {true, false, true, false},
        {true, true, true, true},
    };

    public static final boolean[][] quints = {
        {true, true, false, false, false},
        {false, true, true, false, false},
        {false, false, false, true, true},
        {true, true, false, true, true},
    };
}
