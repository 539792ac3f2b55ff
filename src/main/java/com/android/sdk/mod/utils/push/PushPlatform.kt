package com.android.sdk.mod.utils.push

/**
 * The push services whose client ids PushSDK uploads.
 */
enum class PushPlatform {
    /**
     * Adding or reordering constants changes their ordinals.
     */
    GT, HUAWEI, XIAOMI, OPPO, VIVO, FIREBASE
}
