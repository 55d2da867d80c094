/*
 * Holds per-conference connection settings: candidate suppression flags, the DTLS certificate, RTP
 * and SCTP port ranges, candidate mode and timeout, server and relay credential arrays, streams
 * and virtual adapters. Port setters check ranges and throw their checked exception unchecked
 * through rethrow. The single-value server and relay accessors read and write the first element of
 * their array fields. The server port accessors parse or rebuild a "host:port" string, with 3478
 * as the default port.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.DynamicObject;
import app.chat.Guid;
import app.chat.Holder;
import app.chat.IntParser;
import app.chat.IntegerStrings;
import app.chat.LogDispatcher;
import app.chat.Strings;
import app.chat.ValueHolder;

public abstract class BaseConference extends DynamicObject
{
	private boolean _suppressPrivateCandidates;
	
	public boolean getSuppressPrivateCandidates()
	{	
		return _suppressPrivateCandidates;
	}
	
	public void setSuppressPrivateCandidates(boolean suppressPrivateCandidates)
	{
		_suppressPrivateCandidates = suppressPrivateCandidates;
	}

	private boolean _suppressPublicCandidates;
	
	public boolean getSuppressPublicCandidates()
	{	
		return _suppressPublicCandidates;
	}
	
	public void setSuppressPublicCandidates(boolean suppressPublicCandidates)
	{
		_suppressPublicCandidates = suppressPublicCandidates;
	}

	private boolean _suppressRelayCandidates;
	
	public boolean getSuppressRelayCandidates()
	{	
		return _suppressRelayCandidates;
	}
	
	public void setSuppressRelayCandidates(boolean suppressRelayCandidates)
	{
		_suppressRelayCandidates = suppressRelayCandidates;
	}

	private boolean _disableAutomaticReports;
	
	public boolean getDisableAutomaticReports()
	{	
		return _disableAutomaticReports;
	}
	
	public void setDisableAutomaticReports(boolean disableAutomaticReports)
	{
		_disableAutomaticReports = disableAutomaticReports;
	}

	private Certificate _dtlsCertificate;
	
	public Certificate getDtlsCertificate()
	{	
		return _dtlsCertificate;
	}
	
	public void setDtlsCertificate(Certificate dtlsCertificate)
	{
		_dtlsCertificate = dtlsCertificate;
	}

	/**
	 * Set once in the constructor from a random Guid; no setter exists.
	 */
	private String __id;
	
	public String getId()
	{	
		return __id;
	}
	
	private int __rtpPortMin;
	
	public int getRtpPortMin()
	{	
		return __rtpPortMin;
	}
	
	
	public void setRtpPortMin(int rtpPortMin)
	{
		try
		{
			// Odd values are rejected first, then anything outside 1024 to 65534, both of which
			// are even. Example: 5000 is kept, while 5001 and 1022 throw. Each bound is checked on
			// its own, not against the other bound.
			if ((rtpPortMin % 2) == 1)
							{
								throw new Exception("RTP port numbers must be even.");
							}
			else if ((rtpPortMin < 1024) || (rtpPortMin > 65534))
							{
								throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
							}
			__rtpPortMin = rtpPortMin;
		}
		catch (Throwable ex)
		{
			// rethrow lets the checked Exception leave this setter, which declares no throws
			// clause, without wrapping it.
			throw rethrow(ex);
		}
	}

	private int __rtpPortMax;
	
	public int getRtpPortMax()
	{	
		return __rtpPortMax;
	}
	
	public void setRtpPortMax(int rtpPortMax)
	{
		try
		{
			if ((rtpPortMax % 2) == 1)
							{
								throw new Exception("RTP port numbers must be even.");
							}
			else if ((rtpPortMax < 1024) || (rtpPortMax > 65534))
							{
								throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
							}
			__rtpPortMax = rtpPortMax;
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	private int __sctpPortMin;
	
	public int getSctpPortMin()
	{	
		return __sctpPortMin;
	}
	
	public void setSctpPortMin(int sctpPortMin)
	{
		try
		{
			// SCTP bounds are checked only for range, not for parity.
			if ((sctpPortMin < 1024) || (sctpPortMin > 65534))
							{
								throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
							}
			__sctpPortMin = sctpPortMin;
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	private int __sctpPortMax;
	
	public int getSctpPortMax()
	{	
		return __sctpPortMax;
	}
	
	public void setSctpPortMax(int sctpPortMax)
	{
		try
		{
			if ((sctpPortMax < 1024) || (sctpPortMax > 65534))
							{
								throw new Exception("Value must be greater than or equal to 1024 and less than or equal to 65,534.");
							}
			__sctpPortMax = sctpPortMax;
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	private CandidateMode __candidateMode;
	
	public CandidateMode getCandidateMode()
	{	
		return __candidateMode;
	}
	
	public void setCandidateMode(CandidateMode candidateMode)
	{
		__candidateMode = candidateMode;
	}

	private int __earlyCandidatesTimeout;
	
	public int getEarlyCandidatesTimeout()
	{	
		return __earlyCandidatesTimeout;
	}
	
	public void setEarlyCandidatesTimeout(int earlyCandidatesTimeout)
	{
		__earlyCandidatesTimeout = earlyCandidatesTimeout;
	}

	/**
	 * Copies the values through the setters, so the port checks run again. The id, streams, server
	 * addresses and relay arrays are not copied.
	 */
	void copyFrom(BaseConference conference)
	{
		setSuppressPrivateCandidates(conference.getSuppressPrivateCandidates());
		setSuppressPublicCandidates(conference.getSuppressPublicCandidates());
		setSuppressRelayCandidates(conference.getSuppressRelayCandidates());
		setDisableAutomaticReports(conference.getDisableAutomaticReports());
		setDtlsCertificate(conference.getDtlsCertificate());
		setRtpPortMin(conference.getRtpPortMin());
		setRtpPortMax(conference.getRtpPortMax());
		setSctpPortMin(conference.getSctpPortMin());
		setSctpPortMax(conference.getSctpPortMax());
		setCandidateMode(conference.getCandidateMode());
		setEarlyCandidatesTimeout(conference.getEarlyCandidatesTimeout());
		setVirtualAdapters(conference.getVirtualAdapters());
	}

	private String[] _serverAddresses;
	
	/**
	 * Returns the first entry, or null when the array is null or empty.
	 */
	public String getServerAddress()
	{
		String[] serverAddresses = getServerAddresses();
		return ((serverAddresses != null) && (ArrayHelper.length(serverAddresses) > 0)) ? serverAddresses[0] : null;
	}
	
	public void setServerAddress(String serverAddress)
	{
		// Null clears the whole array instead of storing a one-element array that holds null.
		if (serverAddress == null)
		{
			setServerAddresses(null);
		}
		else
		{
			setServerAddresses(new String[]{ serverAddress });
		}
	}
	
	public String[] getServerAddresses()
	{
		return _serverAddresses;
	}
	
	public void setServerAddresses(String[] serverAddresses)
	{
		_serverAddresses = serverAddresses;
	}

	/**
	 * The IP address accessors are aliases for the first server address.
	 */
	public String getServerIPAddress()
	{
		return getServerAddress();
	}
	
	public void setServerIPAddress(String serverIPAddress)
	{
		setServerAddress(serverIPAddress);
	}

	public int getServerPort()
	{
		// Example: "host:5000" returns 5000, while "host", "host:abc" or a null address return
		// 3478 through parseAddress's default.
		String serverAddress = getServerAddress();
		if (serverAddress != null)
		{
			// The holders act as out-parameters for parseAddress, and the trailing getValue calls
			// discard their results.
			Holder<String> serverHost = new Holder<String>(null); ValueHolder serverPort = new ValueHolder(0);
			boolean parseSucceeded = parseAddress(serverAddress, serverHost, serverPort); serverHost.getValue(); serverPort.getValue();
			if (parseSucceeded)
			{
				return serverPort.getValue();
			}
		}
		return 3478;
	}
	
	public void setServerPort(int serverPort)
	{
		String serverAddress = getServerAddress();
		String serverHost = null;

		if (serverAddress != null)
		{
			Holder<String> _serverHost = new Holder<String>(null); ValueHolder _serverPort = new ValueHolder(0);
			boolean parseSucceeded = parseAddress(serverAddress, _serverHost, _serverPort); _serverHost.getValue(); _serverPort.getValue();
			if (parseSucceeded)
			{
				serverHost = _serverHost.getValue();
			}
			else
			{
								LogDispatcher.warn("Could not parse existing server address.");
			}
		}

		// Keeps the parsed host and replaces only the port. With no address, the host falls back
		// to 127.0.0.1. Example: "host:5000" with port 6000 becomes "host:6000", and the whole
		// address array is replaced by this one entry.
		setServerAddress(Strings.format("{0}:{1}",((serverHost == null) ? "127.0.0.1" : serverHost),IntegerStrings.integerToString(serverPort)));
	}
	
	public String getRelayPassword()
	{
		String[] relayPasswords = getRelayPasswords();
		return ((relayPasswords != null) && (ArrayHelper.length(relayPasswords) > 0)) ? relayPasswords[0] : null;
	}
	
	public void setRelayPassword(String relayPassword)
	{
		if (relayPassword == null)
		{
			setRelayPasswords(null);
		}
		else
		{
			setRelayPasswords(new String[]{ relayPassword });
		}
	}
	
	public String[] getRelayPasswords()
	{
		return _relayPasswords;
	}
	
	public void setRelayPasswords(String[] relayPasswords)
	{
		_relayPasswords = relayPasswords;
	}
	
	public String getRelayRealm()
	{
		String[] relayRealms = getRelayRealms();
		return ((relayRealms != null) && (ArrayHelper.length(relayRealms) > 0)) ? relayRealms[0] : null;
	}
	
	public void setRelayRealm(String relayRealm)
	{
		if (relayRealm == null)
		{
			setRelayRealms(null);
		}
		else
		{
			setRelayRealms(new String[]{ relayRealm });
		}
	}
	
	public String[] getRelayRealms()
	{
		return _relayRealms;
	}
	
	public void setRelayRealms(String[] relayRealms)
	{
		_relayRealms = relayRealms;
	}
	
	public String getRelayUsername()
	{
		String[] relayUsernames = getRelayUsernames();
		return ((relayUsernames != null) && (ArrayHelper.length(relayUsernames) > 0)) ? relayUsernames[0] : null;
	}
	
	public void setRelayUsername(String relayUsername)
	{
		if (relayUsername == null)
		{
			setRelayUsernames(null);
		}
		else
		{
			setRelayUsernames(new String[]{ relayUsername });
		}
	}
	
	public String[] getRelayUsernames()
	{
		return _relayUsernames;
	}	
	
	public void setRelayUsernames(String[] relayUsernames)
	{
		_relayUsernames = relayUsernames;
	}	

	private Stream[] __streams;
	
	public Stream[] getStreams()
	{	
		return __streams;
	}
	
	/**
	 * Null is rejected, but an empty array is accepted.
	 */
	public void setStreams(Stream[] streams)
	{
		try
		{
			if (streams == null)
							{
								throw new Exception("Streams cannot be null.");
							}
			__streams = streams;
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	private VirtualAdapter[] _virtualAdapters;
	
	public VirtualAdapter[] getVirtualAdapters()
	{	
		return _virtualAdapters;
	}
	
	public void setVirtualAdapters(VirtualAdapter[] virtualAdapters)
	{
		_virtualAdapters = virtualAdapters;
	}
	
	private String[] _relayUsernames;
	private String[] _relayPasswords;
	private String[] _relayRealms;
	
	/**
	 * Resets the outputs to a null host and port 3478 before parsing, so callers see the defaults
	 * on every path. It splits on ':' and takes the first part as the host and the second as the
	 * port, ignoring any further parts. It returns false only for a null address; an unparseable
	 * port still returns true, with 3478.
	 */
	static boolean parseAddress(String serverAddress, Holder<String> serverHost, ValueHolder serverPort)
	{
		serverHost.setValue(null);
		serverPort.setValue(3478);
		if (serverAddress == null)
		{
			return false;
		}

		String[] serverAddressParts = Strings.split(serverAddress, new char[] { ':' });
		if (ArrayHelper.length(serverAddressParts) > 0)
		{
			serverHost.setValue(serverAddressParts[0]);
		}

		if (ArrayHelper.length(serverAddressParts) > 1)
		{
			boolean serverPortParsed = IntParser.tryParse(serverAddressParts[1], serverPort);
			if (!serverPortParsed)
			{
				serverPort.setValue(3478);
			}
		}
		
		return true;
	}

	// Throws the given exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
	/**
	 * The defaults span the full allowed port ranges, with late candidate mode and an
	 * early-candidates timeout of 500. These fields are assigned directly, so setter validation
	 * does not run.
	 */
	protected BaseConference()
	{
		__id = Guid.random().toString();
		__rtpPortMin = 1024;
		__sctpPortMin = 1024;
		__rtpPortMax = 65534;
		__sctpPortMax = 65534;
		__candidateMode = CandidateMode.Late;
		__earlyCandidatesTimeout = 500;
	}
}
