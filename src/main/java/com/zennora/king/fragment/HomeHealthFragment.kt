/*
 * Shows a health screen for a list of family members: a list to pick or add a member, form fields
 * for the chosen member, and a BMI check that marks one of three weight bands. The members are
 * read once from preferences as a JSON array into familyMembers. The whole list is written back
 * after every field edit, every added member and every check. Selecting a member sets
 * adapter.selectedPosition before the fields are filled, so the text watchers that fire on setText
 * write into that member.
 */
package com.zennora.king.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lib.common.BaseFragment
import com.lib.common.Kue
import com.lib.common.adapter.OnItemClickListener
import com.lib.common.util.Logger
import com.zennora.king.adapter.FamilyMemberAdapter
import com.zennora.king.data.FamilyMemberModel
import com.xky.hxsjzl.R

import configs.kuePreferences

import kotlin.math.pow

/**
 * ARouter registers the fragment under this path string, so callers must use it exactly as
 * written.
 */
@Route(path = "/moudule_king/home_health")
class HomeHealthFragment : BaseFragment() {

    private lateinit var ivBack: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutBaseInfo: ConstraintLayout
    private lateinit var layoutResult: ConstraintLayout
    private lateinit var layoutOtherInfo: ConstraintLayout
    private lateinit var tvBtnCheck: TextView
    /**
     * The check button reads the height from this field in centimetres.
     */
    private lateinit var etHeight: EditText
    private lateinit var etWeight: EditText
    private lateinit var etName: EditText
    private lateinit var etSex: EditText
    private lateinit var etAge: EditText
    private lateinit var etAllergen: EditText
    private lateinit var etPhone: EditText
    private lateinit var etOtherInfo: EditText
    /**
     * These three labels are the weight bands, and updateStandardColors highlights at most one of
     * them.
     */
    private lateinit var tvStandardLow: TextView
    private lateinit var tvStandardHigh: TextView
    private lateinit var tvStandardIn: TextView

    /**
     * The list holds the members in display order. In the flows shown, its last element is the
     * "添加家属" add entry, and that entry is serialized and saved together with the real members.
     */
    lateinit var familyMembers: MutableList<FamilyMemberModel>
    private lateinit var adapter: FamilyMemberAdapter

    companion object {
        /**
         * This is the preferences key under which the whole member list, add entry included, is
         * stored as one JSON array string.
         */
        val FAMILY_INFO_KEY = "family_member_info"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment system attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_health, container, false)
    }


    /**
     * This must run before loadFamilyMembers and setupListeners, because both use these lateinit
     * views and the adapter.
     */
    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        layoutBaseInfo = view.findViewById(R.id.layout_base_info)
        layoutResult = view.findViewById(R.id.layout_result)
        layoutOtherInfo = view.findViewById(R.id.layout_other_info)
        tvBtnCheck = view.findViewById(R.id.tv_btn_check)
        etHeight = view.findViewById(R.id.et_height)
        etWeight = view.findViewById(R.id.et_weight)
        etName = view.findViewById(R.id.et_name)
        etSex = view.findViewById(R.id.et_sex)
        etAge = view.findViewById(R.id.et_age)
        etAllergen = view.findViewById(R.id.et_allergen)
        etPhone = view.findViewById(R.id.et_phone)
        etOtherInfo = view.findViewById(R.id.et_other_info)
        tvStandardLow = view.findViewById(R.id.tv_standard_low)
        tvStandardHigh = view.findViewById(R.id.tv_standard_high)
        tvStandardIn = view.findViewById(R.id.tv_standard_in)

        // The back button id comes from the com.zennora.king R class, while the other views use
        // com.xky.hxsjzl.R.
        ivBack = view.findViewById(com.zennora.king.R.id.iv_back)

        // The list starts empty here and is handed to the adapter before any member is loaded.
        // Later code changes familyMembers and then calls notifyDataSetChanged on the adapter.
        familyMembers = mutableListOf()

        adapter = FamilyMemberAdapter(familyMembers)
        recyclerView.setAdapter(adapter)

    }

    /**
     * It runs once per view creation, before the listeners exist. The fillFields call here
     * therefore triggers no save.
     */
    private fun loadFamilyMembers() {
        val listJson = Kue.prefsName.kuePreferences().getString(FAMILY_INFO_KEY, null)
        // A missing key and an empty string are treated alike, and the list stays empty.
        if (listJson != null && listJson.isNotEmpty()) {
            val jsonArray = JsonParser().parse(listJson).asJsonArray
            for (element in jsonArray) {
                // Each array element is mapped on its own. The saved add entry comes back as an
                // ordinary element, so it is again last in the list.
                val model = Gson().fromJson(element, FamilyMemberModel::class.java)
                familyMembers.add(model)
            }
        }

        if (familyMembers.size == 0) {
            // With nothing stored, the list holds only the add entry. The three sections are
            // hidden, so no field edit can reach a member that does not exist.
            familyMembers.add(FamilyMemberModel("添加家属"))
            layoutBaseInfo.visibility = View.GONE
            layoutResult.visibility = View.GONE
            layoutOtherInfo.visibility = View.GONE

        } else {
            // The first stored member becomes the selection, and its values are shown.
            adapter.selectedPosition = 0
            fillFields(familyMembers[0])
            layoutBaseInfo.visibility = View.VISIBLE
            layoutResult.visibility = View.VISIBLE
            layoutOtherInfo.visibility = View.VISIBLE
        }

        adapter.notifyDataSetChanged()


    }

    /**
     * Highlights exactly one of the three standard labels for "超轻", "健康" or "超重" and resets the
     * other two. Any other string, such as the empty state of a member with no result yet, resets
     * all three.
     */
    private fun updateStandardColors(healthState: String) {
        when(healthState) {
            "超轻" -> {
                // The highlighted look is the shape_1ca3f6_r15 background with white text. The
                // reset look is bg_white_layout with #1CA3F6 text.
                tvStandardLow.setBackgroundResource(R.drawable.shape_1ca3f6_r15)
                tvStandardLow.setTextColor(Color.parseColor("#FFFFFF"))
                tvStandardIn.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardIn.setTextColor(Color.parseColor("#1CA3F6"))
                tvStandardHigh.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardHigh.setTextColor(Color.parseColor("#1CA3F6"))
            }

            "健康" -> {
                tvStandardLow.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardLow.setTextColor(Color.parseColor("#1CA3F6"))
                tvStandardIn.setBackgroundResource(R.drawable.shape_1ca3f6_r15)
                tvStandardIn.setTextColor(Color.parseColor("#FFFFFF"))
                tvStandardHigh.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardHigh.setTextColor(Color.parseColor("#1CA3F6"))
            }

            "超重" -> {
                tvStandardLow.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardLow.setTextColor(Color.parseColor("#1CA3F6"))
                tvStandardIn.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardIn.setTextColor(Color.parseColor("#1CA3F6"))
                tvStandardHigh.setBackgroundResource(R.drawable.shape_1ca3f6_r15)
                tvStandardHigh.setTextColor(Color.parseColor("#FFFFFF"))

            }

            else -> {
                tvStandardLow.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardLow.setTextColor(Color.parseColor("#1CA3F6"))
                tvStandardIn.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardIn.setTextColor(Color.parseColor("#1CA3F6"))
                tvStandardHigh.setBackgroundResource(R.drawable.bg_white_layout)
                tvStandardHigh.setTextColor(Color.parseColor("#1CA3F6"))
            }
        }
    }

    /**
     * Only fields that are non-null are written into their EditText. When listeners are attached,
     * each setText fires that field's watcher, which writes the same text back into the selected
     * member and saves the list.
     */
    private fun fillFields(info: FamilyMemberModel) {
        if (info.realName != null) {
            etName.setText(info.realName)
        }
        if (info.sex != null) {
            etSex.setText(info.sex)
        }
        if (info.age != null) {
            etAge.setText(info.age)
        }
        if (info.height != null) {
            etHeight.setText(info.height)
        }
        if (info.weight != null) {
            etWeight.setText(info.weight)
        }

        // healthState must be non-null. Members created by the add entry get a non-null value in
        // their constructor, and any value other than the three known states clears the highlight.
        updateStandardColors(info.healthState!!)
        if (info.phone != null) {
            etPhone.setText(info.phone)
        }
        if (info.allergen != null) {
            etAllergen.setText(info.allergen)
        }
        if (info.otherInfo != null) {
            etOtherInfo.setText(info.otherInfo)
        }
    }

    private fun setupListeners() {
        ivBack.setOnClickListener {
            // router is inherited from BaseFragment.
            router.navigateBack()
        }

        tvBtnCheck.setOnClickListener {
            // Both fields must hold some text before anything is parsed.
            if (etWeight.text == null || etWeight.text!!.isEmpty() || etHeight.text == null || etHeight.text!!.isEmpty()) {
                showToast("请输入身高或者体重")
                return@setOnClickListener
            }
            // Both fields are parsed with toDouble, so a decimal height or weight is taken as it is.
            // Height is in centimetres and is converted to metres on the next lines.
            var weight = etWeight.text.toString().toDouble()
            var height = etHeight.text.toString().toDouble()
            // For example, 170 cm gives 1.7 m and a square of 2.89. A weight of 65 then gives a
            // BMI of about 22.49.
            val heightInMeters = height / 100.0
            var bmi = weight / (heightInMeters.pow(2.0))
            Logger.log("height 2 $height --- $heightInMeters---${heightInMeters.pow(2.0)}")
            var healthState = ""
            // The upper bound is tested first. Examples: 80 at 180 cm gives 80 / 3.24 ≈ 24.69,
            // which is 超重. 45 at 160 cm gives 45 / 2.56 ≈ 17.58, which is 超轻. 65 at 170 cm gives
            // about 22.49, which falls through to 健康 because it is from 18.5 up to but not
            // including 24.
            when {
                bmi >= 24 -> {
                    healthState = "超重"
                    showToast("经过计算您处于超重状态，请注意控制体重")
                    updateStandardColors("超重")
                }

                bmi < 18.5 -> {
                    healthState = "超轻"
                    showToast("经过计算您处于超轻状态，请注意补充营养")
                    updateStandardColors("超轻")
                }

                else -> {
                    healthState = "健康"
                    showToast("经过计算您处于健康状态，请继续保持")
                    updateStandardColors("健康")
                }
            }
            Logger.log("bmi = $bmi")
            // Only healthState is set here. Height and weight were already copied into the member
            // by their watchers, so serializing the whole list stores all of them together.
            familyMembers[adapter.selectedPosition].healthState = healthState
            val prefsEdit = Kue.prefsName.kuePreferences().edit()
            val list = Gson().toJson(familyMembers)
            Logger.log("list = $list")
            prefsEdit.putString(FAMILY_INFO_KEY, list)
            prefsEdit.apply()


        }
        // Tapping the last position adds a member, and any other position selects one.
        adapter.setOnItemClickListener(object : OnItemClickListener<String> {
            override fun onItemClick(item: String?, view: View, position: Int) {
                // The last item is the "add member" entry
                if (familyMembers.size == position + 1) {
                    // The new member goes in just before the add entry, which keeps that entry
                    // last. The arguments are evaluated before the insert. From a list of only the
                    // add entry (size 1), the name text becomes "家人1", and the list becomes [new
                    // member, add entry].
                    familyMembers.add(
                        familyMembers.size - 1, FamilyMemberModel(
                            "", "家人${familyMembers.size}", "",
                            "", "", "", "", "", "", ""
                        )
                    )
                    // After the insert, the add entry sits at size - 1, so size - 2 is the new
                    // member. The selection must be set before fillFields so the watchers write
                    // into it.
                    adapter.selectedPosition = familyMembers.size - 2
                    adapter.notifyDataSetChanged()

                    fillFields(familyMembers[familyMembers.size - 2])
                    // This scrolls to the add entry at the end, so both the new member and the add
                    // button are in view.
                    recyclerView.scrollToPosition(familyMembers.size - 1)

                    // The new member and the add entry are saved at once, so the entry is again
                    // the last stored element.
                    val prefsEdit = Kue.prefsName.kuePreferences().edit()
                    val list = Gson().toJson(familyMembers)
                    Logger.log("list = $list")
                    prefsEdit.putString(FAMILY_INFO_KEY, list)
                    prefsEdit.apply()

                    // These sections were hidden when the list had only the add entry, so they are
                    // shown again here.
                    layoutBaseInfo.visibility = View.VISIBLE
                    layoutResult.visibility = View.VISIBLE
                    layoutOtherInfo.visibility = View.VISIBLE

                } else {
                    // Setting the selection first makes the watchers fired by fillFields write
                    // into the tapped member, not the one selected before.
                    adapter.selectedPosition = position
                    adapter.notifyDataSetChanged()

                    fillFields(familyMembers[position])
                }

            }

        })
        // Each keystroke copies the text into the selected member and serializes the entire list
        // again. apply updates the in-memory preferences at once and writes them to disk in the
        // background. Unlike the watchers below, this one does not move the cursor.
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                familyMembers[adapter.selectedPosition].realName = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()

            }
        })
        etSex.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // This moves the cursor to the end of the text, including after fillFields
                // replaces the text when the selection changes.
                etSex.setSelection(s.toString().length)
                familyMembers[adapter.selectedPosition].sex = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()
            }
        })
        etAge.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                etAge.setSelection(s.toString().length)
                // Age is stored as the raw text, with no number check.
                familyMembers[adapter.selectedPosition].age = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()
            }
        })
        etHeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                etHeight.setSelection(s.toString().length)
                // Height is stored as the raw text. Only the check button parses it as a number.
                familyMembers[adapter.selectedPosition].height = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()
            }
        })
        etWeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                etWeight.setSelection(s.toString().length)
                // Weight is stored as the raw text in the same way as height.
                familyMembers[adapter.selectedPosition].weight = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()
            }
        })
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                etPhone.setSelection(s.toString().length)
                // The phone is stored as typed, with no format check.
                familyMembers[adapter.selectedPosition].phone = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()
            }
        })
        etAllergen.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                etAllergen.setSelection(s.toString().length)
                // The allergen and other-info fields below follow the same copy-then-save pattern.
                familyMembers[adapter.selectedPosition].allergen = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()
            }
        })
        etOtherInfo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                etOtherInfo.setSelection(s.toString().length)
                // This is the last watcher. Like the others, it writes to
                // familyMembers[adapter.selectedPosition], so that index must always point at a
                // real member while the sections are visible.
                familyMembers[adapter.selectedPosition].otherInfo = s.toString()
                val prefsEdit = Kue.prefsName.kuePreferences().edit()
                val list = Gson().toJson(familyMembers)
                Logger.log("list = $list")
                prefsEdit.putString(FAMILY_INFO_KEY, list)
                prefsEdit.apply()
            }
        })
    }

    /**
     * The order is required: views and adapter first, then data and the initial fill, then
     * listeners, so the initial fill triggers no save.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        loadFamilyMembers()
        setupListeners()
    }

    /**
     * Nothing beyond the base class is released here. The watchers and click listeners belong to
     * the views of the layout being destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
