/*
 * Handles push messages from Google Cloud Messaging. It builds a MealObj from the bundle's product
 * name, calorie count and hit id, and passes it to whichever of the app's detail-meal or logmean
 * screens is open. It then posts a notification that opens DashboardActivity. If parsing or
 * dispatch throws at any step, it falls back to a plain notification showing the bundle's
 * "message" text. Both notification helpers post under the same fixed id, so a new message
 * replaces the previous notification rather than adding another.
 */
package com.wellalin.bleapp.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.wellalin.bleapp.R;
import com.wellalin.bleapp.activities.DashboardActivity;
import com.wellalin.bleapp.activities.LogmeanActivity;
import com.wellalin.bleapp.config.AscendApp;
import com.wellalin.bleapp.objects.MealObj;
import com.google.android.gms.gcm.GcmListenerService;

public class GCMMessageHandler extends GcmListenerService {
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Read before the try block so that the fallback path can still show this text when
        // building the meal fails.
        String message = data.getString("message");
        try {
            MealObj mealObj = new MealObj();
            mealObj.setTitle(data.getString("product_name"));
            // A missing or malformed calorie or hit id value makes the parse throw. The catch
            // below then sends the plain notification instead of the meal one.
            mealObj.setCalories(Double.parseDouble(data.getString("number_of_calories")));
            mealObj.setId(Integer.parseInt(data.getString("hit_id")));
            // Only one screen is told about the meal, and the detail-meal screen takes precedence.
            // If neither screen is registered, only the notification is posted.
            if (AscendApp.getInstance().detailMealActivity != null) {
                AscendApp.getInstance().detailMealActivity.updateHitStatus(mealObj);
            } else if (AscendApp.getInstance().logmeanActivity != null) {
                // The static reload flag is set before the update call, so it is already true
                // while the screen refreshes.
                LogmeanActivity.shouldReload = true;
                AscendApp.getInstance().logmeanActivity.updatedValueAfterReceiveNotification();

            }
            // This is reached only if parsing and the screen update both succeeded. An exception
            // thrown by a screen also lands in the fallback.
            createNotification(from, "Your meal has been processed.", mealObj);
        } catch (Exception e) {
            try {
                // A failure here is swallowed so the message callback does not propagate it. If
                // "message" was absent, the notification text is null.
                createNotification(from, message);
            } catch (Exception e2) {
            }

        }

    }

    private void createNotification(String title, String body, MealObj mealObj) {
        Context context = getBaseContext();
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Avia Ascend")
                .setContentText(body);

        // On Lollipop and later, the small icon is replaced with the meal icon; older versions
        // keep app_icon.
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        if (isLollipop) {
            mBuilder.setSmallIcon(R.drawable.icon_meal_lolilop);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        // The meal's hit id travels to DashboardActivity under "task_id".
        notificationIntent.putExtra("task_id", mealObj.getId());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With SINGLE_TOP, an existing DashboardActivity at the top of the stack is reused instead
        // of stacked again.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT gives both helpers the same PendingIntent
        // identity. The newest intent extras therefore overwrite earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID,
                mBuilder.build());
    }

    /**
     * This mirrors the meal variant but puts no "task_id" extra on the intent, so the dashboard
     * opens without a meal id.
     */
    private void createNotification(String title, String body) {
        Context context = getBaseContext();
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("Avia Ascend")
                .setContentText(body);

        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        if (isLollipop) {
            mBuilder.setSmallIcon(R.drawable.icon_meal_lolilop);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, DashboardActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        mNotificationManager.notify(MESSAGE_NOTIFICATION_ID,
                mBuilder.build());
    }
}
