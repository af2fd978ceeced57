/*
 * Returns the current local date or date-time as text from the system clock and default time zone,
 * using 24-hour time.
 */
package cmrs.basics;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The current date and time as text.
 */
public class Time {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static String getDateTime() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    public static String getDate() {
        return LocalDate.now().format(DATE);
    }

    /**
     * minusDays rolls back across month and year ends as needed.
     */
    public static String getYesterday() {
        return LocalDate.now().minusDays(1).format(DATE);
    }
}
