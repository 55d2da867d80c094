/*
 * Declares an application stream carried over SCTP with the webrtc-datachannel protocol and
 * attaches reliable data channels to each link that uses it. The constructor stores the channels
 * and registers link-up and link-down handlers. On link up, a new ReliableDataManager is built for
 * that link, attached through LinkExtensions and started; on link down, it is stopped and
 * detached. Every manager receives the same channel array, while each manager keeps its own
 * per-link channel state.
 */
package fm.icelink.webrtc;

import fm.icelink.EncryptionRole;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.util.Objects;

import app.chat.ConsumerChain;
import app.chat.LogDispatcher;

public class ReliableDataStream extends BaseWebRTCStream
{
    private ReliableDataChannel[] _channels;
    public ReliableDataChannel[] getChannels()
    {
        return _channels;
    }

    private void onStreamLinkDown(StreamLinkDownArgs e)
    {
        try
        {
            ReliableDataManager manager = LinkExtensions.getReliableDataManager(e.getLink());

            if (manager != null)
            {
                manager.stop();
            }

            // Detaching runs even when no manager was found.
            LinkExtensions.unsetReliableDataManager(e.getLink());
        }
        catch (Exception ex)
        {
            LogDispatcher.error("Could not process the reliable data channel onStreamLinkDown event.", ex);
        }
    }

    private void onStreamLinkUp(StreamLinkUpArgs e)
    {
        try
        {
            // Any negotiated encryption role other than Active makes this side the DTLS server,
            // which is the side that sends the channel open requests.
            boolean isDTLSServer = !Objects.equals(e.getNegotiatedStream().getEncryptionRole(), EncryptionRole.Active);

            ReliableDataManager manager = new ReliableDataManager(isDTLSServer, e.getStream(), e.getStreamIndex(), e.getLink(), this.getChannels());

            LinkExtensions.setReliableDataManager(e.getLink(), manager);

            manager.start();
        }
        catch (Exception ex)
        {
            LogDispatcher.error("IceLink WebRTC: Could not process reliable data channel link up event.", ex);
        }
    }

    public ReliableDataStream(ReliableDataChannel channel) throws Exception
    {
        // A single channel is wrapped in a one-element array, so it gets SCTP id 1.
        this(new ReliableDataChannel[] { channel });
    }

    public ReliableDataStream(ReliableDataChannel[] channels) throws Exception
    {
        super(StreamType.Application, StreamProtocol.Sctp, new StreamFormat[0], true);

        this.setChannels(channels);
        super.setSctpChannelCount(65535);
        super.setSctpMaxMessageSize(2147483648L);
        super.setSctpPort(5000);
        super.setSctpProtocol("webrtc-datachannel");

        final ReliableDataStream stream = this;
        super.addOnLinkUp(new ConsumerChain<StreamLinkUpArgs>() { @Override public void invoke(StreamLinkUpArgs e) { try { stream.onStreamLinkUp(e); } catch (Exception ex) { } } });
        super.addOnLinkDown(new ConsumerChain<StreamLinkDownArgs>() { @Override public void invoke(StreamLinkDownArgs e) { try { stream.onStreamLinkDown(e); } catch (Exception ex) { } } });
    }

    private void setChannels(ReliableDataChannel[] value)
    {
        _channels = value;
    }
}
