package jalrilin;

import java.util.ArrayList;

/**
 * List of notes or strokes of a pattern.
 */
public class NoteList<T> extends ArrayList<T> {
}
