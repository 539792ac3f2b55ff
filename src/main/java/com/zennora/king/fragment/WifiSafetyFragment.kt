/*
 * Shows the static Wi-Fi safety page at route /king/wifi_safety, whose only behaviour is a back
 * icon that pops the router.
 */
package com.zennora.king.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.common.BaseFragment
import com.xky.hxsjzl.R

@Route(path = "/king/wifi_safety")
class WifiSafetyFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is from com.xky.hxsjzl.R, but iv_back is looked up through com.zennora.king.R.
        return inflater.inflate(R.layout.fragment_wifi_safety, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back icon is wired once the view exists, and a tap pops this page through the
        // router.
        view.findViewById<ImageView>(com.zennora.king.R.id.iv_back).setOnClickListener {
            router.goBack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
