package app.rhythm;

import java.io.ObjectInputStream;
import java.io.ObjectOutput;

/**
 * Data that ObjectFileStore reads from and writes to a file; each returns false when the stream
 * fails.
 */
public interface RhythmStore {

    /**
     * The read must take the fields in the same order that writeState put them.
     */
    boolean readState(ObjectInputStream stream);

    boolean writeState(ObjectOutput stream);
}
