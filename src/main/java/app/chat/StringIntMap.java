/*
 * A plain HashMap from String keys to Integer values that adds no members of its own.
 */
package app.chat;

import java.util.HashMap;

public class StringIntMap extends HashMap<String,Integer> {}
