package com.android.tools.pdfconverter212.ads;

import android.app.Activity;

import com.android.tools.pdfconverter212.activity.CommonActivity;

/**
 * Base of the home screen: a CommonActivity, so the permissions it asks for and the results it
 * gets go to RequestPermissions. No ad network exists, so it adds nothing else.
 */
public abstract class MyBaseMainActivity extends CommonActivity {
    @Override
    public Activity getInstance() {
        return this;
    }
}
