/*
 * Carries the optional handler that Transfer.close raises after closing the socket, whether or not
 * the close threw.
 */
package fm.icelink.simple;

import app.chat.ConsumerChain;
import app.chat.DynamicObject;

public class TransferCloseArgs extends DynamicObject
{
    private ConsumerChain<TransferCloseCompleteArgs> _onComplete;

    public ConsumerChain<TransferCloseCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }
    
    public void setOnComplete(ConsumerChain<TransferCloseCompleteArgs> value)
    {
        _onComplete = value;
    }
    
    public TransferCloseArgs()
    {
    }
}
