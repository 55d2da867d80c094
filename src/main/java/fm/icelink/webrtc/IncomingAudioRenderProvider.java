/*
 * Audio render provider that plays nothing itself. Instead, it hands each received buffer to every
 * registered OutgoingAudioCaptureProvider, which feeds incoming audio back into outgoing capture.
 * Adding, removing, snapshotting and forwarding all hold one lock, so the list cannot change while
 * render walks it.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;

public class IncomingAudioRenderProvider extends AudioRenderProvider {
    private ArrayList<OutgoingAudioCaptureProvider> __outgoingCaptureProviders = new ArrayList<OutgoingAudioCaptureProvider>();
    private Object __outgoingCaptureProvidersLock = new Object();

    public void addOutgoingCaptureProvider(OutgoingAudioCaptureProvider provider) {
        synchronized (__outgoingCaptureProvidersLock) {
            __outgoingCaptureProviders.add(provider);
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Returns an array copy, so callers can walk it without holding the lock.
     */
    public OutgoingAudioCaptureProvider[] getOutgoingCaptureProviders() {
        OutgoingAudioCaptureProvider[] outgoingCaptureProviders;
        synchronized (__outgoingCaptureProvidersLock) {
            outgoingCaptureProviders = __outgoingCaptureProviders.toArray(new OutgoingAudioCaptureProvider[0]);
        }
        return outgoingCaptureProviders;
    }

    @Override
    public void initialize(AudioRenderInitializeArgs args) {
    }

    public void removeOutgoingCaptureProvider(OutgoingAudioCaptureProvider provider) {
        synchronized (__outgoingCaptureProvidersLock) {
            // Removes one matching entry; a provider added twice receives each buffer twice until
            // it is removed twice.
            __outgoingCaptureProviders.remove(provider);
        }
    }

    @Override
    public void render(AudioBuffer buffer) {
        // Each addFrame runs while the lock is held, so concurrent add or remove calls wait until
        // forwarding ends.
        synchronized (__outgoingCaptureProvidersLock) {
            for (OutgoingAudioCaptureProvider provider : __outgoingCaptureProviders) {
                provider.addFrame(buffer);
            }
        }
    }
}
