package com.gallarix.thunder;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload produces a notification. A message that has only a notification
        // payload does nothing here.
        if (remoteMessage.getData().size() > 0) {
            MainActivity.addDeal(this, remoteMessage.getData());
            sendNotification(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
        }
    }

    /**
     * Returns false when s is null. A null element in l throws when it is reached.
     */
    public boolean containsCaseInsensitive(String s, String[] l){
        for (String string : l){
            if (string.equalsIgnoreCase(s)){
                return true;
            }
        }
        return false;
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param myOffer Data coming from the FCM message.
     */
    private void sendNotification(Map<String, String>  myOffer) {

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Notifications are on by default. Quiet hours are off by default.
        boolean enableNotifications = appPrefs.getBoolean("checkbox_enable_notifications", true);
        boolean disableNightNotifications = appPrefs.getBoolean("checkbox_notify_at_night", false);

        if (enableNotifications) {

            if (disableNightNotifications) {

                Calendar now = Calendar.getInstance();
                int hour = now.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format

                // HOUR_OF_DAY runs 0–23, so the quiet period covers 21:00 through 05:59. 20:59
                // still notifies.
                boolean dontNotify = (hour < 6 || hour > 20);

                if (dontNotify) {
                    // Quiet hours
                    return;
                }

            }

            // A missing key gives null, which is passed on as is.
            String ProductTitle = myOffer.get("title");
            String ProductPrice = myOffer.get("price");
            String ImageUrl = myOffer.get("image");
            String ProItemClickUrl = myOffer.get("url");
            String ProductId = myOffer.get("id");
            String Category = myOffer.get("cat");

            // The category filter applies only to a non-empty category that appears in the
            // categories array. Unknown or absent categories always notify.
            if (Category != null && !Category.isEmpty()) {
                String[] categories = getResources().getStringArray(R.array.categories);
                if (containsCaseInsensitive(Category, categories)) {

                    // A null set means no saved selection, and everything is allowed. An empty
                    // set, or a set without this category, sends nothing.
                    Set<String> selections = appPrefs.getStringSet("list_categories", null);
                    if (selections != null) {
                        String[] mSelections = selections.toArray(new String[] {});
                        if (mSelections != null) {
                            //noinspection ForLoopReplaceableByForEach
                            for (int i = 0; i < mSelections.length; i++) {
                                // Matching ignores case, like the check against the categories
                                // array.
                                if (mSelections[i].equalsIgnoreCase(Category)) {

                                    new GenerateNotificationFromUrl(getApplicationContext(), ProductTitle, ProductPrice, ImageUrl, ProItemClickUrl).execute();
                                    return;
                                }
                            }
                        } else {
                            // Kind of seems like this shouldn't be possible but we use the default anyways
                            new GenerateNotificationFromUrl(getApplicationContext(), ProductTitle, ProductPrice, ImageUrl, ProItemClickUrl).execute();
                        }
                    } else {
                        // If we don't have anything selected, we will allow everything!
                        new GenerateNotificationFromUrl(getApplicationContext(), ProductTitle, ProductPrice, ImageUrl, ProItemClickUrl).execute();
                    }
                } else {
                    // Unknown category, so we will allow it
                    new GenerateNotificationFromUrl(getApplicationContext(), ProductTitle, ProductPrice, ImageUrl, ProItemClickUrl).execute();
                }
            } else {
                // No category given, so we will allow it
                new GenerateNotificationFromUrl(getApplicationContext(), ProductTitle, ProductPrice, ImageUrl, ProItemClickUrl).execute();
            }

        }

    }
}
