package com.BriraRio.neuapps.API.Widget.PIM;

/**
 * The parts of an RFC 2445 RRULE the PIM API needs: frequency and BYDAY list.
 */
public class EventRecurrence {
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    private static final String[] FREQS = {"", "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    public int freq;
    public String[] byday = new String[0];

    public void parse(String rrule) {
        freq = 0;
        byday = new String[0];
        if (rrule == null) {
            return;
        }
        for (String part : rrule.toUpperCase().split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if ("FREQ".equals(key)) {
                for (int i = 1; i < FREQS.length; i++) {
                    if (FREQS[i].equals(value)) {
                        freq = i;
                    }
                }
            } else if ("BYDAY".equals(key) && value.length() > 0) {
                byday = value.split(",");
            }
        }
    }

    public boolean repeatsOnEveryWeekDay() {
        if (freq != WEEKLY || byday.length != 5) {
            return false;
        }
        String days = ",MO,TU,WE,TH,FR,";
        for (String d : byday) {
            if (days.indexOf("," + d + ",") < 0) {
                return false;
            }
        }
        return true;
    }

    public boolean repeatsMonthlyOnDayCount() {
        // e.g. BYDAY=2TU (second Tuesday)
        return freq == MONTHLY && byday.length == 1 && byday[0].length() > 2
                && !Character.isLetter(byday[0].charAt(0));
    }
}
