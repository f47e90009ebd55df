package com.melvira.www.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melvira.www.base.AppBaseContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CacheUtils {
    private static final String CACHE_FILE_NAME = "todosoft";
    /**
     * Once this is set, later Context arguments are ignored, since every method checks this field
     * before opening the file.
     */
    private static SharedPreferences mSharedPreferences = null;

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(AppBaseContext.Companion.getInstance().getApplication(), key, false);
    }

    public static boolean getBoolean(Context ctx, String key,
                                     boolean defValue) {
        if (mSharedPreferences == null)
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(AppBaseContext.Companion.getInstance().getApplication(), key, value);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        if (mSharedPreferences == null)
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        // commit() writes to disk on the calling thread and returns whether it succeeded; that
        // result is dropped here and in the other writers.
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        putString(AppBaseContext.Companion.getInstance().getApplication(), key, value);
    }

    public static void putString(Context ctx, String key, String value) {
        if (mSharedPreferences == null)
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key yields an empty string rather than null.
        return getString(AppBaseContext.Companion.getInstance().getApplication(), key, "");
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        if (mSharedPreferences == null)
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        putInt(AppBaseContext.Companion.getInstance().getApplication(), key, value);
    }

    public static void putInt(Context ctx, String key, int value) {
        if (mSharedPreferences == null)
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        return getInt(AppBaseContext.Companion.getInstance().getApplication(),key,0);
    }

    public static int getInt(String key,int defValue){
        return getInt(AppBaseContext.Companion.getInstance().getApplication(),key,defValue);
    }


    public static int getInt(Context ctx,String key,int defValue) {
        if (mSharedPreferences == null) {
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        putLong(AppBaseContext.Companion.getInstance().getApplication(), key, value);
    }

    public static void putLong(Context ctx, String key, long value) {
        if (mSharedPreferences == null)
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    public static void putSet(Context context, String key,Set<String> set) {
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putStringSet(key,set).commit();
    }

    /**
     * 以JSON字符串形式存储LinkedHashSet<String>
     */
    public static void putlist(Context context, String key, LinkedHashSet<String> set){
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);

        // Gson turns the set into a JSON array in iteration order, e.g. ["a","b"]; getArraylist
        // splits on commas and does not parse this form.
        Gson gson = new Gson();
        String json=gson.toJson(set);
        mSharedPreferences.edit().putString(key,json).commit();


    }
    /**
     * 以逗号分隔的字符串形式存储list<String>
     */
    public static void putArraylist(Context context, String key, List<String> list){
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);

        // A null list leaves any stored value untouched, while an empty list stores an empty
        // string.
        if (list==null){
            return;
        }
        // Each item gets a trailing comma, so [a, b] becomes "a,b,". Items that themselves contain
        // commas cannot be told apart on reading.
        StringBuffer joined=new StringBuffer();
        for (String str:list){
            joined.append(str);
            joined.append(",");
        }
        mSharedPreferences.edit().putString(key,joined.toString()).commit();
    }
    public static ArrayList<String> getArraylist(Context context,String key){
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        ArrayList<String> strings=new ArrayList<>();
        String str=mSharedPreferences.getString(key,"");
        // A missing key or an empty string gives an empty, still mutable list.
        if (!str.equals("")){
            // split drops trailing empty pieces, so "a,b," reads back as [a, b] and "a,,b," as [a,
            // , b]. A list holding only an empty string is stored as "," and reads back empty.
            // Copying into an ArrayList makes the fixed-size asList result mutable.
            List<String> list=Arrays.asList(str.split(","));
            strings=new ArrayList<>(list);
        }
        return strings;

    }

    public static Set<String> getSet(Context context,String key){
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        // The empty LinkedHashSet is returned only when the key is absent.
        Set<String> strings=new LinkedHashSet<>();
        return mSharedPreferences.getStringSet(key,strings);

    }

    public static long getLong(String key) {
        // A missing long reads as 0.
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return getLong(AppBaseContext.Companion.getInstance().getApplication(), key, defValue);
    }

    public static long getLong(Context ctx, String key, long defValue) {
        if (mSharedPreferences == null)
            mSharedPreferences = ctx.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getLong(key, defValue);
    }
}
