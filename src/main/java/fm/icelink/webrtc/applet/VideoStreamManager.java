package fm.icelink.webrtc.applet;

import fm.icelink.webrtc.VideoStream;

/** Maps the IDs handed to JavaScript to VideoStream objects. */
class VideoStreamManager extends BaseManager<VideoStream> {
}
