package app.chat;

/**
 * The base URL is fixed and has no setter, so every instance returns the same value.
 */
class ServerConfig {
    private String serverUrl = "https://www.googletagmanager.com";

    public ServerConfig() {
    }

    public String getServerUrl() {
        return this.serverUrl;
    }
}
