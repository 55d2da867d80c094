package app.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class JsonUtils {
	private static String toUnicodeEscape(int theChar) {
		char hex1 = toHexDigit((theChar >> 12) & 15);
		char hex2 = toHexDigit((theChar >> 8) & 15);
		char hex3 = toHexDigit((theChar >> 4) & 15);
		char hex4 = toHexDigit(theChar & 15);
		return Strings.concat(new Object[]{"\\u", Character.valueOf(hex1), Character.valueOf(hex2), Character.valueOf(hex3), Character.valueOf(hex4)});
	}
	
	/**
	 * Gives an empty Flag for null, empty, the literal null (after trimming) or text that does not
	 * parse.
	 */
	public static Flag parseBoolean(String value) {
		if (!Strings.isNullOrEmpty(value)) {
			String trimmedValue;
			{
				String trimmed, original;
				original = value;
				trimmed = original != null ? original.trim() : null;
				trimmedValue = trimmed;
			}
			{
				String nullLiteral, candidate;
				boolean notNull;
				candidate = trimmedValue;
				nullLiteral = "null";
				notNull =  !Objects.equals(candidate,nullLiteral);
				if (notNull) {
					BooleanHolder b = new BooleanHolder(false);
					{
						boolean parsed = IntParser.parse (trimmedValue, b);
						boolean result = b.getValue();
						if (parsed) {
							return new Flag(result);
						}
					}
				}
			}
		}
		
		return new Flag(null);
	}
	
	/**
	 * The null check runs on the trimmed text before the quotes are removed. The quoted text is
	 * then unquoted and parsed as a Guid.
	 */
	public static ClientId parseStringValue(String value) {
		if (!Strings.isNullOrEmpty(value)) {
			String trimmedValue;
			{
				String trimmed, original;
				original = value;
				trimmed = original != null ? original.trim() : null;
				trimmedValue = trimmed;
			}
			{
				String nullLiteral, candidate;
				boolean notNull;
				candidate = trimmedValue;
				nullLiteral = "null";
				notNull =  !Objects.equals(candidate,nullLiteral);
				if (notNull) {
					Guid nullGuid = Guid.NIL;
					Holder<Guid> b = new Holder<Guid>(nullGuid);
					{
						String unquoted = unquote (trimmedValue);
						{
							boolean parsed = IntParser.parseGuid (unquoted, b);
							Guid result = b.getValue();
							if (parsed) {
								return new ClientId(result);
							}
						}
					}
				}
			}
		}
		
		return new ClientId(null);
	}
	
	public static NullableInt parseInt(String value) {
		if (!Strings.isNullOrEmpty(value)) {
			String trimmedValue;
			{
				String trimmed, original;
				original = value;
				trimmed = original != null ? original.trim() : null;
				trimmedValue = trimmed;
			}
			{
				String nullLiteral, candidate;
				boolean notNull;
				candidate = trimmedValue;
				nullLiteral = "null";
				notNull =  !Objects.equals(candidate,nullLiteral);
				if (notNull) {
					ValueHolder u = new ValueHolder(0);
					{
						boolean parsed = IntParser.tryParse(trimmedValue, u);
						int result = u.getValue();
						if (parsed) {
							return new NullableInt(result);
						}
					}
				}
			}
		}
		
		return new NullableInt(null);
	}
	
	public static NullableLong parseLong(String value) {
		if (!Strings.isNullOrEmpty(value)) {
			String trimmedValue;
			{
				String trimmed, original;
				original = value;
				trimmed = original != null ? original.trim() : null;
				trimmedValue = trimmed;
			}
			{
				String nullLiteral, candidate;
				boolean notNull;
				candidate = trimmedValue;
				nullLiteral = "null";
				notNull =  !Objects.equals(candidate,nullLiteral);
				if (notNull) {
					LongHolder l = new LongHolder(0L);
					{
						boolean parsed = IntParser.parse (trimmedValue, l);
						long result = l.getValue();
						if (parsed) {
							return new NullableLong(result);
						}
					}
				}
			}
		}
		
		return new NullableLong(null);
	}
	
	/**
	 * Returns null without calling onConstruct for null, the literal null, or trimmed text shorter
	 * than 2 chars. Text that is not wrapped in braces gives a constructed object with no
	 * attributes.
	 */
	public static <T extends Object> T parseObject(String json, MulticastFunction<T> onConstruct, StringPairCallback<T> onAttribute) {
		if (json == null) {
			return null;
		}
		
		{
			String trimmed, original;
			original = json;
			trimmed = original != null ? original.trim() : null;
			json = trimmed;
		}
		
		{
			String nullLiteral, candidate;
			boolean notNull;
			candidate = json;
			nullLiteral = "null";
			notNull =  !Objects.equals(candidate,nullLiteral);
			if (notNull) {
				if (Strings.length(json) < 2) {
					return null;
				}
			}
			else {
				return null;
			}
		}
		
		T t = onConstruct.invoke();
		// "{}" returns the new object without calling onAttribute.
		if ((json.charAt(0) == '{') && (json.charAt(Strings.length(json) - 1) == '}')) {
			String content;
			if (Strings.length(json) <= 2) {
				return t;
			}
			{
				// A trailing comma lets the last attribute be handled like the others.
				String inner = Strings.substring(json, 1, Strings.length(json) - 2);
				content = Strings.concat(inner, ",");
			}
			
			// charOffset is nonzero while inside a quoted string. Only the quote char that opened
			// it can close it, so the other quote char inside it is taken as plain text.
			int objDepth = 0;
			int arrayDepth = 0;
			int charOffset = 0;
			int lastBackslashIndex = -2;
			Arity quoteStyle = Arity.None;
			String name = Strings.EMPTY;
			String value = Strings.EMPTY;
			
			int valueStartIndex = 0;
			int nameStartIndex = 0;
			for (int i = 0; i < Strings.length(content); i++) {
				char c = content.charAt(i);
				// True only when the previous char was an unescaped backslash inside quotes. That
				// way "\\\\" followed by a quote still closes the string.
				boolean escaped = (lastBackslashIndex == (i - 1));
				boolean canParse = true;
				
				// Brackets inside quotes are text. Outside quotes they only change depth and are
				// never checked as separators.
				if (charOffset == 0) {
					if (c == '[') {
						arrayDepth++;
						canParse = false;
					}
					else if (c == ']') {
						arrayDepth--;
						canParse = false;
					}
					else if (c == '{') {
						objDepth++;
						canParse = false;
					}
					else if (c == '}') {
						objDepth--;
						canParse = false;
					}
				}
				
				if (!canParse) {
					continue;
				}
				
				if ((charOffset != 0) && (c == '\\')) {
					if (!escaped) {
						lastBackslashIndex = i;
						canParse = false;
					}
				}
				
				if (!canParse) {
					continue;
				}
				
				char copy;
				{
					char current = c;
					copy = current;
				}
				
				// Separators only count outside nested objects and arrays.
				if (objDepth == 0 && arrayDepth == 0) {
					// Example: {"a":1,"b":"x"} calls onAttribute with (a, 1) and then (b, "x")
					// with its quotes kept. Values stay raw JSON text, and nested objects are
					// passed whole.
					if (copy == ',') {
						if (charOffset == 0) {
							value = Strings.substring(content, nameStartIndex, i - nameStartIndex).trim();
							onAttribute.invoke(t, unquote(name), value);
							valueStartIndex = i + 1;
						}
						
						canParse = false;
					}
					else if (copy == ':') {
						if (charOffset == 0) {
							name = Strings.substring(content, valueStartIndex, i - valueStartIndex).trim();
							nameStartIndex = i + 1;
						}
						
						canParse = false;
					}
				}
				
				if (!canParse) {
					continue;
				}
				
				if ((c == '\'' || c == '"') && !escaped) {
					Arity charStyle;
					if (c == '"') {
						charStyle = Arity.Double;
					}
					else {
						charStyle = Arity.Single;
					}
					
					if (charOffset == 0) {
						charOffset = 1;
						quoteStyle = charStyle;
					}
					else if (Objects.equals(quoteStyle, charStyle)) {
						charOffset = 0;
						quoteStyle = Arity.None;
					}
				}
			}
		}
		
		return t;
	}
	
	/**
	 * A null from splitArrayItems is passed on as null. Each item becomes one element, in array
	 * order.
	 */
	public static <T extends Object> ArrayList<T> parseObjectList(String json, MulticastFunction<T> onConstruct, StringPairCallback<T> onAttribute) {
		ArrayList<String> parts = splitArrayItems(json);
		if (parts == null) {
			return null;
		}
		
		ArrayList<T> list = new ArrayList<T>(ListHelper.size(parts));
		for (String obj : parts) {
			T parsedObject = parseObject(obj, onConstruct, onAttribute);
			list.add(parsedObject);
		}
		
		return list;
	}
	
	/**
	 * Each element caches its own item text, so writing it again returns that text until it is
	 * marked dirty.
	 */
	public static <T extends SerialCache> ArrayList<T> parseSerializableList(String json, MulticastFunction<T> onConstruct, StringPairCallback<T> onAttribute) {
		ArrayList<String> parts = splitArrayItems(json);
		if (parts == null) {
			return null;
		}
		
		ArrayList<T> list = new ArrayList<T>(ListHelper.size(parts));
		for (String obj : parts) {
			T parsedObject = parseObject(obj, onConstruct, onAttribute);
			// Items from splitArrayItems always start with '{' and end with '}', so parseObject
			// runs onConstruct for every one of them.
			parsedObject.setSerialized(obj);
			list.add(parsedObject);
		}
		
		return list;
	}
	
	/**
	 * The cache keeps json exactly as passed in, untrimmed. It is not set when parseObject returns
	 * null.
	 */
	public static <T extends SerialCache> T parseSerializable(String json, MulticastFunction<T> onConstruct, StringPairCallback<T> onAttribute) {
		T object = parseObject(json, onConstruct, onAttribute);
		if (object != null) {
			object.setSerialized(json);
		}
		
		return object;
	}
	
	/**
	 * Whitespace-only input gives "", not null.
	 */
	public static String trimToNull(String json) {
		if (Strings.isNullOrEmpty(json)) {
			return null;
		}
		
		json = json.trim();
		return json;
	}
	
	/**
	 * Returns null for null, the literal null, or trimmed text under 2 chars. Text that is not
	 * bracketed gives an empty list, not null.
	 */
	public static ArrayList<String> splitArrayItems(String json) {
		if (json == null) {
			return null;
		}
		
		{
			String trimmed, original;
			original = json;
			trimmed = original != null ? original.trim() : null;
			json = trimmed;
		}
		
		{
			String nullLiteral, candidate;
			boolean notNull;
			candidate = json;
			nullLiteral = "null";
			notNull =  !Objects.equals(candidate,nullLiteral);
			if (notNull) {
				if (Strings.length(json) < 2) {
					return null;
				}
			}
			else {
				return null;
			}
		}
		
		ArrayList<String> list = new ArrayList<String>();
		// Keeps only top-level {...} items. Example: [{"a":1},2,{"b":[3]}] gives {"a":1} and
		// {"b":[3]}, and the 2 is dropped.
		if ((json.charAt(0) == '[') && (json.charAt(Strings.length(json) - 1) == ']')) {
			if (Strings.length(json) <= 2) {
				return list;
			}
			
			// Collects each top-level {...} object of the array.
			int objDepth = 0;
			int objStartIndex = 0;
			int lastBackslashIndex = -2;
			boolean inQuote = false;
			Arity quoteChar = Arity.None;
			// The loop starts after '[' and stops before ']'.
			for (int i = 1; i < (Strings.length(json) - 1); i++) {
				char c = json.charAt(i);
				boolean escapedChar = (lastBackslashIndex == (i - 1));
				if (!inQuote) {
					if (c == '{') {
						if (objDepth == 0) {
							objStartIndex = i;
						}
						
						objDepth++;
					}
					else if (c == '}') {
						objDepth--;
						if (objDepth == 0) {
							list.add(Strings.substring(json, objStartIndex, (i - objStartIndex) + 1));
						}
					}
				}
				
				// Backslashes only count inside quotes, and an escaped backslash does not escape
				// the next char.
				if (inQuote && c == '\\') {
					if (!escapedChar) {
						lastBackslashIndex = i;
					}
				}
				else if (c == '\'' || c == '"') {
					if (!escapedChar) {
						Arity charStyle;
						if (c == '"') {
							charStyle = Arity.Double;
						}
						else {
							charStyle = Arity.Single;
						}
						
						if (!inQuote) {
							inQuote = true;
							quoteChar = charStyle;
						}
						else if (Objects.equals(quoteChar, charStyle)) {
							inQuote = false;
							quoteChar = Arity.None;
						}
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Null, empty or the literal null gives null. Otherwise one matching quote pair is removed and
	 * escapes are decoded.
	 */
	public static String unquote(String json) {
		if (Strings.isNullOrEmpty(json)) {
			return null;
		}
		
		String trimmedJson;
		{
			String trimmed, original;
			original = json;
			trimmed = original != null ? original.trim() : null;
			trimmedJson = trimmed;
		}
		{
			String nullLiteral, candidate;
			boolean notNull;
			candidate = trimmedJson;
			nullLiteral = "null";
			notNull =  !Objects.equals(candidate,nullLiteral);
			if (notNull) {
				{
					String stripped = stripQuotes(trimmedJson);
					return unescapeString(stripped);
				}
			}
		}
		
		return null;
	}
	
	public static String[] parseStringArray(String json) {
		if (Strings.isNullOrEmpty(json)) {
			return null;
		}
		
		String trimmedJson;
		{
			String trimmed, original;
			original = json;
			trimmed = original != null ? original.trim() : null;
			trimmedJson = trimmed;
		}
		{
			String nullLiteral, candidate;
			boolean notNull;
			candidate = trimmedJson;
			nullLiteral = "null";
			notNull =  !Objects.equals(candidate,nullLiteral);
			if (notNull) {
				// Only the first char is checked. The last char is dropped whether or not it is
				// ']'. Example: [] gives an empty array.
				if (trimmedJson.charAt(0) == '[') {
					String contents;
					{
						String inner = Strings.substring(trimmedJson, 1, Strings.length(trimmedJson) - 2);
						contents = inner;
					}
					String[] vals;
					if (Strings.isNullOrEmpty(contents)) {
						vals = new String[]{};
					}
					else {
						vals = Strings.split(contents, new char[]{','});
						for (int i = 0; i < ArrayHelper.length(vals); i++) {
							vals[i] = unescapeString(stripQuotes(vals[i].trim()));
						}
					}
					
					return vals;
				}
				else {
					// Text that is not bracketed is returned as one element, still quoted and
					// escaped.
					return new String[]{ trimmedJson };
				}
			}
		}
		
		return null;
	}
	
	public static String escapeString(String value) {
		StringBuilder builder = new StringBuilder();
		int chunkStartIndex = -1;
		int i = 0;
		for (i = 0; i < Strings.length(value); i++) {
			char c = value.charAt(i);
			if (c > 126) {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, toUnicodeEscape(c));
			}
			else if (c == '\b') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\b");
			}
			else if (c == '\f') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\f");
			}
			else if (c == '\n') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\n");
			}
			else if (c == '\r') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\r");
			}
			else if (c == '\t') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\t");
			}
			else if (c == '"') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\\"");
			}
			else if (c == '/') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\/");
			}
			else if (c == '\\') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				StringBuilderUtils.appendString(builder, "\\\\");
			}
			else if (chunkStartIndex == -1) {
				chunkStartIndex = i;
			}
		}
		
		if (chunkStartIndex != -1) {
			StringBuilderUtils.appendRange(builder, value, chunkStartIndex, Strings.length(value) - chunkStartIndex);
		}
		
		return builder.toString();
	}
	
	private static char toHexDigit(int value) {
		// 0-9 map to '0'-'9' and 10-15 to 'a'-'f'. For example, 11 gives 97 + 11 - 10 = 98, which
		// is 'b'.
		if (value <= 9) {
			return (char)(48 + value);
		}
		
		return (char)((97 + value) - 10);
	}
	
	public static boolean isValidJson(String json) throws Exception {
		JsonValidator validator = new JsonValidator();
		return validator.isValid(json);
	}
	
	public static String toJsonBoolean(Flag value) {
		// An empty value gives the unquoted literal null.
		if (!value.hasValue()) {
			return "null";
		}
		
		if (value.getValue() == true) {
			return "true";
		}
		
		return "false";
	}
	
	public static String toJsonStringValue(ClientId value) {
		if (!value.hasValue()) {
			return "null";
		}
		
		// The Guid text is quoted without escaping.
		return Strings.concat("\"", value.getValue().toString(), "\"");
	}
	
	public static String toJsonInt(NullableInt value) {
		if (!value.hasValue()) {
			return "null";
		}
		
		return IntegerStrings.integerToString(value.getValue());
	}
	
	public static String toJsonLong(NullableLong value) {
		if (!value.hasValue()) {
			return "null";
		}
		
		return LongFormatter.longToString(Long.valueOf(value.getValue()));
	}
	
	/**
	 * Keys are quoted and escaped, but values are inserted as they are. onAttribute must therefore
	 * supply encoded JSON text. A key put twice keeps only its last value.
	 */
	public static <T extends Object> String toJsonObject(T value, MapWriter<T> onAttribute) {
		if (value == null) {
			return "null";
		}
		
		HashMap<String,String> attribs = new HashMap<String,String>();
		onAttribute.invoke(value, attribs);
		ArrayList<String> list = new ArrayList<String>(HashMapUtil.size(attribs));
		for (String key : HashMapUtil.keySet(attribs)) {
			String quotedKey = JsonUtils.quoteString(key);
			list.add(Strings.concat(quotedKey, ":", (String) HashMapUtil.asMap(attribs).get(key)));
		}
		
		return Strings.concat("{", Strings.join(",", list.toArray(new String [0])), "}");
	}
	
	/**
	 * T has no SerialCache bound here, so the plain toJsonObject is chosen for every element and
	 * no cached text is used.
	 */
	public static <T extends Object> String toJsonArray(T[] value, MapWriter<T> onAttribute) {
		if (value == null) {
			return "null";
		}
		
		if (ArrayHelper.length(value) == 0) {
			return "[]";
		}
		
		String[] values = new String[ArrayHelper.length(value)];
		for (int i = 0; i < ArrayHelper.length(value); i++) {
			values[i] = toJsonObject(value[i], onAttribute);
		}
		
		return Strings.concat("[", Strings.join(",", values), "]");
	}
	
	/**
	 * Each element goes through the caching toJsonObject. A null element is written as null.
	 */
	public static <T extends SerialCache> String toJsonArray(T[] value, MapWriter<T> onAttribute) {
		if (value == null) {
			return "null";
		}
		
		if (ArrayHelper.length(value) == 0) {
			return "[]";
		}
		
		String[] values = new String[ArrayHelper.length(value)];
		for (int i = 0; i < ArrayHelper.length(value); i++) {
			values[i] = toJsonObject(value[i], onAttribute);
		}
		
		return Strings.concat("[", Strings.join(",", values), "]");
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T extends SerialCache> String toJsonObject(T value, MapWriter<T> onAttribute) {
		if (value == null) {
			return "null";
		}
		
		// Serializes through the plain object overload and caches the result.
		if (!value.getIsSerialized() || value.getIsDirty()) {
			// The casts pick the plain overload, which avoids calling this method again. A
			// subclass that changes fields without setting dirty gets its old text back.
			value.setSerialized(toJsonObject((Object) value, (MapWriter) onAttribute));
		}
		
		return value.getSerialized();
	}
	
	public static String passThrough(String value) {
		return value;
	}
	
	public static String quoteString(String value) {
		// Null becomes the unquoted literal, not "null" in quotes.
		if (value == null) {
			return "null";
		}
		
		String str = escapeString(value);
		return Strings.concat("\"", str, "\"");
	}
	
	public static String toJsonStringArray(String[] value) {
		if (value == null) {
			return "null";
		}
		
		String[] strings = new String[ArrayHelper.length(value)];
		for (int i = 0; i < ArrayHelper.length(value); i++) {
			// Null elements are written as the unquoted literal null.
			strings[i] = quoteString(value[i]);
		}
		
		return Strings.concat("[", Strings.join(",", strings), "]");
	}
	
	/**
	 * Removes exactly one pair, and only when both ends are the same quote char. A lone quote or
	 * mismatched quotes are returned unchanged.
	 */
	public static String stripQuotes(String value) {
		char first, last;
		if (Strings.length(value) > 1) {
			first = value.charAt(0);
			last = value.charAt(Strings.length(value) - 1);
			if ((first == last) && (first == '\'' || first == '"')) {
				value = Strings.substring(value, 1, Strings.length(value) - 2);
			}
		}
		
		return value;
	}
	
	public static String unescapeString(String value) {
		StringBuilder builder = new StringBuilder();
		int chunkStartIndex = -1;
		int i = 0;
		// Unknown escapes give the char itself, so \" gives " and \\ gives \. A backslash at the
		// very end is dropped.
		for (i = 0; i < Strings.length(value); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				if (chunkStartIndex != -1) {
					StringBuilderUtils.appendRange(builder, value, chunkStartIndex, i - chunkStartIndex);
					chunkStartIndex = -1;
				}
				
				if (i != Strings.length(value) - 1) {
					char nextChar = value.charAt(i + 1);
					{
						char escapeChar = nextChar;
						if (escapeChar == 'b') {
							StringBuilderUtils.appendString(builder, "\b");
						}
						else if (escapeChar == 'f') {
							StringBuilderUtils.appendString(builder, "\f");
						}
						else if (escapeChar == 'n') {
							StringBuilderUtils.appendString(builder, "\n");
						}
						else if (escapeChar == 'r') {
							StringBuilderUtils.appendString(builder, "\r");
						}
						else if (escapeChar == 't') {
							StringBuilderUtils.appendString(builder, "\t");
						}
						else if (escapeChar == '/') {
							StringBuilderUtils.appendString(builder, "/");
						}
						else if (escapeChar == 'u') {
							if (i < Strings.length(value) - 5) {
								char outputChar;
								{
									// The substring takes a start and a length. Here that is the 6
									// chars from the backslash.
									String escapeSequence = Strings.substring(value, i, 6);
									outputChar = parseUnicodeChar(escapeSequence);
								}
								StringBuilderUtils.appendChar(builder, outputChar);
								// Together with the i++ below, this skips "u" and the four hex
								// digits.
								i += 4;
							}
							else {
								// A sequence that is too short keeps only the letter, and the
								// backslash is lost.
								StringBuilderUtils.appendString(builder, "u");
							}
						}
						else if (escapeChar == 'x') {
							// \x needs two hex digits after it, and the i += 2 plus the i++ skip
							// them.
							if (i < Strings.length(value) - 3) {
								char outputChar;
								{
									String escapeSequence = Strings.substring(value, i, 4);
									outputChar = parseUnicodeChar(escapeSequence);
								}
								StringBuilderUtils.appendChar(builder, outputChar);
								i += 2;
							}
							else {
								StringBuilderUtils.appendString(builder, "x");
							}
						}
						else {
							StringBuilderUtils.appendString(builder, CharStrings.characterToString(Character.valueOf(escapeChar)));
						}
					}
					
					i++;
				}
			}
			else if (chunkStartIndex == -1) {
				chunkStartIndex = i;
			}
		}
		
		if (chunkStartIndex != -1) {
			StringBuilderUtils.appendRange(builder, value, chunkStartIndex, Strings.length(value) - chunkStartIndex);
		}
		
		return builder.toString();
	}
	
	/**
	 * Reads the hex after the first two chars. The cast to char keeps the low 16 bits, and any
	 * failure is rethrown unchecked.
	 */
	private static char parseUnicodeChar(String value) {
		char unicodeChar = 0;
		try {
			if (Strings.length(value) < 2) {
				throw new Exception("Unicode string has invalid length.");
			}
			
			// Skips the leading "\\u" or "\\x" and reads the hex digits.
			String subValue = value.substring(2);
			{
				String hexDigits = subValue;
				unicodeChar = (char)Base64Codec.parseInt(hexDigits, 16);
			}
		}
		catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
		
		return unicodeChar;
	}
	
	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// This never returns normally. The return type only lets callers write "throw
		// sneakyThrow(ex)".
		throw (T) thrown;
	}
}
