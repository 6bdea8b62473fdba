/*
 * Stand-in for the sign-in and billing platform's listener: the handlers through which it reports
 * sign-in and purchases.
 */
package com.appmaster;

import android.content.Context;
import android.content.Intent;

public interface AMGamebarListener {

    void onReceiveInstallReferrerHandler(Context context, Intent intent);

    void onQueryGamePtsHandler(boolean success, int points);

    void onPurchaseHandler();

    void onNicknameChangedHandler(String nickname);

    void onMenuShowupHandler();

    void onMenuClosedHandler();

    void onLoginHandler(String aid, String nickname, String googleadid);

    void onCustomPurchaseHandler(boolean isSuccess, String orderId, String productId, String customInfo);

    void onConsumeHandler(boolean success, String productId);
}
