/*
 * Picks sprite image paths and an image sub folder from the current local date and time. Each
 * method builds fresh Calendar instances from Calendar.getInstance() and tests whether now lies
 * strictly between two bounds, so calls share no state and results depend only on the clock.
 */
package com.alvabex.fantasyracing.moteurgraphique.utils;

import com.alvabex.fantasyracing.moteurgraphique.sprites.SpritesUtils;

import java.util.Calendar;
import java.util.Date;

public class SpritePathUtils {
    public static String computeImgPath(SpritesUtils.TypeSprites enumImgAssociee) {
        String imgAssociee =  enumImgAssociee.getImgAssociee();
        
        Calendar calendar = Calendar.getInstance();
        Calendar cBegWinter = Calendar.getInstance();
        // set(year, month, day, hour, minute) keeps the seconds and milliseconds of the current
        // instant, and after/before are strict, so a moment equal to a bound is outside the
        // period.
        cBegWinter.set(cBegWinter.get(Calendar.YEAR), Calendar.DECEMBER, 15, 0, 0);
        Calendar cEndWinter = Calendar.getInstance();
        // The end bound is placed in the year after the start bound's year, so the period spans
        // the change of year.
        cEndWinter.set(cBegWinter.get(Calendar.YEAR)+1, Calendar.JANUARY, 3, 0, 0);
        if (calendar.after(cBegWinter) && calendar.before(cEndWinter)) {
            int endOfFolderName = imgAssociee.lastIndexOf('/')+1;
            imgAssociee=imgAssociee.substring(0,endOfFolderName) + imgAssociee.substring(endOfFolderName);
        }
        return imgAssociee;
    }

    /**
     * Both bounds use the current year, and the result is true only strictly between them.
     */
    public static boolean isHalloween(){
        Calendar calendar = Calendar.getInstance();
        Calendar cBegHallo = Calendar.getInstance();
        cBegHallo.set(calendar.get(Calendar.YEAR), Calendar.OCTOBER, 28, 0, 0);
        Calendar cEndHallo = Calendar.getInstance();
        cEndHallo.set(calendar.get(Calendar.YEAR), Calendar.NOVEMBER, 3, 0, 0);

        return (calendar.after(cBegHallo) && calendar.before(cEndHallo));
    }

    /**
     * @param winter winter period check, no sub folder is associated with it
     * @param halloween true to return the halloween sub folder during its period
     * @return the sub folder of the images, or an empty string
     */
    public static String computeSubFolder(boolean winter, boolean halloween) {
        Calendar calendar = Calendar.getInstance();
        Calendar cBegWinter = Calendar.getInstance();
        cBegWinter.set(cBegWinter.get(Calendar.YEAR), Calendar.DECEMBER, 15, 0, 0);
        Calendar cEndWinter = Calendar.getInstance();
        cEndWinter.set(cBegWinter.get(Calendar.YEAR)+1, Calendar.JANUARY, 3, 0, 0);
        if (winter && (calendar.after(cBegWinter) && calendar.before(cEndWinter))) {
            // no sub folder for the winter period
        }
        
        // Date comparisons here work on milliseconds, like the Calendar checks above, with bounds
        // in the current year.
        Date today = new Date(Calendar.getInstance().getTimeInMillis());
        Calendar cCalendar28 = Calendar.getInstance();
        cCalendar28.set(cBegWinter.get(Calendar.YEAR), Calendar.OCTOBER, 28, 0, 0);
        Date cal28 = new Date(cCalendar28.getTimeInMillis());
        Calendar cCalendar3 = Calendar.getInstance();
        cCalendar3.set(cBegWinter.get(Calendar.YEAR), Calendar.NOVEMBER, 3, 0, 0);
        Date calendar3 = new Date(cCalendar3.getTimeInMillis());
        
        // When halloween is false, the result is always the empty string.
        if (halloween && (today.after(cal28) && today.before(calendar3))) {
            String partForHalloween = "halloween/";
            return partForHalloween;
        }
        return "";
    }
}
