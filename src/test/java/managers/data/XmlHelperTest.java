/*
 * Checks XmlHelper against a reply shaped like a last.fm track answer, reading it the way the
 * album art search does. The test parses the text into a DOM element, lists its image elements in
 * document order, and reads an attribute and a text value. It also checks that a cut-off answer
 * gives null from getDomElement.
 */
package managers.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class XmlHelperTest {

    @Test
    public void imageLinksComeOutOfTheLastFmAnswer() {
        // The large link holds an escaped &amp;, so the value read back must come out with a plain
        // & after parsing.
        String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\"><track><name>Song</name>"
                + "<album position=\"1\"><artist>Artist</artist><title>Album</title>"
                + "<image size=\"small\">https://img.example/34s/a.png</image>"
                + "<image size=\"large\">https://img.example/174s/a.png?x=1&amp;y=2</image>"
                + "</album></track></lfm>";
        XmlHelper xmlHelper = new XmlHelper();
        // as AsyncManager's album art search reads it
        NodeList imagesList = xmlHelper.getDomElement(answer).getElementsByTagName("image");
        assertEquals(2, imagesList.getLength());
        // Item 1 is the second image in document order, the one with size "large".
        Element large = (Element) imagesList.item(1);
        assertEquals("large", large.getAttribute("size"));
        assertEquals("https://img.example/174s/a.png?x=1&y=2", xmlHelper.getElementValue(large));
        // The answer stops inside a tag, so it is not well-formed and getDomElement gives null
        // instead of an element.
        assertNull(xmlHelper.getDomElement("<lfm status=\"failed\"><error"));
    }
}
