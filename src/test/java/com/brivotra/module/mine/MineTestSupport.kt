package com.brivotra.module.mine

import aa.w001.ShellTestSupport
import aa.w001.MainActivity
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.brivotra.module.mine.repository.UserRepository
import com.brivotra.module.mine.service.MineService
import com.brivotra.module.mine.viewmodel.UserInfoViewModel
import com.zennora.king.fragment.KingMainFragment
import configs.Constants
import data.UserInfoEntity
import livedata.CoinInfoLiveData
import livedata.LiveDataHolder
import livedata.LoginLiveData
import livedata.TokenLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

/** What the mine tests share: the backend stand-in, the app launched to its tabs, waiting. */
object MineTestSupport {

    /**
     * Starts the backend stand-in, the app as on a phone where the user agreed earlier (the SDK's
     * once-per-process state set back first, so its device store is this test's application's),
     * and empties the local user store (a process-wide database).
     */
    fun freshStart() {
        // The SDK state goes back before the store is emptied, so its device store belongs to this
        // test's application.
        ShellTestSupport.agreedEarlier()
        // This must run before anything posts to these LiveData.
        unstick(UserLiveData, LiveDataHolder, LoginLiveData, CoinInfoLiveData, WxBindStateLiveData, TokenLiveData)
        // This runs on a worker thread, because Room refuses the main thread.
        onWorker { UserRepository.instance.database.userDao.deleteAll() }
        MineService.saveUserInfo(UserInfoEntity())
        // Review mode lets the splash go straight to the tabbed home.
        Constants.AppSettings.isDynamicReview = true
    }

    /** The launcher's main activity, run to the tabbed home (in review the splash goes straight there). */
    fun launchHome(): MainActivity {
        val activity = ShellTestSupport.launchMain().get()
        // One second of looper time lets the splash's delayed steps run.
        idle(Duration.ofMillis(1000))
        assertTrue(activity.mRouter!!.currentFragment is KingMainFragment)
        return activity
    }

    /**
     * Robolectric drops the main looper's queue between tests: a post made as an earlier test ended
     * never lands, and the app's process-wide LiveData would take every later post for that one.
     */
    private fun unstick(vararg data: LiveData<*>) {
        // LiveData.postValue schedules a delivery only when mPendingData is NOT_SET. A value left
        // pending by a dropped post blocks every later post, so it is set back.
        val pending = LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        data.forEach { pending.set(it, notSet) }
    }

    fun idle(time: Duration = Duration.ZERO) {
        shadowOf(Looper.getMainLooper()).idleFor(time)
    }

    /** Lets the main looper and the app's worker threads run until [done] holds (or fails after 10 s). */
    fun waitUntil(what: String, done: () -> Boolean) {
        // nanoTime is used because it is monotonic, so a clock change cannot end the wait early or
        // late.
        val end = System.nanoTime() + 10_000_000_000L
        while (true) {
            // The looper runs before the check, so results already posted are seen.
            idle()
            if (done()) return
            if (System.nanoTime() > end) throw AssertionError("timed out waiting for: $what")
            Thread.sleep(20)
        }
    }

    /** Room refuses the main thread, which the test runs on. */
    fun <T> onWorker(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching carries an exception from the worker to the test thread, where getOrThrow
        // rethrows it; join makes the result visible here.
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    fun storedUser(): UserInfoEntity? = onWorker { UserRepository.instance.database.userDao.getUser() }

    /** Logs the device in as a phone user, as the phone page's repository call does. */
    fun loginByPhone(phone: String): UserInfoEntity {
        val code = BackendServer.store.sendSmsCode(phone)
        UserInfoViewModel.getRepository().phoneLogin(phone, code)
        waitUntil("phone login of $phone") { storedUser()?.bingPhone == phone }
        return storedUser()!!
    }

    fun clickRow(recycler: RecyclerView, position: Int) {
        // The RecyclerView binds no rows until it is measured and laid out. Without that,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }
}
