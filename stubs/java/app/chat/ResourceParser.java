// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.Set;

/** Walks the resource groups of a Tag Manager container. */
public class ResourceParser {
    /** Called for each resource group. */
    public interface ResourceVisitor {
        void visit(ContainerResources.ResourceGroup group, Set<ContainerResources.Resource> positiveRuleResources,
                Set<ContainerResources.Resource> positiveTagResources, ResourceBuilder builder);
    }
}
