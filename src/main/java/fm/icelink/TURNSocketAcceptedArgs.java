/*
 * Carries the result of one accept on a TURN allocation: the owning allocation plus the accepted
 * connection, held as a TcpSocket, a VirtualTcpSocket or both. The constructor requires an
 * allocation and at least one socket, and the private setters leave the values fixed after
 * construction.
 */
package fm.icelink;

import app.chat.TcpSocket;

class TURNSocketAcceptedArgs
{
    private TURNAllocation _allocation;

    public TURNAllocation getAllocation()
    {
        return _allocation;
    }

    private void setAllocation(TURNAllocation value)
    {
        _allocation = value;
    }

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

    public TURNSocketAcceptedArgs(TURNAllocation allocation, TcpSocket socket, VirtualTcpSocket virtualSocket) throws Exception
    {
        if (allocation == null)
        {
            throw new Exception("allocation cannot be null.");
        }

        // Either socket may be null alone; only both missing is rejected, so callers must check
        // which getter returns non-null.
        if (socket == null && virtualSocket == null)
        {
            throw new Exception("socket cannot be null.");
        }

        setAllocation(allocation);
        setSocket(socket);
        setVirtualSocket(virtualSocket);
    }
}
