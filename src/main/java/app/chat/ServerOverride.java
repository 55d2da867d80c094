package app.chat;

/**
 * The one setting that points the app's connections at another machine: when the system
 * property {@value #PROPERTY} holds a base address such as "http://127.0.0.1:8080", every HTTP
 * and WebSocket address the app opens keeps its path and query but takes the scheme, host and
 * port of that base (a WebSocket address takes ws or wss for http or https). Unset, addresses
 * are used as they are. The places that open connections pass their address through {@link #url}.
 */
public final class ServerOverride {
    public static final String PROPERTY = "chat.server";

    private ServerOverride() {
    }

    public static String url(String address) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.length() == 0 || address == null)
            return address;
        int schemeEnd = address.indexOf("://");
        if (schemeEnd < 0)
            return address;
        String scheme = address.substring(0, schemeEnd).toLowerCase();
        boolean socket = scheme.equals("ws") || scheme.equals("wss");
        if (!socket && !scheme.equals("http") && !scheme.equals("https"))
            return address;
        int baseSchemeEnd = base.indexOf("://");
        String newScheme = baseSchemeEnd < 0 ? "http" : base.substring(0, baseSchemeEnd).toLowerCase();
        String authority = baseSchemeEnd < 0 ? base : base.substring(baseSchemeEnd + 3);
        int slash = authority.indexOf('/');
        if (slash >= 0)
            authority = authority.substring(0, slash);
        if (socket)
            newScheme = newScheme.equals("https") || newScheme.equals("wss") ? "wss" : "ws";
        // The rest of the address starts where its authority ends: at the first '/', '?' or '#'.
        int rest = address.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int at = address.indexOf(c, schemeEnd + 3);
            if (at >= 0 && at < rest)
                rest = at;
        }
        return newScheme + "://" + authority + address.substring(rest);
    }
}
