// Stand-in for the socket library that the orphaned app.chat copy ReconnectingSocket comes from (that
// library is not in the tree or served); only the members ReconnectingSocket uses.
package app.chat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class that a code shrinker must keep under its name. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface Keep {
}
