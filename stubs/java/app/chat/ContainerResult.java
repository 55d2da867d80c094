// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import com.google.android.gms.common.api.Result;

/** The result of loading a Tag Manager container. */
public interface ContainerResult extends Result {
}
