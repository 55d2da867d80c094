// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.ArrayList;
import java.util.List;

/** Collects the resources and tag names that a container's rules add and remove. */
public class ResourceBuilder {
    private final ResourceList positive = new ResourceList();
    private final ResourceList negative = new ResourceList();

    public ResourceList getPositiveBuilder() {
        return positive;
    }

    public ResourceList getNegativeBuilder() {
        return negative;
    }

    /** Resources together with the names of their tags. */
    public static class ResourceList {
        final List<ContainerResources.Resource> resources = new ArrayList<ContainerResources.Resource>();
        final List<String> tags = new ArrayList<String>();

        public void addAll(List<ContainerResources.Resource> resources, List<String> tags) {
            this.resources.addAll(resources);
            this.tags.addAll(tags);
        }
    }
}
