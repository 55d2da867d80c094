/*
 * Picks media providers by platform. On Android, capture and render providers come from
 * DefaultAndroidProviders. Elsewhere, audio uses the Sound providers, video rendering uses
 * PanelVideoRenderProvider, and no video capture provider exists. Capture providers are returned
 * directly, while render providers are returned as FunctionChain factories that do the platform
 * check each time they run. The mobile flag starts from the platform check and can be overridden
 * at any time with forceMobile or forceDesktop.
 */
package fm.icelink.webrtc;

import android.app.Activity;
import android.content.Context;

import app.chat.FunctionChain;

public class DefaultProviders {

    /**
     * Set once when the class loads; forceMobile and forceDesktop overwrite it afterwards.
     */
    private static boolean _isMobile = Platform.isAndroid();
    public static boolean isMobile() { return _isMobile; }
    public static void forceMobile() { _isMobile = true; }
    public static void forceDesktop() { _isMobile = false; }

    //
    // General.
    //

    @Deprecated
    public static void setAndroidActivity(Activity activity)
    {
        DefaultAndroidProviders.setAndroidActivity(activity);
    }

    public static void setAndroidContext(Context androidContext)
    {
        DefaultAndroidProviders.setAndroidContext(androidContext);
    }

    public static Context getAndroidContext()
    {
        return DefaultAndroidProviders.getAndroidContext();
    }

    //
    // CAPTURE.
    //

    public static AudioCaptureProvider getAudioCaptureProvider() {
        if (Platform.isAndroid()) {
            return DefaultAndroidProviders.getAudioCaptureProvider();
        }
        else {
            return new SoundAudioCaptureProvider();
        }
    }

    /**
     * Returns null off Android, because only the Android branch assigns a provider, so callers
     * must handle having no video capture.
     */
    public static VideoCaptureProvider getVideoCaptureProvider(final LayoutScale scale) {
        VideoCaptureProvider videoCaptureProvider = null;
        if (Platform.isAndroid()) {
            videoCaptureProvider = DefaultAndroidProviders.getVideoCaptureProvider(scale);
        }
        return videoCaptureProvider;
    }

    //
    // RENDER.
    //

    public static FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider() {
        // The args are ignored, and the platform check runs on every invoke rather than once when
        // the factory is built.
        return new FunctionChain<CreateAudioRenderProviderArgs, AudioRenderProvider>() {
            @Override
            public AudioRenderProvider invoke(CreateAudioRenderProviderArgs arg) {
                if (Platform.isAndroid()) {
                    return DefaultAndroidProviders.getAudioRenderProvider();
                }
                else {
                    return new SoundAudioRenderProvider();
                }
            }
        };
    }

    /**
     * scale is captured when the factory is made and is handed unchanged to every video render
     * provider it creates.
     */
    public static FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider(final LayoutScale scale) {
        return new FunctionChain<CreateVideoRenderProviderArgs, VideoRenderProvider>() {
            @Override
            public VideoRenderProvider invoke(CreateVideoRenderProviderArgs arg) {
                VideoRenderProvider videoRenderProvider = null;
                if (Platform.isAndroid()) {
                    videoRenderProvider = DefaultAndroidProviders.getVideoRenderProvider(scale);
                }
                else {
                    videoRenderProvider = new PanelVideoRenderProvider(scale);
                }
                return videoRenderProvider;
            }
        };
    }
}
