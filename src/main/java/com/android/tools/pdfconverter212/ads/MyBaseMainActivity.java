package com.android.tools.pdfconverter212.ads;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the home screen. No ad network exists, so it adds nothing to AppCompatActivity.
 */
public class MyBaseMainActivity extends AppCompatActivity {
}
