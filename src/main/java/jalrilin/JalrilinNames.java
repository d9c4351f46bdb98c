/*
 * Turns numeric hand technique codes into display names. getName gives the long form and
 * getShortName the abbreviated one. Both go through one switch that takes a flag for the form, and
 * any code it does not list yields an empty string. Listed codes fall in groups starting at 256,
 * 1024, 2048, 4096 and 8192.
 */
package jalrilin;

/**
 * Formatted names of hand technique codes.
 * 
 */
public class JalrilinNames
{
    
    public static String getName(int code) 
    {
        return getName(code, true);
    }

    /**
     * Protected, so only this package and subclasses can pick the form by flag; true means the
     * long name.
     */
    protected static String getName(int code, boolean longName) 
    {
        // Some cases test longName and others !longName, which only swaps the order of the two
        // strings: getName(1025) gives "Five Stroke Roll" and getShortName(1025) gives "5 Stroke
        // Roll". Cases with one string, such as 1030, return it for both forms.
        switch ((code)) {
            case (1024):
                return longName? "Double Stroke Open Roll" : "Db. Stroke Open Roll";

            case  (1025): return  !longName?"5 Stroke Roll" : "Five Stroke Roll";
            case  (1026):  return !longName ?"6 Stroke Roll" : "Six Stroke Roll";
            case  (1027):  return !longName?"7 Stroke Roll" : "Seven Stroke Roll";
            case  (1028): return !longName? "9 Stroke Roll" : "Nine Stroke Roll";
            case  (1030): return "13 Stroke Roll";


            case 2048: return  !longName? "Single P.diddle" : "Single Paradiddle";
            case 2049: return  !longName?"Db. P.diddle" : "Double Paradiddle";
            case 2050: return  !longName?"Triple P.diddle" : "Triple Paradiddle";
            case (2051):  return !longName?"P.diddle-Diddle" : "Paradiddle-Diddle";
            case (2052): return !longName?"Inv. P.diddle" : "Inverted Paradiddle";
            case (2053): return !longName?"Inward P.diddle" : "Inward Paradiddle";


            case 257 : return "Single Stroke Four";
            case 258 : return "Single Stroke Seven";
            case 512 : return "Triple Stroke Roll";
            case 256 : return "Single Stroke Roll";
            case 4101 : return "Single Flammed Mill";
          
    
            case (4100): return !longName? "Flam P.diddle" : "Flam Para-diddle";
            case (4102): return !longName?"Flam P.diddle diddle" : "Flam Paradiddle diddle";  
            case 4103 : return "Pataflafla";
            case 4104 : return !longName?"Swiss Army Trp."  : "Swiss Army Triplet";
            case  4096 : return "Flam";
            case  4097 : return "Flam Accent";
            case  4098 : return "Flam Tap";
            case  4105 : return !longName? "Inv. Flam Tap" : "Inverted Flam Tap";
            case  4106 : return "Flam Drag";
            case  4099 : return "Flamacue";
  
            case 8192 : return "Drag";
            case 8193 : return "Single Drag Tap";
            case 8194 : return "Double Drag Tap";
            case 8196 : return  !longName?"Drag P.diddle No.1" : "Drag Paradiddle No.1";
            case 8197 : return !longName?"Drag P.diddle No.2" : "Drag Paradiddle No.2";
            case 8198 : return "Single Ratamacue";
            case 8199 : return "Double Ratamacue";
            case 8200 : return "Triple Ratamacue";
            case 8195 : return "Single Drag diddle";
                 
        }

        // Unlisted codes end here, for example 1029 between the roll cases.
        return "";
    }

    public static String getShortName(int code) 
    {
        return getName (code, false);
    }
}
