/*
 * Runs the whole bridge end to end: it starts the app headless, checks the answer given before any
 * card exists, then launches the virtual card as a separate Java process and polls the server
 * until it reports a status. The card's single-file source runs with this JVM's own launcher and
 * writes to this test's console, and the finally block stops it whether or not the assertions
 * pass.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Needs pcscd with vpcd running (see README); the card is stubs/VirtualHealthCard.java.
 */
class AppTest {

    @Test
    void getAnswersNoCardFirstAndThenTheCardsDataAsJson() throws Exception {
        System.setProperty("java.awt.headless", "true");
        App.main(new String[0]);
        HttpClient client = HttpClient.newHttpClient();
        URI uri = URI.create("http://localhost:" + BridgeConfiguration.getInstance().getServerPort() + "/");
        // This request is reused for every poll, and its Origin has to match the configured
        // allowed origin for the CORS header checked at the end.
        HttpRequest request = HttpRequest.newBuilder(uri).header("Origin", "http://localhost").build();

        // A page of another origin than server.allowedOrigin is not allowed to read the answer
        HttpResponse<String> noCard = client.send(HttpRequest.newBuilder(uri).header("Origin", "http://example.org")
                .build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(1002, new JSONObject(noCard.body()).opt("errorCode"), noCard.body());
        assertEquals(null, noCard.headers().firstValue("Access-Control-Allow-Origin").orElse(null));

        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process card = new ProcessBuilder(java, "stubs/VirtualHealthCard.java",
                "stubs/card/personal-data.xml", "stubs/card/insurance-data.xml").inheritIO().start();
        try {
            HttpResponse<String> response;
            JSONObject body;
            int tries = 0;
            // Each try sleeps before it sends, giving the card time to reach vpcd. The loop stops
            // once the body has a status or after 60 tries, about 30 seconds, and after that the
            // status assertion fails with the last body as its message.
            do {
                Thread.sleep(500);
                response = client.send(request, HttpResponse.BodyHandlers.ofString());
                body = new JSONObject(response.body());
            } while (!body.has("status") && ++tries < 60);

            assertEquals("OK", body.get("status"), response.body());
            JSONObject person = body.getJSONObject("daten").getJSONObject("PersoenlicheVersicherungsdaten")
                    .getJSONObject("Versicherter").getJSONObject("Person");
            assertEquals("Müller", person.get("Nachname"));
            assertEquals("10117", person.getJSONObject("StrassenAdresse").get("Postleitzahl"));
            assertEquals("http://localhost", response.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        } finally {
            card.destroy();
        }
    }
}
