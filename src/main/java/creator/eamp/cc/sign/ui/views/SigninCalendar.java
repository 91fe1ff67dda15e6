/*
 * Month calendar for sign-ins, built in code: a header with previous and next buttons over a
 * seven-column grid of weekday labels and 6×7 day cells. showCalendar fills dates and the day
 * numbers, calls paint, then tells the date-changed listener. addMarks, setCalendarDayBgColor and
 * removeAllBgColor change their maps and repaint at once. The shown year and month are static, so
 * the static getters report the month last shown by any instance.
 */
package creator.eamp.cc.sign.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 签到月历：六行七列（周日在前），含前后月的日子；有签到的日子按签到类型标色，
 * 可翻到上月、下月，点一天回调它的 yyyy-MM-dd
 */
public class SigninCalendar extends LinearLayout {

    public interface OnCalendarClickListener {
        void onCalendarClick(int row, int col, String dateFormat);
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }

    /** 正在显示的年、月（1-12） */
    private static int calendarYear;
    private static int calendarMonth;

    private final TextView[][] cells = new TextView[6][7];
    /**
     * Indexed like cells: it holds the yyyy-MM-dd each cell shows, including days from the
     * neighbouring months.
     */
    private final String[][] dates = new String[6][7];
    /**
     * Date to sign-in type. Entries build up across months, since nothing removes them, and paint
     * looks up only the dates in the grid.
     */
    private final Map<String, Object> marks = new HashMap<>();
    /**
     * Date to drawable resource for a cell's background; a date with no entry gets a transparent
     * background.
     */
    private final Map<String, Integer> backgrounds = new HashMap<>();
    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public SigninCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.addView(arrow(context, "‹ 上月", true), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow(context, "下月 ›", false), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(7);
        String[] weekDays = {"日", "一", "二", "三", "四", "五", "六"};
        for (String weekDay : weekDays) {
            grid.addView(cell(context, weekDay));
        }
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                final int r = row;
                // Final copies of the loop indexes, so each click listener reports its own cell.
                final int c = col;
                cells[row][col] = cell(context, "");
                cells[row][col].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCalendarClickListener != null) {
                            onCalendarClickListener.onCalendarClick(r, c, dates[r][c]);
                        }
                    }
                });
                grid.addView(cells[row][col]);
            }
        }
        addView(grid);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added to give 1-12.
        showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    private TextView arrow(Context context, String text, final boolean last) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setGravity(last ? Gravity.START : Gravity.END);
        arrow.setPadding(24, 16, 24, 16);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (last) {
                    lastMonth();
                } else {
                    nextMonth();
                }
            }
        });
        return arrow;
    }

    private TextView cell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        // Weight 1 in both directions with zero width spreads the seven columns evenly; the height
        // is a fixed 96 pixels.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        params.width = 0;
        params.height = 96;
        cell.setLayoutParams(params);
        return cell;
    }

    public static int getCalendarYear() {
        return calendarYear;
    }

    public static int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * 正在显示的月份，yyyyMM
     */
    public static int getThisMonth() {
        return calendarYear * 100 + calendarMonth;
    }

    public void showCalendar(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        Calendar day = Calendar.getInstance();
        // clear drops the current time so only the fields set next count; month - 1 converts back
        // to Calendar's zero-based month.
        day.clear();
        day.set(year, month - 1, 1);
        // Steps back to the Sunday on or before the 1st. DAY_OF_WEEK counts from SUNDAY=1, so a
        // 1st falling on a Wednesday (4) moves back 3 days and a Sunday 1st moves 0. At most 6
        // leading days plus 31 fit in the 42 cells.
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                dates[row][col] = String.format(Locale.CHINA, "%04d-%02d-%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                cells[row][col].setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                // Calendar rolls the month and year over, so the walk crosses into the next month
                // without special cases.
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        paint();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(year, month);
        }
    }

    public void lastMonth() {
        // Month 1 wraps to month 12 of the year before.
        showCalendar(calendarMonth == 1 ? calendarYear - 1 : calendarYear, calendarMonth == 1 ? 12 : calendarMonth - 1);
    }

    public void nextMonth() {
        showCalendar(calendarMonth == 12 ? calendarYear + 1 : calendarYear, calendarMonth == 12 ? 1 : calendarMonth + 1);
    }

    /**
     * 日期（yyyy-MM-dd）到签到类型
     */
    public void addMarks(Map<String, Object> marks) {
        // Merges into the existing marks; a date already present takes the new type.
        this.marks.putAll(marks);
        paint();
    }

    public void setCalendarDayBgColor(String date, int drawableRes) {
        backgrounds.put(date, drawableRes);
        paint();
    }

    public void removeAllBgColor() {
        backgrounds.clear();
        paint();
    }

    private void paint() {
        // The yyyy-MM prefix of the shown month. Grid dates that do not start with it belong to
        // the neighbouring months.
        String shownMonth = String.format(Locale.CHINA, "%04d-%02d", calendarYear, calendarMonth);
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                String date = dates[row][col];
                TextView cell = cells[row][col];
                Object type = marks.get(date);
                // Days from other months are light gray whatever their mark. Days in the shown
                // month are dark gray when unmarked, green when the type equals "normal", and
                // orange for any other type.
                int color = !date.startsWith(shownMonth) ? Color.LTGRAY
                        : type == null ? Color.DKGRAY : "normal".equals(type) ? 0xFF2E7D32 : 0xFFE65100;
                cell.setTextColor(color);
                Integer background = backgrounds.get(date);
                if (background == null) {
                    cell.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    cell.setBackgroundResource(background);
                }
            }
        }
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        onCalendarDateChangedListener = listener;
    }
}
