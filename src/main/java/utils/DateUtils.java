package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Year and month of a time in milliseconds, e.g. "2023年11月" (local time zone).
     */
    public static String formatChineseYearMonth(long millis) {
        // Uses a new formatter per call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(millis));
    }
}
