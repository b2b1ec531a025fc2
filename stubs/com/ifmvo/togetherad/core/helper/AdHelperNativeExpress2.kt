/*
 * Stand-in for the ad SDK's native-express helper: no ad network; every request reports that no
 * ad came, and show draws nothing.
 */
package com.ifmvo.togetherad.core.helper

import android.app.Activity
import android.view.ViewGroup
import com.ifmvo.togetherad.core.listener.NativeExpress2Listener
import com.ifmvo.togetherad.core.listener.NativeExpress2ViewListener

class AdHelperNativeExpress2(activity: Activity, private val alias: String, adCount: Int) {

    fun getExpress2List(listener: NativeExpress2Listener) {
        listener.onAdStartRequest(alias)
        listener.onAdFailedAll(alias)
    }

    fun destroyAllExpress2Ad() {
    }

    companion object {
        fun show(activity: Activity, adObject: Any?, container: ViewGroup?, template: Any?, listener: NativeExpress2ViewListener?) {
            listener?.onAdRenderFailed("")
        }
    }
}
