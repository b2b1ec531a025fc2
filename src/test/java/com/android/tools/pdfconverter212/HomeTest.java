/*
 * Drives the home activity under Robolectric and checks its tab bar, toolbar icons, daily alarm
 * and navigation menu. Each test first calls openHome, which builds the activity through a
 * controller and stores both in shared fields, then waits for a fragment in the container. The
 * tab, dialog and chooser helpers read from those fields, so openHome must run before them.
 * Started intents are read back one at a time with nextStarted, so each check takes the intent its
 * own click produced before the next click.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.tools.pdfconverter212.activity.MainActivity;
import com.android.tools.pdfconverter212.activity.SettingActivity;
import com.android.tools.pdfconverter212.activity.SplashActivity;
import com.android.tools.pdfconverter212.fragment.ConvertFromPDFFragment;
import com.android.tools.pdfconverter212.fragment.ConvertToPDFFragment;
import com.android.tools.pdfconverter212.fragment.PDFToolFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class HomeTest extends AppTest {

    /**
     * Kept so tests can deliver new intents to the same running activity through newIntent instead
     * of building a fresh one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    private void openHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        // Waits for the first fragment, since every later assertion on the container needs one
        // attached.
        waitUntil(() -> shown() != null);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Checks that the container holds an instance of the given fragment class and that exactly the
     * selected tab is highlighted. The selected tab has the background_tab drawable and white
     * text, and the other two have no background and black text; for example, txtFromPDF selected
     * expects txtToPDF and txtToolPDF to be unstyled.
     */
    private void assertTab(int selected, Class<?> fragment) {
        // Waiting first lets a click's fragment change finish before the tab styles are read.
        waitUntil(() -> fragment.isInstance(shown()));
        for (int id : new int[]{R.id.txtToPDF, R.id.txtFromPDF, R.id.txtToolPDF}) {
            TextView tab = home.findViewById(id);
            boolean chosen = id == selected;
            if (chosen) {
                assertEquals(R.drawable.background_tab, shadowOf(tab.getBackground()).getCreatedFromResId());
            } else {
                assertNull(tab.getBackground());
            }
            assertEquals(chosen ? Color.WHITE : Color.BLACK, tab.getCurrentTextColor());
        }
    }

    /** Job 2: the tabs swap the fragments and highlight the chosen one; index 0 brings back the first. */
    @Test
    public void tabsSwapFragmentsAndIndexZeroReturnsToFirst() {
        openHome();
        assertTab(R.id.txtToPDF, ConvertToPDFFragment.class);
        home.findViewById(R.id.txtFromPDF).performClick();
        assertTab(R.id.txtFromPDF, ConvertFromPDFFragment.class);
        home.findViewById(R.id.txtToolPDF).performClick();
        assertTab(R.id.txtToolPDF, PDFToolFragment.class);

        // An intent with index 2 is followed by one with no index, and the tool tab must stay
        // shown, so an absent extra does not reset the selection; an explicit index 0 below goes
        // back to the first tab.
        controller.newIntent(new Intent(home, MainActivity.class).putExtra("index", 2));
        controller.newIntent(new Intent(home, MainActivity.class));
        assertTab(R.id.txtToolPDF, PDFToolFragment.class);
        controller.newIntent(new Intent(home, MainActivity.class).putExtra("index", 0));
        assertTab(R.id.txtToPDF, ConvertToPDFFragment.class);
    }

    /** Job 2: the settings icon opens the settings; the user view opens the user centre. */
    @Test
    public void settingsIconAndUserView() {
        openHome();
        home.findViewById(R.id.imgSetting).performClick();
        // The settings icon is expected to start SettingActivity directly, checked by the
        // component class name.
        assertEquals(SettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.user).performClick();
        assertUserCentre();
    }

    /**
     * Shared by two tests: the user centre shows an alert dialog with a fixed message. reset
     * clears the record of the latest dialog so a later check cannot pass on this one.
     */
    private static void assertUserCentre() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("此版本不提供登录", dialog.getMessage().toString());
        ShadowAlertDialog.reset();
    }

    /** Job 2: the daily 14:08 alarm is set; its broadcast posts a notification that opens the app. */
    @Test
    public void dailyAlarmPostsNotificationOpeningApp() throws Exception {
        // The trigger time is bounded by clock readings taken around openHome, because the alarm
        // is scheduled during activity setup.
        long before = System.currentTimeMillis();
        openHome();
        long after = System.currentTimeMillis();
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Calendar.getInstance uses the default time zone, so the hour and minute are checked in
        // local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(8, at.get(Calendar.MINUTE));
        // The next 14:08 can fall anywhere from setup time to one day after it; set up at 15:00,
        // the trigger is 14:08 the next day, still within after plus INTERVAL_DAY.
        assertTrue(alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= after + AlarmManager.INTERVAL_DAY);

        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RepeatNotification.class.getName(), broadcast.getComponent().getClassName());
        // Sending the saved PendingIntent delivers the broadcast to RepeatNotification, which is
        // expected to post exactly one notification.
        alarm.operation.send();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("PDF转换器", notification.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must open SplashActivity, read from the content intent's saved
        // intent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Job 2: share app, rate, feedback and user centre of the navigation menu. */
    @Test
    public void navigationMenuSendsItsIntents() {
        openHome();
        NavigationView navigation = home.findViewById(R.id.nav_view);

        // performIdentifierAction runs the menu item's handler as if tapped; share and feedback go
        // through a chooser, which chosen unwraps.
        navigation.getMenu().performIdentifierAction(R.id.mnChiaSe, 0);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String store = "http://play.google.com/store/apps/details?id=" + home.getPackageName();
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        navigation.getMenu().performIdentifierAction(R.id.mnDanhGia, 0);
        Intent rate = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
        // A resolvable activity is registered for the web store link, and checkActivities(true)
        // makes starting an unresolvable intent fail, so the second rate tap is expected to start
        // the web link instead of the market one.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        navigation.getMenu().performIdentifierAction(R.id.mnDanhGia, 0);
        assertEquals(store, nextStarted(home).getDataString());
        // Turned off again so the feedback chooser below is started without a resolution check.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        navigation.getMenu().performIdentifierAction(R.id.mnPhanHoi, 0);
        Intent feedback = chosen();
        assertEquals("feedback@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        navigation.getMenu().performIdentifierAction(R.id.user, 0);
        assertUserCentre();
    }

    /**
     * Reads the next started intent, requires it to be a chooser and returns the intent it wraps
     * in EXTRA_INTENT.
     */
    private Intent chosen() {
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
