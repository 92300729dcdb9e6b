/*
 * Holds an enterprise's eighteen nullable text fields and moves them through a Parcel as one
 * string array. writeToParcel packs them in the order fields() gives them. The Parcel constructor,
 * reached through CREATOR, unpacks them by the same positions, so both sides must keep one order.
 */
package com.dallarel.designtown.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An enterprise's registration record (GET_USER_INFO data.registerInfo). JSON keys are the
 * property names. Parcelable, since it travels to the modify screen in a Bundle.
 */
class RegisterInfo() : Parcelable {
    var logo: String? = null            // 公司Logo
    var companyName: String? = null     // 公司名称
    var tyshDm: String? = null          // 统一社会信用代码
    var clTime: String? = null          // 成立时间
    var zhucZb: String? = null          // 注册资本
    var registerAddress: String? = null // 注册地址
    var companyMobile: String? = null   // 公司电话
    var companyEmail: String? = null    // 公司邮箱
    var companyHttp: String? = null     // 网址
    var companyFar: String? = null      // 公司法人
    var username: String? = null        // 联系人
    var phone: String? = null           // 联系人手机号
    var companyType: String? = null     // 公司性质
    var companyAddress: String? = null  // 公司地址
    var jiyinMs: String? = null         // 经营模式
    var zhuyYw: String? = null          // 主营业务
    var yewFbd: String? = null          // 业务分布
    var ssHy: String? = null            // 所属行业

    /**
     * This array order is the parcel layout: index 0 is logo and index 17 is ssHy, matching the
     * reads below. A new field must be appended here and read at the next index there.
     */
    private fun fields(): Array<String?> = arrayOf(logo, companyName, tyshDm, clTime, zhucZb,
        registerAddress, companyMobile, companyEmail, companyHttp, companyFar, username, phone,
        companyType, companyAddress, jiyinMs, zhuyYw, yewFbd, ssHy)

    constructor(parcel: Parcel) : this() {
        // Null fields come back as null entries, since writeStringArray keeps nulls. An array
        // shorter than 18 would throw on the higher indices.
        val v = parcel.createStringArray()!!
        logo = v[0]; companyName = v[1]; tyshDm = v[2]; clTime = v[3]; zhucZb = v[4]
        registerAddress = v[5]; companyMobile = v[6]; companyEmail = v[7]; companyHttp = v[8]
        companyFar = v[9]; username = v[10]; phone = v[11]; companyType = v[12]
        companyAddress = v[13]; jiyinMs = v[14]; zhuyYw = v[15]; yewFbd = v[16]; ssHy = v[17]
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(fields())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<RegisterInfo> {
        override fun createFromParcel(parcel: Parcel): RegisterInfo = RegisterInfo(parcel)
        override fun newArray(size: Int): Array<RegisterInfo?> = arrayOfNulls(size)
    }
}
