package utils

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Binder
import android.os.Build
import timber.log.Timber

object AppOpsUtils {
    private const val TAG = "AppOpsUtils"
    val opCodeMinus1       = -1

    val opCode0 = 0
    val opCode1 = 1
    val opCode2 = 2
    val opCode3 = 3
    val opCode4 = 4
    val opCode5 = 5
    val opCode6 = 6
    val opCode7 = 7
    val opCode8 = 8
    val opCode9 = 9
    val opCode10 = 10
    val opCode11 = 11
    val opCode12 = 12
    val opCode13 = 13
    val opCode14 = 14
    val opCode15 = 15
    val opCode16 = 16
    val opCode17 = 17
    val opCode18 = 18
    val opCode19 = 19
    val opCode20 = 20
    val opCode21 = 21
    val opCode22 = 22
    val opCode23 = 23
    val opCode24 = 24
    val opCode25 = 25
    val opCode26 = 26
    val opCode27 = 27
    val opCode28 = 28
    val opCode29 = 29
    val opCode30 = 30
    val opCode31 = 31
    val opCode32 = 32
    val opCode33 = 33
    val opCode34 = 34
    val opCode35 = 35
    val opCode36 = 36
    val opCode37 = 37
    val opCode38 = 38
    val opCode39 = 39
    val opCode40 = 40
    val opCode41 = 41
    val opCode42 = 42
    val opCode43 = 43
    val opCode44 = 44
    val opCode45 = 45
    val opCode46 = 46
    val opCode47 = 47
    val opCode48 = 48
    val opCode49 = 49
    val opCode50 = 50
    val opCode51 = 51
    val opCode52 = 52
    val opCode53 = 53
    val opCode54 = 54
    val opCode55 = 55
    val opCode56 = 56
    val opCode57 = 57
    val opCode58 = 58
    val opCode59 = 59
    val opCode60 = 60
    val opCode61 = 61
    /**
     * Both shortcuts pass the raw op number straight to checkOp; the numbers carry no meaning in
     * this object beyond their values.
     */
    fun isOpCode11Allowed(context:Context)= checkOp(context, opCode11)
    fun isOpCode24Allowed(context: Context)= checkOp(context, opCode24)
    @TargetApi(19)
    fun checkOp(context: Context, op: Int): Boolean {
        val version = Build.VERSION.SDK_INT
        Timber.tag(TAG).d("api level: $version")
        // Before API 19 there is no app-op check here, so every op reads as allowed.
        if (version < 19) return true
        Timber.tag(TAG).d("op is $op")
        val packageName = context.applicationContext.packageName
        val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val clazz = manager::class.java
        val name ="checkOpNoThrow"
        val parameterTypes = arrayOf(
                Integer.TYPE, Integer.TYPE, String::class.java
        )
        try {
            // checkOpNoThrow(int, int, String) is looked up by reflection; if the method is absent
            // or refuses access, the exception is caught and the op reads as denied.
            val method = clazz.getDeclaredMethod(name, *parameterTypes)
            // The uid is Binder.getCallingUid(), which outside an incoming binder call is this
            // process's own uid, paired with the app's own package name.
            val parameterArray = arrayOf<Any>(op, Binder.getCallingUid(), packageName)
            val result = method?.invoke(manager, *parameterArray)
            Timber.tag(TAG).d("invoke checkOpNoThrow: $result")
            // Only MODE_ALLOWED counts; any other mode, a non-Int result or a null result falls
            // through to false.
            if (result is Int) {
                if (result == AppOpsManager.MODE_ALLOWED) {
                    Timber.tag(TAG).d("allowed")
                    return true
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("invoke error: $e")
        }

        return false
    }
}
