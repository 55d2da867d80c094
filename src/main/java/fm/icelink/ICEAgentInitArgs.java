package fm.icelink;

import app.chat.DynamicObject;

class ICEAgentInitArgs extends DynamicObject
{
    /**
     * Gets the new role to change to.
     */
    public ICEAgentRole getRole(){
        return _role;
    }
    private ICEAgentRole _role;

    /**
     * Creates new role change args.
     */
    public ICEAgentInitArgs()
    {

    }

    /**
     * Sets the new role to change to.
     *
     * @param role The new role to change to.
     */
    public void setRole(ICEAgentRole role)
    {
        _role = role;
    }
}
