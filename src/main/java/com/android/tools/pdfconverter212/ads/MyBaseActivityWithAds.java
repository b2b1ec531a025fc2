package com.android.tools.pdfconverter212.ads;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the other screens. No ad network exists, so it adds nothing to AppCompatActivity.
 */
public class MyBaseActivityWithAds extends AppCompatActivity {
}
