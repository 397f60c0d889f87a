/*
 * Receives push events from Firebase Cloud Messaging. On a token refresh it stores the new token
 * in the saved user info and sets its token flag to false. On a message with a notification part
 * it opens the PushMessageDialog activity with the notification body. Data payloads are only
 * logged.
 */
package kr.co.melnozo.biner.sewageapp.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.melnozo.biner.sewageapp.adapter.UserInfoItem;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, and set only in onNewToken.
     */
    private static Context context;

    private UserInfoItem userInfo = null;
    private PushMessageDialog mPushDialog;

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        context = getApplicationContext();

        // userInfo is null on a fresh service, so the saved item is loaded once; the new
        // UserInfoItem is replaced at once by the preference result.
        if (ObjectUtils.isEmpty(userInfo)) {
            userInfo = new UserInfoItem();
            userInfo = ObjectUtils.getUserInfoItemPref(context);
        }

        userInfo.setPushToken(token);
        // The flag is reset together with the new token, and both are saved in one write.
        userInfo.setIsPushToken(false);
        ObjectUtils.setUserInfoItemPref(context, userInfo);

        Log.d("NEW_TOKEN", "token refreshed");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d("NEW_TOKEN", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("NEW_TOKEN", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            String pushMessage = remoteMessage.getNotification().getBody();
            // The activity is started from the main thread, and FLAG_ACTIVITY_NEW_TASK is needed
            // because a Service is not an Activity context.
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent intent = new Intent(getApplicationContext(), PushMessageDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pushMessage", pushMessage);
                startActivity(intent);
            });
        }
    }
}
