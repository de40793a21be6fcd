// Stand-in for the tax base layer of the host platform (not the real one): date parsing.
package kd.taxc.bdtaxr.common.utils.date;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class DateUtils {

    /** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd"; null for a blank text. */
    public static Date stringToDate(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return org.apache.commons.lang3.time.DateUtils.parseDateStrictly(text.trim(),
                    "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text, e);
        }
    }
}
