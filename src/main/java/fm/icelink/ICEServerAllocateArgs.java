/*
 * Bundles what an allocation against a list of servers needs: a host candidate, parallel arrays of
 * server addresses, usernames, realms and passwords, a current index, and callback chains for
 * success, failure and completion. The index picks one entry from each array at once. Server
 * addresses end at the array length, while each credential falls back to its last entry, so one
 * username, realm and password can serve several servers.
 */
package fm.icelink;

import app.chat.ArrayHelper;
import app.chat.ConsumerChain;
import app.chat.DynamicObject;

class ICEServerAllocateArgs extends DynamicObject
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
	 * Starts at zero because the constructor never sets it.
	 */
	private int _index;

	public ConsumerChain<ICEServerAllocateCompleteArgs> getOnComplete()
	{
		return this._onComplete;
	}

	public void setOnComplete(ConsumerChain<ICEServerAllocateCompleteArgs> value)
	{
		this._onComplete = value;
	}

	/**
	 * None of the three callback chains is set by the constructor; each stays null until its
	 * setter is called.
	 */
	private ConsumerChain<ICEServerAllocateCompleteArgs> _onComplete;

	public ConsumerChain<ICEServerAllocateFailureArgs> getOnFailure()
	{
		return this._onFailure;
	}

	public void setOnFailure(ConsumerChain<ICEServerAllocateFailureArgs> value)
	{
		this._onFailure = value;
	}

	private ConsumerChain<ICEServerAllocateFailureArgs> _onFailure;

	public ConsumerChain<ICEServerAllocateSuccessArgs> getOnSuccess()
	{
		return this._onSuccess;
	}

	public void setOnSuccess(ConsumerChain<ICEServerAllocateSuccessArgs> value)
	{
		this._onSuccess = value;
	}

	private ConsumerChain<ICEServerAllocateSuccessArgs> _onSuccess;

	// Falls back to the last entry when the index runs past the array.
	public String getPassword()
	{
		// Example: with two passwords and index 3, the index is not below 2, so the else branch
		// returns entry 1; with index 0 it returns entry 0.
		if (ArrayHelper.length(this.getPasswords()) > 0)
		{
			if (this.getIndex() < ArrayHelper.length(this.getPasswords()))
			{
				return this.getPasswords()[this.getIndex()];
			}
			else
			{
				return this.getPasswords()[ArrayHelper.length(this.getPasswords()) - 1];
			}
		}
		else
		{
			return null;
		}
	}

	public String[] getPasswords()
	{
		return this._passwords;
	}

	public void setPasswords(String[] value)
	{
		this._passwords = value;
	}

	private String[] _passwords;

	// Falls back to the last entry when the index runs past the array.
	public String getRealm()
	{
		if (ArrayHelper.length(this.getRealms()) > 0)
		{
			if (this.getIndex() < ArrayHelper.length(this.getRealms()))
			{
				return this.getRealms()[this.getIndex()];
			}
			else
			{
				return this.getRealms()[ArrayHelper.length(this.getRealms()) - 1];
			}
		}
		else
		{
			return null;
		}
	}

	public String[] getRealms()
	{
		return this._realms;
	}

	public void setRealms(String[] value)
	{
		this._realms = value;
	}

	private String[] _realms;

	public TransportAddress getServerAddress()
	{
		// Unlike the credential getters there is no fallback: with three addresses, index 0 to 2
		// return an address and index 3 returns null, so a null result means the index has passed
		// the last address.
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

	// Falls back to the last entry when the index runs past the array.
	public String getUsername()
	{
		if (ArrayHelper.length(this.getUsernames()) > 0)
		{
			if (this.getIndex() < ArrayHelper.length(this.getUsernames()))
			{
				return this.getUsernames()[this.getIndex()];
			}
			else
			{
				return this.getUsernames()[ArrayHelper.length(this.getUsernames()) - 1];
			}
		}
		else
		{
			return null;
		}
	}

	public String[] getUsernames()
	{
		return this._usernames;
	}

	public void setUsernames(String[] value)
	{
		this._usernames = value;
	}

	private String[] _usernames;

	public ICEServerAllocateArgs(ICEUdpHostCandidate hostCandidate, TransportAddress[] serverAddresses, String[] usernames, String[] realms, String[] passwords)
	{
		// Null arguments raise a checked Exception that rethrow passes on unchanged, so callers
		// get the original message although the constructor declares no throws clause.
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
			if (usernames == null)
			{
				throw new Exception("usernames cannot be null.");
			}
			if (realms == null)
			{
				throw new Exception("realms cannot be null.");
			}
			if (passwords == null)
			{
				throw new Exception("passwords cannot be null.");
			}

			// Only null is rejected; empty arrays pass the checks above.
			this.setHostCandidate(hostCandidate);
			this.setServerAddresses(serverAddresses);
			this.setUsernames(usernames);
			this.setRealms(realms);
			this.setPasswords(passwords);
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
