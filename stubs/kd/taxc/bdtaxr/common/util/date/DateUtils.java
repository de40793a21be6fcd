// Stand-in for the tax base layer of the host platform (not the real one): date formatting.
package kd.taxc.bdtaxr.common.util.date;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DateUtils {

    /** The date in the pattern (SimpleDateFormat letters); null for null. */
    public static String format(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }
}
