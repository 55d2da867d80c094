/*
 * Builds a popup menu for a media control with mute toggles and optional audio and video device
 * pickers, and keeps its labels and selections in step with outside state. attach creates the
 * menu, wires the items to the supplied callbacks and registers itself as the control's mouse
 * listener. detach removes that registration and must follow attach. The setters post their
 * updates to the Swing event queue, so they can be called from any thread.
 */
package fm.icelink.webrtc;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import app.chat.MulticastAction;
import app.chat.ConsumerChain;

public class ContextMenu extends BaseContextMenu implements MouseListener
{
	private JPopupMenu _menu = null;
	private JMenuItem _toggleAudio = null;
	private JMenuItem _toggleVideo = null;
	private JMenu _audioDevices = null;
	private JMenu _videoDevices = null;
	private Component _control;
	
	private static final String muteAudioText = "Mute Audio";
	private static final String muteVideoText = "Mute Video";
	private static final String unmuteAudioText = "Unmute Audio";
	private static final String unmuteVideoText = "Unmute Video";

	/**
	 * audioDeviceNumber and videoDeviceNumber are zero-based indexes into the device arrays. They
	 * only decide which radio item starts selected, and an index outside the array selects none.
	 */
	public void attach(
		Component control,
		int audioDeviceNumber, 
		int videoDeviceNumber, 
		String[] audioDevices, 
		String[] videoDevices, 
		final MulticastAction toggleAudioMute,
		final MulticastAction toggleVideoMute,
		ConsumerChain<Integer> setAudioDeviceNumber,
		ConsumerChain<Integer> setVideoDeviceNumber)
	{
		_control = control;
		
		// create menu
		_menu = new JPopupMenu();
		_toggleAudio = new JMenuItem(muteAudioText);
		_toggleVideo = new JMenuItem(muteVideoText);
		_menu.add(_toggleAudio);
		_menu.add(_toggleVideo);
		_toggleAudio.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				toggleAudioMute.invoke();
			}
		});
		_toggleVideo.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				toggleVideoMute.invoke();
			}
		});
		
		// create capture devices menu
		if (audioDevices != null || videoDevices != null)
		{
			_menu.addSeparator();
			if (audioDevices != null)
			{
				_audioDevices = new JMenu("Audio Device");
				_menu.add(_audioDevices);			
				int audioDeviceIndex = 0;
				ButtonGroup audioDeviceGroup = new ButtonGroup();
				for(String audioDevice : audioDevices)
				{				
					JRadioButtonMenuItem audioDeviceItem = new JRadioButtonMenuItem(audioDevice);					
					_audioDevices.add(audioDeviceItem);
					audioDeviceGroup.add(audioDeviceItem);
					if (audioDeviceIndex == audioDeviceNumber)
					{
						audioDeviceItem.setSelected(true);
					}
					audioDeviceItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent event) 
						{
							// The loop counter can't be read inside the listener, so the index is
							// found by searching the submenu for the clicked item. Items are added
							// in array order, so the third device reports 2.
							int audioDeviceIndex = getIndexOf((JMenuItem)event.getSource(), _audioDevices);
							if (audioDeviceIndex >= 0)
							{
								setAudioDeviceNumber.invoke(audioDeviceIndex);
							}
						}
					});
					audioDeviceIndex++;
				}					
			}
			if (videoDevices != null)
			{			
				_videoDevices = new JMenu("Video Device");
				_menu.add(_videoDevices);
				int videoDeviceIndex = 0;
				ButtonGroup videoDeviceGroup = new ButtonGroup();
				for(String videoDevice : videoDevices)
				{				
					JRadioButtonMenuItem videoDeviceItem = new JRadioButtonMenuItem(videoDevice);					
					_videoDevices.add(videoDeviceItem);
					videoDeviceGroup.add(videoDeviceItem);					
					if (videoDeviceIndex == videoDeviceNumber)
					{
						videoDeviceItem.setSelected(true);
					}
					videoDeviceItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent event) 
						{
							int videoDeviceIndex = getIndexOf((JMenuItem)event.getSource(), _videoDevices);
							if (videoDeviceIndex >= 0)
							{
								setVideoDeviceNumber.invoke(videoDeviceIndex);
							}
						}
					});
					videoDeviceIndex++;
				}
			}
		}
		
		// attach menu to control
		_control.addMouseListener(this);
	}
	
	public void detach()
	{
		_control.removeMouseListener(this);
	}
	
	public void mouseEntered(MouseEvent event)
	{
	}
	
	public void mouseExited(MouseEvent event)
	{
	}
	
	public void mouseClicked(MouseEvent event)
	{
	}
	
	/**
	 * Both press and release go to showContextMenu because the event that counts as the popup
	 * trigger differs by platform; isPopupTrigger filters out the other one.
	 */
	public void mousePressed(MouseEvent event)
	{
		showContextMenu(event);
	}
	
	public void mouseReleased(MouseEvent event)
	{
		showContextMenu(event);
	}

	private void showContextMenu(MouseEvent event)
	{
		if (event.isPopupTrigger())
		{
			_menu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
	
	/**
	 * Compares by identity and returns -1 when the item is not a direct child of the menu.
	 */
	private int getIndexOf(JMenuItem menuItem, JMenu parent)
	{
		for(int i = 0; i < parent.getItemCount(); i++)
		{
			if (parent.getItem(i) == menuItem)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Indexes at or past the item count are ignored. Selecting a radio item with setSelected
	 * clears the others in its group and does not fire its action listener, so this never calls
	 * back into the device callbacks.
	 */
	private void setIndex(JMenu menu, int index)
	{
		if (index < menu.getItemCount())
		{
			JMenuItem menuItem = menu.getItem(index);
			if (menuItem != null)
			{
				menuItem.setSelected(true);
			}
		}
	}

	public void setAudioDeviceNumber(final int audioDeviceNumber)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_audioDevices != null)
				{
					setIndex(_audioDevices, audioDeviceNumber);
				}
			}
		});
	}

	public void setVideoDeviceNumber(final int videoDeviceNumber)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_videoDevices != null)
				{
					setIndex(_videoDevices, videoDeviceNumber);
				}
			}
		});
	}

	/**
	 * Only the label changes: when muted the item reads Unmute, otherwise Mute, and it still
	 * invokes the same toggle action.
	 */
	public void setAudioMuted(final boolean isMuted)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_toggleAudio != null)
				{
					_toggleAudio.setText(isMuted ? unmuteAudioText : muteAudioText);
				}
			}
		});
	}

	public void setVideoMuted(final boolean isMuted)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				if (_toggleVideo != null)
				{
					_toggleVideo.setText(isMuted ? unmuteVideoText : muteVideoText);
				}
			}
		});
	}
}
