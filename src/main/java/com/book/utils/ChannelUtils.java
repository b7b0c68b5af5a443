/*
 * Finds the distribution channel name for the installed package. It tries, in order, an in-memory
 * cache, a value saved in the default SharedPreferences, and a marker entry inside the APK, and
 * otherwise returns a fallback given by the caller. getChannel takes that fallback from the
 * manifest meta-data key UMENG_CHANNEL. A channel found in the APK is saved together with the
 * current version code. A saved value is reused only while that version code still matches, so an
 * app update makes the APK be scanned again.
 */
package com.book.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;

/**
 * 提供渠道查询
 *
 */
public class ChannelUtils {

  private static final String CHANNEL_KEY = "channel";
  private static final String CHANNEL_VERSION_KEY = "channel_version";
  //定义你的APP_NAME
  public static final String APP_NAME = "NeuCar";

  /**
   * Both caches last for the process. resolveChannel treats an empty channelCache as unset, so a
   * failed lookup is repeated on every call.
   */
  private static String umengChannelCache;
  private static String channelCache;

  /**
   * 获取channelID，依次读取内存缓存、本地缓存和apk文件，都没有时返回清单里配置的友盟渠道
   *
   * @param context 上下文
   * @return channelId
   */
  public static String getChannel(Context context) {
    String umengChannel = getUmengChannel(context);

    return resolveChannel(context, umengChannel);
  }

  public static String resolveChannel(Context context, String defaultChannel) {
    if (!TextUtils.isEmpty(channelCache)) {
      return channelCache;
    }
    // 读缓存
    channelCache = readSavedChannel(context);
    if (!TextUtils.isEmpty(channelCache)) {
      return channelCache;
    }
    // 缓存没有读到,从apk文件中读
    channelCache = findApkChannel(context, CHANNEL_KEY);

    if (!TextUtils.isEmpty(channelCache)) {
      saveChannel(context, channelCache);
      return channelCache;
    }
    return defaultChannel;
  }

  /**
   * 根据apk文件中以channelKey开头的条目名来确定渠道号
   *
   * @param context     上下文
   * @param channels_id APK打包时设置的channelKey
   */
  private static String findApkChannel(Context context, String channels_id) {
    // Example: an entry named META-INF/channel_market yields "market", and META-INF/channel_a_b
    // yields "a_b" because the cut is made at the first underscore. A name without an underscore,
    // or no match at all, gives "".
    String channelKey = "META-INF/" + channels_id;
    String ret = "";
    java.util.zip.ZipFile zipfile = null;
    try {
      // sourceDir is the installed APK, which is opened as a zip; only the first entry name that
      // matches is used.
      zipfile = new java.util.zip.ZipFile(context.getApplicationInfo().sourceDir);
      Enumeration entries = zipfile.entries();
      while (entries.hasMoreElements()) {
        String entryName = ((java.util.zip.ZipEntry) entries.nextElement())
            .getName();
        if (entryName.startsWith(channelKey)) {
          ret = entryName;
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (zipfile != null) {
        try {
          zipfile.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    String[] split = ret.split("_");
    if (split.length >= 2) {
      return ret.substring(split[0].length() + 1);
    }
    return "";
  }

  /**
   * 缓存渠道号
   *
   * @param context 上下文
   * @param channel 渠道号
   */
  private static void saveChannel(Context context, String channel) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(CHANNEL_KEY, channel);
    editor.putInt(CHANNEL_VERSION_KEY, ChannelUtils.getVersionCode(context));
    // apply writes asynchronously; channelCache already holds the value for this process.
    editor.apply();
  }

  /**
   * 读取缓存的渠道号
   *
   * @param context 上下文
   */
  private static String readSavedChannel(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    String channel = "";
    // A version code of -1 means the package info could not be read, so no saved value is used and
    // "" is returned.
    int code = getVersionCode(context);
    if (code != -1) {
      int versionCode = sp.getInt(CHANNEL_VERSION_KEY, -1);
      if (versionCode != -1) {
        // Example: a channel saved under version 5 while version 6 runs is ignored, and the APK is
        // scanned again.
        if (code == versionCode) {
          channel = sp.getString(CHANNEL_KEY, "");
        } else {
          channel = "";
        }
      } else {
        channel = "";
      }
    }
    return channel;
  }

  private static int getVersionCode(Context context) {
    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return -1;
  }

  //获取在manifest配置的Umeng的渠道
  private static String getUmengChannel(Context context) {
    // The meta-data value is cached after it is read. When the key is absent, the fixed default
    // name is returned and the lookup is repeated on the next call.
    if (umengChannelCache != null) {
      return umengChannelCache;
    } else {
      try {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
            context.getPackageName(), PackageManager.GET_META_DATA);
        umengChannelCache = info.metaData.getString("UMENG_CHANNEL");
        if ((umengChannelCache != null) && !umengChannelCache.isEmpty()) {
          return umengChannelCache;
        }
      } catch (PackageManager.NameNotFoundException e) {
      }
    }
    // 如果没有配置就给一个默认的名字
    return "NeuTest";
  }

}
