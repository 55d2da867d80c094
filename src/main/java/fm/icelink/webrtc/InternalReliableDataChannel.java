package fm.icelink.webrtc;

import java.util.ArrayList;

/**
 * A reliable data channel as its manager tracks it: the SCTP stream it uses, its DCEP state, and
 * the messages waiting for it to open.
 */
class InternalReliableDataChannel
{
    private int _sctpChannelIndex;
    private ReliableChannelState _state;
    private ReliableDataChannel _channelInfo;
    private ArrayList<ReliableMessage> _outgoingBuffer = new ArrayList<ReliableMessage>();

    public InternalReliableDataChannel(int sctpChannelIndex, ReliableChannelState state, ReliableDataChannel channelInfo)
    {
        _sctpChannelIndex = sctpChannelIndex;
        _state = state;
        _channelInfo = channelInfo;
    }

    public int getSCTPChannelIndex()
    {
        return _sctpChannelIndex;
    }

    public ReliableDataChannel getChannelInfo()
    {
        return _channelInfo;
    }

    public ReliableChannelState getState()
    {
        return _state;
    }

    public void setState(ReliableChannelState value)
    {
        _state = value;
    }

    public ArrayList<ReliableMessage> getOutgoingBuffer()
    {
        return _outgoingBuffer;
    }

    public void setOutgoingBuffer(ArrayList<ReliableMessage> value)
    {
        _outgoingBuffer = value;
    }
}
