/*
 * Loads the bridge settings from resources/config.properties, resolved against the working
 * directory, into one shared immutable instance that reloadConfiguration replaces and getInstance
 * returns.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BridgeConfiguration {

    private static BridgeConfiguration instance;
    private final boolean useSsl;
    private final String sslPhrase;
    private final int serverPort;
    private final int terminalIndex;
    private final String allowedOrigin;

    static {
        try {
            instance = new BridgeConfiguration();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public BridgeConfiguration() throws IOException {
        Properties prop = new Properties();

        try (InputStream input = new FileInputStream("resources/config.properties")) {
            prop.load(input);
        }

        // A missing or non-"true" server.ssl gives false. A missing or non-numeric server.port or
        // terminal.index throws NumberFormatException, which is not an IOException.
        this.useSsl = Boolean.parseBoolean(prop.getProperty("server.ssl"));
        this.sslPhrase = prop.getProperty("server.sslPhrase");
        this.serverPort = Integer.parseInt(prop.getProperty("server.port"));
        this.terminalIndex = Integer.parseInt(prop.getProperty("terminal.index"));
        this.allowedOrigin = prop.getProperty("server.allowedOrigin");
    }

    /**
     * Callers already holding the old instance keep its values.
     */
    public static void reloadConfiguration() throws IOException {
        instance = new BridgeConfiguration();
    }

    public static BridgeConfiguration getInstance() throws IOException {
        if(instance == null){
            instance = new BridgeConfiguration();
        }
        return instance;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public String getSslPhrase() {
        return sslPhrase;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getTerminalIndex() {
        return terminalIndex;
    }

    public String getAllowedOrigin() {
        return allowedOrigin;
    }
}
