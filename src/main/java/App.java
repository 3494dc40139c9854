/*
 * Starts a local HTTP or HTTPS server whose GET / answer is health card data from DataFetcher. If
 * the platform has a system tray, it also adds a tray icon whose menu restarts or quits the
 * server. main builds the tray and then calls initializeServer. The restart item stops the running
 * server, reloads BridgeConfiguration and calls initializeServer again, so the static app field
 * always holds the latest server.
 */
import evterix.apdu.exceptions.APDUException;
import evterix.exceptions.BridgeException;

import io.javalin.Javalin;
import io.javalin.community.ssl.SSLPlugin;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class App {

    /**
     * Created by the first request and kept across restarts. Its ByteProviderImpl keeps the
     * BridgeConfiguration instance that was current when it was built, so a reload does not change
     * the terminal it uses.
     */
    static DataFetcher fetcher;
    private static Image image;
    private static TrayIcon icon;
    private static Javalin app;
    private static final Logger logger = LogManager.getLogger(App.class);


    public static void main(String[] args) throws AWTException {

        if (SystemTray.isSupported()) {
            // TrayIcon
            SystemTray systemTray = SystemTray.getSystemTray();
            image = Toolkit.getDefaultToolkit().getImage("resources/brainsport_favicon.png");

            PopupMenu menu = new PopupMenu();
            MenuItem restartItem = new MenuItem("Neu Starten");

            // The old server is stopped before the reload so its port is free again, and
            // initializeServer then picks up the new instance through getInstance. If the reload
            // throws IOException, it is rethrown unchecked on the AWT event thread and no server
            // is started.
            restartItem.addActionListener(e -> {

                if(app != null)
                    app.stop();
                try {
                    BridgeConfiguration.reloadConfiguration();
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
                initializeServer();

            });

            MenuItem closeItem = new MenuItem("Beenden");
            closeItem.addActionListener(e -> System.exit(0));

            menu.add(restartItem);
            menu.add(closeItem);

            icon = new TrayIcon(image, "HealthcardReader", menu);
            icon.setImageAutoSize(true);

            systemTray.add(icon);

        }
        // Runs whether or not a tray exists; without one, icon stays null and there is no menu to
        // restart or quit.
        initializeServer();
    }

    private static void initializeServer() {
        BridgeConfiguration bridgeConfiguration;
        try {
            bridgeConfiguration = BridgeConfiguration.getInstance();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        logger.info("LOG4J2 started for EGKBRIDGE");

        try {
            // CORS admits only the one configured origin. With SSL on, the PEM certificate and key
            // come from fixed relative paths, are decrypted with the configured phrase, and the
            // secure connector gets the same port that is passed to start.
            app = Javalin.create(config -> {
                config.plugins.enableCors(corsContainer -> {
                    corsContainer.add(cors -> cors.allowHost(bridgeConfiguration.getAllowedOrigin()));
                });

                if(bridgeConfiguration.isUseSsl()){
                    SSLPlugin sslPlugin = new SSLPlugin(sslConfig -> {
                        sslConfig.pemFromPath(
                                "resources/certificates/cert.pem",
                                "resources/certificates/key.pem",
                                bridgeConfiguration.getSslPhrase()
                        );
                        sslConfig.securePort = bridgeConfiguration.getServerPort();
                        sslConfig.sniHostCheck = false;
                        sslConfig.insecure = false;
                        sslConfig.redirect = false;
                        sslConfig.secure = true;
                    });

                    config.plugins.register(sslPlugin);
                }

                    }

            ).start(bridgeConfiguration.getServerPort());

            // If the DataFetcher constructor throws because no terminal is found, fetcher stays
            // null and the next request tries again; the exception goes to the handlers below.
            app.get("/", (ctx) -> {
                if (fetcher == null) {
                    fetcher = new DataFetcher();
                }
                ctx.json(fetcher.readAllData());
            });

            // Each handler answers with an object holding errorCode and errorMessage; the
            // catch-all Exception handler uses the code "unknown".
            app.exception(BridgeException.class, (e, ctx) -> {
                logger.error(e.getMessage(), e.getCode(), e);
                logger.error("DETAILS: " + e.getDetails());
                JSONObject response = new JSONObject();
                response.put("errorCode", e.getCode());
                response.put("errorMessage", e.getMessage());
                ctx.json(response.toString());
            });

            app.exception(APDUException.class, (e, ctx) -> {
                logger.error(e.getMessage(), e.getCode(), e);
                JSONObject response = new JSONObject();
                response.put("errorCode", e.getCode());
                response.put("errorMessage", e.getMessage());
                ctx.json(response.toString());

            });

            app.exception(Exception.class, (e, ctx) -> {
                logger.error(e.getMessage(), e);
                JSONObject response = new JSONObject();
                response.put("errorCode", "unknown");
                response.put("errorMessage", e.getMessage());
                ctx.json(response.toString());
            });
            // Without system tray support there is no icon to update
            if (icon != null) {
                // Reached only after the server started and every handler is registered; on
                // failure the icon keeps its first image.
                icon.setImage(Toolkit.getDefaultToolkit().getImage("resources/brainsport_favicon_online.png"));
            }

        } catch (Exception e) {
            // SSL library exceptions are matched by class name, so no compile-time reference to
            // that library is needed. A key that cannot be parsed is shown as a wrong passphrase,
            // an I/O failure as a missing certificate file, and anything else as an unknown error.
            if (e.getClass().getName().equals("nl.altindag.ssl.pem.exception.PrivateKeyParseException")) {
                JOptionPane.showMessageDialog(null, "Fehlerhafte Passphrase!");
            } else if (e.getClass().getName().equals("nl.altindag.ssl.exception.GenericIOException")) {
                JOptionPane.showMessageDialog(null, "Zertifikatsdatei fehlt!");
            } else {
                JOptionPane.showMessageDialog(null, "Unbekannter Fehler!");
            }
            logger.error(e.getMessage(), e);
        }
    }
}
