/*
 * Video render provider that draws nothing itself. Instead, it hands each received frame to every
 * registered OutgoingVideoCaptureProvider, which feeds incoming video back into outgoing capture.
 * Adding, removing, snapshotting and forwarding all hold one lock, so the list cannot change while
 * render walks it.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

public class IncomingVideoRenderProvider extends VideoRenderProvider {
    private ArrayList<OutgoingVideoCaptureProvider> __outgoingCaptureProviders = new ArrayList<OutgoingVideoCaptureProvider>();
    private Object __outgoingCaptureProvidersLock = new Object();

    public void addOutgoingCaptureProvider(OutgoingVideoCaptureProvider provider) {
        synchronized (__outgoingCaptureProvidersLock) {
            __outgoingCaptureProviders.add(provider);
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public Object getControl() {
        // No view or control exists, because nothing is drawn.
        return null;
    }

    /**
     * Returns an array copy, so callers can walk it without holding the lock.
     */
    public OutgoingVideoCaptureProvider[] getOutgoingCaptureProviders() {
        OutgoingVideoCaptureProvider[] outgoingCaptureProviders;
        synchronized (__outgoingCaptureProvidersLock) {
            outgoingCaptureProviders = __outgoingCaptureProviders.toArray(new OutgoingVideoCaptureProvider[0]);
        }
        return outgoingCaptureProviders;
    }

    @Override
    public void initialize(VideoRenderInitializeArgs args) {
    }

    public void removeOutgoingCaptureProvider(OutgoingVideoCaptureProvider provider) {
        synchronized (__outgoingCaptureProvidersLock) {
            __outgoingCaptureProviders.remove(provider);
        }
    }

    @Override
    public void render(VideoBuffer buffer) {
        // Each addFrame runs while the lock is held, so concurrent add or remove calls wait until
        // forwarding ends.
        synchronized (__outgoingCaptureProvidersLock) {
            for (OutgoingVideoCaptureProvider provider : __outgoingCaptureProviders) {
                provider.addFrame(buffer);
            }
        }
    }
}
