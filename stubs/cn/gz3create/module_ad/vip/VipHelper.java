/*
 * Stand-in for the ad module's VIP purchase check: no purchase is possible here, so the user is
 * unpaid; the guarded action runs only once paid.
 */
package cn.gz3create.module_ad.vip;

import android.app.Activity;
import android.widget.Toast;

import cn.gz3create.module_manage.IModuleApplication;

public class VipHelper {
    private static volatile boolean paid;

    /**
     * Only a test's own call may set it; nothing in the app does.
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Runs the action when paid; unpaid, tells the user VIP is needed and runs nothing.
     */
    public void check(Activity activity, IModuleApplication application, OnVipListener listener) {
        if (paid) {
            listener.onVip();
        } else {
            Toast.makeText(activity, "此功能需要开通VIP", Toast.LENGTH_SHORT).show();
        }
    }

    public interface OnVipListener {
        void onVip();
    }
}
