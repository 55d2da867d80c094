/*
 * Renders video by forwarding frames and control state over a RemotingServer route to a separate
 * client that draws them. Control messages built before setRouteId are queued, then sent in call
 * order once setRouteId registers this object as the route's callback. Frames from render bypass
 * the queue and go straight to send. initialize sends the scale and, unless disabled,
 * addContextMenu sends device details and subscribes to device-change and mute events, relaying
 * each as a message from the AWT event queue. process applies messages coming back from the client
 * as device selections or mute toggles on the stored streams.
 */
package fm.icelink.webrtc.applet;

import fm.icelink.webrtc.AudioDeviceNumberChangedArgs;
import fm.icelink.webrtc.LayoutScale;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.MediaStream;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoDeviceNumberChangedArgs;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.VideoRenderInitializeArgs;
import fm.icelink.webrtc.VideoRenderProvider;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import app.chat.ConsumerChain;
import app.chat.LogDispatcher;

public class RemotingVideoRenderProvider extends VideoRenderProvider
implements RemotingServer.Callback
{
	//private 

	private boolean disableContextMenu;
	/**
	 * Sent once, as its assigned value, in the type 10 message from initialize.
	 */
	private LayoutScale scale;

	/**
	 * The chained constructors default to showing the context menu and to LayoutScale.Contain.
	 */
	public RemotingVideoRenderProvider(RemotingServer remotingServer)
	{
		this(remotingServer, false);
	}

	public RemotingVideoRenderProvider(RemotingServer remotingServer, LayoutScale scale)
	{
		this(remotingServer, false, scale);
	}

	public RemotingVideoRenderProvider(RemotingServer remotingServer, boolean disableContextMenu)
	{
		this(remotingServer, disableContextMenu, LayoutScale.Contain);
	}

	public RemotingVideoRenderProvider(RemotingServer remotingServer, boolean disableContextMenu, LayoutScale scale)
	{
		this.remotingServer = remotingServer;
		this.disableContextMenu = disableContextMenu;
		this.scale = scale;

		// A null route id means no client is attached yet, so sendOrQueueMessage queues instead of
		// sending.
		routeId = null;
		remotingQueue = new ArrayList<RemotingMessage>();
		remotingQueueLock = new Object();
	}

	public void initialize(VideoRenderInitializeArgs args)
	{
		// send initialize
		try
		{
			LogDispatcher.info("Sending 'initialize' to remoting client.");

			// send initialize
			RemotingMessage message = new RemotingMessage((byte) 10);
			// If no route id is set yet, this type 10 message is queued ahead of the type 3 menu
			// message that addContextMenu adds next, because the queue keeps call order.
			message.scale = scale.getAssignedValue();
			this.sendOrQueueMessage(message);

			LogDispatcher.info("Sent 'initialize' to remoting client.");
		}
		catch(Exception ex)
		{
			LogDispatcher.error("Could not send 'initialize' to remoting client.", ex);
		}

		// add context menu
		if(!this.disableContextMenu)
		{
			this.addContextMenu(args);
		}
	}

	public void render(VideoBuffer buffer)
	{
		this.render(buffer, false, false);
	}

	public void render(VideoBuffer buffer, boolean rgb, boolean mirror)
	{
		// check dimensions
		if(buffer.getPlanes().length != 1)
		{
			// Only single-plane buffers are forwarded; any other frame is logged and skipped.
			LogDispatcher.error("Remoting-based video rendering only supports frames with a single plane.");
			return;
		}

		// render
		VideoPlane plane = buffer.getPlane();
		// The plane's array goes out together with its index, length and stride, along with the
		// frame's size and rotation.
		this.render(buffer.getWidth(), buffer.getHeight(), buffer.getRotate(), plane.getData(), plane.getIndex(), plane.getLength(), plane.getStride(), rgb, mirror);
	}

	public void render(int width, int height, int rotate, byte[] planeData, int planeIndex, int planeLength, int planeStride, boolean rgb, boolean mirror)
	{
		// send render
		RemotingMessage message = new RemotingMessage((byte) 2);
		message.width = width;
		message.height = height;
		message.rotate = rotate;
		message.planeData = planeData;
		message.planeIndex = planeIndex;
		message.planeLength = planeLength;
		message.planeStride = planeStride;
		message.rgb = rgb;
		message.mirror = mirror;
		// Frames never enter the queue: before setRouteId the route id is null, send returns
		// false, and the frame is lost, so old frames cannot pile up.
		this.sendMessage(message);
	}

	/**
	 * Does nothing; the route callback and stream event subscriptions stay in place.
	 */
	public void destroy()
	{
	}

	/**
	 * No local component is produced; drawing is left to the remoting client.
	 */
	public Object getControl()
	{
		return null;
	}

	private RemotingServer remotingServer;
	private String routeId;
	/**
	 * Messages built before a route id exists, kept in call order until setRouteId flushes them.
	 */
	private List<RemotingMessage> remotingQueue;
	/**
	 * Guards routeId and the queue together, so a message can never be queued after the flush and
	 * left behind.
	 */
	private Object remotingQueueLock;

	public void setRouteId(String routeId)
	{
		// Setting the id and flushing under the queue lock means a concurrent sendOrQueueMessage
		// either queues before the flush or sends after it, which keeps message order.
		synchronized(remotingQueueLock)
		{
			this.routeId = routeId;

			// set callback
			if(!this.remotingServer.receive(routeId, this))
			{
				// receive fails only for a null id; the flush still runs, and with a null id each
				// send returns false, yet the queue is cleared anyway.
				LogDispatcher.error("Could not set callback for remoting client messages.");
			}

			// send queued remoting messages
			for(RemotingMessage  message : remotingQueue)
			{
				LogDispatcher.info("Sending queued message to remoting client.");
				this.sendMessage(message);
			}
			remotingQueue.clear();
		}
	}

	private void sendMessage(RemotingMessage message)
	{
		// The result of send is ignored, so a message for an unregistered route is silently
		// dropped.
		this.remotingServer.send(this.routeId, message);
	}

	private void sendOrQueueMessage(RemotingMessage message)
	{
		synchronized(remotingQueueLock)
		{
			if(this.routeId != null)
			{
				this.sendMessage(message);
			}
			else
			{
				this.remotingQueue.add(message);
			}
		}
	}

	// state

	private LocalMediaStream _localMedia;
	/**
	 * Both streams are set by addContextMenu. A null remote stream marks this as a local view,
	 * which picks the local branch both in addContextMenu and in process.
	 */
	private MediaStream _remoteMedia;

	// context menu

	private void addContextMenu(VideoRenderInitializeArgs videoRenderInitializeArgs)
	{
		// get state
		_localMedia = videoRenderInitializeArgs.getLocalStream();
		_remoteMedia = videoRenderInitializeArgs.getRemoteStream();
		// A remote view keeps device numbers at 0 and names at null, since only the local stream's
		// devices are read.
		int selectedAudioDeviceNumber = 0;
		int selectedVideoDeviceNumber = 0;
		String[] audioDeviceNames = null;
		String[] videoDeviceNames = null;
		if(_remoteMedia == null)
		{
			selectedAudioDeviceNumber = _localMedia.getAudioDeviceNumber();
			selectedVideoDeviceNumber = _localMedia.getVideoDeviceNumber();
			audioDeviceNames = _localMedia.getAudioDeviceNames();
			videoDeviceNames = _localMedia.getVideoDeviceNames();
		}

		// set context menu
		try
		{
			LogDispatcher.info("Sending 'addContextMenu' to remoting client.");

			// send 'addContextMenu' to remoting client
			RemotingMessage message = new RemotingMessage((byte) 3);
			// Type 3 tells the client whether this is a local view and, for a local one, which
			// devices to list and which are selected.
			message.isLocal = _remoteMedia == null;
			message.selectedAudioDeviceNumber = selectedAudioDeviceNumber;
			message.selectedVideoDeviceNumber = selectedVideoDeviceNumber;
			message.audioDeviceNames = audioDeviceNames;
			message.videoDeviceNames = videoDeviceNames;
			this.sendOrQueueMessage(message);

			LogDispatcher.info("Sent 'addContextMenu' to remoting client.");
		}
		catch(Exception ex)
		{
			LogDispatcher.error("Could not send 'addContextMenu' to remoting client.", ex);
		}

		// check media
		if(_remoteMedia == null)
		{
			// configure events
			_localMedia.addOnAudioDeviceNumberChanged(new ConsumerChain<AudioDeviceNumberChangedArgs>()
					{public void invoke(final AudioDeviceNumberChangedArgs e)
		{
				// use the application's event queue
				EventQueue.invokeLater(new Runnable()
						{public void run()
		{
					// Runs on the AWT event thread, so the messages from all of these handlers are
					// sent one after another in event order instead of on the stream's callback
					// thread.
					try
					{
						LogDispatcher.info("Sending 'setAudioDeviceNumber' to remoting client.");

						// send 'setAudioDeviceNumber' to remoting client
						RemotingMessage message = new RemotingMessage((byte) 4);
						// Type 4 carries the new audio device number; process handles an incoming
						// type 4 by setting the local audio device.
						message.deviceNumber = e.getDeviceNumber();
						RemotingVideoRenderProvider.this.sendOrQueueMessage(message);

						LogDispatcher.info("Sent 'setAudioDeviceNumber' to remoting client.");
					}
					catch(final Exception ex)
					{
						LogDispatcher.error("Could not send 'setAudioDeviceNumber' to remoting client.", ex);
					}
				}});
				}});
				
				_localMedia.addOnVideoDeviceNumberChanged(new ConsumerChain<VideoDeviceNumberChangedArgs>()
						{public void invoke(final VideoDeviceNumberChangedArgs e)
		{
					// use the application's event queue
					EventQueue.invokeLater(new Runnable()
							{public void run()
		{
						try
						{
							LogDispatcher.info("Sending 'setVideoDeviceNumber' to remoting client.");

							// send 'setVideoDeviceNumber' to remoting client
							RemotingMessage message = new RemotingMessage((byte) 5);
							// Type 5 is the video counterpart of type 4.
							message.deviceNumber = e.getDeviceNumber();
							RemotingVideoRenderProvider.this.sendOrQueueMessage(message);

							LogDispatcher.info("Sent 'setVideoDeviceNumber' to remoting client.");
						}
						catch(final Exception ex)
						{
							LogDispatcher.error("Could not send 'setVideoDeviceNumber' to remoting client.", ex);
						}
					}});
					}});
					
					// Mute and unmute events call the same handler, which reads the stream's
					// current state instead of assuming the direction of the change.
					_localMedia.addOnAudioMuted(new ConsumerChain<MediaStream>()
							{public void invoke(MediaStream stream1)
		{
								// Copied into a final local so the anonymous Runnable can capture
								// it.
								final MediaStream stream = stream1;
								// use the application's event queue
								EventQueue.invokeLater(new Runnable()
										{public void run()
		{
									RemotingVideoRenderProvider.this.onAudioMuteChange(stream);
								}});
								}});
								
								_localMedia.addOnVideoMuted(new ConsumerChain<MediaStream>()
										{public void invoke(MediaStream stream1)
		{
											final MediaStream stream = stream1;
											// use the application's event queue
											EventQueue.invokeLater(new Runnable()
													{public void run()
		{
														RemotingVideoRenderProvider.this.onVideoMuteChange(stream);
													}});
													}});

													_localMedia.addOnAudioUnmuted(new ConsumerChain<MediaStream>()
															{public void invoke(MediaStream stream1)
		{
																final MediaStream stream = stream1;
																// use the application's event queue
																EventQueue.invokeLater(new Runnable()
																		{public void run()
		{
																			RemotingVideoRenderProvider.this.onAudioMuteChange(stream);
																		}});
																		}});

																		_localMedia.addOnVideoUnmuted(new ConsumerChain<MediaStream>()
																				{public void invoke(MediaStream stream1)
		{
																					final MediaStream stream = stream1;
																					// use the application's event queue
																					EventQueue.invokeLater(new Runnable()
																							{public void run()
		{
																								RemotingVideoRenderProvider.this.onVideoMuteChange(stream);
																							}});
																							}});
						}
																					else
																					{
																						// configure events
																						_remoteMedia.addOnAudioMuted(new ConsumerChain<MediaStream>()
																								{public void invoke(MediaStream stream1)
		{
																									// For a remote view only mute state is relayed; no
																									// device events are subscribed, matching the absent
																									// device lists in the type 3 message.
																									final MediaStream stream = stream1;
																									// use the application's event queue
																									EventQueue.invokeLater(new Runnable()
																											{public void run()
		{
																										RemotingVideoRenderProvider.this.onAudioMuteChange(stream);
																									}});
																									}});

																									_remoteMedia.addOnVideoMuted(new ConsumerChain<MediaStream>()
																											{public void invoke(MediaStream stream1)
		{
																												final MediaStream stream = stream1;
																												// use the application's event queue
																												EventQueue.invokeLater(new Runnable()
																														{public void run()
		{
																															RemotingVideoRenderProvider.this.onVideoMuteChange(stream);
																														}});
																														}});

																														_remoteMedia.addOnAudioUnmuted(new ConsumerChain<MediaStream>()
																																{public void invoke(MediaStream stream1)
		{
																																	final MediaStream stream = stream1;
																																	// use the application's event queue
																																	EventQueue.invokeLater(new Runnable()
																																			{public void run()
		{
																																				RemotingVideoRenderProvider.this.onAudioMuteChange(stream);
																																			}});
																																			}});

																																			_remoteMedia.addOnVideoUnmuted(new ConsumerChain<MediaStream>()
																																					{public void invoke(MediaStream stream1)
		{
																																						final MediaStream stream = stream1;
																																						// use the application's event queue
																																						EventQueue.invokeLater(new Runnable()
																																								{public void run()
		{
																																									RemotingVideoRenderProvider.this.onVideoMuteChange(stream);
																																								}});
																																								}});
					}}

	/**
	 * Sends type 6 with the stream's current audio mute state, queued if no route id exists yet;
	 * send failures are logged, not thrown.
	 */
	private void onAudioMuteChange(MediaStream stream)
	{
		// send 'setAudioMuted' to remoting client
		try
		{
			LogDispatcher.info("Sending 'setAudioMuted' to remoting client.");

			RemotingMessage message = new RemotingMessage((byte) 6);
			message.muted = stream.getAudioIsMuted();
			this.sendOrQueueMessage(message);

			LogDispatcher.info("Sent 'setAudioMuted' to remoting client.");
		}
		catch(Exception ex)
		{
			LogDispatcher.error("Could not send 'setAudioMuted' to remoting client.", ex);
		}
	}

	/**
	 * Sends type 7, the video counterpart of type 6, with the stream's current video mute state.
	 */
	private void onVideoMuteChange(MediaStream stream)
	{
		// send 'setVideoMuted' to remoting client
		try
		{
			LogDispatcher.info("Sending 'setVideoMuted' to remoting client.");

			RemotingMessage message = new RemotingMessage((byte) 7);
			message.muted = stream.getVideoIsMuted();
			this.sendOrQueueMessage(message);

			LogDispatcher.info("Sent 'setVideoMuted' to remoting client.");
		}
		catch(Exception ex)
		{
			LogDispatcher.error("Could not send 'setVideoMuted' to remoting client.", ex);
		}
	}

	/**
	 * Runs on the route's reader thread in RemotingServer, not on the event queue; types other
	 * than 4, 5, 8 and 9 are ignored, and the streams used are the ones stored by addContextMenu.
	 */
	public void process(RemotingMessage message)
	{
		if(message.type == 4)
		{
			LogDispatcher.info("Received 'setAudioDeviceNumber' from remoting client.");

			_localMedia.setAudioDeviceNumber(message.deviceNumber);
		}
		else if(message.type == 5)
		{
			LogDispatcher.info("Received 'setVideoDeviceNumber' from remoting client.");

			_localMedia.setVideoDeviceNumber(message.deviceNumber);
		}
		else if(message.type == 8)
		{
			LogDispatcher.info("Received 'toggleAudioMute' from remoting client.");

			// A local view toggles the local stream, and a remote view toggles the remote stream.
			if(_remoteMedia == null)
			{
				_localMedia.toggleAudioMute();
			}
			else
			{
				_remoteMedia.toggleAudioMute();
			}
		}
		else if(message.type == 9)
		{
			LogDispatcher.info("Received 'toggleVideoMute' from remoting client.");

			if(_remoteMedia == null)
			{
				// For a local view, both the outgoing video mute and the preview mute are flipped.
				_localMedia.toggleVideoMute();
				_localMedia.toggleVideoPreviewMute();
			}
			else
			{
				_remoteMedia.toggleVideoMute();
			}
		}
	}
}
