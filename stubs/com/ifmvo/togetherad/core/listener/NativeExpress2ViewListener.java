/*
 * Stand-in for the ad SDK's native-express view listener (see AdHelperNativeExpress2).
 */
package com.ifmvo.togetherad.core.listener;

public interface NativeExpress2ViewListener {
    void onAdExposed(String providerType);

    void onAdClicked(String providerType);

    void onAdClose(String providerType);

    void onAdRenderSuccess(String providerType);

    void onAdRenderFailed(String providerType);
}
