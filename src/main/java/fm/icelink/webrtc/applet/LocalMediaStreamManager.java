package fm.icelink.webrtc.applet;

import fm.icelink.webrtc.LocalMediaStream;

/** Maps the IDs handed to JavaScript to LocalMediaStream objects. */
class LocalMediaStreamManager extends BaseManager<LocalMediaStream> {
}
