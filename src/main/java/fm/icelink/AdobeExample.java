package fm.icelink;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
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

		// The runtime passes the context's status events on to ActionScript; this one prints them and
		// keeps their codes, so that it can wait for the event that completes a call.
		final BlockingQueue<String> codes = new LinkedBlockingQueue<String>();
		context.setStatusEventReceiver(new BiConsumer<String, String>()
		{
			public void accept(String code, String level)
			{
				System.out.println("status event " + code + ": " + level);
				codes.add(code);
			}
		});

		System.out.println("functions: " + new java.util.TreeSet<String>(context.getFunctions().keySet()));
		Stream[] streams = { new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000)) };
		call(context, "setStreams", FREObject.newObject(Stream.toJsonMultiple(streams)));
		System.out.println("getStreams -> " + call(context, "getStreams").getAsString());
		call(context, "setEarlyCandidatesTimeout", FREObject.newObject(500));
		System.out.println("getEarlyCandidatesTimeout -> " + call(context, "getEarlyCandidatesTimeout").getAsInt());
		call(context, "setServerAddresses", FREArray.newArray(0));
		System.out.println("getServerAddresses -> " + ((FREArray) call(context, "getServerAddresses")).getLength() + " addresses");

		call(context, "initializeInternal", FREObject.newObject("initialized"));
		await(codes, "initialized");
		call(context, "createInternal", FREObject.newObject(new CreateArgs().toJson()), FREObject.newObject(true),
			FREObject.newObject("created"), FREObject.newObject("createFailed"));
		await(codes, "created");
		System.out.println("receiveRTP with nothing queued -> " + call(context, "receiveRTP"));
		call(context, "closeInternal", FREObject.newObject(new CloseArgs().toJson()), FREObject.newObject("closed"));
		await(codes, "closed");
		context.dispose();
		extension.dispose();
		System.exit(0);
	}

	/** Waits for the event with the given code, up to 5 seconds for each event before it. */
	private static void await(BlockingQueue<String> codes, String code) throws InterruptedException
	{
		for (String next = codes.poll(5, TimeUnit.SECONDS); next != null && !next.equals(code); next = codes.poll(5, TimeUnit.SECONDS))
		{
		}
	}

	private static FREObject call(FREContext context, String name, FREObject... args)
	{
		return context.getFunctions().get(name).call(context, args);
	}
}
