/*
 * Runs a screen with six one-tap check-ins, two navigation shortcuts, a stopwatch and rotating
 * tips. onViewCreated binds views before attaching listeners, because every listener reads
 * lateinit view fields. The stopwatch's state is shared through timerTask and elapsedMillis by the
 * button handler, a background TimerTask and the lifecycle callbacks. The task is cancelled when
 * the view goes and the Timer thread only when the fragment goes.
 */
package com.zennora.king.fragment

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.lib.common.BaseFragment
import com.xky.hxsjzl.R

import java.util.Timer
import java.util.TimerTask

class LifeFragment : BaseFragment() {

    private lateinit var ivFun1: ImageView
    private lateinit var ivFun2: ImageView
    private lateinit var ivFun3: ImageView
    private lateinit var ivFun4: ImageView
    private lateinit var ivFun5: ImageView
    private lateinit var ivFun6: ImageView
    private lateinit var tvTime: TextView
    private lateinit var tvBtnTime: TextView

    // 定义一个全局的计时任务变量，以便可以取消它
    private var timerTask: TimerTask? = null
    // 定义一个计时器
    private var timer = Timer()
    // 计时器的时间（毫秒）
    private var elapsedMillis: Long = 0

    private lateinit var layoutFun1: ConstraintLayout
    private lateinit var layoutFun2: ConstraintLayout

    private lateinit var tvBtnSwitch: TextView
    private lateinit var tvKnowledge: TextView
    var knowledgeIndex = 0
    private var tips = listOf(
        "当看到喜欢的人或物时，人的瞳孔将放大45%",
        "岳母给岳飞背上刺的是“尽忠报国”而非“精忠报国”",
        "人们在吃香蕉的时候最容易招蚊子",
        "人不会因为屏息而死",
        "玫瑰其实跟苹果是一个科的， 百合跟大蒜是一个科的",
        "滴眼药水的时候微微张嘴，眼珠就不乱转了",
        "风油精是可以吃的，口服可以治疗咽喉疼痛",
        "人的血管首尾相连可达9.6万公里",
        "牙齿最健康的颜色是淡黄色",
        "你身体的几乎一半热量是通过头顶失掉的"
    )

    private fun initClickListeners() {
        // Each check-in image disables itself and turns gray after one tap. That state lives only
        // on the view object, so a recreated view starts enabled and in color again.
        ivFun1.setOnClickListener {
            it.isEnabled = false
            applyGrayscale(it)

            showToast("打卡成功")
        }
        ivFun2.setOnClickListener {
            it.isEnabled = false
            applyGrayscale(it)

            showToast("打卡成功")
        }
        ivFun3.setOnClickListener {
            it.isEnabled = false
            applyGrayscale(it)

            showToast("打卡成功")
        }
        ivFun4.setOnClickListener {
            it.isEnabled = false
            applyGrayscale(it)

            showToast("打卡成功")
        }
        ivFun5.setOnClickListener {
            it.isEnabled = false
            applyGrayscale(it)

            showToast("打卡成功")
        }
        ivFun6.setOnClickListener {
            it.isEnabled = false
            applyGrayscale(it)

            showToast("打卡成功")
        }
        // 跳转BMI
        layoutFun1.setOnClickListener {
            router.navigate("/king/bmi")
        }
        // 跳转健康页面
        layoutFun2.setOnClickListener {
            router.navigate("/moudule_king/home_health")
        }

        tvBtnTime.setOnClickListener {
            // The button has three states, read from the shared fields. No task and zero time
            // means idle, so it starts; a live task means running, so it stops; no task with
            // nonzero time means stopped, so it resets to zero.
            if (timerTask == null && elapsedMillis == 0L) {
                // 计时器未开始，开始计时
                tvBtnTime.text = "结束计时"

                // 创建一个新的TimerTask并安排它
                elapsedMillis = 1L
                timerTask = object : TimerTask() {
                    override fun run() {
                        // Runs on the Timer thread, not the UI thread, so the text update is
                        // posted back through runOnUiThread. The first run fires after one
                        // second, so the display shows 00:00:01 one second after the start.
                        elapsedMillis += 1000L // 每次执行时增加1000毫秒
                        requireActivity().runOnUiThread {
                            tvTime.text = formatTime(elapsedMillis)
                        }
                    }
                }
                // 安排任务以每1000毫秒执行一次
                timer.schedule(timerTask, 1000, 1000)
            } else if (timerTask != null) {
                // 计时器已开始，暂停计时
                tvBtnTime.text = "计时清零"
                // A cancelled TimerTask cannot be scheduled again, so the next start builds a
                // fresh one.
                timerTask?.cancel()
                timerTask = null
            } else {
                tvBtnTime.text = "开始计时"
                // 计时器已暂停，重置计时
                elapsedMillis = 0L
                tvTime.text = formatTime(elapsedMillis)
            }
        }
        tvBtnSwitch.setOnClickListener {
            // The modulo wraps the index around the list. With ten tips, the eleventh tap has
            // knowledgeIndex 10 and shows tips[0] again.
            tvKnowledge.text = tips[knowledgeIndex % tips.size]
            knowledgeIndex++
        }
    }

    /**
     * Truncates to whole seconds, then splits them into hours, minutes and seconds. For 3,725,000
     * ms that is 3725 s, giving "01:02:05". Hours are not capped, so 100 hours prints three
     * digits.
     */
    fun formatTime(milliseconds: Long): String {
        val seconds = milliseconds / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        // 使用%02d来确保数字总是以两位数显示，不足两位数时前面补零
        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_life, container, false)
    }

    override fun onDestroyView() {
        // 在Fragment销毁时取消计时器
        timerTask?.cancel()
        timerTask = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The Timer is kept across views, so its thread ends only with the fragment.
        timer.cancel()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initData()
        initClickListeners()
    }

    private fun initData() {

    }

    private fun bindViews(view: View) {
        ivFun1 = view.findViewById(R.id.iv_fun_1)
        ivFun2 = view.findViewById(R.id.iv_fun_2)
        ivFun3 = view.findViewById(R.id.iv_fun_3)
        ivFun4 = view.findViewById(R.id.iv_fun_4)
        ivFun5 = view.findViewById(R.id.iv_fun_5)
        ivFun6 = view.findViewById(R.id.iv_fun_6)
        tvTime = view.findViewById(R.id.tv_time)
        tvBtnTime = view.findViewById(R.id.tv_btn_time)
        layoutFun1 = view.findViewById(R.id.layout_life_f_1)
        layoutFun2 = view.findViewById(R.id.layout_life_f_2)
        tvBtnSwitch = view.findViewById(R.id.tv_knowledge_switch)
        tvKnowledge = view.findViewById(R.id.tv_knowledge)
    }

    /**
     * Draws the view through a hardware layer whose paint has a zero-saturation color matrix, so
     * everything it renders appears gray without its drawable being changed.
     */
    private fun applyGrayscale(view: View) {
        val paint = Paint()
        val colorMatrix = ColorMatrix()
        colorMatrix.setSaturation(0f) // 将饱和度设置为0，即灰度
        val filter = ColorMatrixColorFilter(colorMatrix)
        paint.colorFilter = filter
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }
}
