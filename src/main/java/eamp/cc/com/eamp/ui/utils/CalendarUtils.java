/*
 * Builds the Monday-to-Sunday week containing a given date as seven Day objects, each with its own
 * Calendar copy.
 */
package eamp.cc.com.eamp.ui.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import eamp.cc.com.eamp.ui.entity.Day;

public class CalendarUtils {

    /**
     * 所示日期所在的一周，周一在前，共七天
     */
    public static List<Day> getWeekDay(Calendar shown, Calendar today) {
        Calendar monday = (Calendar) shown.clone();
        int dayOfWeek = monday.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7. Wednesday (4) moves by 2−4=−2 to Monday
        // and Saturday (7) moves by −5. Sunday goes back six days to the previous Monday rather
        // than forward one.
        monday.add(Calendar.DATE, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        List<Day> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Cloning the Monday per day keeps the seven entries from sharing one mutable
            // Calendar; Calendar.add rolls over month and year ends.
            Calendar day = (Calendar) monday.clone();
            day.add(Calendar.DATE, i);
            days.add(new Day(day));
        }
        return days;
    }
}
