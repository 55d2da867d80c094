/*
 * When run, calls get with the stored key on the result of owner.store.zzbo(), then passes the
 * returned value to the callback's onValue.
 */
package app.chat;

class RunnableTask
        implements Runnable
{
    @Override
    public void run()
    {
        target.onValue(owner.store.zzbo().get(key));
    }

    RunnableTask(ValueLookup lookup, ValueCallback callback, String s)
    {
        super();
        owner = lookup;
        target = callback;
        key = s;
    }

    final ValueLookup owner;
    final ValueCallback target;
    final String key;
}
