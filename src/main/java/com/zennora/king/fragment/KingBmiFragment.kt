/*
 * Computes a body mass index from a height in centimetres and a weight in kilograms typed into two
 * fields, and shows the result when the next button is tapped. onViewCreated looks up the views
 * and attaches the click handlers that read them. The back icon returns through the router.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseFragment
import com.xky.hxsjzl.R

@Route(path = "/king/bmi")
class KingBmiFragment : BaseFragment() {
    var value = 0
    lateinit var iv_back: ImageView

    lateinit var tv_result: TextView
    lateinit var et_height: EditText
    lateinit var et_weight: EditText
    lateinit var tv_next: TextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bmi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_back=view.findViewById(com.zennora.king.R.id.iv_back)
        tv_result=view.findViewById(R.id.tv_result)
        et_height=view.findViewById(R.id.et_height)
        et_weight=view.findViewById(R.id.et_weight)
        tv_next=view.findViewById(R.id.tv_next)
        iv_back.setOnClickListener {
            router.goBack()
        }
        tv_next.setOnClickListener {
            // Text that does not parse as a number, empty text included, counts as not entered.
            if (et_height.text.toString().toFloatOrNull() == null) {
                showToast("请输入身高！")
            return@setOnClickListener
            }
            if (et_weight.text.toString().toFloatOrNull() == null) {
                showToast("请输入体重！")
                return@setOnClickListener
            }
            // The result view is made visible only after both fields pass the number checks.
            tv_result.visibility = View.VISIBLE
            // Dividing by 100 turns centimetres into metres, so 170 and 65 give 1.7 and 65 / 2.89
            // ≈ 22.49. A height of 0 passes the checks, and float division then yields Infinity
            // rather than throwing.
            val heightCm = et_height.text.toString().toFloat() / 100
            val weightKg = et_weight.text.toString().toFloat()
            val bmi = weightKg / (heightCm * heightCm)

            // The float is shown unrounded, for example 22.491348.
            tv_result.text = bmi.toString()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
