/*
 * A mutable holder that groups a STUN connect request, its response, a callback taking a
 * STUNMessage and the related ServerEventArgs, so they can be passed around as one state object.
 * Every field starts null and is set only through the public setters, with no validation.
 */
package fm.icelink;

import app.chat.ConsumerChain;

class TURNTcpConnectState
{
    private ConsumerChain<STUNMessage> _callback;
    public ConsumerChain<STUNMessage> getCallback()
    {
        return _callback;
    }
    public void setCallback(ConsumerChain<STUNMessage> value)
    {
        _callback = value;
    }
    private STUNConnectRequest _request;
    public STUNConnectRequest getRequest()
    {
        return _request;
    }
    public void setRequest(STUNConnectRequest value)
    {
        _request = value;
    }
    private STUNMessage _response;
    public STUNMessage getResponse()
    {
        return _response;
    }
    public void setResponse(STUNMessage value)
    {
        _response = value;
    }
    private ServerEventArgs _serverArgs;
    public ServerEventArgs getServerArgs()
    {
        return _serverArgs;
    }
    public void setServerArgs(ServerEventArgs value)
    {
        _serverArgs = value;
    }

    public TURNTcpConnectState() { }
}
