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
            // A missing file returns false before any stream is opened.
            boolean fileOk = f != null && f.exists();
            if (fileOk == false) {
                return false;
            }

            FileInputStream is = c.openFileInput(filename);
            if (is == null) {
                return false;
            }

            // Reads through a new stream on the same file; the one from openFileInput serves only
            // as an existence check.
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
            // A null target reads nothing and still reports success.
            boolean stateOk = obj != null ? obj.readState(ois) : true;
            ois.close();
            return stateOk;
        }
        catch (Exception e){ }

        return false;
    }
    
    public static boolean save(final String filename, RhythmStore obj, Context c) 
    {
        boolean rc = false;
        try {

            final File ff = c.getFileStreamPath(filename);
            if (ff == null) {
                return false;
            }

            // Overwrites any existing file. A null obj writes only the stream header yet returns
            // true.
            ObjectOutput os = new ObjectOutputStream(new FileOutputStream(ff));
            boolean saved = obj != null ? obj.writeState(os) : true;
            os.close();

            return saved;
        }
        catch (Exception e){ }

        return rc;
    }
}
