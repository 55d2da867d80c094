package fm.icelink.webrtc.applet;

import fm.icelink.Link;

/** Maps the IDs handed to JavaScript to Link objects. */
class LinkManager extends BaseManager<Link> {
}
