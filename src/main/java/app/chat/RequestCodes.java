/*
 * Holds two public, mutable static string codes shared across the package.
 */
package app.chat;

public class RequestCodes {
    public static String primaryCode = "160";
    public static String secondaryCode = "162";
}
