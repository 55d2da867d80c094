/*
 * Forwards a SendResult to an EventHandler, casting the untyped argument that invoke receives.
 */
package app.chat;

class EventDispatcher extends ConsumerChain {

    final EventHandler primary;
    final EventHandler secondary;


    EventDispatcher(EventHandler primary, EventHandler secondary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }


    @Override
    public void invoke(Object e)
    {
        // A non-SendResult argument fails this cast outside the try block, so that error reaches
        // the caller.
        dispatch((SendResult)e);
    }


    public void dispatch(SendResult e)
    {
        try
        {
            // Passes the secondary handler with the event; an Exception thrown here does not reach
            // the caller.
            EventHandler.handle(secondary, e);
        }
        catch (Exception ex)
        {
            // failures in the handler are ignored
        }
    }

}
