package app.jalrilin.generate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

/**
 * Container that can retain a reference to bitmaps no matter which
 * Activity is being destroyed and recreated. Thus, any Activity 
 * that needs to use the bitmap can access it by string name.
 *
 */
public class BitmapCache {
    
    /**
     * Static, so bitmaps outlive any single Activity; created lazily by ensureLoaded.
     */
    private static HashMap<String, Bitmap> bitmaps;

    // Add ref to bitmap with name, if necessary.
    public static Bitmap getBitmap(View v, String name, int id) {
        
        if (v == null) {
            return null;
        }
        
        ensureLoaded();
        
        // Read image as resource
        if (bitmaps.get(name) == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(v.getResources(), id);
            bitmaps.put(name, bitmap);
        }
        
        return (bitmaps.get(name));
    }
    
    // Returns bitmap reference, or reference to a 32x32 transparent image if named image not found
    public static Bitmap getBitmap(String name) {
        
        ensureLoaded();
        
        Bitmap ret = bitmaps.get(name);
        if (ret == null) {
            Log.d("-_-", "ImageManager::Get() failed. Title:"+name);
            // Unknown names fall back to the blank placeholder under "_no_data_", so a registered
            // name must not use that key.
            ret = bitmaps.get("_no_data_");
        }
        return ret;
    }
    
    // Initialize hash map and holder bitmap on first use
    public static void ensureLoaded() {
        if (bitmaps != null) {
            return;
        }
        
        bitmaps = new HashMap<String, Bitmap>();
        
        // Dummy bitmap is blank
        Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmaps.put("_no_data_", b);
    }
}
