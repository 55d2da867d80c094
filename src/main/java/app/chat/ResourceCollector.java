package app.chat;

import java.util.Set;

/**
 * Copies each visited group's resources into the sets and the builders.
 */
class ResourceCollector implements ResourceParser.ResourceVisitor {
    final ResourceParser owner;

    ResourceCollector(final ResourceParser owner) {
        this.owner = owner;
    }

    @Override
    public void visit(final ContainerResources.ResourceGroup group, final Set<ContainerResources.Resource> positiveRuleResources, final Set<ContainerResources.Resource> positiveTagResources, final ResourceBuilder builder) {
        positiveRuleResources.addAll(group.getPositive());
        positiveTagResources.addAll(group.getNegative());
        // Positive resources go with their positive tags, and negative resources with their
        // negative tags, each to its own builder.
        builder.getPositiveBuilder().addAll(group.getPositive(), group.getPositiveTags());
        builder.getNegativeBuilder().addAll(group.getNegative(), group.getNegativeTags());
    }
}
