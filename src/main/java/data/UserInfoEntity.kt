package data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Stored by Room in the user_info table, keyed by id; Gson reads the server's JSON names through
 * the SerializedName mappings.
 */
@Entity(
    tableName = "user_info",
)
data class UserInfoEntity(
    /**
     * token 用户token
     * nick_name 用户名
     * avatar 头像
     * id
     * need_bind_phone 是否需要绑定手机（true 需要绑定）
     * phone 绑定手机号
     * wx 绑定的微信
     * invitation_code 邀请码
     * is_real 是否实名认证
     * online 是否在线
     * balance 余额
     * coin 金币
     * deleted 是否被删除
     */


    var token: String = "",
    @SerializedName("nick_name")
    var user_name: String = "",
    @SerializedName("avatar")
    var head_img: String? = "",
    @PrimaryKey
    var id: Int = 0,
    var need_bind_phone: Boolean = false,
    @SerializedName("phone")
    var bingPhone: String? = "",
    @SerializedName("wx")
    var bingWx: String? = "",
    @SerializedName("invitation_code")
    var inviteCode: String? = "",
    @SerializedName("is_real")
    var member: Int = 0,
    var online: Int = 1,
    val balance: Float = 0f, //余额
    val coin: Int = 0, //金币
    val deleted: Int = 0,
    var isDelete: Boolean = false,

    ) : BaseEntity(), Serializable
