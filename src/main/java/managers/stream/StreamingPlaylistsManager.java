/*
 * Turns radio and media playlists into StreamingPlaylist objects holding StreamingPlaylistItem
 * entries, from M3U and PLS text in files or streams, and from JSON station arrays.
 * parseStreamingFile and countStreamingFile choose a parser by the ".m3u" or ".pls" in the name.
 * For M3U the block parser parseM3UFile1 runs first, and the line parser parseM3UFile2 replaces
 * its result when StreamingHelper.isStreamingPossible rejects it. Both text parsers hand each
 * block or line to addMP3, which decides whether it holds a remote url, a local audio path that
 * exists on the device, or nothing usable. Static helpers also build single items from a path, a
 * Song or the shared Constants.selectedSongToPlay, and find an item by its url.
 */
package managers.stream;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelvinix.music_pitcher.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import managers.data.SongsQueryManager;

import objects.Constants;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamingPlaylistsManager {

    /**
     * Log tag, set to the fully qualified class name.
     */
    private static String TAG = StreamingPlaylistsManager.class.getName();
    /**
     * Used by addMP3 for the on-device path check, and by the File-based parseStreamingFile and
     * countStreamingFile for StreamingHelper.isStreamingPossible; the stream-based
     * parseStreamingFile uses its own Context argument instead.
     */
    private Context context;
    /**
     * Header marker; parseM3UFile1 deletes it before splitting into entries, and parseStream uses
     * it to recognise the block that comes before the first entry.
     */
    private final String EXT_M3U = "#EXTM3U";
    /**
     * In parseStream the text after this tag, with colons removed, becomes the playlist name, and
     * the text between #EXTM3U and this tag becomes the params.
     */
    private final String EXT_PLAYLIST_NAME = "#PLAYLIST";
    private final String EXT_INF = "#EXTINF";
    /**
     * Attribute name after which parseStream reads an entry's icon.
     */
    private final String EXT_LOGO = "tvg-logo";
    /**
     * Marks where a remote url starts in a line; as a plain substring match it also covers
     * "https".
     */
    private final String EXT_URL = "http";

    public StreamingPlaylistsManager(Context context) {
        this.context = context;

    }

    /**
     * Classifies one M3U block, one M3U line or one PLS line (pls true) and returns an item with
     * its url set, or null when the text carries nothing usable; any exception also gives null.
     * Text containing "http" is a remote entry: an audio extension cuts the url at the end of that
     * extension, a PLS line without "Title" takes everything from "http", an image-only line gives
     * null, and other text takes the trimmed rest from "http". Text without "http" counts only as
     * a local audio path that exists on the device.
     */
    private Object addMP3(String data, boolean pls) {
        try {
            StreamingPlaylistItem item = new StreamingPlaylistItem();
            String url = "";
            if (data.contains(EXT_URL)) {


                if (data.contains(EXT_URL)) {
                    String logo = "";
                    // The first entry of Constants.mediaExtensions found in the text wins; in PLS
                    // mode only a line containing "File" may supply the url, so other keys holding
                    // an audio extension are passed over.
                    if (checkIfAudio(data)) {
                        for (String key : Constants.mediaExtensions) {
                            if (data.contains(key) && !data.contains(".m3u8")) {
                                if (!pls) {
                                    url = getMedia(data, key);
                                    break;

                                } else {
                                    if (data.contains("File")) {
                                        url = getMedia(data, key);
                                        break;
                                    }
                                }

                            }
                        }
                    } else if (pls && !data.contains("Title")) {
                        url = data.substring(data.indexOf(EXT_URL));
                    } else if (checkIfImage(data)) {
                        // The logo is read but the url stays empty, so the length check below
                        // returns null for this line.
                        logo = getLogo(data);
                    } else if (data.contains(".m3u8") || data.contains(".flv") || data.contains(".swf")) {
                        // nested playlists and video streams give no media url
                    } else {
                        // A block from parseM3UFile1 ends with the line break before the next
                        // #EXTINF, which is not part of the url.
                        url = data.substring(data.indexOf(EXT_URL)).trim();
                    }
                    // Urls shorter than 4 characters are rejected, including the empty string left
                    // when no branch set one.
                    if (url != null && url.length() >= 4) {
                        item.setItemUrl(url);
                        item.setItemIcon(logo);
                    } else {
                        return null;
                    }
                    return item;


                }

                if (data.toLowerCase().contains("title")) {

                    return data.substring(data.indexOf("=") + 1);

                }

            } else {
                // Without "http" the text is treated as a local file path; getMedia then keeps
                // everything from the start of the text up to the end of the matched extension.
                if (checkIfAudio(data)) {
                    for (String key : Constants.mediaExtensions) {
                        if (data.contains(key) && !data.contains(".m3u8")) {
                            if (!pls) {
                                url = getMedia(data, key);
                                break;

                            } else {
                                if (data.contains("File")) {
                                    url = getMedia(data, key);
                                    break;
                                }
                            }

                        }
                    }
                    if (url != null && url.length() >= 4) {
                        // A local path is kept only if SongsQueryManager finds it on the device;
                        // otherwise the method falls through to null.
                        if (SongsQueryManager.checkIfSongPathExistsInDevice(context, url)) {
                            Log.d(TAG, "local media: " + url);
                            item.setItemUrl(url);
                            return item;
                        }
                    }

                }

            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * True when the text contains any entry of Constants.mediaExtensions, or is itself contained
     * in one of them, so a short value such as a codec name from parseJsonObject can match a
     * longer key. Text containing "m3u8" is never counted as audio.
     */
    public static boolean checkIfAudio(String url) {
        for (String key : Constants.mediaExtensions) {
            if (url.contains(key) && !url.contains("m3u8")) {
                return true;
            } else if (key.contains(url) && !url.contains("m3u8")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the 4 characters starting at the last dot and looks them up in
     * Constants.imageExtensions; if the dot is less than 4 characters from the end, substring
     * throws and 3 characters are tried instead. Example: "a/b.png" gives ".png"; "a/b.jp" first
     * throws, then gives ".jp". Text without a dot fails both tries and returns false.
     */
    public static boolean checkIfImage(String dataLine) {
        String extension = "";
        try {
            extension = dataLine.substring(dataLine.lastIndexOf("."), dataLine.lastIndexOf(".") + 4);
            return Arrays.asList(Constants.imageExtensions).contains(extension);
        } catch (Exception e) {
            try {
                extension = dataLine.substring(dataLine.lastIndexOf("."), dataLine.lastIndexOf(".") + 3);
                return Arrays.asList(Constants.imageExtensions).contains(extension);
            } catch (Exception ex) {
                return false;
            }
        }

    }


    /**
     * Builds a placeholder item for a bare path, named by the header_radio string.
     */
    public static StreamingPlaylistItem createDummyStreamingPlaylistItem(Context c, String path) {
        StreamingPlaylistItem dummyPlaylistItem = new StreamingPlaylistItem();
        dummyPlaylistItem.setItemName(c.getString(R.string.header_radio));
        dummyPlaylistItem.setItemUrl(path);
        // getPath keeps only the path part of the android.resource URI, so the icon becomes "/"
        // followed by the fixed resource number, not the full URI.
        String iconPath = Uri.parse("android.resource://" + c.getPackageName() + File.separator + "2131165412").getPath();
        dummyPlaylistItem.setItemIcon(iconPath);
        return dummyPlaylistItem;
    }

    /**
     * Same placeholder for a Song: its title, path and format are copied, the header_radio string
     * stands in for a missing title, and the album art link, when present, replaces the resource
     * icon.
     */
    public static StreamingPlaylistItem createDummyStreamingPlaylistItem(Context c, Song song) {
        StreamingPlaylistItem dummyPlaylistItem = new StreamingPlaylistItem();
        dummyPlaylistItem.setItemName(song.getTitle() != null ? song.getTitle() : c.getString(R.string.header_radio));
        dummyPlaylistItem.setItemUrl(song.getPath());
        dummyPlaylistItem.setItemExtension(song.getFormat());
        String iconPath = Uri.parse("android.resource://" + c.getPackageName() + File.separator + "2131165412").getPath();
        dummyPlaylistItem.setItemIcon(song != null && song.getAlbumArtLink() != null ? song.getAlbumArtLink() : iconPath);
        return dummyPlaylistItem;
    }

    /**
     * Copies the shared Constants.selectedSongToPlay into a fully filled item, bitrate and votes
     * included; if that field is null, the first getter throws and the method returns null.
     */
    public static StreamingPlaylistItem createFullStreamingPlaylistItemByCurrentSong() {
        try {
            StreamingPlaylistItem dummyPlaylistItem = new StreamingPlaylistItem();
            dummyPlaylistItem.setItemName(Constants.selectedSongToPlay.getTitle());
            dummyPlaylistItem.setItemIcon(Constants.selectedSongToPlay.getAlbumArtLink());
            dummyPlaylistItem.setItemUrl(Constants.selectedSongToPlay.getPath());
            dummyPlaylistItem.setItemBitRate(Constants.selectedSongToPlay.getBitrate());
            dummyPlaylistItem.setItemVotes(Constants.selectedSongToPlay.getVotes());
            dummyPlaylistItem.setItemExtension(Constants.selectedSongToPlay.getFormat());
            Log.d(TAG, "createFullStreamingPlaylistItemByCurrentSong: " + dummyPlaylistItem.getItemUrl());
            return dummyPlaylistItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    public static String getLogo(String dataLine) {
        String logo = "";

        if (dataLine.contains(".jpg")) {
            logo = dataLine.substring(dataLine.indexOf("http"), dataLine.indexOf(".jpg") + 4);
        } else if (dataLine.contains(".png")) {
            logo = dataLine.substring(dataLine.indexOf("http"), dataLine.indexOf(".png") + 4);
        } else if (dataLine.contains(".jpeg")) {
            logo = dataLine.substring(dataLine.indexOf("http"), dataLine.indexOf(".jpeg") + 5);
        }
        return logo;
    }

    public static String getMedia(String file, String extension) {
        String result = "";
        int index_end = 0;
        if (file.contains("http")) {

            index_end = file.indexOf(extension);
            index_end = index_end + extension.length();
            result = file.substring(file.indexOf("http"), index_end);

        } else {
            index_end = file.indexOf(extension);
            index_end = index_end + extension.length();
            result = file.substring(0, index_end);
        }

        return result;
    }

    /**
     * The \A delimiter matches only at the start of the input, so the single token is the whole
     * stream; an empty stream or any failure returns "".
     */
    public String convertStreamToString(InputStream is) {
        try {
            Scanner s = new Scanner(is).useDelimiter("\\A");
            return s.hasNext() ? s.next() : "";
        } catch (Exception ex) {

            return "";
        }
    }

    /**
     * Parses the file the way parseStreamingFile(File) does and returns how many distinct items it
     * holds. A name with neither ".m3u" nor ".pls" leaves the playlist null; that case and any
     * other failure return 0.
     */
    public int countStreamingFile(File streamingFile) {
        try {
            Log.d(TAG, "countStreamingFile");
            StreamingPlaylist streamingPlaylist = null;


            if (streamingFile.getName().contains(".m3u")) {

                streamingPlaylist = parseM3UFile1(streamingFile);

                if (!StreamingHelper.isStreamingPossible(context, streamingPlaylist)) {
                    streamingPlaylist = parseM3UFile2(streamingFile);

                }


            } else if (streamingFile.getName().contains(".pls")) {
                streamingPlaylist = parsePlsFile1(streamingFile);

            }
            // remove duplicates
            Set<StreamingPlaylistItem> hs = new LinkedHashSet<>();
            // LinkedHashSet drops items that are equal under StreamingPlaylistItem's equals and
            // hashCode and keeps the first-seen order; the deduplicated list affects only the
            // returned count, since the playlist itself is not returned.
            hs.addAll(streamingPlaylist.getPlaylistItems());
            List<StreamingPlaylistItem> listWithoutDuplicates = new LinkedList<>(hs);
            streamingPlaylist.setPlaylistItems(listWithoutDuplicates);
            return streamingPlaylist.getPlaylistItems().size();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds one playlist from a JSON array of station objects, named after the query, or
     * "Playlist" when the query is null. Entries rejected by parseJsonObject are skipped, but any
     * exception, such as an element that is not an object, discards the whole result and returns
     * null.
     */
    public StreamingPlaylist parseJsonArray(String query, JSONArray jsonArray) {

        try {
            Log.d(TAG, "parseJsonArray");
            Log.d(TAG, "query: " + query);
            StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
            List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();
            streamingPlaylist.setPlaylistName(query == null ? "Playlist" : query);
            streamingPlaylist.setPlaylistParams("No Params");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cell = jsonArray.getJSONObject(i);
                StreamingPlaylistItem item = parseJsonObject(cell);
                if (item != null) {
                    streamingPlaylistItemList.add(item);
                }

            }


            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);
            return streamingPlaylist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Keeps a station only when it has a non-empty "favicon", a "url" without ".flv" and a "codec"
     * that checkIfAudio accepts in lower case; otherwise it returns null. optString gives "" for
     * absent keys, so missing text fields do not fail. getInt on "bitrate" throws when that key is
     * missing or not numeric, and the outer catch then returns null. The source object is stored
     * on the item as well.
     */
    public StreamingPlaylistItem parseJsonObject(JSONObject jsonObject) {
        try {
            StreamingPlaylistItem streamingPlaylistItem = new StreamingPlaylistItem();

            try {
                boolean audio = checkIfAudio(jsonObject.optString("codec").toLowerCase());

                if (jsonObject.optString("favicon").length() > 0 && !jsonObject.optString("url").contains(".flv")&&audio) {
                    streamingPlaylistItem.setId(jsonObject.optString("stationuuid"));
                    streamingPlaylistItem.setItemName(jsonObject.optString("name"));
                    streamingPlaylistItem.setItemTags(jsonObject.optString("tags"));
                    streamingPlaylistItem.setItemUrl(jsonObject.optString("url"));
                    streamingPlaylistItem.setItemIcon(jsonObject.optString("favicon"));
                    streamingPlaylistItem.setItemVotes(jsonObject.optString("votes"));
                    streamingPlaylistItem.setItemBitRate(jsonObject.getInt("bitrate"));
                    streamingPlaylistItem.setItemExtension(jsonObject.optString("codec"));
                    streamingPlaylistItem.setItemJson(jsonObject);
                    return streamingPlaylistItem;

                } else {
                    return null;
                }


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            return streamingPlaylistItem;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reads the whole file and, when it has an #EXTM3U or #EXTINF tag, splits it into one block
     * per entry. A file without either tag is handed to parseM3UFile2 instead, and a missing file
     * returns the default-named playlist without items set.
     */
    public StreamingPlaylist parseM3UFile1(File streamingFile) throws FileNotFoundException {
        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();
        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        if (streamingFile.exists()) {
            // The file is opened read-only, and its channel's stream is read to the end by
            // convertStreamToString.
            String buff = convertStreamToString(Channels.newInputStream(new RandomAccessFile(streamingFile.getPath(), "r").getChannel()));
            if (buff.contains(EXT_M3U) || buff.contains(EXT_INF)) {
                buff = buff.replaceAll(EXT_M3U, "");
                buff = buff.trim();


                String[] dataParts = buff.split("#EXTINF.*,");


                for (int i = 0; i < dataParts.length; i++) {
                    String data = dataParts[i];
                    Object item = addMP3(data, false);


                    if (item != null) {
                        if (item instanceof StreamingPlaylistItem) {
                            streamingPlaylistItemList.add((StreamingPlaylistItem) item);
                        }
                        if (item instanceof String) {
                            streamingPlaylist.setPlaylistName((String) item);
                        }
                    }
                }
                streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);

            } else {


                return parseM3UFile2(streamingFile);
            }
        }
        return streamingPlaylist;
    }

    /**
     * Same block parse for text already read from a stream, but with no tag check and no fallback;
     * parseStreamingFile does the fallback to parseM3UFile2 itself.
     */
    public StreamingPlaylist parseM3UFile1(InputStream fis) throws FileNotFoundException {
        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();
        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        String buff = convertStreamToString(fis);


        buff = buff.replaceAll(EXT_M3U, "");
        buff = buff.trim();


        String[] dataParts = buff.split("#EXTINF.*,");


        for (int i = 0; i < dataParts.length; i++) {
            String data = dataParts[i];
            Object item = addMP3(data, false);


            if (item != null) {
                if (item instanceof StreamingPlaylistItem) {
                    streamingPlaylistItemList.add((StreamingPlaylistItem) item);
                }
                if (item instanceof String) {
                    streamingPlaylist.setPlaylistName((String) item);
                }
            }

        }
        streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);

        return streamingPlaylist;
    }


    //Read File Line By Line
    public StreamingPlaylist parseM3UFile2(File streamingFile) {
        // Line parser: each line goes to addMP3 on its own, so only lines holding a url or an
        // existing local audio path become items, and #EXTINF metadata is ignored. If the file
        // cannot be opened or read, the IOException is only printed and the playlist comes back
        // without items set.
        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();
        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");


        try {
            BufferedReader br = new BufferedReader(new FileReader(streamingFile));
            String line;
            while ((line = br.readLine()) != null) {
                Object item = addMP3(line, false);


                if (item != null) {
                    if (item instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) item);
                    }
                    if (item instanceof String) {
                        streamingPlaylist.setPlaylistName((String) item);
                    }
                }

            }
            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);


        } catch (IOException ex) {
            System.out.println("error is reading the file");
        }

        return streamingPlaylist;
    }

    //Read File Line By Line
    public StreamingPlaylist parseM3UFile2(InputStream input) {
        // Same line parse over a stream; a read failure likewise leaves the items unset.
        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();
        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");

        String line;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(input));

            while ((line = br.readLine()) != null) {
                Object item = addMP3(line, false);


                if (item != null) {
                    if (item instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) item);
                    }
                    if (item instanceof String) {
                        streamingPlaylist.setPlaylistName((String) item);
                    }
                }

            }
            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);


        } catch (IOException ex) {
            System.out.println("error is reading the file");
        }

        return streamingPlaylist;
    }


    /**
     * PLS parse: each line goes to addMP3 in PLS mode, and lines without a url or an existing
     * audio path give no item. Unlike the M3U line parser, the items gathered so far are set on
     * the playlist even after a failure.
     */
    public StreamingPlaylist parsePlsFile1(File streamingFile) {
        Log.d(TAG, "parsePlsFile1 from file:" + streamingFile.getAbsolutePath());
        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();
        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");
        String line;

        try {
            BufferedReader br = new BufferedReader(new FileReader(streamingFile));
            while ((line = br.readLine()) != null) {


                Object item = addMP3(line, true);


                if (item != null) {
                    if (item instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) item);
                    }
                    if (item instanceof String) {
                        streamingPlaylist.setPlaylistName((String) item);
                    }
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);


        return streamingPlaylist;
    }


    /**
     * Same PLS parse over a stream, with the same handling of failures.
     */
    public StreamingPlaylist parsePlsFile1(InputStream input) {
        Log.d(TAG, "parsePlsFile1 from stream");
        StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
        List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();
        streamingPlaylist.setPlaylistName("Noname Playlist");
        streamingPlaylist.setPlaylistParams("No Params");
        String line;


        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(input));


            while ((line = br.readLine()) != null) {


                Object item = addMP3(line, true);


                if (item != null) {
                    if (item instanceof StreamingPlaylistItem) {
                        streamingPlaylistItemList.add((StreamingPlaylistItem) item);
                    }
                    if (item instanceof String) {
                        streamingPlaylist.setPlaylistName((String) item);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);


        return streamingPlaylist;
    }


    /**
     * Parses extended M3U text into items with duration, icon, name and url. It splits on
     * "#EXTINF" alone, so the attributes stay in each block. A block containing #EXTM3U is the
     * header and sets the name and params; every other block is split at commas, where parts[0]
     * holds the duration and attributes and parts[1] the title followed by the url. Any exception
     * returns null.
     */
    public StreamingPlaylist parseStream(InputStream is) {

        try {
            Log.d(TAG, "parseStream from stream");
            StreamingPlaylist streamingPlaylist = new StreamingPlaylist();
            List<StreamingPlaylistItem> streamingPlaylistItemList = new ArrayList<>();

            String buff = convertStreamToString(is);
            String[] dataParts = buff.split("#EXTINF");

            for (int i = 0; i < dataParts.length; i++) {
                String data = dataParts[i];
                // The text before the first #EXTINF is the block that normally holds the #EXTM3U
                // header.
                if (data.contains(EXT_M3U)) {
                    if (data.contains(EXT_PLAYLIST_NAME)) {
                        String playlistParams = data.substring(EXT_M3U.length(), data.indexOf(EXT_PLAYLIST_NAME));
                        String playlistName = data.substring(data.indexOf(EXT_PLAYLIST_NAME) + EXT_PLAYLIST_NAME.length());
                        // Example: "#EXTM3U\n#PLAYLIST:My List\n" gives the name "My List\n" (only
                        // colons are stripped, so the line break stays) and the params "\n".
                        playlistName = playlistName.replace(":", "");
                        streamingPlaylist.setPlaylistName(playlistName);
                        streamingPlaylist.setPlaylistParams(playlistParams);
                        continue;
                    } else {
                        streamingPlaylist.setPlaylistName("Noname Playlist");
                        streamingPlaylist.setPlaylistParams("No Params");
                        continue;
                    }

                } else {
                    StreamingPlaylistItem item = new StreamingPlaylistItem();
                    String[] parts = data.split(",");
                    if (parts[0].contains(EXT_LOGO)) {
                        String duration = parts[0].substring(0, parts[0].indexOf(EXT_LOGO));
                        String icon = parts[0].substring(parts[0].indexOf(EXT_LOGO) + EXT_LOGO.length());
                        duration = duration.replace(":", "");
                        duration = duration.replace("\n", "");
                        icon = icon.replace("=", "");
                        icon = icon.replace("\"", "");
                        icon = icon.replace("\n", "");
                        item.setItemDuration(duration);
                        item.setItemIcon(icon);
                    } else {
                        // Without tvg-logo the whole first part, such as ":-1", becomes the
                        // duration with its colon removed, and the icon is empty.
                        String duration = parts[0].replace(":", "");
                        duration = duration.replace("\n", "");
                        String icon = "";
                        item.setItemDuration(duration);
                        item.setItemIcon(icon);
                    }
                    // Requires a comma and an "http" after it; an entry without them is skipped.
                    if (parts.length < 2 || !parts[1].contains(EXT_URL)) {
                        continue;
                    }
                    String name = parts[1].substring(0, parts[1].indexOf(EXT_URL));

                    name = name.replace("\n", "");
                    String url = parts[1].substring(parts[1].indexOf(EXT_URL));
                    url = url.replace("\n", "").trim();
                    item.setItemName(name);
                    item.setItemUrl(url);

                    streamingPlaylistItemList.add(item);

                }
            }
            streamingPlaylist.setPlaylistItems(streamingPlaylistItemList);


            return streamingPlaylist;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Picks the parser by the extension string. ".m3u" text goes through parseM3UFile1 and, if
     * StreamingHelper.isStreamingPossible rejects the result for the given context, through
     * parseM3UFile2; ".pls" goes to parsePlsFile1. Any other extension returns null, as does any
     * exception.
     */
    public StreamingPlaylist parseStreamingFile(Context context, InputStream is, String extension) {
        StreamingPlaylist streamingPlaylist = null;

        try {


            if (extension.contains(".m3u")) {
                // For the stream variant the stream is read once and both parses use a copy of
                // its text.
                String buff = convertStreamToString(is);
                streamingPlaylist = parseM3UFile1(new ByteArrayInputStream(buff.getBytes()));

                if (!StreamingHelper.isStreamingPossible(context, streamingPlaylist)) {
                    streamingPlaylist = parseM3UFile2(new ByteArrayInputStream(buff.getBytes()));

                }

            } else if (extension.contains(".pls")) {
                streamingPlaylist = parsePlsFile1(is);

            }

            return streamingPlaylist;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Same choice for a file, by the ".m3u" or ".pls" in its name, using the manager's own
     * context; parseM3UFile1 may already have fallen back to the line parser for a file without
     * tags.
     */
    public StreamingPlaylist parseStreamingFile(File streamingFile) {
        StreamingPlaylist streamingPlaylist = null;

        try {


            // ".m3u" is tested first, so a name holding both strings, or one ending in ".m3u8",
            // takes the M3U path.
            if (streamingFile.getName().contains(".m3u")) {
                streamingPlaylist = parseM3UFile1(streamingFile);

                if (!StreamingHelper.isStreamingPossible(context, streamingPlaylist)) {
                    streamingPlaylist = parseM3UFile2(streamingFile);

                }

            } else if (streamingFile.getName().contains(".pls")) {
                streamingPlaylist = parsePlsFile1(streamingFile);

            }

            return streamingPlaylist;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the first item whose url equals the given path exactly, or null when none matches. A
     * null playlist, a null list, or a null url on an item reached during the scan also ends in
     * null through the catch.
     */
    public static StreamingPlaylistItem getStreamingPlaylistItemBySong(String currentStreamFullPath,StreamingPlaylist streamingPlaylist){

        try {
            for (int i = 0; i < streamingPlaylist.getPlaylistItems().size(); i++) {
                StreamingPlaylistItem item = streamingPlaylist.getPlaylistItems().get(i);

                if (item.getItemUrl().equals(currentStreamFullPath)) {


                    return  item;
                }
            }
            return null;
        } catch (Exception e) {
            return null;

        }
    }

}
