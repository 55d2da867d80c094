// Stand-in for a Play Services internal that the app.chat copies of Play Services use (Play
// Services is not served); only the members they call.
package app.chat;

import java.util.ArrayList;
import java.util.List;

/** The resources of a Tag Manager container. */
public class ContainerResources {
    /** A container's tags, rules and macros; this stand-in holds none. */
    public static class ContainerDefinition {
    }

    /** One tag, rule or macro of a container. */
    public static class Resource {
    }

    /** A rule's resources: those it adds (positive) and removes (negative), with their tag names. */
    public static class ResourceGroup {
        private final List<Resource> positive = new ArrayList<Resource>();
        private final List<Resource> negative = new ArrayList<Resource>();
        private final List<String> positiveTags = new ArrayList<String>();
        private final List<String> negativeTags = new ArrayList<String>();

        public List<Resource> getPositive() {
            return positive;
        }

        public List<Resource> getNegative() {
            return negative;
        }

        public List<String> getPositiveTags() {
            return positiveTags;
        }

        public List<String> getNegativeTags() {
            return negativeTags;
        }
    }
}
