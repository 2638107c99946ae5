package cneb.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import cneb.app.view.index.IndexActivity;

/**
 * Receives the push service's broadcasts. A tapped notification opens IndexActivity with the
 * push payload (EXTRA_EXTRA, EXTRA_ALERT), which opens the article it names.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent index = new Intent(context, IndexActivity.class);
            index.putExtras(intent);
            index.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(index);
        }
    }
}
