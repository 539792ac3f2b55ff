/*
 * Shows one knowledge article whose title, text and image come from the "title", "content" and
 * "image" arguments, with a back icon that pops the router. onViewCreated binds the views first,
 * then fills them and attaches the listener, because both later steps read the lateinit fields.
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
import com.zennora.king.R

@Route(path = "/module_king/knowledge")
class WifiKnowledgeFragment : BaseFragment() {

    /**
     * These lateinit views are assigned only in bindViews; reading them earlier throws.
     */
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ivImage: ImageView
    private lateinit var tvContent: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout comes from com.xky.hxsjzl.R while some view ids come from com.zennora.king.R, so
        // both resource sets must define these names.
        return inflater.inflate(com.xky.hxsjzl.R.layout.fragment_wifi_knowledge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        fillContent()
        bindListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindViews(view: View) {
        ivBack = view.findViewById(R.id.iv_back)
        tvTitle = view.findViewById(com.xky.hxsjzl.R.id.top_name_toolbar)
        ivImage = view.findViewById(com.xky.hxsjzl.R.id.imageView)
        tvContent = view.findViewById(R.id.tv_content)
    }

    private fun bindListeners() {
        ivBack.setOnClickListener {
            router.goBack()
        }
    }

    private fun fillContent() {
        // A missing key yields ""; missing arguments give null, which leaves the TextView empty.
        tvTitle.text = this.arguments?.getString("title", "")
        tvContent.text = this.arguments?.getString("content", "")
        // The image is set only when arguments exist; without them the layout's own image stays.
        this.arguments?.let {
            val image = it.getInt("image");
            ivImage.setImageResource(image)
        }
    }
}
