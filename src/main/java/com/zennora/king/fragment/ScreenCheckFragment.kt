/*
 * Shows a full-screen layout whose background steps through a fixed list of three colors on each
 * tap, with a back button that returns through the router. The color index lives only in
 * onViewCreated's closure, so it restarts at zero whenever the view is created again.
 */
package com.zennora.king.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseFragment
import com.xky.hxsjzl.R

@Route(path = "/king/screen_check")
class ScreenCheckFragment : BaseFragment() {

    lateinit var rootLayout: ConstraintLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_screen_check, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(com.zennora.king.R.id.iv_back).setOnClickListener {
            router.back()
        }

        rootLayout = view.findViewById(R.id.layout_root)

        val colors = listOf("#FC0300", "#F1FC00", "#002EFC")
        // The background is not set here, so the first tap moves straight to the second entry, and
        // the first entry only appears after wrapping.
        var colorIndex = 0

        rootLayout.setOnClickListener {
            // The modulo keeps the index in 0..2; for example, from 2 the result is (2 + 1) % 3 =
            // 0.
            colorIndex = (colorIndex + 1) % colors.size
            val newColor = Color.parseColor(colors[colorIndex])
            rootLayout.setBackgroundColor(newColor)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
