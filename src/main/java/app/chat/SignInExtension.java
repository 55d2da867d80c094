/*
 * Empty interface; SignInApi exposes its implementation through a field of this type.
 */
package app.chat;

public interface SignInExtension {
}
