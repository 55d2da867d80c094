package app.chat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

/**
 * Reads and writes the wire form of messages (Bayeux 1.0 JSON objects, arrays of them per
 * request) and of records and client records. Values of "data", record values and "ext" values
 * are raw JSON and pass through unchanged.
 */
public class MessageUtils {

	/**
	 * A message to be filled by the parser, with validation off until parsing ends.
	 */
	public static BayeuxMessage newMessage() {
		BayeuxMessage message = new BayeuxMessage();
		message.setValidateJson(false);
		return message;
	}

	/**
	 * Null for null, the literal null or text that is not an object.
	 */
	public static BayeuxMessage parseMessage(String json) {
		HashMap<String, String> map = parseMap(json);
		if (map == null) {
			return null;
		}
		BayeuxMessage message = new ClientProvider().provideClient();
		for (String name : map.keySet()) {
			readMessageField(message, name, map.get(name));
		}
		message.setValidateJson(true);
		return message;
	}

	/**
	 * Null when the text is not an array of objects.
	 */
	public static BayeuxMessage[] parseMessages(String json) {
		ArrayList<String> items = JsonUtils.splitArrayItems(json);
		if (items == null) {
			return null;
		}
		BayeuxMessage[] messages = new BayeuxMessage[items.size()];
		for (int i = 0; i < messages.length; i++) {
			messages[i] = parseMessage(items.get(i));
		}
		return messages;
	}

	public static String messageToString(BayeuxMessage message) {
		if (message == null) {
			return "null";
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		putString(map, "channel", message.getChannelKey());
		putString(map, "id", message.getLabel());
		if (message.getClientId() != null && message.getClientId().hasValue()) {
			map.put("clientId", JsonUtils.toJsonStringValue(message.getClientId()));
		}
		if (ChannelKeys.isReserved(message.getChannelKey()) && message.getChannels() != null) {
			map.put("subscription", JsonUtils.toJsonStringArray(message.getChannels()));
		}
		putString(map, "version", message.getOwnerId());
		putString(map, "minimumVersion", message.getPayloadId());
		if (message.getAttachments() != null) {
			String[] names = new String[message.getAttachments().length];
			for (int i = 0; i < names.length; i++) {
				names[i] = connectionTypeToString(message.getAttachments()[i]);
			}
			map.put("supportedConnectionTypes", JsonUtils.toJsonStringArray(names));
		}
		if (message.getOptions() != null && message.getOptions().hasValue()) {
			putString(map, "connectionType", connectionTypeToString(message.getOptions().getIo()));
		}
		if (message.getSuccessful().hasValue()) {
			map.put("successful", JsonUtils.toJsonBoolean(message.getSuccessful()));
		}
		putString(map, "error", message.getErrorText());
		if (message.getTarget() != null) {
			map.put("advice", adviceToString(message.getTarget()));
		}
		if (message.getRecords() != null) {
			String[] records = new String[message.getRecords().length];
			for (int i = 0; i < records.length; i++) {
				records[i] = recordToString(message.getRecords()[i]);
			}
			map.put("records", Strings.concat("[", Strings.join(",", records), "]"));
		}
		if (message.getString() != null) {
			map.put("data", message.getString());
		}
		if (message.getTimestamp() != null && message.getTimestamp().hasValue()) {
			putString(map, "timestamp", dateFormat().format(message.getTimestamp().getValue()));
		}
		if (message.getExtensions().getCount() > 0) {
			map.put("ext", extensionsToString(message.getExtensions()));
		}
		return mapToString(map);
	}

	public static String messagesToString(BayeuxMessage[] messages) {
		if (messages == null) {
			return "null";
		}
		String[] items = new String[messages.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = messageToString(messages[i]);
		}
		return Strings.concat("[", Strings.join(",", items), "]");
	}

	/**
	 * {"key":..., "value":<raw JSON>, "private":bool}
	 */
	public static String recordToString(KeyValueEntry record) {
		if (record == null) {
			return "null";
		}
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("key", JsonUtils.quoteString(record.getKey()));
		map.put("value", record.getValue() == null ? "null" : record.getValue());
		map.put("private", record.isEnabled() ? "true" : "false");
		return mapToString(map);
	}

	/**
	 * Null when the text is not a record object.
	 */
	public static KeyValueEntry parseRecord(String json) {
		HashMap<String, String> map = parseMap(json);
		if (map == null) {
			return null;
		}
		try {
			String value = map.get("value");
			if (value != null && value.trim().equals("null")) {
				value = null;
			}
			Flag isPrivate = JsonUtils.parseBoolean(map.get("private"));
			return new KeyValueEntry(JsonUtils.unquote(map.get("key")), value, isPrivate.hasValue() && isPrivate.getValue());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A publishing client: {"clientId":"<guid>","boundRecords":{"<key>":record,...}}.
	 */
	public static ChannelAttributes parseRecordSet(String json) {
		HashMap<String, String> map = parseMap(json);
		if (map == null) {
			return null;
		}
		ChannelAttributes attributes = new ChannelAttributes();
		attributes.setClientId(JsonUtils.parseStringValue(map.get("clientId")));
		attributes.setClients(parseBoundRecords(map.get("boundRecords")));
		return attributes;
	}

	/**
	 * A notifying client, in the same form as parseRecordSet.
	 */
	public static MessageAttributes parseClientRecords(String json) {
		HashMap<String, String> map = parseMap(json);
		if (map == null) {
			return null;
		}
		MessageAttributes attributes = new MessageAttributes();
		attributes.setExtra(JsonUtils.parseStringValue(map.get("clientId")));
		attributes.setAttributes(parseBoundRecords(map.get("boundRecords")));
		return attributes;
	}

	/**
	 * A subscribed client, in the same form as parseRecordSet.
	 */
	public static ClientRecord parseClientList(String json) {
		HashMap<String, String> map = parseMap(json);
		if (map == null) {
			return null;
		}
		ClientRecord record = new ClientRecord();
		ClientId clientId = JsonUtils.parseStringValue(map.get("clientId"));
		record.setClientId(clientId.hasValue() ? clientId.getValue() : null);
		record.setClients(parseBoundRecords(map.get("boundRecords")));
		return record;
	}

	public static ClientRecord[] parseClientLists(String json) {
		ArrayList<String> items = JsonUtils.splitArrayItems(json);
		if (items == null) {
			return null;
		}
		ClientRecord[] records = new ClientRecord[items.size()];
		for (int i = 0; i < records.length; i++) {
			records[i] = parseClientList(items.get(i));
		}
		return records;
	}

	/**
	 * One attribute of a channel map: the channel and the JSON array of its client records.
	 */
	public static void readChannelMap(ChannelMap map, String channel, String clientsJson) {
		map.put(channel, parseClientLists(clientsJson));
	}

	private static HashMap<String, KeyValueEntry> parseBoundRecords(String json) {
		HashMap<String, KeyValueEntry> records = new HashMap<String, KeyValueEntry>();
		HashMap<String, String> map = parseMap(json);
		if (map != null) {
			for (String key : map.keySet()) {
				KeyValueEntry record = parseRecord(map.get(key));
				if (record != null) {
					records.put(key, record);
				}
			}
		}
		return records;
	}

	private static void readMessageField(BayeuxMessage message, String name, String value) {
		try {
			if (name.equals("channel")) {
				message.setChannelKey(JsonUtils.unquote(value));
			} else if (name.equals("id")) {
				message.setLabel(JsonUtils.unquote(value));
			} else if (name.equals("clientId")) {
				message.setClientId(JsonUtils.parseStringValue(value));
			} else if (name.equals("subscription")) {
				message.setChannels(JsonUtils.parseStringArray(value));
			} else if (name.equals("version")) {
				message.setOwnerId(JsonUtils.unquote(value));
			} else if (name.equals("minimumVersion")) {
				message.setPayloadId(JsonUtils.unquote(value));
			} else if (name.equals("supportedConnectionTypes")) {
				String[] names = JsonUtils.parseStringArray(value);
				ArrayList<ConnectionType> types = new ArrayList<ConnectionType>();
				if (names != null) {
					for (String typeName : names) {
						ConnectionType type = connectionTypeFromString(typeName);
						if (type != null) {
							types.add(type);
						}
					}
				}
				message.setAttachments(types.toArray(new ConnectionType[0]));
			} else if (name.equals("connectionType")) {
				message.setOptions(new IoHolder(connectionTypeFromString(JsonUtils.unquote(value))));
			} else if (name.equals("successful")) {
				Flag successful = JsonUtils.parseBoolean(value);
				message.setSuccessful(successful.hasValue() && successful.getValue());
			} else if (name.equals("error")) {
				message.setError(JsonUtils.unquote(value));
			} else if (name.equals("advice")) {
				message.setTarget(parseAdvice(value));
			} else if (name.equals("records")) {
				ArrayList<String> items = JsonUtils.splitArrayItems(value);
				if (items != null) {
					ArrayList<KeyValueEntry> records = new ArrayList<KeyValueEntry>();
					for (String item : items) {
						KeyValueEntry record = parseRecord(item);
						if (record != null) {
							records.add(record);
						}
					}
					message.setRecords(records.toArray(new KeyValueEntry[0]));
				}
			} else if (name.equals("data")) {
				message.setString(value.trim().equals("null") ? null : value);
			} else if (name.equals("timestamp")) {
				String text = JsonUtils.unquote(value);
				if (text != null) {
					message.setTimestamp(new Timestamp(dateFormat().parse(text)));
				}
			} else if (name.equals("ext")) {
				HashMap<String, String> ext = parseMap(value);
				if (ext != null) {
					for (String key : ext.keySet()) {
						message.setExtensionValueJson(key, ext.get(key), false);
					}
				}
			}
		} catch (Exception ex) {
			LogDispatcher.warn(Strings.format("Could not read message field {0}. {1}", name, ex.getMessage()));
		}
	}

	private static TransportSet parseAdvice(String json) {
		HashMap<String, String> map = parseMap(json);
		if (map == null) {
			return null;
		}
		TransportSet advice = new TransportSet();
		readAdvice(advice, map);
		if (map.containsKey("websocket")) {
			advice.setSocket(readAdvice(new ClientConfig(), parseMap(map.get("websocket"))));
		}
		if (map.containsKey("long-polling")) {
			advice.setPolling(readAdvice(new ClientConfig(), parseMap(map.get("long-polling"))));
		}
		if (map.containsKey("callback-polling")) {
			advice.setCallback(readAdvice(new ClientConfig(), parseMap(map.get("callback-polling"))));
		}
		return advice;
	}

	private static ClientConfig readAdvice(ClientConfig advice, HashMap<String, String> map) {
		if (map == null) {
			return advice;
		}
		if (map.containsKey("interval")) {
			advice.setTimeoutConfig(JsonUtils.parseInt(map.get("interval")));
		}
		String reconnect = JsonUtils.unquote(map.get("reconnect"));
		if ("retry".equals(reconnect)) {
			advice.setTransportConfig(new RetryModeHolder(RetryMode.Retry));
		} else if ("handshake".equals(reconnect)) {
			advice.setTransportConfig(new RetryModeHolder(RetryMode.Handshake));
		} else if ("none".equals(reconnect)) {
			advice.setTransportConfig(new RetryModeHolder(RetryMode.None));
		}
		return advice;
	}

	private static String adviceToString(TransportSet advice) {
		LinkedHashMap<String, String> map = adviceMap(advice);
		if (advice.getSocket() != null) {
			map.put("websocket", mapToString(adviceMap(advice.getSocket())));
		}
		if (advice.getPolling() != null) {
			map.put("long-polling", mapToString(adviceMap(advice.getPolling())));
		}
		if (advice.getCallback() != null) {
			map.put("callback-polling", mapToString(adviceMap(advice.getCallback())));
		}
		return mapToString(map);
	}

	private static LinkedHashMap<String, String> adviceMap(ClientConfig advice) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		if (advice.getTimeoutConfig().hasValue()) {
			map.put("interval", JsonUtils.toJsonInt(advice.getTimeoutConfig()));
		}
		if (advice.getTransportConfig().hasValue()) {
			RetryMode mode = advice.getTransportConfig().getRetryMode();
			putString(map, "reconnect", mode == RetryMode.Retry ? "retry" : mode == RetryMode.Handshake ? "handshake" : "none");
		}
		return map;
	}

	private static String extensionsToString(ExtensionMap extensions) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		for (String name : extensions.getNames()) {
			map.put(name, extensions.getValueJson(name));
		}
		return mapToString(map);
	}

	static String connectionTypeToString(ConnectionType type) {
		if (type == ConnectionType.WebSocket) {
			return "websocket";
		}
		if (type == ConnectionType.CallbackPolling) {
			return "callback-polling";
		}
		return "long-polling";
	}

	static ConnectionType connectionTypeFromString(String name) {
		if ("websocket".equals(name)) {
			return ConnectionType.WebSocket;
		}
		if ("long-polling".equals(name)) {
			return ConnectionType.LongPolling;
		}
		if ("callback-polling".equals(name)) {
			return ConnectionType.CallbackPolling;
		}
		return null;
	}

	/**
	 * The attributes of a JSON object as raw JSON texts; null when the text is not an object.
	 */
	private static HashMap<String, String> parseMap(String json) {
		String trimmed = JsonUtils.trimToNull(json);
		if (trimmed == null || !trimmed.startsWith("{")) {
			return null;
		}
		return JsonUtils.parseObject(trimmed, new MulticastFunction<HashMap<String, String>>() {
			@Override
			public HashMap<String, String> invoke() {
				return new HashMap<String, String>();
			}
		}, new StringPairCallback<HashMap<String, String>>() {
			@Override
			public void invoke(HashMap<String, String> map, String name, String value) {
				map.put(name, value);
			}
		});
	}

	private static String mapToString(LinkedHashMap<String, String> map) {
		ArrayList<String> items = new ArrayList<String>();
		for (String key : map.keySet()) {
			items.add(Strings.concat(JsonUtils.quoteString(key), ":", map.get(key)));
		}
		return Strings.concat("{", Strings.join(",", items.toArray(new String[0])), "}");
	}

	private static void putString(LinkedHashMap<String, String> map, String name, String value) {
		if (value != null) {
			map.put(name, JsonUtils.quoteString(value));
		}
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
