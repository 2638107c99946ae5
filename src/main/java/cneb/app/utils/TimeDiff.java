package cneb.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDiff {

    /**
     * @param time 13位毫秒时间戳的前9位，如 1383742862199 的 138374286
     * @return 日期，如 2013-11-06 20:54
     */
    public static String getTime(int time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // 10000L makes the multiply long, so 138374286 gives 1383742860000 ms without int
        // overflow; the device time zone applies.
        return format.format(new Date(time * 10000L));
    }
}
