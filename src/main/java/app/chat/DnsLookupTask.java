/*
 * Holds a host name, a callback and the callback's extra argument. execute starts a LoopThread
 * carrying a DnsLookupCallback for this task.
 */
package app.chat;

public class DnsLookupTask
{
    String host;
    BiCallback<String[], Object> callback;
    Object argument;
    
    
    public DnsLookupTask(String host, BiCallback<String[], Object> callback, Object argument)
    {
        this.host = host;
        this.callback = callback;
        this.argument = argument;
    }
    

    public void execute()
    {
        new LoopThread(new DnsLookupCallback(this)).start();
    }
}
