/*
 * Function that builds a WebSocketRequest for a URL string and returns null if creation throws.
 */
package app.chat;

final class WebSocketCreator extends FunctionChain {
    public Object invoke(Object url) {
        return createWebSocket((String) url);
    }

    public WebSocketRequest createWebSocket(String url) {
        try {
            return WebSocketFactory.create(url);
        } catch (Exception e) {
            return null;
        }
    }
}
