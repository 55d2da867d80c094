package app.chat;

import java.util.ArrayList;

public class StringSplitter {
	/**
	 * Example: split("a,,b", ",") gives "a", "" and "b". A trailing delimiter adds a final empty
	 * piece. An empty delimiter returns the whole string.
	 */
	public static String[] split(String str, String delimiter) throws Exception {
		int startIndex = 0;
		int matchIndex = 0;
		if (str == null) {
			throw new Exception("str cannot be null.");
		}
		
		if (delimiter == null) {
			throw new Exception("delimiter cannot be null.");
		}
		
		if (Strings.length(delimiter) == 0) {
			return new String[]{ str };
		}
		
		ArrayList<String> vals = new ArrayList<String>();
		for (int i = 0; i < Strings.length(str); i++) {
			char c = str.charAt(i);
			char sc = delimiter.charAt(matchIndex);
			if (c == sc) {
				if (matchIndex == (Strings.length(delimiter) - 1)) {
					// The piece ends before the first delimiter char, which is matchIndex chars
					// back from i.
					vals.add(Strings.substring(str, startIndex, i - matchIndex - startIndex));
					startIndex = i + 1;
					matchIndex = 0;
				}
				else {
					matchIndex++;
				}
			}
			else {
				matchIndex = 0;
			}
		}
		
		vals.add(str.substring(startIndex));
		return vals.toArray(new String[]{});
	}
}
