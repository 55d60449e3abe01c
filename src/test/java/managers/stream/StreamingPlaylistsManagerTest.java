/*
 * Checks that StreamingPlaylistsManager reads stream links from M3U and PLS files. The urls helper
 * writes the text to a cache file in UTF-8, parses that file, and collects each item's URL in
 * order. The M3U case shows that http links come back as https, that an .m3u8 entry is left out,
 * and that a comma inside a title or a logo attribute does not break the parse. The PLS case reads
 * the FileN entries in order.
 */
package managers.stream;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

@RunWith(RobolectricTestRunner.class)
public class StreamingPlaylistsManagerTest {

    /**
     * Writes the text, parses the file, and returns the item URLs in playlist order.
     */
    private List<String> urls(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        Context context = RuntimeEnvironment.getApplication();
        StreamingPlaylist playlist = new StreamingPlaylistsManager(context).parseStreamingFile(file);
        List<String> urls = new ArrayList<>();
        for (StreamingPlaylistItem item : playlist.getPlaylistItems()) {
            urls.add(item.getItemUrl());
        }
        return urls;
    }

    @Test
    public void m3uAndPlsFilesGiveTheirStreams() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getCacheDir();
        // Stream links are kept as https.
        assertEquals(Arrays.asList("https://radio.example/jazz.mp3", "https://radio.example/news"),
                urls(new File(folder, "radio.m3u"), "#EXTM3U\n"
                        + "#EXTINF:-1 tvg-logo=\"http://radio.example/logo.png\",Jazz, Blues\n"
                        + "http://radio.example/jazz.mp3\n"
                        + "#EXTINF:-1,News\n"
                        + "http://radio.example/news\n"
                        + "#EXTINF:-1,Video\n"
                        + "http://radio.example/live.m3u8\n"));
        // Only the FileN lines give streams; the NumberOfEntries and Version lines add no items.
        assertEquals(Arrays.asList("https://radio.example/rock.mp3", "https://radio.example/live"),
                urls(new File(folder, "radio.pls"), "[playlist]\nNumberOfEntries=2\n"
                        + "File1=http://radio.example/rock.mp3\nTitle1=Rock\n"
                        + "File2=http://radio.example/live\nTitle2=Live\nVersion=2\n"));
    }
}
