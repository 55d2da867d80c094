/*
 * Positions local and remote video components inside an AWT container, using frames computed by
 * the base layout logic. The constructor registers the manager as a listener on the container, so
 * each resize triggers doLayout. UI callbacks run on the AWT event dispatch thread.
 */
package fm.icelink.webrtc;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import app.chat.BiCallback;
import app.chat.LogDispatcher;

public class LayoutManager
  extends BaseLayoutManager
  implements ComponentListener
{
  private Container container;
  public Container getContainer()
  { 
    return container;
  }

  public LayoutManager(Container container)
  {
    this(container, null);
  }

  public LayoutManager(Container container, LayoutPreset preset)
  {
    super(preset);

    this.container = container;
    container.addComponentListener(this);
  }

  @Override
  public void addToContainer(Object component)
  {
    container.add((Component)component);
  }

  @Override
  public void removeFromContainer(Object component)
  {
    container.remove((Component)component);
  }

  @Override
  public void runOnUIThread(final BiCallback<Object, Object> action, final Object arg1, final Object arg2)
  {
    runOnUIThread(new Runnable() {
      public void run()
      {
        action.invoke(arg1, arg2);
      }
    });
  }

  private void runOnUIThread(Runnable runnable)
  {
    // Runs inline when already on the dispatch thread, so callers there see the effect at once.
    // Otherwise the work is queued with invokeLater.
    if (EventQueue.isDispatchThread())
      runnable.run();
    else
      EventQueue.invokeLater(runnable);
  }

  @Override
  public void applyLayout()
  {
    Object localVideoControl = getLocalVideoControl();
    Object[] remoteVideoControls = new Object[0];
    // A failure while fetching remote controls is ignored, and the layout proceeds with zero
    // remote controls.
    try
    {
      remoteVideoControls = getRemoteVideoControls();
    }
    catch (Exception ex)
    {
    }

    Layout layout;
    try
    {
      // The layout is computed from the container's current pixel size. If that fails, the error
      // is logged and no bounds change.
      layout = getLayout(container.getWidth(), container.getHeight(), remoteVideoControls.length);
    }
    catch (Exception ex)
    {
      LogDispatcher.error("Could not get layout.", ex);
      return;
    }

    if (localVideoControl != null)
    {
      LayoutFrame localFrame = layout.getLocalFrame();
      (((Component)localVideoControl)).setBounds(localFrame.getX(), localFrame.getY(), localFrame.getWidth(), localFrame.getHeight());

      // The component at z-order index zero is painted on top, so the floating component stays
      // above the others.
      if (getMode() == LayoutMode.FloatLocal)
        container.setComponentZOrder((Component)localVideoControl, 0);
    }

    LayoutFrame[] remoteFrames = layout.getRemoteFrames();
    for (int i = 0; i < remoteFrames.length; i++)
    {
      LayoutFrame remoteFrame = remoteFrames[i];
      // Remote frame i is applied to the remote control at the same index.
      Component remoteComponent = (Component)remoteVideoControls[i];
      remoteComponent.setBounds(remoteFrame.getX(), remoteFrame.getY(), remoteFrame.getWidth(), remoteFrame.getHeight());

      if (getMode() == LayoutMode.FloatRemote)
        container.setComponentZOrder(remoteComponent, 0);
    }

    // Marks the container as needing validation after the bounds changes.
    container.invalidate();
  }

  public void componentHidden(ComponentEvent e)
  {
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentShown(ComponentEvent e)
  {
  }

  public void componentResized(ComponentEvent e)
  {
    doLayout();
  }
}
