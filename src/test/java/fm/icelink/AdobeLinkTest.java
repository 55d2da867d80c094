package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
 * The AIR extension's link context, called the way the runtime calls it: functions by name from
 * getFunctions, arguments and results as FREObjects, results of background work as status events.
 */
public class AdobeLinkTest {
    static class RecordingLink extends AdobeLink {
        final BlockingQueue<String[]> events = new LinkedBlockingQueue<String[]>();

        @Override
        public void dispatchStatusEventAsync(String code, String level) {
            events.add(new String[] { code, level });
        }

        String[] next(String code) throws InterruptedException {
            for (String[] e; (e = events.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (e[0].equals(code)) return e;
            }
            return null;
        }
    }

    static FREObject call(FREContext context, String name, FREObject... args) {
        return context.getFunctions().get(name).call(context, args);
    }

    @Test
    public void extensionMakesOnlyTheLinkContext() {
        AdobeExtension extension = new AdobeExtension();
        assertTrue(extension.createContext("AdobeLink") instanceof AdobeLink);
        assertNull(extension.createContext("Other"));
    }

    @Test
    public void functionsSetTheLinkAndReportItsOffer() throws Exception {
        RecordingLink context = new RecordingLink();
        context.link.setVirtualAdapters(new VirtualAdapter[] { new VirtualAdapter(new VirtualNetwork(), "127.0.0.1") });

        FREArray servers = FREArray.newArray(1);
        servers.setObjectAt(0, FREObject.newObject("127.0.0.1:3478"));
        call(context, "setServerAddresses", servers);
        FREArray back = (FREArray) call(context, "getServerAddresses");
        assertEquals(1, back.getLength());
        assertEquals("127.0.0.1:3478", back.getObjectAt(0).getAsString());
        call(context, "setServerAddresses", FREObject.newObject("not an array"));
        assertEquals(1, ((FREArray) call(context, "getServerAddresses")).getLength());

        call(context, "setEarlyCandidatesTimeout", FREObject.newObject(750));
        assertEquals(750, call(context, "getEarlyCandidatesTimeout").getAsInt());

        Stream[] streams = { new Stream(StreamType.Audio, new StreamFormat("PCMU", 8000)) };
        call(context, "setStreams", FREObject.newObject(Stream.toJsonMultiple(streams)));
        call(context, "setServerAddresses", FREArray.newArray(0));
        call(context, "initializeInternal", FREObject.newObject("initialized"));
        assertTrue(context.next("initialized") != null);

        call(context, "createInternal", FREObject.newObject(new CreateArgs().toJson()), FREObject.newObject(true),
            FREObject.newObject("created"), FREObject.newObject("failed"));
        String[] created = context.next("created");
        OfferAnswer offer = OfferAnswer.fromJson(created[1]);
        assertTrue(offer.getSdpMessage().contains("PCMU"));

        // Nothing is queued, so receiveRTP hands ActionScript null.
        assertNull(call(context, "receiveRTP"));
        context.dispose();
    }
}
