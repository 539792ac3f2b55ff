package com.android.sdk.mod

/** One permission to ask for, with the title and text that explain it to the user. */
data class PermissionEntity(val permission: String, val title: String, val desc: String)
