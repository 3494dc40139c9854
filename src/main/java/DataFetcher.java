/*
 * Reads personal and insurance data from the card, converts each byte block to JSON and nests both
 * under "daten" with status "OK". It then turns numeric object values into strings.
 */
import evterix.exceptions.DataReadException;
import evterix.exceptions.DecompressingException;
import evterix.exceptions.InsuranceDataCommandException;
import evterix.exceptions.NoHealthCardException;
import evterix.exceptions.NoSmartCardException;
import evterix.exceptions.NoTerminalException;
import evterix.exceptions.PersonalDataCommandException;
import evterix.utils.JSONUtils;

import org.json.JSONObject;

public class DataFetcher {

    ByteProviderImpl byteProviderImpl;

    /**
     * Construction opens the configured terminal, so it fails with NoTerminalException when none
     * is present.
     */
    DataFetcher() throws NoTerminalException {
        byteProviderImpl = new ByteProviderImpl();
    }

    private String replaceNumberByStrings(String str) {
        // Matches a number after a quote, colon and optional whitespace and before a comma or
        // closing brace, skipping quotes preceded by a backslash. For example, "plz": 10115,
        // becomes "plz":"10115",; numbers inside arrays stay unchanged.
        return str.replaceAll("(?<!\\\\)\":\\s*(-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?)(?=\\s*[,}])", "\":\"$1\"");
    }

    public String readAllData() throws DecompressingException, NoSmartCardException, NoHealthCardException, PersonalDataCommandException, DataReadException, InsuranceDataCommandException, NoTerminalException {

        byte[] personalData = byteProviderImpl.providePersonalData();
        byte[] insuranceData= byteProviderImpl.provideInsuranceData();

        JSONObject personalJsonData = new JSONObject(JSONUtils.convertByteToJSON(personalData));
        JSONObject insuranceJsonData = new JSONObject(JSONUtils.convertByteToJSON(insuranceData));

        JSONObject data = new JSONObject();

        data.put("PersoenlicheVersicherungsdaten", personalJsonData);
        data.put("AllgemeineVersicherungsdaten", insuranceJsonData);

        JSONObject dataContainer = new JSONObject();
        dataContainer.put("daten", data);
        dataContainer.put("status", "OK");

        // Indent 4 adds a space after each colon and line breaks before closing braces, which the
        // pattern's \s* parts absorb.
        return replaceNumberByStrings(dataContainer.toString(4));
    }
}
