/*
 * Lists the token kinds, each with a fixed integer code from 1 to 5. When the enum class
 * initializes, it fills a static map from code to constant.
 */
package app.chat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum TokenType {
    Array (1),
    Done (2),
    Key (3),
    Object (4),
    String (5);

    private final int value;
    private static final Map<Integer, TokenType> byValue =
        new HashMap<Integer, TokenType>();

    static {
        // This block runs after every constant is built, so each of the five codes maps to its own
        // constant.
        for (TokenType token : EnumSet.allOf(TokenType.class)) 
            byValue.put(token.getValue(), token);
    }

    TokenType(int value) {
        this.value = value;
    }
    
    public int getValue() { return value; }
}
