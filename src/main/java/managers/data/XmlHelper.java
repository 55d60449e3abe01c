package managers.data;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import managers.background.NetworkHelper;

/**
 * Fetches an XML web answer (for example last.fm track.getinfo) and reads it as a DOM document.
 */
public class XmlHelper {

    /**
     * Returns the body of a GET request, or null when the request failed or the device is
     * offline.
     */
    public String getXmlFromUrl(Context context, String url) {
        String[] response = NetworkHelper.createGETRequest(context, url, null);
        // A non-null answer holds the status in slot 0 and the body in slot 1.
        if (response == null || response[0].equalsIgnoreCase("error")) {
            return null;
        }
        return response[1];
    }

    /**
     * Parses the text into a document; null when it is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // A null xml also ends in null, since StringReader rejects null and the catch below
            // takes it.
            InputSource inputSource = new InputSource(new StringReader(xml));
            return builder.parse(inputSource);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text held directly by the element, e.g. the URL in <image size="large">URL</image>;
     * "" when it has none.
     */
    public String getElementValue(Node elem) {
        StringBuilder value = new StringBuilder();
        // Joins every direct text and CDATA child, so text split by a comment comes back whole;
        // text inside child elements is left out.
        for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                value.append(child.getNodeValue());
            }
        }
        return value.toString();
    }
}
