package fm.icelink.webrtc.applet;

import fm.icelink.webrtc.DataChannelStream;

/** Maps the IDs handed to JavaScript to DataChannelStream objects. */
class DataChannelStreamManager extends BaseManager<DataChannelStream> {
}
