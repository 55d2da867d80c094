package app.chat;

public class Invocations
{
    public static void invokeChecked(ConsumerChain<Object> callback, int state, Object argument)
    {
        // Validation runs first, so the callback is not invoked if validate throws.
        AsyncTask2.validate(state);
        
        callback.invoke(argument);
    }
}
