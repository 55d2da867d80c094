/*
 * Describes a reliable data channel by its ordering flag, label and subprotocol, plus a random
 * identifier assigned at construction, and passes received data to its receive handler. Link-side
 * code calls raiseOnReceiveBytes or raiseOnReceiveString, which build ReliableDataReceiveArgs from
 * the link and this channel. If the handler throws, the exception goes to the unhandled-exception
 * chain and is logged only when no listener marks it handled. JSON conversion is delegated to
 * Serializer.
 */
package fm.icelink.webrtc;

import fm.icelink.Link;
import fm.icelink.UnhandledExceptionArgs;

import app.chat.ConsumerChain;
import app.chat.ExceptionLogger;
import app.chat.Guid;
import app.chat.MergeUtils;

public class ReliableDataChannel {

    private boolean _unordered;
    private String _label;
    private String _subprotocol;
    private String _identifier;
    /**
     * The receive handler is a single value that setOnReceive replaces. The exception chain, by
     * contrast, has listeners merged into it and split out of it.
     */
    private ConsumerChain<ReliableDataReceiveArgs> _onReceive;
    private ConsumerChain<UnhandledExceptionArgs> _onUnhandledException;

    public boolean getUnordered()
    {
        return _unordered;
    }

    public void setUnordered(boolean value)
    {
        _unordered = value;
    }

    public String getLabel()
    {
        return _label;
    }

    public void setLabel(String value)
    {
        _label = value;
    }

    public String getSubprotocol()
    {
        return _subprotocol;
    }

    public void setSubprotocol(String value)
    {
        _subprotocol = value;
    }

    /**
     * The identifier is package-private, while the public API exposes only label, subprotocol and
     * ordering.
     */
    String getIdentifier()
    {
        return _identifier;
    }

    void setIdentifier(String value)
    {
        _identifier = value;
    }

    public ConsumerChain<ReliableDataReceiveArgs> getOnReceive()
    {
        return _onReceive;
    }

    /**
     * Set to receive notifications when data arrives. Use this property to listen for incoming data.
     */
    public void setOnReceive(ConsumerChain<ReliableDataReceiveArgs> value)
    {
        _onReceive = value;
    }

    void raiseOnReceiveBytes(Link link, byte[] dataBytes)
    {
        // The handler is read once into a local, so the null check and the invoke use the same
        // handler even if it is replaced meanwhile.
        ConsumerChain<ReliableDataReceiveArgs> onReceive = getOnReceive();
        if (onReceive != null)
        {
            try
            {
                ReliableDataReceiveArgs args = new ReliableDataReceiveArgs();
                args.setLink(link);
                // Conference and dynamic properties are taken from the link, so a handler can tell
                // which link and conference the data arrived on.
                args.setConference(link.getConference());
                args.setChannel(this);
                args.setDataBytes(dataBytes);
                args.setDynamicProperties(link.getDynamicProperties());

                onReceive.invoke(args);
            }
            catch (Exception ex)
            {
                // A handler exception is logged only if no unhandled-exception listener sets
                // Handled. For example, with no listeners, raiseUnhandledException returns false
                // and the log entry is written.
                if (!raiseUnhandledException(ex))
                {
                    ExceptionLogger.log(ex, "ReliableDataChannel -> OnReceiveBytes");
                }
            }
        }
    }

    void raiseOnReceiveString(Link link, String dataString)
    {
        ConsumerChain<ReliableDataReceiveArgs> onReceive = getOnReceive();
        if (onReceive != null)
        {
            try
            {
                ReliableDataReceiveArgs args = new ReliableDataReceiveArgs();
                args.setLink(link);
                args.setConference(link.getConference());
                args.setChannel(this);
                // Follows the bytes path but fills the string field instead of the byte field.
                args.setDataString(dataString);
                args.setDynamicProperties(link.getDynamicProperties());

                onReceive.invoke(args);
            }
            catch (Exception ex)
            {
                if (!raiseUnhandledException(ex))
                {
                    ExceptionLogger.log(ex, "ReliableDataChannel -> OnReceiveString");
                }
            }
        }
    }

    public ConsumerChain<UnhandledExceptionArgs> addOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = MergeUtils.merge(_onUnhandledException, value);
        // Returns the argument, so a caller can keep it and later pass it to
        // removeOnUnhandledException.
        return value;
    }

    public void removeOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> value)
    {
        _onUnhandledException = MergeUtils.split(_onUnhandledException, value);
    }

    private boolean raiseUnhandledException(Exception ex)
    {
        ConsumerChain<UnhandledExceptionArgs> onUnhandledException = _onUnhandledException;
        if (onUnhandledException != null)
        {
            UnhandledExceptionArgs args = new UnhandledExceptionArgs();
            args.setException(ex);

            try
            {
                onUnhandledException.invoke(args);
            }
            catch (Exception ex2)
            {
                // A listener that throws is logged, and the handled flag is still returned as it
                // stood when the listener threw.
                ExceptionLogger.log(ex2, "ReliableDataChannel -> OnUnhandledException");
            }

            return args.getHandled();
        }

        return false;
    }

    public ReliableDataChannel(boolean unordered, String label, String subprotocol)
    {
        setUnordered(unordered);
        setLabel(label);
        setSubprotocol(subprotocol);

        // Each new instance gets a fresh random GUID string, so two channels with the same label
        // still differ by identifier.
        setIdentifier(Guid.random().toString());
    }

    public static ReliableDataChannel fromJson(String json)
    {
        return Serializer.deserializeReliableDataChannel(json);
    }

    public static ReliableDataChannel[] fromJsonMultiple(String json)
    {
        return Serializer.deserializeReliableDataChannelArray(json);
    }

    public static String toJson(ReliableDataChannel channel)
    {
        return Serializer.serializeReliableDataChannel(channel);
    }

    public static String toJsonMultiple(ReliableDataChannel[] channels)
    {
        return Serializer.serializeReliableDataChannelArray(channels);
    }

    public String toJson()
    {
        return toJson(this);
    }

}
