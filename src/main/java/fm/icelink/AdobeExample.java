package fm.icelink;

import java.util.Map;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Does the AIR runtime's part for the link extension, which can't be had here: loads the
 * extension, asks it for the "AdobeLink" context and calls that context's functions by name with
 * FREObject arguments, printing what they return and the status events that come back for the
 * ActionScript side. Runs on the plain JVM through the com.adobe.fre stand-in; the link works on
 * an in-memory 127.0.0.1 adapter, so nothing leaves the machine.
 */
public class AdobeExample
{
	public static void main(String[] args) throws Exception
	{
		FREExtension extension = new AdobeExtension();
		extension.initialize();
		final FREContext context = extension.createContext("AdobeLink");
		((AdobeLink) context).link.setVirtualAdapters(new VirtualAdapter[] { new VirtualAdapter(new VirtualNetwork(), "127.0.0.1") });

		// The runtime hands each call its context and passes the context's status events on to
		// ActionScript; this one prints them.
		final Object done = new Object();
		FREContext runtime = new FREContext()
		{
			public Map<String, FREFunction> getFunctions() { return context.getFunctions(); }
			public void dispose() { context.dispose(); }
			public void dispatchStatusEventAsync(String code, String level)
			{
				System.out.println("status event " + code + ": " + level);
				synchronized (done) { done.notifyAll(); }
			}
		};

		System.out.println("functions: " + new java.util.TreeSet<String>(runtime.getFunctions().keySet()));
		Stream[] streams = { new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000)) };
		call(runtime, "setStreams", FREObject.newObject(Stream.toJsonMultiple(streams)));
		System.out.println("getStreams -> " + call(runtime, "getStreams").getAsString());
		call(runtime, "setEarlyCandidatesTimeout", FREObject.newObject(500));
		System.out.println("getEarlyCandidatesTimeout -> " + call(runtime, "getEarlyCandidatesTimeout").getAsInt());
		call(runtime, "setServerAddresses", FREArray.newArray(0));
		System.out.println("getServerAddresses -> " + ((FREArray) call(runtime, "getServerAddresses")).getLength() + " addresses");

		synchronized (done)
		{
			call(runtime, "initializeInternal", FREObject.newObject("initialized"));
			done.wait(5000);
			call(runtime, "createInternal", FREObject.newObject(new CreateArgs().toJson()), FREObject.newObject(true),
				FREObject.newObject("created"), FREObject.newObject("createFailed"));
			done.wait(5000);
		}
		System.out.println("receiveRTP with nothing queued -> " + call(runtime, "receiveRTP"));
		call(runtime, "closeInternal", FREObject.newObject(new CloseArgs().toJson()), FREObject.newObject("closed"));
		Thread.sleep(500);
		runtime.dispose();
		extension.dispose();
		System.exit(0);
	}

	private static FREObject call(FREContext context, String name, FREObject... args)
	{
		return context.getFunctions().get(name).call(context, args);
	}
}
