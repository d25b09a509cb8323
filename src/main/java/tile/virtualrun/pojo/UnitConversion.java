package tile.virtualrun.pojo;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

/**
 * Conversion params and methods for unit conversion.
 */

public class UnitConversion implements Serializable {
    private static final double MINUTES=60;
    private static final String US="US";
    private static final String GB="GB";
    private int mUnit;
    /**
     * For imperial, the conversion rate between meter and mile.
     * For metric, the conversion rate between meter and km.
     */
    private static final double METERS_PER_MILE=1609.344;
    private static final double METERS_PER_KILOMETER=1000.0;
    private static final int MILLION_SECONDS =1000;

    public UnitConversion(){
        loadUnit();
    }

    private void loadUnit(){
        // US and GB locales get miles; every other country gets kilometers.
        String country= Locale.getDefault().getCountry();
        if(US.equalsIgnoreCase(country)||GB.equalsIgnoreCase(country)){
            mUnit=Unit.IMPERIAL;
        }else {
            mUnit=Unit.METRIC;
        }
    }

    public double getOneKmOrMile(){
        // Meters in one display unit: 1000 or 1609.344.
        return Unit.METRIC==mUnit?METERS_PER_KILOMETER:METERS_PER_MILE;
    }

    /**
     * Only French is supported besides English; any other language falls back to English.
     */
    public static Locale getLanguageLocale(){
        String currentLanguage=Locale.getDefault().getLanguage();
        Locale language=Locale.ENGLISH;
        if(Locale.FRENCH.getLanguage().equalsIgnoreCase(currentLanguage)){
            language=Locale.FRENCH;
        }
        return language;
    }

    /**
     * Convert meter distance to the default/chosen unit of measurement.
     *
     * @param meterDistance The source distance in meters.
     * @return The converted distance.
     */
    public double getDistance(double meterDistance) {
        return DistanceUnitConversion.getDistance(meterDistance,mUnit);
    }

    /**
     * Convert pace (seconds per meter) to the default/chosen unit of measurement.
     *
     * @return The converted pace in seconds per mile or km.
     */
    public double getPace(double pace/*sec/meters*/) {
        return PaceUnitConversion.getPace(pace,mUnit);
    }

    public String getMileOrKmPace(Context context,double duration,double distance,String keyText){
        // Duration is in ms. Example metric: 300000 ms over 1000 m gives 300 s per km, shown as 5
        // and 0.
        double paceSec=getOneKmOrMile()*(duration/MILLION_SECONDS)/distance;
        String format=getUnitResText(context,keyText);
        // A zero distance yields infinite pace, and the int cast gives the max int.
        return String.format(Locale.getDefault(), format, (int)(paceSec/MINUTES)
                ,(int)(paceSec%MINUTES));
    }
    public String getMileOrKmDistance(Context context,double meterDistance,String keyText){
        return getMileOrKmDistance(context,meterDistance,keyText,false);
    }
    public String getMileOrKmDistance(Context context,double meterDistance,String keyText,boolean minusOne){
        double mileOrKm = getDistance(meterDistance);
        // Two units or more pick the plural resource by appending "s".
        if(!minusOne&&mileOrKm>=2){
            keyText+="s";
        }
        String format= getUnitResText(context,keyText);
        return String.format(Locale.getDefault(), format, mileOrKm);
    }

    /**
     * Despite the parameter name, the value is passed on as seconds per meter.
     */
    public String getPace(Context context,double metersPerSecond,int stringId) {
        String formatString = context.getString(stringId);
        double pace=getPace(metersPerSecond);

        int minutes = (int) (pace/MINUTES);
        int seconds = (int) (pace%MINUTES);
        // Uses the US locale, unlike the other formatters, which use the device locale.
        return String.format(Locale.US,formatString, minutes, seconds);
    }
    public String getPaceUnitText(Context context,String keyText){
        return getUnitResText(context,keyText);
    }

    public String getDistanceUnitText(Context context,String keyText){
        return getUnitResText(context,keyText);
    }

    //the string resource is named "vr_imperial_" or "vr_metric_" followed by keyText
    private String getUnitResText(Context context, String keyText){
        String s=(Unit.IMPERIAL==mUnit?"vr_imperial_":"vr_metric_")+keyText;
        // getIdentifier returns 0 when the name is unknown, and getString then throws.
        int id= context.getResources().getIdentifier(s,"string", context.getPackageName());
        return context.getString(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        UnitConversion that = (UnitConversion) obj;
        if (mUnit != that.mUnit) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return mUnit;
    }

    private static class DistanceUnitConversion {

        /**
         * Convert meter distance to mile or km.
         * @param distanceInMeters The source distance in meters.
         * @return The converted distance in miles or km.
         */
        public static double getDistance(double distanceInMeters,int unit) {
            double diviser=Unit.IMPERIAL==unit?METERS_PER_MILE:METERS_PER_KILOMETER;
            return distanceInMeters/diviser;
        }
    }

    private static class PaceUnitConversion {
        /**
         *  To convert pace sec/meter to sec/mile || sec/km.
         */
        public static double getPace(double secPerMeter,int unit) {
            double raiser=Unit.IMPERIAL==unit?METERS_PER_MILE:METERS_PER_KILOMETER;
            return secPerMeter*raiser;
        }
    }


    public static String getDurationMinutesSeconds(Context context,long duration,int stringId){
        // Converts ms to whole seconds, dropping the fraction. Example: 125400 ms gives 2 and 5.
        duration=duration/1000;
        double msInMinute=MINUTES;
        int minutes = (int) (duration/msInMinute);
        int seconds = (int) (duration%msInMinute);
        return context.getString(stringId,minutes,seconds);
    }

}
