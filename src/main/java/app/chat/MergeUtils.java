/*
 * Null-tolerant merge and split for delegate chains. merge returns the non-null side when the
 * other is null and otherwise defers to the chain's own merge.
 */
package app.chat;

public class MergeUtils
{
    public static <T extends DelegateChain<T>> T merge(T original, T delegate)
    {
        if (original == null)
        {
            return delegate;
        }
        if (delegate == null)
        {
            return original;
        }
        
        return original.merge(delegate);
    }

    public static <T extends DelegateChain<T>> T split(T chain, T delegate)
    {
        if (chain == null)
        {
            return null;
        }
        
        return chain.split(delegate);
    }
}
