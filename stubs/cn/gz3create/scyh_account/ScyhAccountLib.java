/*
 * Stand-in for the account library: no sign-in service here. Nobody is signed in (the app then
 * uses the guest account "游客"), ads are asked for (the ad stand-in reports none came), the user
 * centre only says sign-in is not available, and ad reports are logged.
 */
package cn.gz3create.scyh_account;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class ScyhAccountLib {
    private static final String TAG = "ScyhAccountLib";
    private static final ScyhAccountLib INSTANCE = new ScyhAccountLib();

    private volatile String loginAccountId;

    public static ScyhAccountLib getInstance() {
        return INSTANCE;
    }

    /**
     * Null when nobody is signed in.
     */
    public String getLoginAccountId() {
        return loginAccountId;
    }

    /**
     * Only a test's own call may sign in (null signs out); nothing in the app does.
     */
    public void setLoginAccountIdForTest(String accountId) {
        loginAccountId = accountId;
    }

    public boolean isShowAd() {
        return true;
    }

    public void userCenter(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("用户中心")
                .setMessage("此版本不提供登录")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void advReport(String adId, int position, int action) {
        Log.d(TAG, "advReport: " + adId + " " + position + " " + action);
    }
}
