package app.chat;

import android.content.Context;
import android.os.Looper;

/**
 * Default {@link TagManager.ContainerFactory} that creates a new {@link ContainerLoader} for each request.
 */
final class DefaultHolderFactory implements TagManager.ContainerFactory {
  @Override
  public ContainerLoader create(Context context, TagManager tagManager, Looper looper, String containerId,
      int defaultResourceId, ServerConfig containerStats) {
    // Every call builds a new loader and nothing is cached, so repeated loads of one ID each get
    // their own.
    return new ContainerLoader(context, tagManager, looper, containerId, defaultResourceId, containerStats);
  }
}
