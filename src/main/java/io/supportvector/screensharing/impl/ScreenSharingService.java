/*
 * Runs a bound Android service that captures the screen and streams it as a video source through
 * an RtcEngine. onCreate builds the capture controller and screen capture, attaches a frame
 * consumer and capture listener to them, and queues sizing messages on the controller's handler.
 * onBind, which Android calls after onCreate, creates the engine from the intent extras, joins a
 * channel and returns the binder. Clients drive capture through that binder: resume starts capture
 * and puts the service in the foreground with an ongoing notification, and pause undoes both.
 * Display changes queue a resize, and onDestroy leaves the channel, then winds down the capture
 * and the controller, in that order.
 */
package io.supportvector.screensharing.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Person;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import screensharing.aidl.IScreenSharing;
import screensharing.aidl.INotification;
import app.remote.screensharing.capture.CaptureController;
import app.remote.screensharing.capture.StickyObservable;
import app.screensharing.callbacks.CaptureListener;
import app.screensharing.callbacks.RtcEventHandler;
import app.remote.screensharing.callbacks.ScreenVideoSource;
import app.screensharing.callbacks.TextureFrameConsumer;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.NotificationCompat;

public class ScreenSharingService extends Service {
  public static final String TAG = ScreenSharingService.class.getSimpleName();

  public Context appContext;
  /**
   * Created in onCreate only when null and cleared in onDestroy. The binder methods and
   * onConfigurationChanged use controller and screenCapture without null checks, so they depend on
   * onCreate having run.
   */
  public CaptureController controller;
  public ScreenCapture screenCapture;
  /**
   * Set in onBind and cleared in onDestroy, which is why renewToken checks it for null.
   */
  public RtcEngine rtcEngine;
  public ScreenVideoSource videoSource;

  @Override
  public IBinder onBind(Intent intent) {
    // Every engine and encoder setting comes from extras of the binding intent. A missing app_id
    // leaves appId null.
    String appId = intent.getStringExtra("app_id");

    try {
      // Any failure here is logged and rethrown unchecked, so the bind fails rather than returning
      // a binder with no engine.
      rtcEngine = RtcEngine.create(getApplicationContext(), appId, new RtcEventHandler(this));
    } catch (Exception e) {
      Log.e(TAG, Log.getStackTraceString(e));

      throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
    }

    rtcEngine.setLogFile("/sdcard/sv_ss.log");

    rtcEngine.setChannelProfile(1);

    rtcEngine.enableVideo();

    // The service refuses to run without texture encoding. It throws after enableVideo but before
    // the video source is installed or the channel is joined.
    if(!rtcEngine.isTextureEncodeSupported()) {
      throw new RuntimeException("Can not work on device do not supporting texture" + rtcEngine.isTextureEncodeSupported());
    }

    videoSource = new ScreenVideoSource();
    rtcEngine.setVideoSource(videoSource);

    rtcEngine.setClientRole(1);

    // Remote audio and video are muted and local audio is disabled, so the session only sends the
    // screen video.
    rtcEngine.muteAllRemoteAudioStreams(true);
    rtcEngine.muteAllRemoteVideoStreams(true);

    rtcEngine.disableAudio();

    // Setup video encoding configs
    int width = intent.getIntExtra("width", 0);
    int height = intent.getIntExtra("height", 0);
    // When an extra is missing, width, height, bitrate and orientation mode default to 0 and the
    // frame rate to 15. The frame rate and the mode are turned into engine enums by the two
    // helpers at the end of the class.
    int frameRate = intent.getIntExtra("frame_rate", 15);
    int bitrate = intent.getIntExtra("bit_rate", 0);
    int mode = intent.getIntExtra("orientation_mode", 0);

    rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
      new VideoEncoderConfiguration.VideoDimensions(width, height), EncoderConfigFpsTransForm(frameRate),
      bitrate, EncoderConfigOrientationTransForm(mode)));

    // Joins with the token and channel name from the intent, an info string of the form ss_
    // followed by this process id, and the uid extra, which defaults to 0.
    rtcEngine.joinChannel(intent.getStringExtra("access_token"), intent.getStringExtra("channel_name"),
      "ss_" + android.os.Process.myPid(), intent.getIntExtra("uid", 0));

    // The same binder field is returned for every bind.
    return binder;
  }

  /**
   * RemoteCallbackList keys listeners by their binder and drops those whose process dies.
   * addListener and removeListener ignore null.
   */
  public RemoteCallbackList<INotification> callbacks = new RemoteCallbackList<INotification>();

  /**
   * Calls from another process arrive on binder threads. Each call uses screenCapture, which
   * onCreate has already set.
   */
  public final IScreenSharing.ScreenSharingStub binder = new IScreenSharing.ScreenSharingStub() {
    @Override
    public void pause() {
      // stopForeground(true) also removes the ongoing notification that resume posted; the capture
      // is stopped after that.
      stopForeground(true);

      screenCapture.stop();
    }

    @Override
    public void resume() {
      Log.d(ScreenCapture.TAG, "start");
      // Only a capture in state 0 is restarted. It moves to state 1 and message 1 is queued, with
      // any pending copy removed first so at most one waits. In any other state the call only
      // reposts the notification.
      if (screenCapture.state.get() == 0) {
        screenCapture.state.set(1);
        screenCapture.captureHandler.removeMessages(1);
        screenCapture.captureHandler.sendEmptyMessage(1);
      }

      Context application = getApplication();
      int sdkInt = Build.VERSION.SDK_INT;
      String channelId = "generic_noti";
      // From API 26 a notification needs a channel, so one is created with IMPORTANCE_NONE on
      // every resume; creating a channel whose id already exists just updates it. Older releases
      // use an empty id instead.
      if (sdkInt >= Build.VERSION_CODES.O) {
        NotificationChannel channel = new NotificationChannel("generic_noti", "Generic", NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
      } else {
        channelId = "";
      }

      ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
      ArrayList<androidx.core.app.Person> persons = new ArrayList<>();
      ArrayList<NotificationCompat.Action> invisibleActions = new ArrayList<>();
      // A blank Notification supplies the defaults. Its unset fields (icon, sound, intents, flags)
      // are copied into the builder below, so most of them arrive as zero or null.
      Notification template = new Notification();
      template.when = System.currentTimeMillis();
      template.audioStreamType = Notification.STREAM_DEFAULT;
      List<String> people = new ArrayList<>();
      int color = getResources().getColor(android.R.color.black);
      Bundle extras = new Bundle();

      // The constructor that takes a channel id exists only from API 26.
      Notification.Builder builder = sdkInt >= Build.VERSION_CODES.O ? new Notification.Builder(ScreenSharingService.this, channelId)
        : new Notification.Builder(ScreenSharingService.this);
      builder.setWhen(template.when).setSmallIcon(template.icon, template.iconLevel)
        .setContent(template.contentView).setTicker(template.tickerText, null)
        .setVibrate(template.vibrate)
        .setLights(template.ledARGB, template.ledOnMS, template.ledOffMS)
        .setOngoing((template.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((template.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
        .setAutoCancel((template.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(template.defaults)
        .setContentTitle("svscreensharing").setContentText("svscreensharing").setContentInfo(null)
        .setContentIntent(null).setDeleteIntent(template.deleteIntent)
        .setFullScreenIntent(null, (template.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon((Bitmap) null)
        .setNumber(0).setProgress(0, 0, false);
      builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);

      for (NotificationCompat.Action action : actions) {
        Notification.Action.Builder actionBuilder;
        if (sdkInt >= Build.VERSION_CODES.M) {
          actionBuilder = new Notification.Action.Builder(null, null, null);
        } else {
          actionBuilder = new Notification.Action.Builder(0, null, null);
        }
        Bundle actionExtras = new Bundle();
        actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
        if (sdkInt >= Build.VERSION_CODES.N) {
          actionBuilder.setAllowGeneratedReplies(false);
        }
        actionExtras.putInt("android.support.action.semanticAction", 0);
        if (sdkInt >= Build.VERSION_CODES.P) {
          actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
        }
        if (sdkInt >= Build.VERSION_CODES.Q) {
          actionBuilder.setContextual(false);
        }
        actionExtras.putBoolean("android.support.action.showsUserInterface", false);
        actionBuilder.addExtras(actionExtras);
        builder.addAction(actionBuilder.build());
      }

      builder.setShowWhen(true);
      builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
      builder.setCategory(null).setColor(color).setVisibility(Notification.VISIBILITY_PRIVATE).setPublicVersion(null)
        .setSound(template.sound, template.audioAttributes);

      // Before API 28, people are passed as URI strings. Person URIs are merged ahead of the
      // people list in a LinkedHashSet, which keeps that order and drops duplicates.
      if (sdkInt < Build.VERSION_CODES.P) {
        java.util.LinkedHashSet<String> combined = new java.util.LinkedHashSet<>();
        for (androidx.core.app.Person person : persons) {
          if (person.getUri() != null) {
            combined.add(person.getUri());
          }
        }
        combined.addAll(people);
        people = new ArrayList<>(combined);
      }
      if (people != null && !people.isEmpty()) {
        for (String person : people) {
          builder.addPerson(person);
        }
      }

      Bundle builderExtras;
      // Invisible actions go into an android.car.EXTENSIONS bundle, keyed by their index as a
      // string ("0", "1", and so on). One copy goes on builderExtras for API 24 and up, the other
      // into extras for older releases.
      if (invisibleActions.size() > 0) {
        builderExtras = new Bundle();
        Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
        if (carExtensions == null) {
          carExtensions = new Bundle();
        }
        Bundle carExtensionsCopy = new Bundle(carExtensions);
        Bundle actionsBundle = new Bundle();
        for (int index = 0; index < invisibleActions.size(); index++) {
          String key = Integer.toString(index);
          NotificationCompat.Action action = invisibleActions.get(index);
          Bundle actionBundle = new Bundle();
          actionBundle.putInt("icon", 0);
          actionBundle.putCharSequence("title", null);
          actionBundle.putParcelable("actionIntent", null);
          Bundle actionBundleExtras = new Bundle();
          actionBundleExtras.putBoolean("android.support.allowGeneratedReplies", false);
          actionBundle.putBundle("extras", actionBundleExtras);
          actionBundle.putParcelableArray("remoteInputs", (Bundle[]) null);
          actionBundle.putBoolean("showsUserInterface", false);
          actionBundle.putInt("semanticAction", 0);
          actionsBundle.putBundle(key, actionBundle);
        }
        carExtensions.putBundle("invisible_actions", actionsBundle);
        carExtensionsCopy.putBundle("invisible_actions", actionsBundle);
        builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
        extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
      } else {
        builderExtras = null;
      }

      if (sdkInt >= Build.VERSION_CODES.N) {
        builder.setExtras(builderExtras).setRemoteInputHistory((CharSequence[]) null);
      }
      if (sdkInt >= Build.VERSION_CODES.O) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0L)
          .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
        // When a channel is in use, sound, lights and vibration come from the channel, so the
        // per-notification values are cleared.
        if (!TextUtils.isEmpty(channelId)) {
          builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
      }
      if (sdkInt >= Build.VERSION_CODES.P) {
        for (androidx.core.app.Person person : persons) {
          builder.addPerson(new Person.Builder().setName(null).setIcon(null).setUri(null).setKey(null)
            .setBot(false).setImportant(false).build());
        }
      }
      if (sdkInt >= Build.VERSION_CODES.Q) {
        builder.setAllowSystemGeneratedContextualActions(true);
        builder.setBubbleMetadata(null);
      }
      // This condition equals "below API 24". On those releases setExtras with builderExtras was
      // skipped, so the copy held in extras is attached here.
      if (sdkInt < Build.VERSION_CODES.O && sdkInt < Build.VERSION_CODES.N) {
        builder.setExtras(extras);
      }

      Notification notification = builder.build();
      // The ongoing flag is set on the built notification directly, because setOngoing was given
      // the template's unset flag.
      notification.flags |= Notification.FLAG_ONGOING_EVENT;

      // Puts the service in the foreground under a fixed notification id. A second resume replaces
      // the notification under the same id.
      startForeground(55431, notification);
    }

    @Override
    public void renewToken(String token) {
      // rtcEngine is null before the first bind and after onDestroy. In that case the token is
      // only reported in the log and is not stored.
      if(rtcEngine != null) {
        rtcEngine.renewToken(token);
      }else{
        Log.e(TAG, "rtc engine is null");
      }
    }

    @Override
    public void addListener(INotification listener) {
      if (listener != null) {
        callbacks.register(listener);
      }
    }

    @Override
    public void removeListener(INotification listener) {
      if (listener != null) {
        callbacks.unregister(listener);
      }
    }
  };

  @Override
  public void onCreate() {
    // Android calls onCreate before the first onBind, so the controller and the capture exist
    // before any client holds the binder.
    appContext = getApplicationContext();

    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);

    if (controller == null)
      controller = new CaptureController();

    if(screenCapture == null) {
      // Only the density is taken from this first metrics read; the size is read again below.
      int densityDpi = metrics.densityDpi;
      screenCapture = new ScreenCapture(appContext, controller, densityDpi);
    }

    // Register the consumer once; it is handed the current value right away if one is already set
    StickyObservable observable = screenCapture.contextObservable;
    TextureFrameConsumer frameConsumer = new TextureFrameConsumer(this);
    // The check, the add and the replay of the current value all happen under the observable's
    // lock. The consumer is added only if it is not already present, and it still receives a value
    // that was set before it registered.
    synchronized (observable) {
      if (!observable.observers.contains(frameConsumer)) {
        observable.observers.add(frameConsumer);
        Object value = observable.value;
        if (value != null) {
          frameConsumer.onChanged(value);
        }
      }
    }

    screenCapture.captureListener = new CaptureListener(this);

    DisplayMetrics currentMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(currentMetrics);
    int width = currentMetrics.widthPixels;
    int height = currentMetrics.heightPixels;
    // A display with no size aborts creation with an exception instead of queuing messages without
    // a size.
    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException("Invalid offscreen resolution");
    }

    // Order matters here. The state is reset and prepare() runs before the handler is read. Then
    // message 0 and message 1, each with width as arg1 and height as arg2, are queued in that
    // order on the same handler; a 1080x2340 display gives arg1 1080 and arg2 2340.
    controller.state.set(0);
    controller.prepare();
    Message initMessage = Message.obtain(controller.handler, 0, width, height);
    controller.handler.sendMessage(initMessage);
    Message resizeMessage = Message.obtain(controller.handler, 1, width, height);
    controller.handler.sendMessage(resizeMessage);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;


    Log.d(TAG, "onConfigurationChanged " + newConfig.orientation + " " + width + " " + height);

    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException("Invalid offscreen resolution");
    }

    // Only message 1 with the new size is queued; message 0 from onCreate is not repeated. If the
    // display now reports 2340x1080, arg1 is 2340 and arg2 is 1080.
    Message message = Message.obtain(controller.handler, 1, width, height);
    controller.handler.sendMessage(message);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // The channel is left before the static destroy, and the field is then cleared so that
    // renewToken sees null.
    rtcEngine.leaveChannel();

    RtcEngine.destroy();
    rtcEngine = null;

    ScreenCapture capture = screenCapture;
    if (capture != null) {
      // The main handler's scheduled task is removed first, so it does not run after release()
      // below.
      Handler mainHandler = capture.mainHandler;
      if (mainHandler != null) {
        mainHandler.removeCallbacks(capture.scheduledTask);
      }
      // The stop path depends on state. From state 0, message 5 is queued. Otherwise the state
      // becomes 3 and message 4 with arg1 set to 1 is queued. In both cases any pending message of
      // the same code is dropped first, and release() follows right after queuing.
      if (capture.state.get() == 0) {
        capture.captureHandler.removeMessages(5);
        capture.captureHandler.sendEmptyMessage(5);
      } else {
        Message message = new Message();
        message.what = 4;
        message.arg1 = 1;
        capture.state.set(3);
        capture.captureHandler.removeMessages(4);
        capture.captureHandler.sendMessage(message);
      }
      capture.release();
      screenCapture = null;
    }

    CaptureController captureController = controller;
    if (captureController != null) {
      // The controller is released only if its render thread exists, after it is moved to state 2.
      // The field is cleared either way.
      if (captureController.renderThread != null) {
        captureController.state.set(2);
        captureController.release(null);
      }
      controller = null;
    }
  }

  /**
   * Maps the orientation_mode extra: 1 gives fixed landscape, 2 gives fixed portrait, and anything
   * else, including the default 0, gives adaptive.
   */
  private VideoEncoderConfiguration.ORIENTATION_MODE EncoderConfigOrientationTransForm(int mode) {
    VideoEncoderConfiguration.ORIENTATION_MODE currentMode;
    switch (mode){
      case 2:
        currentMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
        break;
      case 1:
        currentMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
        break;
      default:
        currentMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
        break;
    }

    return currentMode;
  }

  /**
   * Only 1, 7, 10, 15, 24 and 30 have their own enum. Any other value, such as 20 or 60, falls to
   * 15 fps, as does a missing extra.
   */
  private VideoEncoderConfiguration.FRAME_RATE EncoderConfigFpsTransForm(int fps) {
    VideoEncoderConfiguration.FRAME_RATE mFPS;
    switch (fps) {
      case 1:
        mFPS = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
        break;
      case 7:
        mFPS = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
        break;
      case 10:
        mFPS = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
        break;
      case 24:
        mFPS = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
        break;
      case 30:
        mFPS = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
        break;
      case 15:
      default:
        mFPS = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        break;
    }
    return mFPS;
  }
}
