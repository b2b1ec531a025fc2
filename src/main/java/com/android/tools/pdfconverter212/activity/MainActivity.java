/*
 * Home screen with three tabs that swap a fragment into the container: convert to PDF, convert
 * from PDF, and PDF tools. onCreate must call addControls first, since it finds the views and sets
 * fragmentManager. It then calls addEvent to wire listeners, highlight the first tab and schedule
 * the alarm, and finally setFragment to show the first tab. The screen also asks for camera and
 * storage permissions when either is missing, handles drawer items for sharing, rating, feedback
 * and the account screen, and sets a daily repeating alarm that broadcasts to RepeatNotification.
 */
package com.android.tools.pdfconverter212.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.gz3create.module_ad.vip.ChickVIPAnnotation;
import cn.gz3create.scyh_account.ScyhAccountLib;
import cn.gz3create.scyh_account.onClick.OnMultiClickListener;

import com.android.tools.pdfconverter212.R;
import com.android.tools.pdfconverter212.RepeatNotification;
import com.android.tools.pdfconverter212.ads.MyBaseMainActivity;
import com.android.tools.pdfconverter212.fragment.ConvertFromPDFFragment;
import com.android.tools.pdfconverter212.fragment.ConvertToPDFFragment;
import com.android.tools.pdfconverter212.fragment.PDFToolFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends MyBaseMainActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    Toolbar mToolbar;
    ImageView mImageSetting;
    TextView mTxtToPDF, mTxtFromPDF, mTxtToolPDF;
    FrameLayout mContainer;
    FragmentManager fragmentManager;
    /**
     * Broadcast for RepeatNotification; created in addEvent and then used by pushNotification.
     */
    PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        addControls();
        addEvent();
        setFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as -1. Only 0 is acted on, which moves back to the first tab; any
        // other value leaves the current tab showing.
        int index = intent.getIntExtra("index", -1);
        if (index == 0) {
            setBackground(mTxtToPDF, mTxtFromPDF, mTxtToolPDF);
            setFragment();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtToPDF://Vào màn hình tạo mới
                setBackground(mTxtToPDF, mTxtFromPDF, mTxtToolPDF);
                setFragment();
                break;
            case R.id.txtFromPDF://Vào màn hình chuyển đổi khác
                setBackground(mTxtFromPDF, mTxtToPDF, mTxtToolPDF);
                // replace drops whatever fragment the container holds. Each tap creates a new
                // instance, so no tab keeps its earlier state.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, new ConvertFromPDFFragment());
                fragmentTransaction.commit();
                break;
            case R.id.txtToolPDF://Vào màn hình công cụ
                setBackground(mTxtToolPDF, mTxtToPDF, mTxtFromPDF);
                FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                fragmentTransaction1.replace(R.id.container, new PDFToolFragment());
                fragmentTransaction1.commit();
                break;
            case R.id.imgSetting://Vào màn hình cài đặt
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }


    /**
     * Shows the first tab and is called from onCreate, onClick and onNewIntent. It needs
     * fragmentManager, so it must not run before addControls.
     */
    @ChickVIPAnnotation
    private void setFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, new ConvertToPDFFragment());
        fragmentTransaction.commit();
    }

    /**
     * The first view gets the tab background and light text, and the other two lose their
     * background and turn black. Callers always pass all three tabs, so exactly one looks
     * selected.
     */
    private void setBackground(TextView selectView, TextView noView1, TextView noView2) {
        selectView.setBackgroundResource(R.drawable.background_tab);
        selectView.setTextColor(getResources().getColor(R.color.color_while));
        noView1.setBackground(null);
        noView1.setTextColor(getResources().getColor(R.color.black));
        noView2.setBackground(null);
        noView2.setTextColor(getResources().getColor(R.color.black));
    }

    private void addEvent() {
        mTxtToPDF.setOnClickListener(this);
        mTxtFromPDF.setOnClickListener(this);
        mTxtToolPDF.setOnClickListener(this);
        mImageSetting.setOnClickListener(this);
        setBackground(mTxtToPDF, mTxtFromPDF, mTxtToolPDF);
        Intent intent = new Intent(this, RepeatNotification.class);
        // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on each onCreate
        // and updates it instead of making another. This must come before pushNotification, which
        // reads the field.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        pushNotification();
    }

    private void addControls() {
        mTxtToPDF = findViewById(R.id.txtToPDF);
        mTxtFromPDF = findViewById(R.id.txtFromPDF);
        mTxtToolPDF = findViewById(R.id.txtToolPDF);
        mImageSetting = findViewById(R.id.imgSetting);
        mToolbar = findViewById(R.id.toolbar);
        mContainer = findViewById(R.id.container);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Set here because setFragment, which runs after addControls, uses it.
        fragmentManager = getSupportFragmentManager();
        // Camera and storage are requested together under request code 111 while either is missing.
        int cameraPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || storagePermission != PackageManager.PERMISSION_GRANTED) {
            String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(MainActivity.this, permission, 111);
        }
        findViewById(R.id.user).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ScyhAccountLib.getInstance().userCenter(MainActivity.this);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Every item, handled or not, returns true, so the selection counts as handled.
        switch (menuItem.getItemId()) {
            case R.id.mnChiaSe:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // The share text is the app's store page, built from the package name.
                String shareMessage = "http://play.google.com/store/apps/details?id=" + getPackageName();
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // createChooser asks the user to pick the target app each time, even when a
                // default is set.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_one)));
                break;
            case R.id.mnDanhGia:
                // Tries the store app's scheme first. If no activity handles it, the
                // ActivityNotFoundException falls back to the web page for the same package.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store in its own new task each time and keep it out of the
                // history once the user leaves it.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.mnPhanHoi:
                Intent intent2 = new Intent(Intent.ACTION_SEND);
                intent2.setType("text/email");
                intent2.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getResources().getString(R.string.EmailFeedback)});
                intent2.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.feedback_app));
                startActivity(Intent.createChooser(intent2, getResources().getString(R.string.send_feesback)));
                break;
            // Does the same as tapping the user view that addControls sets up.
            case R.id.user:
                ScyhAccountLib.getInstance().userCenter(MainActivity.this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Schedules the daily RepeatNotification alarm.
     */
    private void pushNotification() {
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(
                Context.ALARM_SERVICE);
        Calendar currentCalendar = Calendar.getInstance();
        // Targets 14:08 today, keeping the current seconds. For example, at 15:00 that time has
        // already passed, so compareTo gives a negative value and the alarm moves to 14:08
        // tomorrow; at 09:00 it stays today.
        currentCalendar.set(Calendar.HOUR_OF_DAY, 14);
        currentCalendar.set(Calendar.MINUTE, 8);
        if (currentCalendar.getTime().compareTo(new Date()) < 0) {
            currentCalendar.add(Calendar.DATE, 1);
        }
        // RTC_WAKEUP wakes the device, and inexact repeating lets delivery drift around a one-day
        // interval. Setting the alarm again with an equal PendingIntent replaces the earlier one,
        // so each onCreate reschedules rather than adding another alarm.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                currentCalendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
