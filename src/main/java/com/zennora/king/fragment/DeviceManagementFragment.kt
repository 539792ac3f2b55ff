/*
 * Shows the device list kept as one JSON array under the "device_list" preference key, and lets
 * the user add a device through a dialog or remove one by tapping its row. onViewCreated binds the
 * views, builds the adapter on the shared devices list, fills that list from storage, then
 * attaches the row listener. Each change edits devices in place, rewrites the whole list with
 * saveDevices, which also refreshes the empty label, and then notifies the adapter.
 */
package com.zennora.king.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.lib.common.BaseFragment
import com.lib.common.Kue
import com.lib.common.adapter.OnItemClickListener
import com.lib.common.util.Logger
import com.lib.common.util.ToastUtils
import com.zennora.king.adapter.DeviceAdapter
import com.zennora.king.data.DeviceModel
import com.xky.hxsjzl.R
import configs.preferencesOf

/**
 * Registers this fragment under the route path used to navigate to it.
 */
@Route(path = "/king/device_management")
class DeviceManagementFragment : BaseFragment() {
    var backButton: ImageView? = null
    var addButton: ImageView? = null
    var recyclerView: RecyclerView? = null
    var emptyView: TextView? = null
    /**
     * Set in setupViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: DeviceAdapter
    /**
     * The adapter holds this same list object, so it is changed in place and never reassigned, or
     * the screen would stop reflecting edits.
     */
    var devices: MutableList<DeviceModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化视图
        backButton = view.findViewById(com.zennora.king.R.id.iv_back)
        addButton = view.findViewById(R.id.iv_add)
        recyclerView = view.findViewById(R.id.recyclerView)
        emptyView = view.findViewById(com.zennora.king.R.id.tv_empty)

        // 初始化适配器和按钮监听
        setupViews()
        
        // 加载数据
        loadDevices()
        
        // 设置点击监听
        setupItemClickListener()
    }

    private fun setupViews() {
        // 初始化适配器
        adapter = DeviceAdapter(devices)
        recyclerView?.adapter = adapter

        // 返回按钮点击
        backButton?.setOnClickListener {
            // Goes back through the router that the base class provides.
            router.navigateBack()
        }

        // 添加按钮点击
        addButton?.setOnClickListener {
            Logger.d("showAddDialog")
            showAddDialog()
        }
    }

    private fun setupItemClickListener() {
        // 设置删除点击监听
        adapter.setOnItemClickListener(object : OnItemClickListener<String> {
            override fun onItemClick(item: String?, view: View, position: Int) {
                // Removes the entry at the adapter position, which matches the list index because
                // the adapter is built on this same list; the save must follow so the stored copy
                // matches what is shown. A row already being removed reports NO_POSITION.
                if (position == RecyclerView.NO_POSITION) return
                devices.removeAt(position)
                saveDevices()
                adapter.notifyItemRemoved(position)
                adapter.notifyItemChanged(position)
            }
        })
    }

    private fun loadDevices() {
        // Appends to the list the adapter already holds rather than swapping in a new list.
        devices.addAll(readDevices())
        
        adapter.notifyDataSetChanged()
        updateEmptyView()
    }

    /**
     * A missing or empty stored value gives an empty list; otherwise each array element becomes a
     * DeviceModel in stored order, so "[{…},{…}]" yields two devices. Text that is not a JSON
     * array makes parse or asJsonArray throw.
     */
    private fun readDevices(): List<DeviceModel> {
        // 从SharedPreferences加载设备列表
        val deviceListJson = preferencesOf(Kue.getContext()).getString("device_list", null)
        val list = ArrayList<DeviceModel>()
        if (!deviceListJson.isNullOrEmpty()) {
            val jsonArray = JsonParser().parse(deviceListJson).asJsonArray
            for (element in jsonArray) {
                val device = Gson().fromJson(element, DeviceModel::class.java)
                list.add(device)
            }
        }
        return list
    }

    private fun updateEmptyView() {
        // The empty label is hidden as soon as one device exists and shown again at zero.
        if (devices.size > 0) {
            emptyView?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.VISIBLE
        }
    }

    private fun showAddDialog() {
        // The dialog inflates dialog_add_device and calls onBind with that view, where the buttons
        // are wired.
        val dialog = CustomDialog.show(object : OnBindView<CustomDialog>(R.layout.dialog_add_device) {
            override fun onBind(dialog: CustomDialog, v: View) {
                // 关闭按钮
                val closeBtn = v.findViewById<ImageView>(R.id.iv_dialog_close)
                closeBtn.setOnClickListener {
                    dialog.dismiss()
                }

                // 保存按钮
                val saveBtn = v.findViewById<TextView>(R.id.tv_btn_save)
                saveBtn.setOnClickListener {
                    // Fields are read when Save is tapped, so they hold whatever was typed.
                    val name = v.findViewById<EditText>(R.id.tv_1_value).text.toString()
                    val year1 = v.findViewById<EditText>(R.id.tv_date_1_year_key).text.toString()
                    val month1 = v.findViewById<EditText>(R.id.tv_date_1_month_key).text.toString()
                    val day1 = v.findViewById<EditText>(R.id.tv_date_1_day_key).text.toString()
                    val year2 = v.findViewById<EditText>(R.id.tv_date_2_year_key).text.toString()
                    val month2 = v.findViewById<EditText>(R.id.tv_date_2_month_key).text.toString()
                    val day2 = v.findViewById<EditText>(R.id.tv_date_2_day_key).text.toString()
                    val notes = v.findViewById<EditText>(R.id.tv_notes).text.toString()

                    // Only the name is required, and it is checked with isEmpty, so a name of
                    // spaces alone is accepted.
                    if (name.isEmpty()) {
                        ToastUtils.showToast("请输入设备名称")
                        return@setOnClickListener
                    } else {
                        val device = DeviceModel(name)
                        // Each empty date part is stored as "-" and any other text is kept as
                        // typed, with no range check: year "2023" with an empty month gives "2023"
                        // and "-".
                        device.purchaseDateYear = if (year1.isEmpty()) "-" else year1
                        device.purchaseDateMonth = if (month1.isEmpty()) "-" else month1
                        device.purchaseDateDay = if (day1.isEmpty()) "-" else day1
                        device.endYear = if (year2.isEmpty()) "-" else year2
                        device.endMonth = if (month2.isEmpty()) "-" else month2
                        device.endDay = if (day2.isEmpty()) "-" else day2
                        device.notes = if (notes.isEmpty()) "暂无" else notes

                        // Inserting at index 0 puts the newest device first in the list and in
                        // storage.
                        devices.add(0, device)
                        saveDevices()
                        adapter.notifyDataSetChanged()
                    }
                    // The dialog closes once a device is saved; with an empty name it stays open
                    // with the typed fields, so the name can be added.
                    dialog.dismiss()
                }
            }
        })
        // The alpha byte CC gives a dark mask at about 80% opacity behind the dialog.
        dialog.setMaskColor(Color.parseColor("#CC333333"))
    }

    private fun saveDevices() {
        // 保存设备列表到SharedPreferences
        val editor = preferencesOf(Kue.getContext()).edit()
        // The full list is serialized in its current order, which readDevices restores on the next
        // load.
        val json = Gson().toJson(devices)
        editor.putString("device_list", json)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
        // Refreshing here means both the add and remove paths update the empty label without a
        // separate call.
        updateEmptyView()
    }

    companion object
}
