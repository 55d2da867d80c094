package fm.icelink.webrtc.applet;

import fm.icelink.webrtc.AudioStream;

/** Maps the IDs handed to JavaScript to AudioStream objects. */
class AudioStreamManager extends BaseManager<AudioStream> {
}
