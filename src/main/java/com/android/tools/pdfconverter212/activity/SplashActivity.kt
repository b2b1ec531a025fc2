/*
 * Customizes ADSplashActivity by overriding its hooks with fixed values: storage and camera
 * permissions, the launcher icon, a fixed app name, and 0, null and false for the logo, background
 * and animation flag.
 */
package com.android.tools.pdfconverter212.activity

import android.Manifest
import android.graphics.drawable.Drawable

import cn.gz3create.module_ad.ADSplashActivity

import com.android.tools.pdfconverter212.R

class SplashActivity : ADSplashActivity() {
    override fun setLogoRes(): Int {
        return 0
    }

    /**
     * All three permissions are handed to the base class in this order.
     */
    override fun setPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
        )
    }

    override fun isAnimator(): Boolean {
        return false
    }

    override fun setAppName(): String? {
        return "PDF转换器"
    }

    override fun setIconRes(): Int {
        return R.mipmap.ic_launcher
    }

    override fun setRootBackground(): Drawable? {
        return null
    }


}
