/*
 * Keeps a TURN allocation accepting incoming TCP connections and passes each one to the onAccept
 * chain as a TURNSocketAcceptedArgs. After startAccepting, accept issues an asynchronous accept,
 * and the completion callback calls doAccept again until the allocation is closed or expired. The
 * constructor wires three ConsumerChain wrappers to private handlers through a captured owner
 * reference. Close, address and port calls use the TcpSocket when present, otherwise the
 * VirtualTcpSocket.
 */
package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.DetailedResult;
import app.chat.FailureResult;
import app.chat.LoadResult;
import app.chat.LogDispatcher;
import app.chat.TcpSocket;
import app.chat.Strings;
import app.chat.SuccessResult;
import app.chat.TaskRequest;

/**
 * A TURN allocation that listens over TCP through either a TcpSocket or a VirtualTcpSocket.
 * When both are present, the TcpSocket is the one used for accept, close and local address.
 */
class TURNTcpAllocation extends TURNAllocation
{
    private TcpSocket _socket;

    public TcpSocket getSocket()
    {
        return _socket;
    }

    private void setSocket(TcpSocket value)
    {
        _socket = value;
    }

    private VirtualTcpSocket _virtualSocket;

    public VirtualTcpSocket getVirtualSocket()
    {
        return _virtualSocket;
    }

    private void setVirtualSocket(VirtualTcpSocket value)
    {
        _virtualSocket = value;
    }

    public boolean getIsClosed()
    {
        // A null socket counts as open, so when both sockets are present, closing either one stops
        // the accept loop.
        return (getSocket() != null && getSocket().isClosed()) || (getVirtualSocket() != null && getVirtualSocket().getIsClosed());
    }

    private ConsumerChain<TURNSocketAcceptedArgs> _onAccept;

    /**
     * Set once under _acceptingLock, so repeated startAccepting calls start only one accept loop;
     * it is never reset, so a call after the loop stops does nothing.
     */
    private boolean _accepting = false;
    private Object _acceptingLock = new Object();
    private LoadResult _acceptArgs = null;

    public void startAccepting()
    {
        synchronized (_acceptingLock)
        {
            if (_accepting) return;
            _accepting = true;
        }

        doAccept();
    }

    private void doAccept()
    {
        if (!getIsClosed())
        {
            accept();
        }
    }

    private void accept()
    {
        try
        {
            // The LoadResult is created on the first accept and reused for every later accept,
            // keeping the same three callbacks.
            if (_acceptArgs == null)
            {
                LoadResult args = new LoadResult(null);
                args.setExceptionCallback(_acceptSuccessEvent);
                args.setErrorCallback(_acceptFailureEvent);
                args.setSuccessCallback(_acceptCompleteEvent);
                _acceptArgs = args;
            }

            if (getSocket() != null)
            {
                getSocket().acceptAsync(_acceptArgs);
            }
            else
            {
                getVirtualSocket().acceptAsync(_acceptArgs);
            }
        }
        catch (Exception ex)
        {
            // A failure to start an accept is logged and the listening socket is closed, and no
            // further accept is issued from this path.
            if (LogDispatcher.isEnabled())
            {
                LogDispatcher.info(Strings.format("Could not accept on allocation socket. {0}", (Object) ex.getMessage()));
            }
            if (getSocket() != null)
            {
                getSocket().close();
            }
            else
            {
                getVirtualSocket().close();
            }
        }
    }

    private ConsumerChain<DetailedResult> _acceptSuccessEvent;
    private void acceptSuccess(DetailedResult e)
    {
        try
        {
            // Uses the event's second detail as the TcpSocket and its virtual accept socket; any
            // exception, including the args constructor rejecting an event that has neither
            // socket, is dropped.
            _onAccept.invoke(new TURNSocketAcceptedArgs(this, e.getDetail2(), TcpAcceptSuccessArgsExtensions.getVirtualAcceptSocket(e)));
        }
        catch (Exception ex) { }
    }

    private ConsumerChain<FailureResult> _acceptFailureEvent;
    /**
     * Failures are ignored; only acceptComplete decides whether another accept is issued.
     */
    private void acceptFailure(FailureResult e) { }

    private ConsumerChain<SuccessResult> _acceptCompleteEvent;
    private void acceptComplete(SuccessResult e)
    {
        // Keep accepting while the allocation is open and not expired.
        if (!getIsClosed() && !super.getIsExpired())
        {
            doAccept();
        }
    }

    @Override
    public void close()
    {
        try
        {
            // Only one socket is closed, the TcpSocket if present, otherwise the virtual one;
            // exceptions from close are ignored.
            if (getSocket() != null)
            {
                getSocket().close();
            }
            else
            {
                getVirtualSocket().close();
            }
        }
        catch (Exception ex) { }
    }

    /**
     * This needs a TcpSocket, because the virtual socket is never used here.
     */
    public void connect(TaskRequest request)
    {
        getSocket().connect(request);
    }

    public TURNTcpAllocation(byte[] id, TcpSocket socket, VirtualTcpSocket virtualSocket, TransportAddress pubAddress, String password, String nonce, int lifeTime,
        ConsumerChain<TURNSocketAcceptedArgs> onAccept,
        ConsumerChain<TransportAddress> onExpire) throws Exception
    {
        super(id, null, pubAddress, password, nonce, lifeTime, onExpire);
        // owner is captured so that the anonymous callbacks below can reach this instance's
        // private handlers.
        final TURNTcpAllocation owner = this;

        // These checks run after super, so the base constructor has already run by the time they
        // throw.
        if (socket == null && virtualSocket == null)
        {
            throw new Exception("socket cannot be null");
        }

        if (onAccept == null)
        {
            throw new Exception("onAccept cannot be null");
        }

        setSocket(socket);
        setVirtualSocket(virtualSocket);
        _onAccept = onAccept;

        // Each wrapper forwards to its handler and swallows any exception, so nothing propagates
        // back to the code that calls invoke.
        _acceptSuccessEvent = new ConsumerChain<DetailedResult>()
        {
            @Override
            public void invoke(DetailedResult e)
            {
                try
                {
                    owner.acceptSuccess(e);
                }
                catch (Exception ex) { }
            }
        };

        _acceptFailureEvent = new ConsumerChain<FailureResult>()
        {
            @Override
            public void invoke(FailureResult e)
            {
                try
                {
                    owner.acceptFailure(e);
                }
                catch (Exception ex) { }
            }
        };

        _acceptCompleteEvent = new ConsumerChain<SuccessResult>()
            {
                @Override
                public void invoke(SuccessResult e)
                {
                    try
                    {
                        owner.acceptComplete(e);
                    }
                    catch (Exception ex) { }
                }
            };
    }

    @Override
    public String getLocalIPAddress()
    {
        // Reports the address of whichever listener is present, preferring the TcpSocket.
        return getSocket() != null ? getSocket().getLocalIPAddress() : getVirtualSocket().getLocalIPAddress();
    }

    @Override
    public int getLocalPort()
    {
        // Uses the same preference as getLocalIPAddress, so the address and port always come from
        // the same socket.
        return getSocket() != null ? getSocket().getLocalPort() : getVirtualSocket().getLocalPort();
    }
}
