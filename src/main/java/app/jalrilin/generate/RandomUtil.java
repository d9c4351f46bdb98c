package app.jalrilin.generate;

import java.util.Random;

/**
 * One generator shared by every caller; nextInt(n) throws when n is zero or less.
 */
public class RandomUtil {

    private static final Random random = new Random();

    // A value from 0 to n - 1
    public static int nextInt(int n) {
        return random.nextInt(n);
    }
}
