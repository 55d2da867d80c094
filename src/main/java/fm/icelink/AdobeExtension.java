/*
 * Adobe native extension entry point: createContext builds an AdobeLink only for the name
 * "AdobeLink" and returns null for other names.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import app.chat.LogDispatcher;

public class AdobeExtension implements FREExtension
{
  public AdobeExtension()
  {
  }

  public FREContext createContext(String contextName)
  {
    if (contextName.equals("AdobeLink"))
    {
      try
      {
        return new AdobeLink();
      }
      catch (Exception ex)
      {
        // A failed construction is logged and yields a null context instead of an exception.
        LogDispatcher.error("Could not create Adobe link.", ex);
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  public void initialize()
  {
  }

  public void dispose()
  {
  }
}
