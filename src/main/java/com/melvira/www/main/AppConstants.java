/*
 * Gathers the string keys the app reads and writes as public static final literals, so every
 * caller uses the same spelling. They fall into groups: login identity and tokens, user profile
 * fields, SMS and source flags, tracking values, and enterprise registration details. Nothing here
 * is computed.
 */
package com.melvira.www.main;

public class AppConstants {

    public static final String USER_ID = "userid";
    public static final String UUID = "uuid";

    public static final String FINGERPRINT = "fingerprint";
    public static final String FIRST_LOGIN = "firstLogin";

    public static final String ACCESS_TOKEN = "accessToken";
    public static final String REFRESH_TOKEN = "refreshToken";
    /**
     * The value is snake_case while its neighbours are camelCase; the literal, not the constant
     * name, is what has to match the data, so it must not be normalised.
     */
    public static final String TOKEN_TYPE = "token_type";
    public static final String SCOPE = "scope";

    /**
     * ID ("id") and USER_ID ("userid") are different keys. Merging them would change which
     * field is read.
     */
    public static final String ID = "id";
    public static final String NICK_NAME = "nickname";
    public static final String PHONE = "telephone";
    public static final String USER_NAME = "userName";
    public static final String ID_CARD = "idCard";
    public static final String PRIVTYPE = "privType";
    public static final String USER_HEAD = "user_head";
    public static final String SEX = "sex";


    /**
     * Constant names here are not uppercased, and several lower-case ones below share their name
     * with their value; renaming a constant only touches callers, but editing its value changes
     * the key itself.
     */
    public static final String isFirst_sms = "isFirst_sms";
    public static final String CODE = "code";
    public static final String SOURCE = "source";



    public static final String BUCKET = "bucket";
    public static final String start_time = "start_time";
    public static final String TRACK_ID = "trackid";
    public static final String opto = "opto";

    public static final String AVATAR_OBJECT_NAME = "avatar_object_name";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


    public static final String name = "name";
    public static final String legalPersonIdCard = "legalPersonIdCard";
    public static final String holderIdCard = "holderIdCard";
    public static final String licencesn = "licencesn";
    public static final String regcap = "regcap";
    public static final String tragersn = "tragersn";

    public static final String oper = "oper";
    public static final String operflag = "operflag";
    public static final String opertype = "opertype";
    public static final String entname = "entname";
    public static final String enttypeCn = "enttypeCn";
    public static final String IS_ENTERPRISE = "isEnterprise";
    public static final String uniscid = "uniscid";
    public static final String CARLIST = "carList";

}
