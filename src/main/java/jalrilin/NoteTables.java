/*
 * Holds static lookup tables that are filled once when the class loads.
 */
package jalrilin;

import java.util.HashMap;

/**
 * Common tables of note properties, including maps between codes,
 * sound ids and note fractions.
 *
 */

public class NoteTables {

    /**
     * Built as an anonymous HashMap subclass whose instance initializer runs the puts. Every key
     * is distinct, so each put adds its own entry.
     */
    public  static final HashMap<Integer, Integer> mapping = new HashMap<Integer, Integer>() {{
        put(201, 7);
        put(1, 5);
        put(211, 5);
        put(3, 7);
        put(212, 7);
        put(4, 6);
        put(213, 6);
        put(5, 3);
        put(2, 1);
        put(7, 10);
        put(6, 9);
    }};


    public static final int [][] groupIndexes = 
    {
        {},
        {0},
        {3},
        {},
        {0},
        {3, 1},
        {2},
        {0},
        {2},
        {0},
        {1},
        {1},
        {0},
        {},
    };
    
    // Mappings between note intervals and note codes
    public static final float[] fractions = new float[] {.25f, 0.333333f, .5f, 0.666666f, .75f};
    /**
     * Parallel to fractions: codes[i] belongs to fractions[i], so the interval 0.5 at index 2
     * pairs with 31.
     */
    public static final int[] codes = new int[]{
            30,
            40,
            31,
            41,
            32
    };
    
    // SoundIds
    public static final int [] soundIds = 
    {
        401,
        402,
        403,
        404,
        405,
        406,
        407,
        408,
        409,
    };
    
    public static final int [] indexes = new int[] { 0, 1, 2, 3 };
    public static final int [] counts = new int[] { 0, 1, 2, 3, 4 };
    
}
