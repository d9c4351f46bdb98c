/*
 * Serializes a RhythmStore to and from a file in the app's private file area, using Java object
 * streams. load and save each resolve the name with getFileStreamPath, wrap a file stream in an
 * object stream, and let the store read or write its own state. Each returns the store's own
 * result.
 */
package app.jalrilin.generate;

import android.content.Context;

import app.rhythm.RhythmStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Generic file method for reading and writing files in RhythmStore
 * format. Allows multiple classes to have their data serialized by 
 * a common class.
 *
 */
public class ObjectFileStore 
{
    
    public static boolean load(String filename, RhythmStore obj, Context c)
    {
        try {
            // Read state only if the file exists
            File f = c.getFileStreamPath(filename);
            if (f == null || !f.exists()) {
                return false;
            }

            FileInputStream is = c.openFileInput(filename);
            if (is == null) {
                return false;
            }
            is.close();

            // Any exception, such as an empty file or a failing readState, is swallowed and turns
            // into false. A null obj returns true once the stream header has been read.
            try (FileInputStream in = new FileInputStream(f); ObjectInputStream ois = new ObjectInputStream(in)) {
                return obj != null ? obj.readState(ois) : true;
            }
        }
        catch (Exception e){ }

        return false;
    }
    
    public static boolean save(final String filename, RhythmStore obj, Context c) 
    {
        try {

            final File ff = c.getFileStreamPath(filename);
            if (ff == null) {
                return false;
            }

            // Opening the output stream truncates any existing file before writeState runs. A null
            // obj writes only the stream header and returns true.
            try (FileOutputStream out = new FileOutputStream(ff); ObjectOutput os = new ObjectOutputStream(out)) {
                return obj != null ? obj.writeState(os) : true;
            }
        }
        catch (Exception e){ }

        return false;
    }
}
