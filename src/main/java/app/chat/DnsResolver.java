package app.chat;

/**
 * An utility class to resolve DNS names.
 */
public abstract class DnsResolver
{
    /**
     * Resolves a DNS name in the background.
     * 
     * @param dnsName
     *        The DNS name to resolve.
     * @param callback
     *        A callback called with the list of IP addresses associated to the DNS name.
     * @param state
     *        The parameter for the callback.
     */
    public static void resolve(String dnsName, BiCallback<String[], Object> callback, Object state)
    {
        try
        {
            DnsLookupTask task = new DnsLookupTask(dnsName, callback, state);
            task.execute();
        }
        catch(Exception e)
        {
            LogDispatcher.error(Strings.format("Could not resolve DNS name '{0}'.", (Object)dnsName), e);
            // If the lookup cannot be started, the callback still runs synchronously, with an
            // empty array and the same state.
            callback.invoke(new String[0], state);
        }
    }
}
