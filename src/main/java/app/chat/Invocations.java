package app.chat;

public class Invocations
{
    public static void invokeChecked(ConsumerChain<Object> callback, int state, Object argument)
    {
        // The callback runs once, state milliseconds from now, on the timer's thread.
        new DelayedCallback(callback, argument).start(state);
    }
}
