/*
 * Bundles what a binding request against a list of servers needs: a host candidate, an array of
 * server addresses with a current index into it, and callback chains for success, failure and
 * completion.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.DynamicObject;

class ICEServerBindArgs extends DynamicObject
{
	public ICEUdpHostCandidate getHostCandidate()
	{
		return this._hostCandidate;
	}

	public void setHostCandidate(ICEUdpHostCandidate value)
	{
		this._hostCandidate = value;
	}

	private ICEUdpHostCandidate _hostCandidate;

	public int getIndex()
	{
		return this._index;
	}

	public void setIndex(int value)
	{
		this._index = value;
	}

	/**
	 * Defaults to zero because the constructor leaves it unset; getServerAddress reads the entry
	 * it points at.
	 */
	private int _index;

	public ConsumerChain<ICEServerBindCompleteArgs> getOnComplete()
	{
		return this._onComplete;
	}

	public void setOnComplete(ConsumerChain<ICEServerBindCompleteArgs> value)
	{
		this._onComplete = value;
	}

	private ConsumerChain<ICEServerBindCompleteArgs> _onComplete;

	public ConsumerChain<ICEServerBindFailureArgs> getOnFailure()
	{
		return this._onFailure;
	}

	public void setOnFailure(ConsumerChain<ICEServerBindFailureArgs> value)
	{
		this._onFailure = value;
	}

	private ConsumerChain<ICEServerBindFailureArgs> _onFailure;

	public ConsumerChain<ICEServerBindSuccessArgs> getOnSuccess()
	{
		return this._onSuccess;
	}

	public void setOnSuccess(ConsumerChain<ICEServerBindSuccessArgs> value)
	{
		this._onSuccess = value;
	}

	private ConsumerChain<ICEServerBindSuccessArgs> _onSuccess;

	public TransportAddress getServerAddress()
	{
		// With two addresses, index 0 and 1 return an address and index 2 returns null; there is
		// no fallback to the last entry.
		if (this.getIndex() < ArrayHelper.length(this.getServerAddresses()))
		{
			return this.getServerAddresses()[this.getIndex()];
		}
		else
		{
			return null;
		}
	}

	public TransportAddress[] getServerAddresses()
	{
		return this._serverAddresses;
	}

	public void setServerAddresses(TransportAddress[] value)
	{
		this._serverAddresses = value;
	}

	private TransportAddress[] _serverAddresses;

	public ICEServerBindArgs(ICEUdpHostCandidate hostCandidate, TransportAddress[] serverAddresses)
	{
		// Null arguments raise a checked Exception that rethrow passes on unchanged, so the
		// constructor needs no throws clause; the callback chains stay null until set.
		try
		{
			if (hostCandidate == null)
			{
				throw new Exception("hostCandidate cannot be null.");
			}
			if (serverAddresses == null)
			{
				throw new Exception("serverAddresses cannot be null.");
			}

			// An empty address array passes the null check.
			this.setServerAddresses(serverAddresses);
			this.setHostCandidate(hostCandidate);
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

}
