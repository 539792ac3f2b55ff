/*
 * Shows whether the device's Wi-Fi has finished connecting and routes taps to other screens. After
 * the layout is inflated, onViewCreated binds the views, paints the status once, registers a
 * receiver on the host activity, and then attaches click handlers. Each network-state broadcast
 * repaints the status from WifiManager's current connection info. onDestroyView unregisters that
 * receiver, so registration and removal follow the view's lifetime rather than the fragment's.
 * Three image tiles open a shared knowledge route, each with its own title, picture and article
 * text.
 */
package com.zennora.king.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lib.common.BaseFragment
import com.xky.hxsjzl.R

class ZyRunFragment :BaseFragment(){
    /**
     * All of these are lateinit and only filled in by bindViews, so reading any of them before
     * onViewCreated has run throws UninitializedPropertyAccessException.
     */
    private lateinit var ivWifiStatus: ImageView
    private lateinit var tvWifiStatus: TextView
    private lateinit var tvWifiStatusTips: TextView
    private lateinit var tvBtnCheck: TextView
    private lateinit var tvBtnDeviceManagement: TextView
    private lateinit var layoutFunWater: ConstraintLayout
    private lateinit var layoutFunScreen: ConstraintLayout

    /**
     * Image tiles. Each one opens the same knowledge route with different arguments, set up in
     * bindClickListeners.
     */
    private lateinit var ivFun1: ImageView
    private lateinit var ivFun2: ImageView
    private lateinit var ivFun3: ImageView


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(R.layout.fragment_wifi,container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: registerWifiReceiver calls refreshWifiStatus, which writes to the
        // bound views, so bindViews must run first or the lateinit fields would still be unset.
        bindViews(view)
        registerWifiReceiver()
        bindClickListeners()
    }

    override fun onDestroyView() {
        // This undoes the registration made in onViewCreated, on the same activity, before the
        // view is torn down. Without it, broadcasts would keep reaching this fragment and
        // repainting views that are no longer on screen.
        requireActivity().unregisterReceiver(wifiReceiver)
        super.onDestroyView()
    }

    // Refreshes the connection status whenever the network state changes
    private val wifiReceiver = object : BroadcastReceiver() {
        // A null intent gives a null action, which never equals the constant, so such calls are
        // ignored. The receiver is a field created when the fragment is built, so the same
        // instance is used for both registering and unregistering.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == action) {
                refreshWifiStatus()
            }
        }
    }

    private fun registerWifiReceiver(){
        // The status is painted once up front, so the screen is correct even before any broadcast
        // arrives; the receiver only covers later changes.
        refreshWifiStatus()
        val filter = IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        // The receiver is registered on the activity, not the fragment, which is why onDestroyView
        // must unregister it through requireActivity() too. requireActivity() throws
        // IllegalStateException if the fragment is not attached.
        requireActivity().registerReceiver(wifiReceiver, filter)
    }

    /**
     * Every id must exist in the fragment_wifi layout. Each lookup's type comes from the field it
     * is assigned to, so an id whose view has a different class fails with a cast error.
     */
    private fun bindViews(view: View){
        ivWifiStatus = view.findViewById(R.id.iv_wifi)
        tvWifiStatus = view.findViewById(R.id.tv_wifi_state)
        tvWifiStatusTips = view.findViewById(R.id.tv_wifi_state_tips)
        tvBtnCheck = view.findViewById(R.id.tv_btn_check)
        tvBtnDeviceManagement = view.findViewById(R.id.tv_btn_device_management)
        layoutFunWater = view.findViewById(R.id.layout_fun_water)
        layoutFunScreen = view.findViewById(R.id.layout_fun_screen)
        ivFun1 = view.findViewById(R.id.iv_fun_1)
        ivFun2 = view.findViewById(R.id.iv_fun_2)
        ivFun3 = view.findViewById(R.id.iv_fun_3)

    }

    /**
     * Only SupplicantState.COMPLETED counts as connected; every other state falls into the
     * disconnected branch. For example, a device still in ASSOCIATING or SCANNING shows the
     * disconnect icon and the tips line, and hides the check button. The two branches always set
     * the same five properties, so repeated calls never leave the status half from one state and
     * half from the other.
     */
    private fun refreshWifiStatus(){
        // The system service is fetched from the application context rather than the activity
        // itself. It is fetched again on every refresh instead of being cached in a field.
        val wifiManager: WifiManager = requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo: WifiInfo = wifiManager.connectionInfo
        if (wifiInfo.supplicantState == SupplicantState.COMPLETED) {
            ivWifiStatus.setImageResource(R.drawable.icon_wifi_connected)
            tvWifiStatus.text = "无线网络已连接"
            tvWifiStatus.setTextColor(Color.parseColor("#FFAA0E"))
            tvWifiStatusTips.visibility = View.GONE
            // The check button is visible only in the connected branch, so the wifi_scan route can
            // only be reached by a tap while connected.
            tvBtnCheck.visibility = View.VISIBLE
        } else {
            ivWifiStatus.setImageResource(R.drawable.icon_wifi_disconnect)
            tvWifiStatus.text = "无线网络未连接"
            tvWifiStatus.setTextColor(Color.parseColor("#FA1141"))
            tvWifiStatusTips.visibility = View.VISIBLE
            tvBtnCheck.visibility = View.GONE
        }
    }

    /**
     * Listeners are attached once per created view. Visibility changes made later by
     * refreshWifiStatus only decide whether a button can be tapped; they do not add or remove
     * listeners.
     */
    private fun bindClickListeners(){
        tvBtnDeviceManagement.setOnClickListener {
            router.navigate("/king/device_management")
        }
        tvBtnCheck.setOnClickListener {
            router.navigate("/king/wifi_scan")
        }
        layoutFunScreen.setOnClickListener {
            router.navigate("/king/screen_check")
        }
        layoutFunWater.setOnClickListener {
            router.navigate("/king/phone_water")
        }

        // All three tiles navigate to the same route and differ only in their arguments. The map
        // mixes an Int drawable id with Strings, so its values are typed Any, and the receiving
        // screen must read the keys title, image and content with matching types.
        ivFun1.setOnClickListener {
            router.navigate("/module_king/knowledge", mapOf(
                "title" to "什么是wifi？",
                "image" to R.drawable.img_wifi_fun_1,
                "content" to "Wi-Fi这个术语被人们普遍误以为是指无线保真（Wireless Fidelity），并且即便是Wi-Fi联盟本身也经常在新闻稿和文件中使用“Wireless Fidelity”这个词，Wi-Fi还出现在ITAA的一个论文中。但事实上，Wi-Fi一词没有任何意义，也是没有全写的。\n" +
                        "\n" +
                        "无线网络在无线局域网的范畴是指“无线相容性认证”，实质上是一种商业认证，同时也是一种无线联网技术，以前通过网线连接电脑，而Wi-Fi则是通过无线电波来连网；常见的就是一个无线路由器，那么在这个无线路由器的电波覆盖的有效范围都可以采用Wi-Fi连接方式进行联网，如果无线路由器连接了一条ADSL线路或者别的上网线路，则又被称为热点。\n" +
                        "\n" +
                        "无线网络上网可以简单的理解为无线上网，几乎所有智能手机、平板电脑和笔记本电脑都支持Wi-Fi上网，是当今使用最广的一种无线网络传输技术。实际上就是把有线网络信号转换成无线信号，就如在开头为大家介绍的一样，使用无线路由器供支持其技术的相关电脑，手机，平板等接收。手机如果有Wi-Fi功能的话，在有Wi-Fi无线信号的时候就可以不通过移动联通的网络上网，省掉了流量费。\n" +
                        "\n" +
                        "无线网络无线上网在大城市比较常用，虽然由Wi-Fi技术传输的无线通信质量不是很好，数据安全性能比蓝牙差一些，传输质量也有待改进，但传输速度非常快，可以达到54Mbps，符合个人和社会信息化的需求。Wi-Fi最主要的优势在于不需要布线，可以不受布线条件的限制，因此非常适合移动办公用户的需要，并且由于发射信号功率低于100mw，低于手机发射功率，所以Wi-Fi上网相对也是比较安全的。\n" +
                        "\n" +
                        "但是Wi-Fi信号也是由有线网提供的，比如家里的ADSL，小区宽带等，只要接一个无线路由器，就可以把有线信号转换成Wi-Fi信号。国外很多发达国家城市里到处覆盖着由政府或大公司提供的Wi-Fi信号供居民使用，中国也有许多地方实施“无线城市”工程使这项技术得到推广。在4G牌照没有发放的试点城市，许多地方使用4G转Wi-Fi让市民试用。\n" +
                        "应用领域\n" +
                        "1 网络媒体\n" +
                        "由于无线网络的频段在世界范围内是无需任何电信运营执照的，因此WLAN无线设备提供了一个世界范围内可以使用的，费用极其低廉且数据带宽极高的无线空中接口。用户可以在Wi-Fi覆盖区域内快速浏览网页，随时随地接听拨打电话。而其它一些基于WLAN的宽带数据应用，如流媒体、网络游戏等功能更是值得用户期待。有了Wi-Fi功能打长途电话（包括国际长途）、浏览网页、收发电子邮件、音乐下载、数码照片传递等，再无需担心速度慢和花费高的问题。Wi-Fi技术与蓝牙技术一样，同属于在办公室和家庭中使用的短距离无线技术。\n" +
                        "\n" +
                        "2 掌上设备\n" +
                        "无线网络在掌上设备上应用越来越广泛，而智能手机就是其中一份子。与早前应用于手机上的蓝牙技术不同，Wi-Fi具有更大的覆盖范围和更高的传输速率，因此Wi-Fi手机成为了2010年移动通信业界的时尚潮流。\n" +
                        "2022年9月，据 MacRumors 报道，一份报告显示，首批支持下一代 Wi-Fi 7 无线网络标准的智能手机，最早有望于 2024 年下半年陆续问世。 [4]\n" +
                        "\n" +
                        "3 日常休闲\n" +
                        "2010年无线网络的覆盖范围在国内越来越广泛，高级宾馆、豪华住宅区、飞机场以及咖啡厅之类的区域都有Wi-Fi接口。当去旅游、办公时，就可以在这些场所使用掌上设备尽情网上冲浪了。厂商只要在机场、车站、咖啡店、图书馆等人员较密集的地方设置“热点”，并通过高速线路将因特网接入上述场所。这样，由于“热点”所发射出的电波可以达到距接入点半径数十米至100米的地方，用户只要将支持Wi-Fi的笔记本电脑或PDA或手机或psp或ipodtouch等拿到该区域内，即可高速接入因特网。\n" +
                        "在家也可以买无线路由器设置局域网然后就可以痛痛快快的无线上网了。\n" +
                        "无线网络和3G技术的区别就是3G在高速移动时传输质量较好，但静态的时候用Wi-Fi上网足够了。\n" +
                        "无线网络的规模商业化应用，在世界范围内罕见成功先例。问题集中在两个方面：一是大型运营商对这一模式的不认可；二是本身缺乏有效的商业模式。但基于无线网络技术的无线局域网已经日趋普及，这意味将来可以十分方便的应用。一旦存在Wi-Fi网络的公众场合，解决了运营商的互联互通、高收费、漫游性的问题，Wi-Fi将来从一个成功的技术转化为成功的商业。\n" +
                        "人民日报官方发布消息称，据Wi-Fi联盟官网，2019年9月16日，Wi-Fi联盟宣布启动Wi-Fi 6认证计划。和上一代的Wi-Fi 技术标准相比，Wi-Fi 6的数据传输速度提高了四成，能够支持增强和虚拟现实（AR / VR），扩大了网络容量，即使身处拥挤的火车站也能享受到优质的网络服务。\n" +
                        "\n" +
                        "4 客运列车\n" +
                        "2014年11月28日14时20分，中国首列开通WiFi服务的客运列车——广州至香港九龙T809次直通车从广州东站出发，标志中国铁路开始WiFi（无线网络）时代。\n" +
                        "列车WiFi开通后，不仅可观看车厢内部局域网的高清影院、玩社区游戏，还能直达外网，刷微博、发邮件，以10—50兆的带宽速度与世界联通。\n" +
                        "\n" +
                        "5 公共厕所\n" +
                        "公厕免费WIFI\n" +
                        "重庆南岸区2016年将修建20座带有免费WIFI功能的公厕"
            ))
        }

        // Same key set as the first tile, with a different drawable and article text. Any screen
        // handling this route must cope with all three payloads.
        ivFun2.setOnClickListener {
            router.navigate("/module_king/knowledge", mapOf(
                "title" to "wifi安全防范举措",
                "image" to R.drawable.img_wifi_fun_2,
                "content" to "安全风险\n" +
                        "2014年6月，央视“危险的WiFi”为题的节目揭露了在无线网络存在巨大的安全隐患，公共场所的免费WiFi热点有可能就是钓鱼陷阱，而家里的路由器也可能被恶意攻击者轻松攻破。网民在毫不知情的情况下，就可能面临个人敏感信息遭盗取，访问钓鱼网站，甚至造成直接的经济损失。\n" +
                        "\n" +
                        "1 钓鱼陷阱\n" +
                        "许多商家为招揽客户，会提供WiFi接入服务，客人发现WiFi热点，一般会找服务员索要连接密码。黑客就提供一个名字与商家类似的免费WiFi接入点，吸引网民接入。\n" +
                        "一旦连接到黑客设定的WiFi热点，上网的所有数据包，都会经过黑客设备转发，这些信息都可以被截留下来分析，一些没有加密的通信就可以直接被查看。\n" +
                        "除了伪装一个和正常WiFi接入点雷同的WiFi陷阱，攻击者还可以创建一个和正常WiFi名称完全一样的接入点。由于无线路由器信号覆盖不够稳定，你的手机会自动连接到攻击者创建的WiFi热点。在你完全没有察觉的情况下，又一次掉落陷阱。\n" +
                        "\n" +
                        "2 主动攻击\n" +
                        "黑客可以使用黑客工具，攻击正在提供服务的无线路由器，干扰连接，家用型路由器抗攻击的能力较弱的网络连接就这样断线，继而连接到黑客设置的无线接入点。\n" +
                        "攻击者首先会使用各种黑客工具破解家用无线路由器的连接密码，如果破解成功，黑客就成功连接你的家用路由器，共享一个局域网。\n" +
                        "攻击者除了免费享用网络带宽，还会尝试登录你的无线路由器管理后台。由于市面上存在安全隐患的无线路由器相当常见，黑客很可能破解家用路由器登录密码。\n" +
                        "\n" +
                        "防范措施\n" +
                        "第一，谨慎使用公共场合的WiFi热点。官方机构提供的而且有验证机制的WiFi，可以找工作人员确认后连接使用。其他可以直接连接且不需要验证或密码的公共WiFi风险较高，背后有可能是钓鱼陷阱，尽量不使用。\n" +
                        "第二，使用公共场合的WiFi热点时，尽量不要进行网络购物和网银的操作，避免重要的个人敏感信息遭到泄露，甚至被黑客银行转账。\n" +
                        "第三，养成良好的WIFI使用习惯。手机会把使用过的WiFi热点都记录下来，如果WiFi开关处于打开状态，手机就会不断向周边进行搜寻，一旦遇到同名的热点就会自动进行连接，存在被钓鱼风险。因此当我们进入公共区域后，尽量不要打开WiFi开关，或者把WiFi调成锁屏后不再自动连接，避免在自己不知道的情况下连接上恶意WiFi。\n" +
                        "第四，家里路由器管理后台的登录账户、密码，不要使用默认的admin，可改为字母加数字的高强度密码；设置的WiFi密码选择WPA2加密认证方式，相对复杂的密码可大大提高黑客破解的难度。\n" +
                        "第五，不管在手机端还是电脑端都应安装安全软件。对于黑客常用的钓鱼网站等攻击手法，安全软件可以及时拦截提醒。金山毒霸正在内测的“路由管理大师”功能，还能有效防止家用路由器遭到攻击者劫持，防止网民上网裸奔"
            ))
        }

        // The third tile follows the same title, image and content contract as the other two, so a
        // key rename has to be made in all three maps.
        ivFun3.setOnClickListener {
            router.navigate("/module_king/knowledge", mapOf(
                "title" to "wifi与wlan的区别",
                "image" to R.drawable.img_wifi_fun_3,
                "content" to "日常生活中，大家都把wifi等同于WLAN，其实二者是不同的东西。\n" +
                        "但是如果大家细心一点可以发现，在iPhone手机里面，对于无线网络的称呼是wifi，而大量的安卓手机对无线网络的称呼是WLAN。\n" +
                        "这是什么原因呢？\n" +
                        "首先说一下WLAN，WLAN的英文全称是Wireless Local Area Networks，中文的意义是无线局域网络。WLAN是一种利用射频(RadioFrequencyRF)技术进行据传输的系统，该技术是用来弥补有线局域网络不足，达到网络延伸目的。\n" +
                        "WiFi英文全称为Wireless Fidelity，是一种基于IEEE 802.11b标准的无线局域网，目的是改善基于IEEE802.11标准的无线网路产品之间的互通性，由Wi-Fi联盟(Wi-FiAlliance)所持有。\n" +
                        "这两者的区别从名称功能来看就是：\n" +
                        "\n" +
                        "1、网速不同\n" +
                        "目前WLAN通用的技术标准是IEEE 802.11系列标准，使用的是5GHz频段和2.4GHz，其中，IEEE802.11g运行在2.4GHz频段，支持的最大网速是54M，IEEE802.11ac和IEEE802.11ax运行在2.4与5GGHz频段，支持的最大网速分别为3.5Gbps和9.6Gbps。\n" +
                        "WiFi则是创建于IEEE802.11标准的无线局域网技术，使用的是2.4GHz、5GHz附近的频段，它有个优点，在信号变弱的时候，宽带可以自动调整为5.5Mbps、2Mbps、1Mbps，这样一来，网络的稳定性就能有所保障。\n" +
                        "\n" +
                        "2、覆盖范围不同\n" +
                        "WiFi的覆盖范围较小，只适合像家、咖啡馆里这样空间小的区域。WLAN的覆盖范围则更广，适用于公共场所，餐厅、办公楼、商场等等。\n" +
                        "WiFi的覆盖范围则大约90米左右，而WLAN最大可以达到5KM。\n" +
                        "\n" +
                        "3、发射功率不同\n" +
                        "从包含关系上来说，WIFI是WLAN的一个标准，WIFI包含于WLAN中，属于采用WLAN协议中的一项新技术。无线路由器的发射功率一般都在50毫瓦以下，也就是100米范围内，如果达到300米距离的话，大概要到75-80毫瓦。而WLAN发射信号的基站功率就大多了，家庭用的一般是在100—300mw，电信级的一般都在400mw以上。\n" +
                        "通俗点的讲，这两者还是指的是无线网络。\n" +
                        "唯一的差别是在于技术规格上的区分：WLAN指的是一种无线网络功能，WiFi指的是一种无线网络功能的认证。\n" +
                        "真正的无线局域网统称为WLAN，而Wi-Fi只是WLAN它其中的一种认证功能，是一种商业认证，具有Wi-Fi认证的产品符合IEEE 802.11b无线网络规范，它是当前应用最为广泛的WLAN标准。"
            ))
        }
    }


}
