package fm.icelink;

import java.util.HashMap;

import app.chat.ConsumerChain;
import app.chat.DelayedCallback;

/**
 * One TURN allocation (RFC 5766 section 5): the client's transport address, the credentials that
 * created it, its lifetime and the permissions installed for peer IP addresses. When the lifetime
 * runs out the onExpired callback gets the client address. TURNUdpAllocation and
 * TURNTcpAllocation add the relay socket.
 */
public abstract class TURNAllocation
{
	/** Permission lifetime in milliseconds, 300 seconds (RFC 5766 section 8). */
	private static final long PERMISSION_LIFETIME = 300000;

	private byte[] _transactionId;
	private byte[] _reservation;
	private TransportAddress _clientAddress;
	private String _username;
	private String _realm;
	private int _lastLifetime;
	private volatile long _expires;
	private volatile boolean _closed;
	private ConsumerChain<TransportAddress> _onExpired;
	private DelayedCallback _expiryTimer;
	private Object _expiryLock = new Object();
	private HashMap<String, Long> _permissions = new HashMap<String, Long>();

	/**
	 * @param transactionId the transaction id of the Allocate request
	 * @param reservation the reservation token of the port reserved next to this one, or null
	 * @param clientAddress the client's transport address
	 * @param username the username of the Allocate request
	 * @param realm the realm of the Allocate request
	 * @param lifetime the lifetime in seconds
	 * @param onExpired called with the client address when the lifetime runs out
	 */
	protected TURNAllocation(byte[] transactionId, byte[] reservation, TransportAddress clientAddress, String username, String realm, int lifetime, ConsumerChain<TransportAddress> onExpired) throws Exception
	{
		_transactionId = transactionId;
		_reservation = reservation;
		_clientAddress = clientAddress;
		_username = username;
		_realm = realm;
		_onExpired = onExpired;
		refresh(lifetime);
	}

	public byte[] getTransactionId() { return _transactionId; }
	public byte[] getReservation() { return _reservation; }
	public TransportAddress getClientAddress() { return _clientAddress; }
	public String getUsername() { return _username; }
	public String getRealm() { return _realm; }

	/** Gets the lifetime, in seconds, of the last Allocate or Refresh. */
	public int getLastLifetime()
	{
		return _lastLifetime;
	}

	public boolean getIsExpired()
	{
		return System.currentTimeMillis() >= _expires;
	}

	/** Gets the relay address. */
	public abstract String getLocalIPAddress();

	/** Gets the relay port. */
	public abstract int getLocalPort();

	/**
	 * Restarts the lifetime.
	 * @param lifetime seconds from now
	 */
	public void refresh(int lifetime)
	{
		synchronized (_expiryLock)
		{
			_lastLifetime = lifetime;
			_expires = System.currentTimeMillis() + lifetime * 1000L;
			startExpiryTimer(lifetime * 1000L);
		}
	}

	private void startExpiryTimer(long delay)
	{
		if (_expiryTimer != null)
		{
			_expiryTimer.stop();
		}
		final TURNAllocation allocation = this;
		_expiryTimer = new DelayedCallback(new ConsumerChain<Object>()
		{
			@Override
			public void invoke(Object state)
			{
				try
				{
					allocation.expiryTimerCallback();
				}
				catch (Exception ex) { }
			}
		}, null);
		_expiryTimer.start((int)Math.max(1, Math.min(Integer.MAX_VALUE, delay)));
	}

	private void expiryTimerCallback()
	{
		synchronized (_expiryLock)
		{
			if (_closed)
			{
				return;
			}
			// A timer that fires early (or a refresh that raced it) re-arms for the time left.
			long remaining = _expires - System.currentTimeMillis();
			if (remaining > 0)
			{
				startExpiryTimer(remaining);
				return;
			}
		}
		if (_onExpired != null)
		{
			_onExpired.invoke(getClientAddress());
		}
	}

	/**
	 * Installs or refreshes the permission for a peer IP address; the peer port is not part of it.
	 * @return true when the permission is new (or had expired), false when it was refreshed
	 */
	public boolean addPermission(String ipAddress)
	{
		synchronized (_permissions)
		{
			boolean add = !hasPermission(ipAddress);
			_permissions.put(ipAddress, System.currentTimeMillis() + PERMISSION_LIFETIME);
			return add;
		}
	}

	/** Gets whether an unexpired permission exists for the peer IP address. */
	public boolean hasPermission(String ipAddress)
	{
		synchronized (_permissions)
		{
			Long expires = _permissions.get(ipAddress);
			return expires != null && System.currentTimeMillis() < expires.longValue();
		}
	}

	/** Stops the lifetime timer; subclasses also close the relay socket. */
	public void close()
	{
		synchronized (_expiryLock)
		{
			_closed = true;
			if (_expiryTimer != null)
			{
				_expiryTimer.stop();
			}
		}
	}
}
