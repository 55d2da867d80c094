/*
 * Describes one data channel by label, CNAME and synchronization source, converts to and from JSON
 * through Serializer, and passes received data to its OnReceive consumer. raiseOnReceive packs
 * into the receive args the link, its conference, its dynamic properties, this info object and the
 * data. If the consumer throws, the exception goes first to the unhandled-exception listeners and
 * is logged only if none of them marks it handled.
 */
package fm.icelink.webrtc;

import fm.icelink.Link;
import fm.icelink.UnhandledExceptionArgs;

import app.chat.ExceptionLogger;
import app.chat.MergeUtils;
import app.chat.IntegerStrings;
import app.chat.RandomGenerator;
import app.chat.IntParser;
import app.chat.ConsumerChain;

/**
 * A set of data channel information.
 */
public class DataChannelInfo
{
	public DataChannelInfo(String label)
	{
		this();
		this.setLabel(label);
	}

	DataChannelInfo()
	{
		// The source is built from four byte-sized parts, the top one from nextInt(128). If
		// nextInt(n) yields 0 to n-1, the value lies between 0 and 2,147,483,647, so the int
		// arithmetic cannot overflow. The value then passes through its decimal string to become a
		// long.
		this.setSynchronizationSource(IntParser.parseLong(IntegerStrings.integerToString(65536 * 256 * RandomGenerator.nextInt(128) + 65536 * RandomGenerator.nextInt(256) + 256 * RandomGenerator.nextInt(256) + RandomGenerator.nextInt(256))));
		this.setCname(RandomGenerator.nextString(16));
	}

	public static DataChannelInfo fromJson(String json)
	{
		return Serializer.deserializeDataChannelInfo(json);
	}

	public static DataChannelInfo[] fromJsonMultiple(String json)
	{
		return Serializer.deserializeDataChannelInfoArray(json);
	}

	private String _cname;
	public String getCname()
	{
		return _cname;
	}
	private String _label;
	public String getLabel()
	{
		return _label;
	}
	private long _synchronizationSource;
	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}

	public void setCname(String value)
	{
		_cname = value;
	}
	public void setLabel(String value)
	{
		_label = value;
	}
	public void setSynchronizationSource(long value)
	{
		_synchronizationSource = value;
	}

	public String toJson()
	{
		return DataChannelInfo.toJson(this);
	}
		
	public static String toJson(DataChannelInfo dataChannelInfo)
	{
		String json = Serializer.serializeDataChannelInfo(dataChannelInfo);
		return json;
	}

	public static String toJsonMultiple(DataChannelInfo[] dataChannelInfos)
	{
		String json = Serializer.serializeDataChannelInfoArray(dataChannelInfos);
		return json;
	}

	// OnReceive
	
	private ConsumerChain<DataChannelReceiveArgs> _onReceive;
	public ConsumerChain<DataChannelReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}
	public void setOnReceive(ConsumerChain<DataChannelReceiveArgs> value)
	{
		_onReceive = value;
	}
	void raiseOnReceive(Link link, String data)
	{
		// Read once into a local, so a concurrent setOnReceive cannot swap the consumer between
		// the null check and the call.
		ConsumerChain<DataChannelReceiveArgs> onReceive = this.getOnReceive();
		if (onReceive != null)
		{
			try
			{
				DataChannelReceiveArgs args = new DataChannelReceiveArgs();
				args.setLink(link);
				args.setConference(link.getConference());
				args.setChannelInfo(this);
				args.setData(data);
				args.setDynamicProperties(link.getDynamicProperties());
				onReceive.invoke(args);
			}
			catch (Exception ex)
			{
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionLogger.log(ex, "DataChannelInfo -> OnReceive");
				}
			}
		}
	}
	
	// OnUnhandledException
	
	private ConsumerChain<UnhandledExceptionArgs> _onUnhandledException;
	public ConsumerChain<UnhandledExceptionArgs> addOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> listener)
	{
		_onUnhandledException = MergeUtils.merge(_onUnhandledException, listener);
		return listener;
	}
	public void removeOnUnhandledException(ConsumerChain<UnhandledExceptionArgs> listener)
	{
		_onUnhandledException = MergeUtils.split(_onUnhandledException, listener);
	}
	/**
	 * Returns the handled flag even when a listener throws, so a listener that marked the
	 * exception handled before failing still suppresses the default log. With no listeners it
	 * returns false.
	 */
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
			catch (Exception handlerEx)
			{
				ExceptionLogger.log(handlerEx, "DataChannelInfo -> OnUnhandledException");
			}
			return args.getHandled();
		}
		return false;
	}
	
}
