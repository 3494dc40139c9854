/*
 * Checks that JSONUtils.convertByteToJSON unpacks GZIP card XML into JSON and reports input that
 * is not GZIP as a DecompressingException.
 */
package evterix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import evterix.exceptions.DecompressingException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class JSONUtilsTest {

    @Test
    void gzippedCardXmlBecomesTheRootsContentWithoutNamespaceAndVersion() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-15\" standalone=\"yes\"?>"
                + "<UC_PersoenlicheVersichertendatenXML CDM_VERSION=\"5.2.0\" xmlns=\"http://ws.example/vsd\">"
                + "<Versicherter><Person><Nachname>Müller</Nachname></Person></Versicherter>"
                + "</UC_PersoenlicheVersichertendatenXML>";
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        // Closing the stream writes the GZIP trailer, so the bytes are complete before toByteArray
        // is called.
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            // This uses the same encoding as the XML declaration and as XMLUtils' reading, so the
            // umlaut survives the round trip.
            out.write(xml.getBytes(Charset.forName("ISO-8859-15")));
        }

        JSONObject json = new JSONObject(JSONUtils.convertByteToJSON(gzip.toByteArray()));

        assertEquals("Müller", json.getJSONObject("Versicherter").getJSONObject("Person").getString("Nachname"));
        assertFalse(json.has("xmlns"));
        assertFalse(json.has("CDM_VERSION"));
        // Only one key is left, because the root element is unwrapped and its namespace and
        // version attributes are dropped.
        assertEquals(1, json.length());
    }

    @Test
    void dataThatIsNotGzipGivesDecompressingException() {
        // Plain XML lacks the GZIP header, so decompression fails.
        DecompressingException e = assertThrows(DecompressingException.class,
                () -> JSONUtils.convertByteToJSON("<a>plain</a>".getBytes()));
        assertEquals(1007, e.getCode());
    }
}
