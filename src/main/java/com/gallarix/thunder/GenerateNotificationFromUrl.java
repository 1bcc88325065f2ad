/*
 * Posts one notification per deal in two steps: doInBackground downloads the image off the main
 * thread through Picasso, then AsyncTask runs onPostExecute on the main thread with that result to
 * build and post the notification. The constructor's values sit in fields that only those two
 * steps read.
 */
package com.gallarix.thunder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.squareup.picasso.Picasso;

/**
 * Fetches a deal's image in the background, then posts a notification: title, price, the picture,
 * and a tap that opens the deal's url. Any value may be null; without a picture the notification
 * still shows.
 */
public class GenerateNotificationFromUrl extends AsyncTask<Void, Void, Bitmap> {

    // Each deal gets its own id, so it doesn't replace the one before.
    private static int nextId = (int) System.currentTimeMillis();

    private Context context;
    private String title, price, imageUrl, clickUrl;

    public GenerateNotificationFromUrl(Context context, String title, String price, String imageUrl, String clickUrl) {
        this.context = context;
        this.title = title;
        this.price = price;
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // Picasso's get() blocks until the bitmap arrives, which is why it runs here; any
            // failure, such as a bad url or no network, becomes a null picture.
            return Picasso.with(context).load(imageUrl).get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(price)
                .setAutoCancel(true);
        // Only a downloaded picture adds the large icon and the expanded big-picture style.
        if (picture != null) {
            builder.setLargeIcon(picture).setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        if (clickUrl != null) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, 0));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Post-increment posts under the current id and advances the shared counter, so two deals
        // in a row get n and n+1 and both stay visible.
        manager.notify(nextId++, builder.build());
    }
}
