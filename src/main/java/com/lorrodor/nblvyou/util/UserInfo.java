/*
 * Keeps the signed-in user's details as process-wide statics; clearUserInfo blanks the strings but
 * leaves isLogin unchanged.
 */
package com.lorrodor.nblvyou.util;

public class UserInfo
{

    public static boolean isLogin = false; // 登录状态

    public static String userId = "";
    public static String userName = ""; // 用户昵称
    public static String mobile = "";
    public static String icon = "";
    public static String seckey = "";

    public static void clearUserInfo()
	{
		userId = "";
		userName = "";
		mobile = "";
		icon = "";
		seckey = "";
	}
}
