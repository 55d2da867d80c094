package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for a successful refresh of an ICE session.
 */
class ICERefreshSuccessArgs extends DynamicObject {

    /**
     * Instantiates a new ICERefreshSuccessArgs object.
     */
    public ICERefreshSuccessArgs() {
    }

}
