/*
 * Builds, posts, tracks and cancels Android notifications for incoming push messages, and
 * broadcasts each message to the host app. showNotification is the main path: it derives an id
 * from the message, gets a Notification from the builder registered for the message's builder id,
 * attaches a click PendingIntent, posts it, records the id (in ProcessHelper or through
 * PushService) while dropping the oldest past a configured limit, then sends a broadcast limited
 * by permission. sendNotification routes into it, leaving the service thread first. Posting and
 * the cancel methods share the ids from getNotificationId and parseNotificationId. Intent keys,
 * actions and resource names are read by index from lookupStrings.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.AppConfig;
import cn.jpush.android.PushConstants;
import cn.jpush.android.data.PushData;
import cn.jpush.android.data.RichPushData;
import cn.jpush.android.helpers.ProcessHelper;
import cn.jpush.android.helpers.ReportHelper;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.LogUtil;
import cn.jpush.android.util.PushUtil;
import cn.jpush.android.util.StorageDirs;
import cn.jpush.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.Adler32;

public final class NotificationHelper
{
  /**
   * Decoded string table filled once during class initialisation; every method indexes it by fixed
   * position, so the order of the entries must not change.
   */
  private static final String[] lookupStrings;

  static
  {
    String[] encoded = new String[] {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "" };
    // Each entry is decoded separately into the matching slot, so index n of lookupStrings always
    // corresponds to index n of the encoded array.
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++)
      decoded[i] = decodeString(encoded[i]);
    lookupStrings = decoded;
  }

  // Each character is XORed with a key that repeats every five characters.
  private static String decodeString(String paramString)
  {
    char[] chars = paramString.toCharArray();
    int i = 0;
    do
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 81;
        break;
      case 1:
        key = 122;
        break;
      case 2:
        key = 26;
        break;
      case 3:
        key = 72;
        break;
      default:
        key = 15;
        break;
      }
      chars[i] = (char)(key ^ chars[i]);
      i++;
    }
    while (i < chars.length);
    // Interning lets identical decoded strings share one instance.
    return new String(chars).intern();
  }

  /**
   * Maps a type code to a drawable id, starting from ic_menu_share, which is what any code other
   * than -1, 0, 2 or 3 (including 1) returns.
   */
  public static int getIconForType(int paramInt)
  {
    int i = android.R.drawable.ic_menu_share;
    switch (paramInt)
    {
    case -1:
    {
      // Type -1 reads an app-defined drawable id by reflection through lookupResourceIds; a
      // missing entry makes get return null, so intValue throws and the catch sets 0.
      HashMap<String, Integer> localHashMap = lookupResourceIds(lookupStrings[29], new String[] { lookupStrings[28] });
      try
      {
        i = localHashMap.get(lookupStrings[28]).intValue();
      }
      catch (Exception localException)
      {
        i = 0;
        LogUtil.error();
      }
      // A missing or non-positive id falls back to the system star icon, so type -1 never returns
      // 0.
      if (i <= 0)
        i = android.R.drawable.star_big_on;
      break;
    }
    case 0:
      i = android.R.drawable.sym_action_email;
      break;
    case 2:
      i = android.R.drawable.star_big_on;
      break;
    case 3:
      i = android.R.drawable.ic_menu_gallery;
      break;
    default:
      break;
    }
    return i;
  }

  /**
   * A non-empty overrideId takes precedence over messageId, so two messages that share an
   * overrideId map to the same id and the second replaces the first on screen. The int selects a
   * variant and only affects keys that are not numeric.
   */
  public static int getNotificationId(PushData paramPushData, int paramInt)
  {
    String notificationKey = paramPushData.messageId;
    if (!StringUtils.isEmpty(paramPushData.overrideId))
      notificationKey = paramPushData.overrideId;
    return parseNotificationId(notificationKey, paramInt);
  }

  // Numeric keys are used directly; other keys are hashed with Adler32.
  private static int parseNotificationId(String paramString, int paramInt)
  {
    // Empty or null keys give id 0, the same value the poll loops in clearAllNotifications and
    // cancelNotifications treat as "no id".
    if (TextUtils.isEmpty(paramString))
    {
      LogUtil.debug();
      return 0;
    }
    try
    {
      // A numeric key such as "12345" is returned as 12345 whatever the variant, so variants 0 and
      // 1 then share one id.
      return Integer.valueOf(paramString).intValue();
    }
    catch (Exception localException)
    {
      LogUtil.warn();
      // For other keys the Adler32 checksum is cast to int and made non-negative; if that gives h,
      // variant 0 yields h and variant 1 yields h + 13889152, taking the absolute value again if
      // the sum overflows.
      Adler32 localAdler32 = new Adler32();
      localAdler32.update(paramString.getBytes());
      int j = (int)localAdler32.getValue();
      int i = j;
      if (j < 0)
        i = Math.abs(j);
      int result = i + 13889152 * paramInt;
      if (result < 0)
        result = Math.abs(result);
      return result;
    }
  }

  /**
   * Returns null unless the first flag is true, because the icon is then left at -1. When true, it
   * uses the app's own icon and, on any image failure, returns null rather than a text-only
   * notification. The second flag chooses a broadcast or an activity PendingIntent, both created
   * with the given request code and FLAG_UPDATE_CURRENT.
   */
  public static Notification buildNotification(Context paramContext, int paramInt, Intent paramIntent, PushData paramPushData, boolean paramBoolean1, boolean paramBoolean2)
  {
    int i;
    if (paramBoolean1)
    {
      LogUtil.debug();
      try
      {
        PackageManager localPackageManager = paramContext.getPackageManager();
        i = localPackageManager.getPackageInfo(paramContext.getPackageName(), 256).applicationInfo.icon;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException)
      {
        i = -1;
        LogUtil.warnCaught();
      }
    }
    else
    {
      i = -1;
    }
    // Reached with -1 either when the flag is false or when the package lookup fails.
    if (i < 0)
    {
      LogUtil.warn();
      return null;
    }
    PendingIntent localPendingIntent;
    if (paramBoolean2)
      localPendingIntent = PendingIntent.getBroadcast(paramContext, paramInt, paramIntent, 134217728);
    else
      localPendingIntent = PendingIntent.getActivity(paramContext, paramInt, paramIntent, 134217728);
    Notification localNotification;
    // API level 11 and newer use Notification.Builder; older releases fill the Notification fields
    // directly, with the same decisions in both branches.
    if (Build.VERSION.SDK_INT >= 11)
    {
      Notification.Builder localBuilder = new Notification.Builder(paramContext.getApplicationContext()).setWhen(System.currentTimeMillis()).setSmallIcon(i).setTicker(paramPushData.contentText);
      if (paramPushData.notificationEnabled)
      {
        // Defaults 3 enables the default sound and vibration; during silence time they are reset
        // to 0, so the order of these two calls matters.
        localBuilder.setDefaults(3);
        if (PushUtil.isSilenceTime(paramContext))
          localBuilder.setDefaults(0);
      }
      // With an image path, the image is shown through a custom layout instead of a title and
      // text; both the layout id and the image-view id must resolve to positive values.
      if (!StringUtils.isEmpty(paramPushData.imagePath))
      {
        try
        {
          Bitmap localBitmap = BitmapFactory.decodeFile(paramPushData.imagePath);
          if (localBitmap == null)
          {
            LogUtil.warn();
            return null;
          }
          Integer localInteger1 = lookupResourceIds(lookupStrings[30], new String[] { lookupStrings[33] }).get(lookupStrings[33]);
          Integer localInteger2 = lookupResourceIds(lookupStrings[32], new String[] { lookupStrings[31] }).get(lookupStrings[31]);
          if ((localInteger1 == null) || (localInteger2 == null) || (localInteger1.intValue() <= 0) || (localInteger2.intValue() <= 0))
          {
            LogUtil.warn();
            return null;
          }
          // The layout is inflated from the calling app's package, so the resources found by
          // lookupResourceIds must belong to that package.
          RemoteViews localRemoteViews = new RemoteViews(paramContext.getPackageName(), localInteger2.intValue());
          localRemoteViews.setImageViewBitmap(localInteger1.intValue(), localBitmap);
          localBuilder.setContent(localRemoteViews);
          localBuilder.setContentIntent(localPendingIntent);
        }
        catch (Exception localException)
        {
          LogUtil.errorCaught();
          return null;
        }
      }
      else
      {
        localBuilder.setContentTitle(paramPushData.title).setContentText(paramPushData.contentText).setContentIntent(localPendingIntent);
      }
      localNotification = localBuilder.getNotification();
      // Assigning flags replaces whatever flags the builder set, leaving only the single flag that
      // toNotificationFlags returns.
      localNotification.flags = toNotificationFlags(paramPushData.flagType);
    }
    else
    {
      localNotification = new Notification();
      localNotification.when = System.currentTimeMillis();
      localNotification.icon = i;
      localNotification.tickerText = paramPushData.contentText;
      localNotification.flags = toNotificationFlags(paramPushData.flagType);
      if (paramPushData.notificationEnabled)
      {
        localNotification.defaults = 3;
        if (PushUtil.isSilenceTime(paramContext))
          localNotification.defaults = 0;
      }
      if (!StringUtils.isEmpty(paramPushData.imagePath))
      {
        try
        {
          Bitmap localBitmap = BitmapFactory.decodeFile(paramPushData.imagePath);
          if (localBitmap == null)
          {
            LogUtil.warn();
            return null;
          }
          Integer localInteger1 = lookupResourceIds(lookupStrings[30], new String[] { lookupStrings[33] }).get(lookupStrings[33]);
          Integer localInteger2 = lookupResourceIds(lookupStrings[32], new String[] { lookupStrings[31] }).get(lookupStrings[31]);
          if ((localInteger1 == null) || (localInteger2 == null) || (localInteger1.intValue() <= 0) || (localInteger2.intValue() <= 0))
          {
            LogUtil.warn();
            return null;
          }
          RemoteViews localRemoteViews = new RemoteViews(paramContext.getPackageName(), localInteger2.intValue());
          localRemoteViews.setImageViewBitmap(localInteger1.intValue(), localBitmap);
          localNotification.contentView = localRemoteViews;
          localNotification.contentIntent = localPendingIntent;
        }
        catch (Exception localException)
        {
          LogUtil.errorCaught();
          return null;
        }
      }
      else
      {
        // Title and text are set through a reflective call; if it fails, the notification is still
        // returned, only without that content.
        setLatestEventInfo(localNotification, paramContext, paramPushData.title, paramPushData.contentText, localPendingIntent);
      }
    }
    return localNotification;
  }

  // Reads static int fields from a nested class of the application's R class.
  public static HashMap<String, Integer> lookupResourceIds(String paramString, String[] paramArrayOfString)
  {
    // An empty group name or an empty field list throws at once, before any reflection.
    if ((StringUtils.isEmpty(paramString)) || (paramArrayOfString.length == 0))
      throw new NullPointerException(lookupStrings[0]);
    HashMap<String, Integer> localHashMap = new HashMap<String, Integer>();
    try
    {
      // Only the first nested class whose name contains the given fragment is read; if none
      // matches, the map comes back empty.
      for (Class<?> localClass : Class.forName(PushConstants.appContext.getPackageName() + lookupStrings[1]).getDeclaredClasses())
      {
        if (localClass.getName().contains(paramString))
        {
          for (String fieldName : paramArrayOfString)
            localHashMap.put(fieldName, Integer.valueOf(localClass.getDeclaredField(fieldName).getInt(fieldName)));
          return localHashMap;
        }
      }
      return localHashMap;
    }
    catch (Exception localException)
    {
      LogUtil.errorCaught();
    }
    return localHashMap;
  }

  /**
   * Finds by reflection a method that takes a Context, two CharSequences and a PendingIntent, on a
   * class named by the table, and invokes it on the notification. Exceptions are printed and
   * swallowed.
   */
  public static void setLatestEventInfo(Notification paramNotification, Context paramContext, String paramString1, String paramString2, PendingIntent paramPendingIntent)
  {
    try
    {
      Class.forName(lookupStrings[36]).getDeclaredMethod(lookupStrings[35], new Class[] { Context.class, CharSequence.class, CharSequence.class, PendingIntent.class }).invoke(paramNotification, new Object[] { paramContext, paramString1, paramString2, paramPendingIntent });
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Cancels every tracked id, polling until the poll yields 0.
   */
  public static void clearAllNotifications(Context paramContext)
  {
    while (true)
    {
      Integer localInteger = ProcessHelper.pollNotificationId();
      if (localInteger.intValue() == 0)
        return;
      cancelNotification(paramContext, localInteger.intValue());
    }
  }

  /**
   * Polls exactly the given number of times; a 0 poll is skipped but still counts, so fewer
   * notifications than requested may be cancelled. A count of zero or less does nothing.
   */
  public static void cancelNotifications(Context paramContext, int paramInt)
  {
    if (paramInt > 0)
    {
      int i = 0;
      while (i < paramInt)
      {
        Integer localInteger = ProcessHelper.pollNotificationId();
        if (localInteger.intValue() != 0)
          cancelNotification(paramContext, localInteger.intValue());
        i++;
      }
    }
  }

  public static void sendNotification(Context paramContext, PushData paramPushData)
  {
    // Do not build the notification on the service's own thread.
    if (Thread.currentThread().getId() == PushService.serviceThreadId)
    {
      LogUtil.info();
      // On the service thread the work runs on a new thread built from a ShowNotificationTask; on
      // any other thread it runs in place.
      new Thread(new ShowNotificationTask(paramContext, paramPushData)).start();
      return;
    }
    showNotification(paramContext, paramPushData);
  }

  /**
   * The int must match the variant used when posting; showNotification always posts with variant
   * 0.
   */
  public static void cancelNotificationById(Context paramContext, PushData paramPushData, int paramInt)
  {
    new StringBuilder(lookupStrings[27]).append(paramPushData.messageId);
    LogUtil.debug();
    Context localContext = paramContext;
    // A null context falls back to the process-wide application context kept in PushConstants.
    if (paramContext == null)
      localContext = PushConstants.appContext;
    ((NotificationManager)localContext.getSystemService(lookupStrings[17])).cancel(getNotificationId(paramPushData, paramInt));
  }

  public static void cancelNotificationByKey(Context paramContext, String paramString)
  {
    new StringBuilder(lookupStrings[25]).append(paramString);
    LogUtil.debug();
    Context localContext = paramContext;
    if (paramContext == null)
      localContext = PushConstants.appContext;
    NotificationManager localNotificationManager = (NotificationManager)localContext.getSystemService(lookupStrings[17]);
    // Both variants are cancelled because the caller cannot know which one posted the
    // notification; for a numeric key both calls cancel the same id.
    localNotificationManager.cancel(parseNotificationId(paramString, 0));
    localNotificationManager.cancel(parseNotificationId(paramString, 1));
  }

  /**
   * Sends the message details as an ordered set of extras to receivers in the target package. The
   * broadcast is addressed by category and restricted to holders of a permission derived from the
   * package name.
   */
  private static void sendNotificationBroadcast(Context paramContext, Map<String, String> paramMap, int paramInt, String builderExtra, String packageName, PushData paramPushData)
  {
    LogUtil.debug(lookupStrings[8], lookupStrings[5]);
    Intent localIntent = new Intent(lookupStrings[10]);
    putExtrasFromMap(localIntent, paramMap, paramInt);
    if (!StringUtils.isEmpty(builderExtra))
      localIntent.putExtra(lookupStrings[6], builderExtra);
    if ((paramPushData.isRichPush()) && ((paramPushData instanceof RichPushData)))
    {
      RichPushData localRichPushData = (RichPushData)paramPushData;
      // Rich-push URLs and resource paths are added only for show types other than 0 and 4.
      if ((localRichPushData.showType != 0) && (localRichPushData.showType != 4))
      {
        if ((localRichPushData.url != null) && (localRichPushData.url.startsWith(lookupStrings[3])))
        {
          // Removes the matched prefix from the data object's url field itself, so later readers
          // of the same RichPushData see the shortened URL.
          localRichPushData.url = localRichPushData.url.replaceFirst(lookupStrings[3], "");
          localIntent.putExtra(lookupStrings[9], localRichPushData.url);
        }
        if ((localRichPushData.resourceNames != null) && (localRichPushData.resourceNames.size() > 0))
        {
          StringBuilder localStringBuilder = new StringBuilder();
          // Each resource name is placed under a per-message directory; names that start with the
          // table prefix are first reduced to their bare file name.
          String resourceDir = StorageDirs.getPackageSubDir(paramContext, paramPushData.messageId);
          for (String resourceName : localRichPushData.resourceNames)
          {
            if (resourceName.startsWith(lookupStrings[4]))
              resourceName = FileUtils.getFileName(resourceName);
            if (StringUtils.isEmpty(localStringBuilder.toString()))
              localStringBuilder.append(resourceDir).append(resourceName);
            else
              localStringBuilder.append("").append(resourceDir).append(resourceName);
          }
          localIntent.putExtra(lookupStrings[2], localStringBuilder.toString());
        }
      }
    }
    localIntent.addCategory(packageName);
    paramContext.sendBroadcast(localIntent, packageName + lookupStrings[7]);
  }

  /**
   * Copies every map entry as a string extra and adds the notification id only when it is
   * non-zero; the content-only broadcast in showNotification passes 0.
   */
  private static void putExtrasFromMap(Intent paramIntent, Map<String, String> paramMap, int paramInt)
  {
    for (String str : paramMap.keySet())
      paramIntent.putExtra(str, paramMap.get(str));
    if (paramInt != 0)
      paramIntent.putExtra(lookupStrings[26], paramInt);
  }

  /**
   * Type 1 gives FLAG_AUTO_CANCEL (16), type 2 gives FLAG_NO_CLEAR (32), and any other value gives
   * FLAG_SHOW_LIGHTS (1).
   */
  private static int toNotificationFlags(int paramInt)
  {
    switch (paramInt)
    {
    default:
      return 1;
    case 1:
      return 16;
    case 2:
    }
    return 32;
  }

  /**
   * Cancels one raw id; a null context uses the application context kept in PushConstants.
   */
  public static void cancelNotification(Context paramContext, int paramInt)
  {
    new StringBuilder(lookupStrings[34]).append(paramInt);
    LogUtil.debug();
    Context localContext = paramContext;
    if (paramContext == null)
      localContext = PushConstants.appContext;
    ((NotificationManager)localContext.getSystemService(lookupStrings[17])).cancel(paramInt);
  }

  public static void showNotification(Context paramContext, PushData paramPushData)
  {
    LogUtil.trace();
    int i = getNotificationId(paramPushData, 0);
    // Disabled or hidden messages return before anything is posted or broadcast.
    if ((!paramPushData.notificationEnabled) || (!paramPushData.shouldShow))
      return;
    NotificationManager localNotificationManager = (NotificationManager)paramContext.getSystemService(lookupStrings[17]);
    // Only RichPushData instances go further; any other PushData is dropped silently.
    if (!(paramPushData instanceof RichPushData))
      return;
    String contentText = paramPushData.contentText;
    String title = paramPushData.title;
    String extras = paramPushData.extras;
    String packageName;
    // The broadcast target is the message's appPackage when set, otherwise the calling app's own
    // package.
    if (StringUtils.isEmpty(paramPushData.appPackage))
      packageName = paramContext.getPackageName();
    else
      packageName = paramPushData.appPackage;
    Map<String, String> localHashMap = new HashMap<String, String>();
    localHashMap.put(lookupStrings[20], paramPushData.messageId);
    localHashMap.put(lookupStrings[24], contentText);
    if (!TextUtils.isEmpty(title))
      localHashMap.put(lookupStrings[18], title);
    if (!StringUtils.isEmpty(extras))
      localHashMap.put(lookupStrings[11], extras);
    // With no content text, no notification is posted; receivers still get the broadcast with id 0
    // and no builder extra.
    if (StringUtils.isEmpty(contentText))
    {
      sendNotificationBroadcast(paramContext, localHashMap, 0, "", packageName, paramPushData);
      return;
    }
    // The builder registered for builderId produces the base Notification; its builder extra is
    // later forwarded in the click intent and the broadcast.
    PushNotificationBuilder localPushNotificationBuilder = JPushInterface.getNotificationBuilder(paramPushData.builderId);
    String builderExtra = localPushNotificationBuilder.getBuilderExtra();
    Notification localNotification = localPushNotificationBuilder.buildNotification(contentText, localHashMap);
    if ((localNotification == null) || (StringUtils.isEmpty(contentText)))
    {
      LogUtil.warn(lookupStrings[8], lookupStrings[16]);
      return;
    }
    PendingIntent localPendingIntent;
    if (!paramPushData.isRichPush())
    {
      Intent localIntent;
      if (PushUtil.hasComponent(paramContext, PushReceiver.class.getCanonicalName()))
      {
        // A random UUID in the action makes each Intent distinct, so each one-shot PendingIntent
        // is new rather than matched to an earlier one that shares request code 0.
        localIntent = new Intent(new StringBuilder(lookupStrings[12]).append(UUID.randomUUID().toString()).toString());
        localIntent.setClass(paramContext, PushReceiver.class);
        localIntent.putExtra(lookupStrings[13], "" + paramPushData.notificationType);
      }
      else
      {
        LogUtil.info();
        localIntent = new Intent(lookupStrings[14]);
        localIntent.addCategory(packageName);
      }
      putExtrasFromMap(localIntent, localHashMap, i);
      localIntent.putExtra(lookupStrings[24], contentText);
      localIntent.putExtra(lookupStrings[15], packageName);
      if (!StringUtils.isEmpty(builderExtra))
        localIntent.putExtra(lookupStrings[6], builderExtra);
      // FLAG_ONE_SHOT lets the click broadcast fire at most once.
      localPendingIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent, 1073741824);
    }
    else
    {
      new StringBuilder(lookupStrings[22]).append(((RichPushData)paramPushData).showType);
      LogUtil.info();
      Intent localActivityIntent;
      // Show type 2 opens the show intent; types 0, 3, 4 and every other value open the launch
      // intent.
      if ((3 != ((RichPushData)paramPushData).showType) && (4 != ((RichPushData)paramPushData).showType) && (((RichPushData)paramPushData).showType != 0))
      {
        if (2 == ((RichPushData)paramPushData).showType)
          localActivityIntent = PushUtil.buildShowIntent(paramContext, paramPushData);
        else
          localActivityIntent = PushUtil.buildLaunchIntent(paramContext, paramPushData, false);
      }
      else
        localActivityIntent = PushUtil.buildLaunchIntent(paramContext, paramPushData, false);
      // Uses the notification id as the request code with FLAG_UPDATE_CURRENT, so a repeat of the
      // same id refreshes that id's PendingIntent instead of creating another.
      localPendingIntent = PendingIntent.getActivity(paramContext, i, localActivityIntent, 134217728);
    }
    localNotification.contentIntent = localPendingIntent;
    // Flag and default overrides apply only to non-custom builders; notificationType 1 forces flag
    // type 1, which yields auto-cancel.
    if (!JPushInterface.hasCustomBuilder(paramPushData.builderId))
    {
      if (1 == paramPushData.notificationType)
        paramPushData.flagType = 1;
      localNotification.flags = toNotificationFlags(paramPushData.flagType);
      if (localNotification.defaults == 0)
        localNotification.defaults = 3;
    }
    // Silence time clears sounds and vibration even for custom builders.
    if (PushUtil.isSilenceTime(paramContext))
      localNotification.defaults = 0;
    if (localNotification != null)
      localNotificationManager.notify(i, localNotification);
    if (1 != paramPushData.notificationType)
    {
      // With no local service handle and the remote service enabled, tracking is handed to
      // PushService through a start intent that carries the notification id. Otherwise the id is
      // tracked in this process.
      if ((PushConstants.serviceHandle == null) && (PushConstants.remoteServiceEnabled))
      {
        Intent localServiceIntent = new Intent(paramContext, PushService.class);
        localServiceIntent.setAction(lookupStrings[21]);
        Bundle localBundle = new Bundle();
        localBundle.putInt(lookupStrings[23], 9);
        localBundle.putInt(lookupStrings[19], i);
        localServiceIntent.putExtras(localBundle);
        paramContext.startService(localServiceIntent);
      }
      else
      {
        // The contains check stops one id from being queued twice when a notification is replaced.
        if (!ProcessHelper.containsNotificationId(i))
          ProcessHelper.addNotificationId(i);
        // Drop the oldest notification once the configured maximum is exceeded.
        if (ProcessHelper.getNotificationCount() > AppConfig.getMaxNotificationCount(paramContext))
        {
          int j = ProcessHelper.pollNotificationId().intValue();
          if (j != 0)
            cancelNotification(paramContext, j);
        }
      }
      // Tracking, eviction and this status report all apply only when notificationType is not 1.
      ReportHelper.reportStatus(paramPushData.messageId, 1018, paramContext);
    }
    // The final broadcast carries the real notification id and builder extra, unlike the
    // content-only broadcast above.
    sendNotificationBroadcast(paramContext, localHashMap, i, builderExtra, packageName, paramPushData);
  }
}
