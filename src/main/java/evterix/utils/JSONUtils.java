/*
 * Turns card bytes into JSON text: XMLUtils converts them to XML, org.json parses that, the object
 * under the first top-level key is taken, and its xmlns and CDM_VERSION entries are dropped.
 */
package evterix.utils;

import evterix.exceptions.DecompressingException;

import java.util.Map;

import org.json.JSONObject;
import org.json.XML;

public class JSONUtils {

    public static String convertByteToJSON(byte[] byteData) throws
            DecompressingException{
        JSONObject xmlJSONObj = XML.toJSONObject(XMLUtils.convertByteToXML(byteData, true));
        final String jsonKey = xmlJSONObj.toMap().entrySet().iterator().next().getKey();
        JSONObject rootContent = xmlJSONObj.getJSONObject(jsonKey);

        rootContent.remove("xmlns");
        rootContent.remove("CDM_VERSION");

        return rootContent.toString() ;
    }
}
