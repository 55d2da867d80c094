package app.chat;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.welvebex.welvebex.services.ChatWire;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frames read back the way ChatService.handleServerMessage and processIncomingMessage read them. */
@RunWith(RobolectricTestRunner.class)
public class MessageUrlBuilderTest {
    private static JSONArray payload(String frame) throws Exception {
        JSONArray outer = new JSONArray(frame);
        assertEquals(ChatWire.FRAME_CHAT, outer.getString(0));
        String data = outer.getJSONObject(3).getString(ChatWire.PAYLOAD_KEY);
        return new JSONArray(Uri.decode(AppUtils.base64Decode(data)));
    }

    private static String text(String body) {
        return Uri.decode(AppUtils.base64Decode(body));
    }

    @Test
    public void groupTextFrameCarriesHeaderBodyAndRecipients() throws Exception {
        String frame = MessageUrlBuilder.buildEncodedUrlWithSender("m1", "2026-01-01 10:00:00", "hé & \"x\"", "g-1", "7\",\"8");
        assertEquals("[\"z7\",\"z8\"]", new JSONArray(frame).getJSONArray(2).toString());
        JSONArray message = payload(frame);
        String[] header = message.getString(0).split("__");
        assertEquals(ChatConstants.groupChatMessageKey, header[0]);
        assertEquals("m1", header[1]);
        assertEquals("2026-01-01 10:00:00", header[2]);
        assertEquals("g-1", header[3]);
        assertEquals("hé & \"x\"", text(message.getString(1)));
    }

    @Test
    public void groupEventFramesPutFieldsWhereTheParserReadsThem() throws Exception {
        String[] add = payload(MessageUrlBuilder.buildStampedUrlWithRelayId("My group", "g-1", "p.jpg", "7", "7,8")).getString(0).split("__");
        assertEquals("groupadd", add[0]);
        assertEquals("g-1", add[3]);
        assertEquals("My group", text(add[4]));
        assertEquals("p.jpg", add[5]);
        JSONArray left = payload(MessageUrlBuilder.buildEncodedUrlWithStamp("8", "g-1", "Ann", "8"));
        String[] del = left.getString(0).split("__");
        assertEquals("groupdel", del[0]);
        assertEquals("g-1", del[3]);
        assertEquals("Ann", text(del[4]));
        assertEquals("8", left.getString(1));
        String[] oneToOne = payload(MessageUrlBuilder.buildEncodedUrlWithAuth("m2", "d", "hi", "7")).getString(0).split("__");
        assertEquals(ChatWire.TYPE_TEXT, oneToOne[0]);
        assertEquals(ChatWire.TARGET_ONE_TO_ONE, oneToOne[3]);
    }

    @Test
    public void receiptNamesTheMessageAndItsSender() throws Exception {
        JSONArray receipt = new JSONArray(MessageUrlBuilder.buildDatedUrl("7", "m1"));
        assertEquals(ChatWire.FRAME_RECEIPT, receipt.getString(0));
        assertEquals("m1", receipt.getString(1));
        assertEquals(1, receipt.getJSONArray(2).length());
        assertEquals("z7", receipt.getJSONArray(2).getString(0));
    }
}
