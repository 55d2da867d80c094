/*
 * Bundles a callback with the argument it will receive, so the call can be made later through run.
 * The setters can replace either one before then.
 */
package app.chat;

public class DeferredCall
{
    private ConsumerChain<Object> callback;
    private Object argument;


    public DeferredCall(ConsumerChain<Object> callback, Object argument)
    {
        setCallback(callback);
        setArgument(argument);
    }
    

    public void run()
    {
        // With a null callback, run does nothing.
        if(getCallback() != null)
        {
            getCallback().invoke(getArgument());
        }
    }


    public ConsumerChain<Object> getCallback()
    {
        return callback;
    }
    
    public Object getArgument()
    {
        return argument;
    }
    
    public void setCallback(ConsumerChain<Object> callback)
    {
        this.callback = callback;
    }

    public void setArgument(Object argument)
    {
        this.argument = argument;
    }
}
