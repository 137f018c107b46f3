package dms.pastor.diagnostictools.cdo.utils;

import android.util.Log;

/**
 * Utility class to convert units
 */
public class UnitConversionUtils
{

    /**
     * Converts Celsius to Fahrenheit
     * @param cel String representation of Celsius
     * @return -1 in case of exception
     */
    public static String convertC2F(String cel) {
        String result;
        try{
            double celToDouble = Double.parseDouble(cel);
            // Fahrenheit is Celsius times 1.8 plus 32. For example, "100" gives 212.0 and "-40"
            // gives -40.0. A non-numeric input goes to the catch and returns "-1".
            double faToDouble =  celToDouble*1.8 + 32;
            result =String.valueOf(faToDouble);
        } catch(NumberFormatException nfe) {
            Log.i("UnitConversionUtils",nfe.getClass().getSimpleName()+"occurred for value: "+cel+".");
            result= "-1";
        }
        return result;
    }

}
