package fm.icelink.webrtc;

import app.chat.DynamicObject;

/**
 * Base class for context menus.
 */
public abstract class BaseContextMenu extends DynamicObject
{
  /**
   * Creates a new instance of <see cref="BaseContextMenu"/>.
   */
  protected BaseContextMenu()
  { }
}
