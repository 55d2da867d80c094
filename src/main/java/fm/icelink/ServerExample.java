package fm.icelink;

import app.chat.ConsumerChain;
import app.chat.FunctionChain;

/**
 * Starts the STUN/TURN Server on 127.0.0.1 and prints what it serves and each request it handles.
 * Usage: ServerExample [port] [username:password]. The port defaults to 3478. With a
 * username:password the TURN relay is enabled for that one user; without it only STUN Binding is
 * answered. Stops on Ctrl+C.
 */
public class ServerExample
{
	public static void main(String[] args) throws Exception
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 3478;
		String username = null;
		String password = null;
		if (args.length > 1 && args[1].indexOf(':') > 0)
		{
			username = args[1].substring(0, args[1].indexOf(':'));
			password = args[1].substring(args[1].indexOf(':') + 1);
		}

		final Server server = new Server();
		if (username != null)
		{
			final String relayUsername = username;
			final String relayPassword = password;
			server.enableRelay(new FunctionChain<RelayAuthenticateArgs, RelayAuthenticateResult>()
			{
				@Override
				public RelayAuthenticateResult invoke(RelayAuthenticateArgs e)
				{
					// Any other username is rejected (null).
					return relayUsername.equals(e.getUsername()) ? new RelayAuthenticateResult(relayPassword) : null;
				}
			});
		}
		server.addRequestProcessed(new ConsumerChain<ServerEventArgs>()
		{
			@Override
			public void invoke(ServerEventArgs e)
			{
				System.out.println(e.getEventType() + " " + e.getProtocolType() + " " + e.getClientAddress());
			}
		});
		server.start("127.0.0.1", port);

		System.out.println("STUN Binding on udp 127.0.0.1:" + server.getLocalPort());
		if (server.getRelayEnabled())
		{
			System.out.println("TURN relay (Allocate, Refresh, CreatePermission, Send/Data) for user " + username + ", realm " + server.getRealm()
				+ ", relay ports " + server.getRelayPortMin() + "-" + server.getRelayPortMax());
		}
		else
		{
			System.out.println("TURN relay disabled (give username:password to enable it)");
		}

		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run()
			{
				server.stop();
			}
		});
		Thread.currentThread().join();
	}
}
