package fm.icelink.webrtc.applet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import app.chat.LogDispatcher;

public class RemotingServer
{

	// private

	private boolean active;
	/**
	 * Null until open runs, which is why getLocalPort reports -1 before then.
	 */
	private ServerSocket socket;

	/**
	 * Guards the check-and-set of active in open and close, so two concurrent open calls cannot
	 * both start an accept thread.
	 */
	private Object activeLock;
	/**
	 * Only creates the maps and their locks; no socket exists until open is called.
	 */
	public RemotingServer()
	{
		activeLock = new Object();
		routes = new HashMap<String, Route>();
		routesLock = new Object();
		callbacks = new HashMap<String, Callback>();
		callbacksLock = new Object();
	}

	/**
	 * Gets the local port.
	 */
	public int getLocalPort()
	{
		if(socket == null)
		{
			return -1;
		}

		return socket.getLocalPort();
	}

	/**
	 * Opens the server.
	 */
	public boolean open()
	{
		// check to see if we are running
		synchronized(activeLock)
		{
			if(active)
			{
				return false;
			}

			// we are running
			active = true;
		}

		try
		{
			LogDispatcher.info("Opening remoting server.");

			// create the server socket
			socket = new ServerSocket();
			socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));

			// create the processing thread
			new Thread(new Runnable()
			{
				public void run()
				{
					// active is re-read on each pass; close clears it and closes the server
					// socket, which makes a blocked accept throw so the loop can see the change
					// and end.
					while(active)
					{
						try
						{
							LogDispatcher.info("Accepting remoting client.");

							// accept socket
							final Socket socket = RemotingServer.this.socket.accept();

							// The first message on a new connection is taken as its registration;
							// a read failure or any type other than 1 closes that socket, and the
							// loop goes on to the next client.
							try
							{
								LogDispatcher.info("Getting remoting client registration.");

								// get stream
								InputStream inputStream = socket.getInputStream();

								// read message
								RemotingMessage message = RemotingMessage.read(inputStream);

								// check registration
								if(message.type == 1)
								{
									LogDispatcher.info("Storing remoting client registration.");

									// get stream
									OutputStream outputStream = socket.getOutputStream();

									// store route 
									final String routeId = message.routeId;
									// The route starts active; its reader thread loops until this
									// flag is cleared or a read fails.
									final Route route = new Route(socket, inputStream, outputStream, true);
									Route oldRoute;
									synchronized(routesLock)
									{
										// Registering the same route id again replaces the stored
										// route and disconnects the old one.
										oldRoute = routes.put(routeId, route);
									}
									// This runs after routesLock is released; closing the replaced
									// socket makes the old reader's blocking read fail, and that
									// reader then leaves the new map entry in place.
									if(oldRoute != null)
									{
										oldRoute.active = false;
										try
										{
											oldRoute.socket.close();
										}
										catch(Exception closeEx)
										{
											LogDispatcher.info("Could not disconnect from remoting client.", closeEx);
										}
									}

									// start route processing
									new Thread(new Runnable()
									{
										public void run()
										{
											try
											{
												while(route.active)
												{
													// read message
													RemotingMessage message = RemotingMessage.read(route.socketIn);

													// get callback
													Callback callback;
													// The callback is looked up again for each message,
													// so a receive call made after registration still
													// applies to later messages; with no callback, the
													// message is logged and dropped.
													synchronized(callbacksLock)
													{
														callback = callbacks.get(routeId);
													}

													// process message
													if(callback != null)
													{
														callback.process(message);
													}
													else
													{
														LogDispatcher.error("No callback for remoting client message!");
													}

												}
											}
											catch(final Exception ex)
											{
												// log unless the server socket was closed
												if(!RemotingServer.this.socket.isClosed())
												{
													LogDispatcher.error("Could not read remoting client message.", ex);
													ex.printStackTrace();
												}

												// disconnect
												route.active = false;
												synchronized(routesLock)
												{
													// The entry is removed only if it still maps to this
													// route, so a newer registration under the same id
													// survives the old reader's exit.
													if(routes.get(routeId) == route)
													{
														routes.remove(routeId);
													}
												}
												try
												{
													route.socket.close();
												}
												catch(Exception closeEx)
												{
													LogDispatcher.info("Could not disconnect from remoting client.", closeEx);
												}
											}
										}
									}).start();
								}
								else
								{
									// disconnect
									socket.close();
								}
							}
							catch(Exception ex)
							{
								LogDispatcher.error("Could not get remoting client registration.", ex);
								ex.printStackTrace();

								// disconnect
								socket.close();
							}
						}
						catch(Exception ex)
						{
							// Every accept failure is logged, including the one caused by close,
							// and the loop then checks active again.
							LogDispatcher.error("Could not accept remoting client.", ex);
							ex.printStackTrace();
						}
					}
				}
			}).start();

			// success
			return true;
		}
		catch(Exception ex)
		{
			// active is reset here so that a later open call can try again.
			LogDispatcher.error("Could not open remoting server.", ex);
			ex.printStackTrace();

			// not running
			active = false;

			// failure
			return false;
		}
	}

	/**
	 * Receives messages on the specified route.
	 */
	public boolean receive(String routeId, Callback callback)
	{
		// check route id
		if(routeId == null)
		{
			// Null ids are rejected; a later call with the same id replaces the earlier callback.
			return false;
		}

		// store callback
		synchronized(callbacksLock)
		{
			callbacks.put(routeId, callback);
		}

		// success
		return true;
	}

	/**
	 * Sends a message to the specified route.
	 */
	public boolean send(String routeId, RemotingMessage message)
	{
		// check message
		if(message == null)
		{
			return false;
		}

		// check route id
		if(routeId == null)
		{
			return false;
		}

		// find route
		Route route;
		synchronized(routesLock)
		{
			// Finds the route stored by the client's type 1 message; if nothing is registered
			// under this id, false is returned and the message is not sent.
			route = routes.get(routeId);
		}

		// validate route
		if(route == null)
		{
			return false;
		}

		// write message
		try
		{
			// The write runs on the caller's thread with no lock held; if it fails, the route is
			// torn down and removed, so later sends return false until the client registers again.
			message.write(route.socketOut);

			// success
			return true;
		}
		catch(Exception ex)
		{
			LogDispatcher.error("Could not send message to remoting client.", ex);
			ex.printStackTrace();

			// disconnect
			synchronized(routesLock)
			{
				route.active = false;
				routes.remove(routeId);
			}
			try
			{
				route.socket.close();
			}
			catch(Exception closeEx)
			{
				LogDispatcher.info("Could not disconnect from remoting client.", closeEx);
			}

			// failure
			return false;
		}
	}

	/**
	 * Closes the server.
	 */
	public boolean close()
	{
		// stop routes
		synchronized(routesLock)
		{
			// Routes are deactivated and their sockets closed even when the server is not running;
			// the map entries stay, and each reader thread removes its own entry once its read
			// fails.
			for(Map.Entry<String, Route> entry : routes.entrySet())
			{
				Route route = entry.getValue();
				route.active = false;
				if(route.socket != null)
				{
					try
					{
						route.socket.close();
					}
					catch(Exception ex)
					{
						LogDispatcher.info("Could not disconnect from remoting client.", ex);
					}
				}
			}
		}

		// check to see if we are running
		synchronized(activeLock)
		{
			// Returns false when not running, even though route sockets were already closed above.
			if(!active)
			{
				return false;
			}

			// we are not running
			active = false;
		}

		LogDispatcher.info("Closing remoting server.");

		// close the server socket so the accept thread stops
		try
		{
			socket.close();
		}
		catch(Exception ex)
		{
			LogDispatcher.info("Could not close remoting server socket.", ex);
		}

		// success
		return true;
	}

	/**
	 * Keyed by route id; holds only the latest registration for each id.
	 */
	private HashMap<String, Route> routes;
	private Object routesLock;
	/**
	 * Keyed by route id and filled only by receive; nothing in this class removes entries.
	 */
	private HashMap<String, Callback> callbacks;
	private Object callbacksLock;

	/**
	 * One registered client connection. The reader thread loops while active is set; send failure,
	 * close, replacement or a read failure clears it.
	 */
	public class Route
	{
		public Socket socket;
		public InputStream socketIn;
		public OutputStream socketOut;
		public boolean active;

		public Route(Socket socket, InputStream socketIn, OutputStream socketOut, boolean active)
		{
			this.socket = socket;
			this.socketIn = socketIn;
			this.socketOut = socketOut;
			this.active = active;
		}
	}

	/**
	 * process is called on the route's reader thread, one message at a time in arrival order.
	 */
	public interface Callback
	{
		void process(RemotingMessage message);
	}
}
