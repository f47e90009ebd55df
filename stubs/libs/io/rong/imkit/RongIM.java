// Stand-in for RongCloud IMKit (io.rong.imkit): there is no RongCloud server to reach, so connect
// reports an error; the customer-service chat is opened with IMKit's conversation intent
// (rong://<package>/conversation/customer_service?targetId=..&title=..).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onError(RongIMClient.ConnectionErrorCode.RC_NET_UNAVAILABLE));
    }

    /**
     * The info argument is ignored here, while RongIM passes it along with the conversation
     * intent.
     */
    public void startCustomerServiceChat(Context context, String customServiceId, String title, CSCustomServiceInfo info) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath("customer_service")
                .appendQueryParameter("targetId", customServiceId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    public void disconnect() {
    }
}
