/*
 * Entry point of the native extension: createContext returns a capture context or a render context
 * for the two known type strings, and null for any other. initialize and dispose do nothing.
 */
package fm.icelink.webrtc;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdobeExtension implements FREExtension {

    public FREContext createContext(String contextType) {
        if (contextType.equals("AdobeAudioCaptureProvider")) {
            return new AdobeAudioCaptureProvider();
        }
        else if (contextType.equals("AdobeAudioRenderProvider")) {
            return new AdobeAudioRenderProvider();
        }
        return null;
    }

    public void initialize() {
    }

    public void dispose() {
    }

}
