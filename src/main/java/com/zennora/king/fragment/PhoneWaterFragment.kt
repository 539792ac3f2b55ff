/*
 * Offers start and stop buttons that play and release a water ring sound through
 * PhoneWaterController. Playback is released on the stop tap, on the back tap before leaving, and
 * again when the view is destroyed, so the sound does not keep playing after the screen closes.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseFragment
import com.zennora.king.water.PhoneWaterController
import com.xky.hxsjzl.R

@Route(path = "/king/phone_water")
class PhoneWaterFragment : BaseFragment() {
    /**
     * Declared as objects, the listeners hold no reference to the fragment or its views.
     */
    private object StartClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            PhoneWaterController.playWaterRing()
        }
    }

    private object StopClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            PhoneWaterController.releaseMediaPlayer()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_phone_water, container, false)
    }

    override fun onDestroyView() {
        // Released before super so playback stops while the view is being torn down.
        PhoneWaterController.releaseMediaPlayer()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(com.zennora.king.R.id.iv_back).setOnClickListener {
            PhoneWaterController.releaseMediaPlayer()
            router.goBack()
        }
        view.findViewById<TextView>(R.id.tv_start).setOnClickListener(StartClickListener)
        view.findViewById<TextView>(R.id.tv_stop).setOnClickListener(StopClickListener)
    }
}
