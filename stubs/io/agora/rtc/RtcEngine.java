// Stand-in for the Agora RTC SDK engine, whose real form needs native libraries and a cloud
// service that can't run here. Each call records what it was given in public fields so the
// engine's state can be read back; joinChannel reports success to the handler right away, and a
// custom video source gets a consumer that counts the frames pushed into it.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    /** The most recently created engine, cleared by destroy(). */
    public static volatile RtcEngine current;

    public final Context context;
    public final String appId;
    public final IRtcEngineEventHandler handler;

    public String logFile;
    public int channelProfile;
    public int clientRole;
    public boolean videoEnabled;
    public boolean audioDisabled;
    public VideoEncoderConfiguration encoderConfiguration;
    public CameraCapturerConfiguration cameraConfiguration;
    public VideoCanvas localCanvas;
    public VideoCanvas remoteCanvas;
    public boolean localVideoMuted;
    public boolean localAudioMuted;
    public boolean remoteAudioMuted;
    public boolean remoteVideoMuted;

    public boolean joined;
    public String token;
    public String channelName;
    public String optionalInfo;
    public int uid;
    public String renewedToken;
    public boolean left;
    public boolean destroyed;

    public IVideoSource videoSource;
    public final FrameCounter frameConsumer = new FrameCounter();

    /** Records the frames a custom video source pushes into the engine. */
    public static class FrameCounter implements IVideoFrameConsumer {
        public int frameCount;
        public int textureId;
        public int format;
        public int width;
        public int height;
        public int rotation;
        public long timestampMs;
        public float[] matrix;

        @Override
        public synchronized void consumeTextureFrame(int textureId, int format, int width, int height,
                                                     int rotation, long timestampMs, float[] matrix) {
            frameCount++;
            this.textureId = textureId;
            this.format = format;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.timestampMs = timestampMs;
            this.matrix = matrix;
        }
    }

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /**
     * Never fails here; the SDK's create declares Exception and throws when the engine cannot be
     * initialised.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        RtcEngine engine = new RtcEngine(context, appId, handler);
        current = engine;
        return engine;
    }

    public static synchronized void destroy() {
        RtcEngine engine = current;
        if (engine != null) {
            engine.destroyed = true;
            engine.joined = false;
            current = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Every call here returns 0, the SDK's success code, whatever it is given; the SDK returns a
     * negative error code when a call fails.
     */
    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioDisabled = true;
        return 0;
    }

    public boolean isTextureEncodeSupported() {
        return true;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        cameraConfiguration = config;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        localCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        remoteCanvas = remote;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        remoteVideoMuted = muted;
        return 0;
    }

    public boolean setVideoSource(IVideoSource source) {
        videoSource = source;
        return source == null || source.onInitialize(frameConsumer);
    }

    /**
     * Success is reported on the caller's thread before this returns; the SDK reports it later, on
     * its own callback thread, once the channel is joined.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        this.token = token;
        this.channelName = channelName;
        this.optionalInfo = optionalInfo;
        this.uid = optionalUid;
        joined = true;
        left = false;
        if (handler != null) {
            handler.onJoinChannelSuccess(channelName, optionalUid, 0);
        }
        return 0;
    }

    public int renewToken(String token) {
        renewedToken = token;
        return 0;
    }

    public int leaveChannel() {
        joined = false;
        left = true;
        return 0;
    }
}
