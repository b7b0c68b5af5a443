package com.BriraRio.neuapps.API.Widget.PIM;

import java.util.Calendar;

/**
 * Maps JIL Widget.PIM.EventRecurrenceTypes names to RFC 2445 RRULEs and back.
 */
public class EventRecurrenceTypes {
    public static final String NOT_REPEAT = "NOT_REPEAT";
    public static final String DAILY = "DAILY";
    public static final String EVERY_WEEKDAY = "EVERY_WEEKDAY";
    public static final String WEEKLY_ON_DAY = "WEEKLY_ON_DAY";
    public static final String MONTHLY_ON_DAY = "MONTHLY_ON_DAY";
    public static final String MONTHLY_ON_DAY_COUNT = "MONTHLY_ON_DAY_COUNT";
    public static final String YEARLY = "YEARLY";

    private static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public static String RecurrenceTypes2RFC2445(Calendar start, String type) {
        if (type == null) {
            return "";
        }
        String day = DAYS[start.get(Calendar.DAY_OF_WEEK) - 1];
        if (DAILY.equalsIgnoreCase(type)) {
            return "FREQ=DAILY";
        } else if (EVERY_WEEKDAY.equalsIgnoreCase(type)) {
            return "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR";
        } else if (WEEKLY_ON_DAY.equalsIgnoreCase(type)) {
            return "FREQ=WEEKLY;WKST=SU;BYDAY=" + day;
        } else if (MONTHLY_ON_DAY.equalsIgnoreCase(type)) {
            return "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=" + start.get(Calendar.DAY_OF_MONTH);
        } else if (MONTHLY_ON_DAY_COUNT.equalsIgnoreCase(type)) {
            return "FREQ=MONTHLY;WKST=SU;BYDAY=" + start.get(Calendar.DAY_OF_WEEK_IN_MONTH) + day;
        } else if (YEARLY.equalsIgnoreCase(type)) {
            return "FREQ=YEARLY;WKST=SU";
        }
        return "";
    }

    public static String RecurrenceTypes2RFC2445forSearch(String type) {
        if (type == null) {
            return "";
        }
        if (DAILY.equalsIgnoreCase(type)) {
            return "FREQ=DAILY";
        } else if (EVERY_WEEKDAY.equalsIgnoreCase(type)) {
            return "BYDAY=MO,TU,WE,TH,FR";
        } else if (WEEKLY_ON_DAY.equalsIgnoreCase(type)) {
            return "FREQ=WEEKLY";
        } else if (MONTHLY_ON_DAY.equalsIgnoreCase(type)) {
            return "BYMONTHDAY=";
        } else if (MONTHLY_ON_DAY_COUNT.equalsIgnoreCase(type)) {
            return "FREQ=MONTHLY;WKST=SU;BYDAY=";
        } else if (YEARLY.equalsIgnoreCase(type)) {
            return "FREQ=YEARLY";
        }
        return "";
    }

    public static String RFC24452RecurrenceTypes(String rrule) {
        if (rrule == null || rrule.length() == 0) {
            return NOT_REPEAT;
        }
        EventRecurrence r = new EventRecurrence();
        r.parse(rrule);
        switch (r.freq) {
            case EventRecurrence.DAILY:
                return DAILY;
            case EventRecurrence.WEEKLY:
                return r.repeatsOnEveryWeekDay() ? EVERY_WEEKDAY : WEEKLY_ON_DAY;
            case EventRecurrence.MONTHLY:
                return r.repeatsMonthlyOnDayCount() ? MONTHLY_ON_DAY_COUNT : MONTHLY_ON_DAY;
            case EventRecurrence.YEARLY:
                return YEARLY;
            default:
                return NOT_REPEAT;
        }
    }
}
