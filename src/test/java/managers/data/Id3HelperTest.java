/*
 * Feeds a hand-written ChartLyrics XML answer to Id3Helper.parseLyricsAnswer and checks both the
 * text it builds and the result for an empty lyric.
 */
package managers.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Id3HelperTest {

    @Test
    public void lyricsAndTheirSourceComeOutOfTheChartlyricsAnswer() {
        // The expected text is the decoded lyric, a blank line, "Lyrics Taken From:" and the
        // LyricUrl; LyricCorrectUrl does not appear in it. In the second case the regex's dots do
        // not match newlines, so its \n spans the lyric's single line break and replaces the whole
        // two-line element.
        String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<GetLyricResult xmlns=\"http://api.chartlyrics.com/\">\n"
                + "  <TrackId>0</TrackId>\n  <LyricId>12</LyricId>\n"
                + "  <LyricSong>Song</LyricSong>\n  <LyricArtist>Artist</LyricArtist>\n"
                + "  <LyricUrl>http://www.chartlyrics.com/a/b.aspx</LyricUrl>\n"
                + "  <LyricCorrectUrl>http://www.chartlyrics.com/app/correct.aspx</LyricCorrectUrl>\n"
                + "  <Lyric>First line\nRock &amp; roll &lt;3</Lyric>\n"
                + "</GetLyricResult>";
        // the XML's entities are decoded
        assertEquals("First line\nRock & roll <3\n\nLyrics Taken From:\nhttp://www.chartlyrics.com/a/b.aspx",
                Id3Helper.parseLyricsAnswer(answer));
        // No lyric found: the answer has an empty <Lyric /> element
        assertEquals("", Id3Helper.parseLyricsAnswer(answer.replaceAll("<Lyric>.*\\n.*</Lyric>", "<Lyric />")));
    }
}
