package com.melvira.www.main.user.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 接口示例输入实体信息
 */
data class CompanyBean(
        /**
         * 企业名称
         */
        @SerializedName("entname") var entname: String = "",
/**
 * 法人身份证号
 */
@SerializedName("holderIdCard") var holderIdCard: String = "",
/**
 * 法人身份证号 /法人证件号码
 */
@SerializedName("legalPersonIdCard") var legalPersonIdCard: String = "",
/**
 * 工商注册号
 *
 */
@SerializedName("tragersn") var tragersn: String = "",
/**
 * 统一信用代码
 */
@SerializedName("uniscid") var uniscid: String = "",
/**
 * 营业执照号
 */
@SerializedName("licencesn") var licencesn: String = "",
/**
 * 经营状态
 */
@SerializedName("operflag") var operflag: String = "",
/**
 * 法人姓名
 */
@SerializedName("oper") var oper: String = "",
/**
 * 操作人证件类型
 */
@SerializedName("opertype") var opertype: String = "",
/**
 * 法定代表人
 */
@SerializedName("name") var name: String = "",
/**
 * 企业类型
 */
@SerializedName("enttypeCn") var enttypeCn: String = "",
/**
 * 注册资本
 */
@SerializedName("regcap") var regcap: String = "",
/**
 * 成立日期
 */
@SerializedName("opto") var opto: String = ""
) : Serializable
