package fm.icelink;

import app.chat.DynamicObject;

/**
 * Represents arguments for completing the creation of a relayed connection
 * permission.
 */
class ICECreatePermissionCompleteArgs extends DynamicObject {

	/**
	 * Only set from within fm.icelink, because the setter is package-private. Null until set.
	 */
	private TransportAddress _remoteAddress;

    /**
     * Remote address to permit.
     * @return Remote address to permit.
     */
    public TransportAddress getRemoteAddress() {
        return _remoteAddress;
    }

    /**
     * Instantiates a new ICECreatePermissionCompleteArgs object.
     */
    public ICECreatePermissionCompleteArgs() {
    }

    /**
     * Remote address to permit.
     * @param value Remote address to permit.
     */
    void setRemoteAddress(TransportAddress value) {
        _remoteAddress = value;
    }

}
