package fm.icelink.webrtc.applet;

import fm.icelink.Stream;

/** Maps the IDs handed to JavaScript to Stream objects. */
class StreamManager extends BaseManager<Stream> {
}
