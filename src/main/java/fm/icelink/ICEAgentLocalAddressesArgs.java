package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentLocalAddressesArgs extends DynamicObject
{
    /**
     * Gets the new list of local addresses.
     */
    public ICELocalAddress[] getLocalAddresses(){
        return _localAddresses;
    }
    private ICELocalAddress[] _localAddresses;

    /**
     * Creates new local addresses discovered args.
     */
    public ICEAgentLocalAddressesArgs()
    {

    }

    /**
     * Sets the new list of local addresses.
     *
     * @param localAddresses The new list of local addresses.
     */
    void setLocalAddresses(ICELocalAddress[] localAddresses)
    {
        _localAddresses = localAddresses;
    }
}
