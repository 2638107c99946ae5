/*
 * Each addTask starts a brand-new thread, with no pool, queue or limit on concurrent requests.
 */
package cneb.app.net;

import android.os.Handler;
import android.os.Looper;

public class TaskService {
    /** 主线程Handler，RequestTask用它回调 */
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    /** 在后台线程执行请求 */
    public static void addTask(Task task) {
        new Thread(new RequestTask(task)).start();
    }
}
