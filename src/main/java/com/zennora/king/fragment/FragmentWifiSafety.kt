/*
 * Runs a timed Wi-Fi check screen in two phases and then leaves it. The first phase starts from
 * setupContent. A 4000 ms countdown ticks every 650 ms, moves a highlight down the six check items
 * and takes the progress bar to 50. When it finishes, startScanPhase swaps the lottie views and
 * runs a 5000 ms countdown that raises progress toward 100. If the fragment is still visible, it
 * then goes back and opens the "/king/wifi_safety" route. Meanwhile NetSpeedTimer posts speed
 * strings through speedHandler; these update the speed text and currentSpeed, which decides when
 * the second lottie's animation is cancelled.
 */
package com.zennora.king.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.lib.common.BaseFragment
import com.zennora.king.adapter.AccountOrPayAdapter
import com.zennora.king.data.SecurityAccountOrPay
import com.zennora.king.netspeed.NetSpeedTimer
import com.zennora.king.netspeed.SpeedCallback
import com.xky.hxsjzl.R

@Route(path = "/king/wifi_scan")
class FragmentWifiSafety : BaseFragment() {
    companion object {
        //检测点之间的检测时间
        const val SECURITY_CHECK_STEP = 650L

        //检测完成的时间
        const val SECURITY_CHECK_DURATION = 4000L

        //测试网速的时间
        const val SCAN_DURATION = 5000L
    }

    private lateinit var toolbar: Toolbar

    /**
     * Latest speed string from NetSpeedTimer; onScanAnimationUpdate parses it as an Int.
     */
    private var currentSpeed: String = "0"

    /**
     * Stays true until the second lottie's first pass reaches fraction 1, so only later passes can
     * be cut short by speed.
     */
    private var firstAnimationRunning = true

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Messages other than MSG_NET_SPEED are ignored.
     */
    private val speedHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == NetSpeedTimer.MSG_NET_SPEED) {
                val speedValue = msg.obj as String
                LogUtils.d("current net speed  = $speedValue")
                currentSpeed = speedValue
                speedNumberView.text = speedValue
            }
        }
    }

    //wifi检测列表
    private lateinit var recyclerView: RecyclerView
    private lateinit var mWifiAdapter: AccountOrPayAdapter
    /**
     * The timers set scanState 0 on a finished item and 1 on the next one, so only the first item
     * starts at 1.
     */
    private val securityItems: List<SecurityAccountOrPay> =
        listOf(
            SecurityAccountOrPay(
                "检测wifi网络是否存在风险",
                scanState = 1
            ),
            SecurityAccountOrPay("检测wifi网络是否被监听"),
            SecurityAccountOrPay("检测wifi网络当前连接设备数"),
            SecurityAccountOrPay("检测wifi网络传输能力"),
            SecurityAccountOrPay("最大网速检测"),
            SecurityAccountOrPay("网络延时检测")
        )

    private lateinit var wifiDescView: AppCompatTextView
    private lateinit var progressView: ProgressBar
    private lateinit var speedNumberView: AppCompatTextView

    //第一次roll的lottie
    private lateinit var lottieWifiOne: LottieAnimationView

    //第二次roll的lottie
    private lateinit var lottieWifiTwo: LottieAnimationView
    private lateinit var layoutLottieTwo: ConstraintLayout

    /**
     * Stays null if building or starting the speed timer throws, hence the safe calls.
     */
    private var netSpeedTimer: NetSpeedTimer? = null
    private lateinit var mTimerOne: CountDownTimer
    private lateinit var mTimerTwo: CountDownTimer


    /**
     * A higher speed cancels the animation earlier. For example, currentSpeed "30" falls in
     * 21..50, so the first update whose fraction lies in 0.65–0.74 cancels it. Speed 0 never
     * cancels, and a value outside every range cancels on the first update. If no update frame
     * lands inside a window, that pass is not cut short.
     */
    private fun onScanAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction
        if (firstAnimationRunning == false) {
            val speed = currentSpeed.toInt()
            when (speed) {
                0 -> {

                }

                1 -> {
                    if (fraction >= 0.98 && fraction <= 0.99) {
                        animation.cancel()
                    }
                }

                2 -> {
                    if (fraction >= 0.96 && fraction <= 0.98) {
                        animation.cancel()
                    }
                }

                3 -> {
                    if (fraction >= 0.91 && fraction <= 0.96) {
                        animation.cancel()
                    }
                }

                in 4..10 -> {
                    if (fraction >= 0.85 && fraction <= 0.90) {
                        animation.cancel()
                    }
                }

                in 11..20 -> {
                    if (fraction >= 0.75 && fraction <= 0.84) {
                        animation.cancel()
                    }
                }

                in 21..50 -> {
                    if (fraction >= 0.65 && fraction <= 0.74) {
                        animation.cancel()
                    }
                }

                in 51..100 -> {
                    if (fraction >= 0.55 && fraction <= 0.64) {
                        animation.cancel()
                    }
                }

                in 101..200 -> {
                    if (fraction >= 0.45 && fraction <= 0.54) {
                        animation.cancel()
                    }
                }

                in 201..500 -> {
                    if (fraction >= 0.25 && fraction <= 0.44) {
                        animation.cancel()
                    }
                }

                else -> {
                    animation.cancel()
                }
            }
        } else if (fraction == 1f) {
            firstAnimationRunning = false
        }
    }

    /**
     * 扫描wifi接入设备的时间
     */
    @SuppressLint("RestrictedApi")
    private fun startScanPhase() {
        wifiDescView.text = "正在扫描网络在线设备"
        // Repeat count 1 plays the animation twice. Only the second pass can be cancelled, because
        // the first sets the flag.
        lottieWifiTwo.repeatCount = 1
        lottieWifiTwo.addAnimatorUpdateListener {
            onScanAnimationUpdate(it)
        }
        val countDownTimer = object : CountDownTimer(SCAN_DURATION, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The step counts ticks from 1, since the first tick arrives just under 5000 ms:
                // (5000-4995)/1000+1 = 1, giving 60 %. Later ticks give 70, 80 and so on,
                // continuing from the 50 % left by the first phase.
                val step = ((SCAN_DURATION - millisUntilFinished) / 1000 + 1).toInt()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressView.setProgress(step * 10 + 50, true)
                } else {
                    progressView.progress = step * 10 + 50
                }
                // From the third tick, about two seconds in, the text switches to the max-speed
                // test.
                if (step > 2) {
                    wifiDescView.text = "正在进行最高网速测试"
                }
            }

            override fun onFinish() {

                // Navigation happens only while the fragment is visible, so a fragment that has
                // left the screen does not navigate.
                if (isVisible) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressView.setProgress(100, true)
                    } else {
                        progressView.progress = 100
                    }

                    router.back()
                    router.navigate("/king/wifi_safety")
                }

            }
        }
        countDownTimer.start()
        // Kept so onDestroy can cancel it. It is assigned only after the first phase ends, which
        // is why onDestroy checks isInitialized.
        mTimerTwo = countDownTimer
    }

    /**
     * True shows the second lottie's container and hides the first lottie; false does the reverse.
     */
    private fun toggleLottieLayout(isShow: Boolean) {
        if (isShow) {
            lottieWifiOne.isGone = true
            layoutLottieTwo.isVisible = true
        } else if (isShow == false) {
            lottieWifiOne.isVisible = true
            layoutLottieTwo.isGone = true
        }
    }

    /**
     * Needs the views bound in onViewCreated before it runs.
     */
    fun setupContent() {
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                router.back()
            }

        })
        wifiDescView.text = "正在检测网络安全性能"
        recyclerView.layoutManager =LinearLayoutManager(context)
        mWifiAdapter = AccountOrPayAdapter()
        mWifiAdapter.addData(securityItems)
        recyclerView.adapter = mWifiAdapter
        try {
            // Polls every second after a two-second delay, reporting through speedHandler.
            netSpeedTimer = NetSpeedTimer(activity, SpeedCallback(), speedHandler)
                .setPeriod(1000)
                .setDelay(2000)
            netSpeedTimer?.start()
        } catch (e: Exception) {
            LogUtils.d("mNetSpeedTimer =========  error")
        }
        val countDownTimer = object : CountDownTimer(SECURITY_CHECK_DURATION, SECURITY_CHECK_STEP) {
            override fun onTick(millisUntilFinished: Long) {
                // Elapsed time over 650 ms gives the index of the item just finished. For example,
                // m = 2690 gives (4000-2690)/650 = 2, marking item 2 done and item 3 in progress
                // at 20 %.
                val step = ((SECURITY_CHECK_DURATION - millisUntilFinished) / SECURITY_CHECK_STEP).toInt()
                try {
                    // At the last index, step+1 is out of range, so the catch skips that tick's
                    // update entirely; onFinish then marks the last item.
                    mWifiAdapter.data[step].scanState = 0
                    mWifiAdapter.data[step + 1].scanState = 1
                    mWifiAdapter.data[step].iconShow = true
                    // Two rows change per tick: the finished item and the next one.
                    mWifiAdapter.notifyItemRangeChanged(step, 2)
                    recyclerView.scrollToPosition(step)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressView.setProgress(step * 10, true)
                    } else {
                        progressView.progress = step * 10
                    }
                } catch (e:Exception) {
                    LogUtils.d("Exception = ${e.message}")
                }

            }

            override fun onFinish() {
                // Marks the final item done, since the tick that reaches it can end in the caught
                // exception.
                val lastIndex = mWifiAdapter.data.size - 1
                mWifiAdapter.data[lastIndex].scanState = 0
                mWifiAdapter.data[lastIndex].iconShow = true
                mWifiAdapter.notifyItemChanged(lastIndex)
                toggleLottieLayout(true)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressView.setProgress(50, true)
                } else {
                    progressView.progress = 50
                }
                // Started only here, so the scan phase always follows the security checks.
                startScanPhase()
            }
        }
        countDownTimer.start()
        mTimerOne = countDownTimer
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wifi_safety_loading, container, false)
    }

    override fun onDestroy() {
        // Either timer may not exist yet if the view was never created or the first phase has not
        // finished.
        if (::mTimerOne.isInitialized) {
            mTimerOne.cancel()
        }
        if (::mTimerTwo.isInitialized) {
            mTimerTwo.cancel()
        }
        // Stops speed polling so speedHandler gets no further messages after destruction.
        netSpeedTimer?.stop()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        speedNumberView = view.findViewById(R.id.tv_speed_number)
        toolbar = view.findViewById(R.id.top_toolbar)
        wifiDescView = view.findViewById(R.id.tv_wifi_desc)
        recyclerView = view.findViewById(R.id.rv_wifi_safety)
        progressView = view.findViewById(R.id.progress_view)
        lottieWifiOne = view.findViewById(R.id.lottie_wifi_one)
        lottieWifiTwo = view.findViewById(R.id.lottie_wifi_two)
        layoutLottieTwo = view.findViewById(R.id.layout_lottie_two)
        // Runs after every view is bound, because setupContent and the timers use these fields.
        setupContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
