package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for completing the refresh of an ICE session.
 */
class ICERefreshCompleteArgs extends DynamicObject {

    /**
     * Instantiates a new ICERefreshCompleteArgs object.
     */
    public ICERefreshCompleteArgs() {
    }

}
