/*
 * One day of a week view holding its date, morning and afternoon flags, and a schedule list.
 * Callers fill the schedule list through its getter, which returns the live list.
 */
package eamp.cc.com.eamp.ui.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 日程周历中的一天：日期、上午/下午是否有日程、当天的日程
 */
public class Day {
    public Calendar mCalendar;
    public boolean morning;
    public boolean afternoon;
    private final List<Map<String, Object>> daySchduleList = new ArrayList<>();

    public Day(Calendar calendar) {
        this.mCalendar = calendar;
    }

    public List<Map<String, Object>> getDaySchduleList() {
        return daySchduleList;
    }
}
