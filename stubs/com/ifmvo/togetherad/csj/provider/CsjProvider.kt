/*
 * Stand-in for the ad SDK's CSJ provider: only keeps the native-express size the app asks for;
 * no ad is loaded with it.
 */
package com.ifmvo.togetherad.csj.provider

class CsjProvider {
    object NativeExpress {
        var acceptedWidth = 0f
            private set
        var acceptedHeight = 0f
            private set

        fun setExpressViewAcceptedSize(width: Float, height: Float) {
            acceptedWidth = width
            acceptedHeight = height
        }
    }
}
