/*
 * Posts a notification when the broadcast arrives, using the intent's "alarm_message" extra as its
 * text. Tapping the notification opens Meri_Main_Launcher_Activity, and any exception while
 * building or posting it is caught and printed.
 */
package syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import syrabex.selfiecamera.makeup.youcam.beautycamera.photoeditor.makeupcamera.ShuruIdarSe.Meri_Main_Launcher_Activity;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // An intent with no extras makes getExtras return null; the resulting exception is
            // caught, and no notification is posted.
            String message = bundle.getString("alarm_message");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent toLaunch = new Intent(context, Meri_Main_Launcher_Activity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing launcher activity in the task to the
            // front instead of stacking a new one.
            toLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent that is updated in place.
            PendingIntent intentBack = PendingIntent.getActivity(context, 0, toLaunch, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(context)
                    .setContentIntent(intentBack)
                    .setSmallIcon(R.drawable.ic_notify)
                    .setContentTitle("Makeup Editor")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build();
            // The fixed id 0 means each new message replaces the previous notification.
            notificationManager.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
