/*
 * Holds a license file name and license ID as reassignable, non-final static strings.
 */
package com.melvira.www.util;

public class Config {

    public static String licenseFileName = "idl-license.face-android";
    // 授权的licenseID
    public static String licenseID = "YOUR_LICENSE_ID";

}
