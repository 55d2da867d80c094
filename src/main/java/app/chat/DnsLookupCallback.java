/*
 * Resolves a task's host to all of its addresses and hands their text form, together with the
 * task's argument, to the task's callback. It is given to the LoopThread that
 * DnsLookupTask.execute starts.
 */
package app.chat;

import java.net.InetAddress;
import java.util.ArrayList;

class DnsLookupCallback extends ConsumerChain
{
    final DnsLookupTask task;


    DnsLookupCallback(DnsLookupTask task)
    {
        this.task = task;
    }


    @Override
    public void invoke(Object argument)
    {
        // The argument must be an LoopThread; any other type throws ClassCastException.
        lookup((LoopThread)argument);
    }
    
    public void lookup(LoopThread t)
    {
        ArrayList<String> result = new ArrayList<String>();
        
        try
        {
            InetAddress[] inetAddresses = InetAddress.getAllByName(task.host);
                
            for(InetAddress inetAddress : inetAddresses)
            {
                result.add(inetAddress.getHostAddress());
            }
        }
        catch(Exception e)
        {
            // A failure is only logged; the callback below still runs, with an empty array when
            // resolution failed.
            LogDispatcher.error(Strings.format("Could not resolve DNS name '{0}'.", (Object)task.host), e);
        }
        
        task.callback.invoke(result.toArray(new String[result.size()]), task.argument);
    }
}
