/*
 * Converts a Message to and from a flat JSON object. To parse, JsonUtils receives a factory that
 * builds an empty Message and a callback that sets one field per key. To write, it receives a
 * callback that fills a map from keys to JSON values. String fields travel as quoted JSON strings,
 * while candidate and offerAnswer are nested JSON handled by their own types. Both directions
 * catch and drop any exception a callback throws.
 */
package fm.icelink.simple;

import fm.icelink.Candidate;
import fm.icelink.OfferAnswer;

import java.util.HashMap;

import app.chat.StringPairCallback;
import app.chat.MulticastFunction;
import app.chat.HashMapUtil;
import app.chat.MapWriter;
import app.chat.JsonUtils;

class Serializer {

	static Message createSimpleMessage() {
		Message obj = new Message();
		return obj;
	}
	/**
	 * A property whose conversion throws is skipped and parsing goes on; keys not matched in the
	 * callback set nothing.
	 */
	public static Message deserializeSimpleMessage(String str) {
		return JsonUtils.parseObject(str, new MulticastFunction<Message>() {
			@Override
			public Message invoke() {
				try {
					return createSimpleMessage();
				}
				catch (Exception ex) {
					// If building the message fails, the factory hands null to JsonUtils instead
					// of a message.
					return null;
				}
			}
		}, new StringPairCallback<Message>() {
			@Override
			public void invoke(Message obj, String key, String value) {
				try {
					deserializeSimpleMessageCallback(obj, key, value);
				}
				catch (Exception ex) { }
			}
		});
	}
	// Applies a single JSON property to the message.
	static void deserializeSimpleMessageCallback(Message obj, String key, String value) {
		// Because key is non-null past this check, each ternary below takes its equals branch; a
		// null key leaves the message unchanged.
		if (key != null) {
			if ((key == null ? key == "label" : key.equals("label"))) {
				obj.setLabel(JsonUtils.unquote(value));
			}
			else if ((key == null ? key == "clientId" : key.equals("clientId"))) {
				obj.setClientId(JsonUtils.unquote(value));
			}
			else if ((key == null ? key == "peerClientId" : key.equals("peerClientId"))) {
				obj.setPeerClientId(JsonUtils.unquote(value));
			}
			else if ((key == null ? key == "candidate" : key.equals("candidate"))) {
				// The raw JSON value goes to Candidate.fromJson without being unquoted, as the
				// offerAnswer value does below.
				obj.setCandidate(Candidate.fromJson(value));
			}
			else if ((key == null ? key == "offerAnswer" : key.equals("offerAnswer"))) {
				obj.setOfferAnswer(OfferAnswer.fromJson(value));
			}
			else if ((key == null ? key == "groupName" : key.equals("groupName"))) {
				obj.setGroupName(JsonUtils.unquote(value));
			}
		}
	}
	public Serializer() { }
	public static String serializeSimpleMessage(Message obj) {
		return JsonUtils.toJsonObject(obj, new MapWriter<Message>() {
			@Override
			public void invoke(Message obj, HashMap<String, String> hashMap) {
				// If a write throws, the remaining fields are skipped, but entries already put
				// stay in the map.
				try {
					serializeSimpleMessageCallback(obj, hashMap);
				}
				catch (Exception ex) { }
			}
		});
	}
	// Writes the message's properties as JSON values; the label is always written, the rest only when set.
	static void serializeSimpleMessageCallback(Message obj, HashMap<String, String> hashMap) {
		HashMapUtil.asMap(hashMap).put("label", JsonUtils.quoteString(obj.getLabel()));
		if (obj.getClientId() != null) {
			HashMapUtil.asMap(hashMap).put("clientId", JsonUtils.quoteString(obj.getClientId()));
		}
		if (obj.getPeerClientId() != null) {
			HashMapUtil.asMap(hashMap).put("peerClientId", JsonUtils.quoteString(obj.getPeerClientId()));
		}
		if (obj.getCandidate() != null) {
			HashMapUtil.asMap(hashMap).put("candidate", Candidate.toJson(obj.getCandidate()));
		}
		if (obj.getOfferAnswer() != null) {
			HashMapUtil.asMap(hashMap).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
		}
		if (obj.getGroupName() != null) {
			HashMapUtil.asMap(hashMap).put("groupName", JsonUtils.quoteString(obj.getGroupName()));
		}
	}

}
