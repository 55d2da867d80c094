package fm.icelink.simple;

import chat.BaseHandler;
import app.chat.DynamicObject;

/**
 * Options for Transfer.close; a null complete handler means no event is raised.
 */
public class TransferCloseArgs extends DynamicObject
{
    private BaseHandler<TransferCloseCompleteArgs> _onComplete;

    public BaseHandler<TransferCloseCompleteArgs> getOnComplete()
    {
        return _onComplete;
    }
    
    public void setOnComplete(BaseHandler<TransferCloseCompleteArgs> value)
    {
        _onComplete = value;
    }
    
    public TransferCloseArgs()
    {
    }
}
