/*
 * Static helpers for the xuetang module. They turn the current calendar date and "yyyy-MM-dd
 * HH:mm:ss" style timestamps into display text, convert text to numbers and ages, Base64-encode
 * images and files, guard against double clicks, look up installed packages, and keep per-user
 * values in SharedPreferences. The moment-news helpers each get the logged-in user's id through
 * getLoginUserId and build their preference key from the role and that id, so a value is found
 * only when it is read with the same role and user that saved it. LAST_CLICK_TIME is the only
 * mutable state, and every caller of isRapidClick shares it.
 */
package com.BriraRio.xuetang.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.SparseArray;

import com.app.R;
import com.book.customerview.CircleImageView;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 学堂模块的通用工具方法
 */
public class CommonUtils {

    /**
     * Time in milliseconds of the last click that isRapidClick accepted; because it starts at 0,
     * the first call sees a huge gap, so the first click is always accepted.
     */
    private static long LAST_CLICK_TIME = 0;

    /**
     * A StudyMode constant not listed in the switch falls through and yields the empty string.
     */
    public static String getSortModeName(StudyMode studyMode) {
        String name = "";
        switch (studyMode) {
            case PINYIN:
                name = "拼音";
                break;
            case HANZI:
                name = "汉字";
                break;
            case READING:
                name = "朗读";
                break;
            case ACCUMULATE:
                name = "日积月累";
                break;
        }
        return name;

    }

    /**
     * Calendar.MONTH is 0-based, hence the +1, and no field is zero-padded: MONTH 2 and
     * DAY_OF_MONTH 5 with separator "/" end the result in "/3/5".
     */
    public static String getDateWithSeparator(String separator) {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR) + separator + (calendar.get(Calendar.MONTH) + 1) + separator + calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Uses the same month shift as above with Chinese labels: MONTH 0 and DAY_OF_MONTH 9 give
     * "1月9日".
     */
    public static String getMonthDayText() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
    }

    /**
     * Both number conversions delegate to AppUtils, so what they return for null or non-numeric
     * text is decided there.
     */
    public static int toInt(String input) {
        return AppUtils.stringToInt(input);
    }

    public static int toIntOrZero(String input) {
        return AppUtils.stringToIntOrZero(input);
    }

    /**
     * A branch of 0 adds no suffix: grade 3 and index 2 give "3年2班", and branch 1 makes it
     * "3年2班(1)".
     */
    public static String formatClassName(int grade, int index, int branch) {
        return grade + "年" + index + "班" + (branch == 0 ? "" : "(" + branch + ")");
    }

    /**
     * Captures the digits between the first dash and the space that follows, so a time part is
     * required: "yyyy-04-07 10:00" yields "04-07" and returns "04月07日". With no match the result
     * is just "日", while null input returns null.
     */
    public static String formatMonthDay(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        String monthDay = "";
        String pattern = "-(\\d{0,9}-\\d{0,9}) ";
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(timestamp);
        if (matcher.find()) {
            monthDay = matcher.group(1);
        }
        return monthDay.replace("-", "月") + "日";
    }

    /**
     * Only a dash after index 0 cuts the text: "ab-cd" gives "ab", while "-cd" or text without a
     * dash comes back unchanged.
     */
    public static String stripAfterDash(String text) {
        if (text == null) {
            return null;
        }
        int dashIndex = text.indexOf("-");
        return dashIndex > 0 ? text.substring(0, dashIndex)
                : text;
    }

    /**
     * Keeps everything before the first space and turns dashes into dots, so "yyyy-MM-dd HH:mm"
     * becomes "yyyy.MM.dd"; text with no space, or one that starts with a space, is only
     * re-punctuated.
     */
    public static String getDatePart(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        int timeIndex = dateTime.indexOf(" ");
        String text = timeIndex > 0 ? dateTime.substring(0, timeIndex)
                : dateTime;
        return text.replace('-', '.');
    }

    /**
     * Builds "MM.dd HH:mm" from a "yyyy-MM-dd HH:mm:ss" timestamp with two separate regex
     * searches; a piece that does not match is left empty, and null input gives "" rather than
     * null.
     */
    public static String formatDateTime(String timestamp) {
        if (timestamp == null) {
            return "";
        }
        String dateTime = "";
        String pattern = "-(\\d{0,9}-\\d{0,9}) ";
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(timestamp);
        if (matcher.find()) {
            dateTime = matcher.group(1);
        }
        dateTime = dateTime != null ? dateTime.replace('-', '.')
                : dateTime;

        // The time must be followed by a colon, so seconds are needed: " 10:05:30" yields "10:05",
        // but a timestamp ending in " 10:05" gives an empty time part.
        String timePattern = " (\\d{0,9}:\\d{0,9}):";
        Pattern r1 = Pattern.compile(timePattern);
        Matcher matcher1 = r1.matcher(timestamp);
        String timeText = "";
        if (matcher1.find()) {
            timeText = matcher1.group(1);
        }

        dateTime = dateTime + " " + timeText;

        return dateTime;
    }

    /**
     * Expects a path BitmapFactory can decode, since decodeFile returns null otherwise. The image
     * is re-encoded as JPEG at quality 20 out of 100 to shrink it, and Base64.DEFAULT wraps the
     * output with line breaks.
     */
    public static String encodeBitmapToBase64(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        // The JPEG bytes are already in baos, so the bitmap's pixel memory can be released before
        // encoding.
        if (!bitmap.isRecycled()){
            bitmap.recycle();
        }
        byte[] appicon = baos.toByteArray();
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    public static String encodeImageFile(File file){
        return encodeBitmapToBase64(file.getAbsolutePath());
    }


    /**
     * 将文件内容转换为Base64字符串
     */
    public static String encodeFileToBase64(File file) {
        // fileContent is set only after a successful read and encode, so on any open or read error
        // the stack trace is printed and the method returns null.
        String fileContent = null;
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            fileContent = Base64.encodeToString(buffer, Base64.DEFAULT);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileContent;
    }

    /**
     * Age is the current year minus the text before the first dash, so month and day play no part;
     * a birthday with no dash gives 0, and a null birthday throws on indexOf.
     */
    public static int calculateAge(String birthday) {
        int age = 0;
        int yearPosition = birthday.indexOf('-');
        if (yearPosition != -1) {
            String year = birthday.substring(0, yearPosition);
            int currentYear = Calendar.getInstance().get(
                    Calendar.YEAR);
            age = currentYear - toInt(year);
        }
        return age;
    }

    /**
     * 将字符串用"|"分割，放到SparseArray中
     */
    public static SparseArray<String> splitToSparseArray(String input) {
        if (input == null) {
            return null;
        }
        // The bar is escaped because split takes a regex. Keys are 0-based positions, and split
        // drops trailing empty pieces, so "a||b" keeps an empty entry at key 1 while "a|b||" gives
        // only keys 0 and 1.
        String[] splits = input.split("\\|");
        if (splits == null) {
            return null;
        }
        SparseArray<String> result = new SparseArray<String>();
        for (int i = 0; i < splits.length; i++) {
            result.put(i, splits[i]);
        }
        return result;
    }

    /**
     * Returns true for a call less than 800 ms after the last accepted click and then leaves the
     * timestamp as it is, so the window counts from the last accepted click. A zero or negative
     * gap, such as after a clock change, counts as a new click.
     */
    public static boolean isRapidClick() {
        long l = System.currentTimeMillis();
        long l1 = l - LAST_CLICK_TIME;

        if (0 < l1 && l1 < 800) {
            return true;
        }

        LAST_CLICK_TIME = l;
        return false;
    }

    /**
     * replaceAll treats its first argument as a regex, but a single space matches only itself, so
     * tabs and other whitespace are kept; null text throws on contains.
     */
    public static String removeSpaces(String text) {
        if (text.contains(" ")) {
            return text.replaceAll(" ", "");
        }
        return text;
    }

    /**
     * Scans every package the PackageManager returns for an exact package-name match; flag 0 asks
     * for no extra package details.
     */
    public static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> info1 = context.getPackageManager().getInstalledPackages(0);
        if (info1 != null) {
            for (int i = 0; i < info1.size(); i++) {
                if (info1.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same scan as isWeChatInstalled with a different package name.
     */
    public static boolean isQQInstalled(Context context) {
        List<PackageInfo> info1 = context.getPackageManager().getInstalledPackages(0);
        if (info1 != null) {
            for (int i = 0; i < info1.size(); i++) {
                if (info1.get(i).packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 得到动态内容的最大长度
     */
    public static int getMomentMaxLength(Context context) {
        // The limit comes from an integer resource, so it follows the app's resource
        // configuration.
        return context.getResources().getInteger(
                R.integer.xt_edit_moment_max_length);
    }

    /**
     * A name containing 自治州 is cut to its first two characters; otherwise a name containing 市
     * loses its last character, so "XX市" gives "XX".
     */
    public static String trimCityName(String city) {
        if (city.contains("自治州")) {
            city = city.substring(0, 2);
        } else if (city.contains("市")) {
            city = city.substring(0, city.length() - 1);
        }
        return city;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss"; if that parse fails the result is "". withHoursMinutes is
     * unboxed, so it must not be null.
     */
    public static String formatTimeLabel(String timestamp, Boolean withHoursMinutes) {
        //使用SimpleDateFormat需要首先指定输入的格式，然后将其转换为需要的格式
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        //使用parse方法将输入的字符转换为date类型
        int n = 0;
        try {
            date = myFmt.parse(timestamp);
            // Parsing with the date-only pattern reads just the leading date and ignores the time,
            // giving midnight. Today is formatted and parsed back the same way, so compareTo is
            // negative exactly when the timestamp falls on an earlier day.
            Date time = new SimpleDateFormat("yyyy-MM-dd").parse(timestamp);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            n = time.compareTo(new SimpleDateFormat("yyyy-MM-dd").parse(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date == null) {
            return "";
        }
        // A day earlier than today shows "MM月dd日", and today or any later day shows "今天". The
        // Chinese characters pass through as they are because SimpleDateFormat treats only ASCII
        // letters as pattern letters.
        SimpleDateFormat myFmt2;
        //比较输入的日期和今天
        if (n < 0) {//输入的日期早于今天
            if (withHoursMinutes) {
                myFmt2 = new SimpleDateFormat("MM月dd日 HH:mm");
            } else {
                myFmt2 = new SimpleDateFormat("MM月dd日");
            }
        } else {//输入的日期不早于今天
            if (withHoursMinutes) {
                myFmt2 = new SimpleDateFormat("今天 HH:mm");
            } else {
                myFmt2 = new SimpleDateFormat("今天 ");
            }
        }
        return myFmt2.format(date);
    }

    /**
     * Returns -1 when no logged-in user of that role is stored or the role is neither TEACHER nor
     * STUDENT. The teacher id is stored as text and goes through toInt, while the student id is
     * already an int; a new XtUserDataControl is built on every call.
     */
    public static int getLoginUserId(Context context, UserRole userRole) {
        int id = -1;
        XtUserDataControl daoControl = new XtUserDataControl(context);
        switch (userRole) {
            case TEACHER:
                TeacherInfo teacherInfo = daoControl.getLoginTeacher();
                if (teacherInfo != null) {
                    id = toInt(teacherInfo.getTeacher_id());
                }
                break;
            case STUDENT:
                StudentInfo studentInfo = daoControl.getLoginStudent();
                if (studentInfo != null) {
                    id = studentInfo.getStudent_id();
                }
        }
        return id;
    }

    /**
     * The key joins a fixed prefix, the role's string form and the id, so a role whose string form
     * is TEACHER with id 12 gives "config_moment_news_timestamp_TEACHER12". Nothing is written
     * when no user is logged in, and commit writes synchronously.
     */
    public static void saveMomentNewsTimestamp(Context context, UserRole userRole, String responseTimestamp) {
        int id = getLoginUserId(context, userRole);
        if (id != -1) {
            SharedPreferences sp = context.getSharedPreferences("neuchild_xt_config_info", Context.MODE_PRIVATE);
            sp.edit().putString("config_moment_news_timestamp_" + userRole + id, responseTimestamp).commit();
        }
    }

    /**
     * The id is not checked for -1, so with no logged-in user this reads a key ending in "-1",
     * which the save method never writes, and it returns null.
     */
    public static String getMomentNewsTimestamp(Context context, UserRole userRole) {
        int id = getLoginUserId(context, userRole);
        SharedPreferences sp = context.getSharedPreferences("neuchild_xt_config_info", Context.MODE_PRIVATE);
        return sp.getString("config_moment_news_timestamp_" + userRole + id, null);
    }

    /**
     * Uses the same per-user key scheme as the timestamp, with its own prefix, and is skipped when
     * no user is logged in.
     */
    public static void saveMomentNewsNum(Context context, UserRole userRole, int num) {
        int id = getLoginUserId(context, userRole);
        if (id != -1) {
            SharedPreferences sp = context.getSharedPreferences("neuchild_xt_config_info", Context.MODE_PRIVATE);
            sp.edit().putInt("config_moment_news_num_" + userRole + id, num).commit();
        }
    }

    /**
     * As with the timestamp getter, when no user is logged in it reads a key ending in "-1" and
     * yields the default 0.
     */
    public static int getMomentNewsNum(Context context, UserRole userRole) {
        int id = getLoginUserId(context, userRole);
        SharedPreferences sp = context.getSharedPreferences("neuchild_xt_config_info", Context.MODE_PRIVATE);
        return sp.getInt("config_moment_news_num_" + userRole + id, 0);
    }

    /**
     * Applies two border colors and two widths from resources, passing the first and second of
     * each pair in the same order.
     */
    public static void setAvatarBorder(Context context, CircleImageView avatar) {
        Resources res = context.getResources();
        avatar.setBorderColor(res.getColor(R.color.xt_avatar_border_1), res.getColor(R.color.xt_avatar_border_2));
        avatar.setBorderWidth(res.getDimension(R.dimen.xt_avatar_border_1_width), res.getDimension(R.dimen.xt_avatar_border_2_width));
    }
}
