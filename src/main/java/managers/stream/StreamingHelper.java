/*
 * Drives internet-radio playback and station lists against a radio-browser JSON API whose base
 * address is held in the shared static RADIO_URL. Station URLs are routed by
 * decideStreamActionByUrl: live queries go to getPlaylistFromURL, playlist files go to
 * startPlaylistStreaming and then downloadPlaylist, and plain http links go straight to
 * countStationClicks, which asks the API for the resolved stream address before handing it to the
 * player. The playlist-producing paths store their result in the static streamingPlaylist and then
 * call actualPlayStreamingPlaylist, which takes the first entry. Search, top-vote, UUID and vote
 * requests report back through MusicCallback.continueLoad with a TYPE_CALLBACK code. Most network
 * work runs as Runnables on the shared thread pool, and the current song is read and changed
 * through Constants.selectedSongToPlay.
 */
package managers.stream;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import managers.UI.MediaBroadcastManager;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.background.NetworkHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.data.Id3Helper;

import objects.Constants;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static. Tasks on the pool read and write the same RADIO_URL, streamingPlaylist
 * and Constants.selectedSongToPlay, so a value set by one task is what the next task sees.
 */
public class StreamingHelper {
    /**
     * This is the base for every request built here. It is not final because updateDnsList swaps
     * in a resolved mirror host. Each request reads the value current when its URL string is
     * built, and endpoints are appended directly, e.g. "stations/byname/rock" gives
     * ".../json/stations/byname/rock".
     */
    private static String RADIO_URL = "https://de1.api.radio-browser.info/json/";

    /**
     * Holds the last station list parsed by downloadPlaylist or getPlaylistFromURL.
     * actualPlayStreamingPlaylist reads it, so it must be assigned before that call.
     */
    private static StreamingPlaylist streamingPlaylist;

    private static String TAG = StreamingHelper.class.getName();

    private StreamingHelper() {
        //it's a utility class
    }

    /**
     * Makes the first item's URL the selected song's stream path, then lets countStationClicks
     * resolve it with downloadDirectly false, so the result is routed again through
     * decideStreamActionByUrl. Precondition: streamingPlaylist is set and has at least one item,
     * because get(0) throws on an empty list.
     */
    public static void actualPlayStreamingPlaylist(Context localContext) {
        Log.v(TAG, "streams: " + streamingPlaylist.getPlaylistItems().size());

        // The API lookup that follows keys on the selected song's id, not on this URL, and may
        // replace this value with the address it returns.
        Constants.selectedSongToPlay.setSubItemPath(streamingPlaylist.getPlaylistItems().get(0).getItemUrl());
        Log.v(TAG, "try stream: " + Constants.selectedSongToPlay.getSubItemPath());

        countStationClicks(localContext, false);
    }

    /**
     * Queues a task that calls the API's url endpoint with the selected song's id, which counts a
     * click and returns the station's stream address. If the reply says ok and the address differs
     * from the current sub item path, it replaces that path. With downloadDirectly true the path
     * is played as a stream. Otherwise it goes back through decideStreamActionByUrl, so a returned
     * .m3u or .pls link is expanded first.
     */
    public static void countStationClicks(Context localContext, boolean downloadDirectly) {
        Log.v(TAG, "countStationClicks, downloadDirectly: " + downloadDirectly);
        final Context context = localContext;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(TAG, "Count Play for radio-browser.info");
                    // response[1] is the body. Any failure here, including a missing or malformed
                    // body, is caught below and leaves the stored path as it was.
                    String[] response = NetworkHelper.createGETRequest(context, RADIO_URL
                                    + "url/" + Constants.selectedSongToPlay.getId(),
                            null);
                    JSONObject jsonObject = new JSONObject(response[1]);
                    Log.v(TAG, "Status: " + jsonObject.optBoolean("ok"));
                    Log.v(TAG, "message: " + jsonObject.optString("message"));
                    Log.v(TAG, "url: " + jsonObject.optString("url"));
                    if (jsonObject.optBoolean("ok") && !Constants.selectedSongToPlay.getSubItemPath().equals(jsonObject.optString("url"))) {
                        Log.v(TAG, "old url: " + Constants.selectedSongToPlay.getSubItemPath());
                        Log.v(TAG, "new url: " + jsonObject.optString("url"));
                        Constants.selectedSongToPlay.setSubItemPath(jsonObject.optString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs after the try/catch, so playback still proceeds with the old path when
                // the lookup failed.
                if (downloadDirectly) {
                    MediaActionHelper.startActualStreamPlaying(context, Constants.selectedSongToPlay.getSubItemPath());
                } else {
                    // A plain http path routed from here comes back into this method with
                    // downloadDirectly true, so the second pass plays it instead of routing again.
                    decideStreamActionByUrl(context, Constants.selectedSongToPlay.getSubItemPath());
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }

    /**
     * Order matters: a live-query prefix wins first, then playlist files (.m3u/.pls, local or on
     * the web, which downloadPlaylist fetches), then any other http link. A URL that matches none
     * of these is silently ignored.
     */
    public static void decideStreamActionByUrl(Context localContext, String url) {
        final Context context = localContext;
        final String term = url;
        if (url.contains(Constants.liveQueryPrefix)) {
            getPlaylistFromURL(context, url);
        } else if (url.contains(".m3u") || url.contains(".pls")) {
            startPlaylistStreaming(context, url);
        } else if (url.contains("http")) {
            // term is the same string as url. The path is set here so that countStationClicks,
            // with downloadDirectly true, plays it after the lookup.
            Constants.selectedSongToPlay.setSubItemPath(term);
            countStationClicks(context, true);
        }
    }


    /**
     * Queues a task that gets a playlist file and then plays it. A web URL has its bytes copied to
     * Constants.m3uFolderFile as "playlist" plus the given extension; any other string is used as
     * a local path. The file is then parsed into streamingPlaylist and its first entry is started
     * through actualPlayStreamingPlaylist. The copy always uses the same name, so each download
     * replaces the previous file.
     */
    public static void downloadPlaylist(Context localContext, String url, String extension) {

        Log.v(TAG, "downloadPlaylist");
        final String mediaUrl = url;
        final String playlistExtention = extension;
        final Context context = localContext;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);

                    File playlistFile;

                    // Any string containing "http" counts as remote, and everything else is
                    // treated as a file-system path.
                    if(mediaUrl.contains("http")) {
                        Log.v(TAG, "downloadPlaylist from web");

                        URL url = new URL(mediaUrl);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        if (input == null) {
                            Log.e(TAG, "Unable to create InputStream for mediaUrl:" + mediaUrl);
                        }
                        playlistFile =
                                new File(Constants.m3uFolderFile, "playlist" + playlistExtention);
                        FileOutputStream fos = new FileOutputStream(playlistFile);
                        // Copies one byte per read() call until read() returns -1 at the end of
                        // the stream.
                        int data = input.read();
                        while (data != -1) {
                            fos.write(data);
                            data = input.read();
                        }
                        input.close();
                    } else {
                        Log.v(TAG, "downloadPlaylist from local");

                        playlistFile = new File(mediaUrl);
                    }


                    // This assignment must come before actualPlayStreamingPlaylist, which reads
                    // the field.
                    streamingPlaylist = streamingPlaylistsManager.parseStreamingFile(playlistFile);

                    actualPlayStreamingPlaylist(context);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }

    /**
     * Queues a tag search for fullQuery with the live-query prefix removed, capped at 150 results
     * ordered by name, and reports a RADIO_SEARCH playlist to the caller. When both the new and
     * the existing playlist pass isStreamingPossible, the existing items are appended after the
     * tag results. Otherwise the tag results are sent alone, or the existing playlist is sent when
     * parsing gave null. searchRadioStations passes its name-search results in as currentPlaylist.
     */
    public static void getPlaylistByTagsFromURL(Context localContext, MusicCallback caller, String fullQuery,
                                                StreamingPlaylist currentPlaylist) {
        Log.v(TAG, "getPlaylistByTagsFromURL");
        Log.v(TAG, "full query: " + fullQuery);

        MusicCallback callback = caller;
        // replace removes every occurrence of the prefix, not just a leading one.
        final String query = fullQuery.replace(Constants.liveQueryPrefix, "");
        StreamingPlaylist existingPlaylist = currentPlaylist;
        Log.v(TAG, "query: " + fullQuery);

        final Context context = localContext;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);

                    // Only spaces are encoded. For example, "jazz fm" gives
                    // "stations/bytag/jazz%20fm?limit=150&order=name".
                    String url = RADIO_URL
                            + "stations/bytag/" + query.replaceAll(" ", "%20") + "?limit=150&order=name";
                    Log.v(TAG, "getPlaylistFromURL: " + url);
                    String[] response = NetworkHelper.createGETRequest(context, url,
                            null);

                    // response[0] carries a status marker, and the literal "error" (any case)
                    // marks a failed request. In that case nothing is reported to the callback.
                    if (response != null && !response[0].equalsIgnoreCase("error")) {
                        try {
                            Log.v("Response From Server On Existing Details", response[1]);
                            JSONArray stationsArray = new JSONArray(response[1]);
                            if (stationsArray.length() == 0) {
                                Log.v(TAG, "No results for radio stations..");
                                // An empty tag result still reports to the caller, handing back
                                // existingPlaylist unchanged, which may be null.
                                callback.continueLoad(Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue(), existingPlaylist);
                                return;
                            }

                            // The playlist is named with fullQuery, prefix included, while the URL
                            // above used the stripped query.
                            StreamingPlaylist streamingPlaylistNew = streamingPlaylistsManager.parseJsonArray(fullQuery, stationsArray);

                            // isStreamingPossible also requires the network to be online, so when
                            // offline no merge happens even if both lists have items. Example: 3
                            // tag hits plus 2 name hits give 5 items, with the tag hits first.
                            if(isStreamingPossible(context, streamingPlaylistNew) && isStreamingPossible(context, existingPlaylist)) {
                                streamingPlaylistNew.getPlaylistItems().addAll(existingPlaylist.getPlaylistItems());
                            } else if(streamingPlaylistNew ==null) {
                                streamingPlaylistNew = existingPlaylist;
                            }

                            callback.continueLoad(Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue(), streamingPlaylistNew);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for radio stations..");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }


    /**
     * Queues a name search for fullQuery minus the live-query prefix (up to 150 stations, ordered
     * by name), stores the parsed list in streamingPlaylist and plays its first entry. An empty
     * result or a failed request only logs, so nothing is played and the stored playlist stays as
     * it was.
     */
    public static void getPlaylistFromURL(Context localContext, String fullQuery) {
        Log.v(TAG, "getPlaylistFromURL");
        Log.v(TAG, "full query: " + fullQuery);

        final String query = fullQuery.replace(Constants.liveQueryPrefix, "");
        Log.v(TAG, "query: " + fullQuery);

        final Context context = localContext;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);

                    String url = RADIO_URL
                            + "stations/byname/" + query.replaceAll(" ", "%20") + "?limit=150&order=name";
                    Log.v(TAG, "getPlaylistFromURL: " + url);
                    String[] response = NetworkHelper.createGETRequest(context, url,
                            null);

                    if (response != null && !response[0].equalsIgnoreCase("error")) {
                        try {
                            Log.v("Response From Server On Existing Details", response[1]);
                            JSONArray stationsArray = new JSONArray(response[1]);
                            if (stationsArray.length() == 0) {
                                Log.v(TAG, "No results for radio stations..");
                                return;
                            }

                            // Unlike getPlaylistByTagsFromURL, this names the playlist with the
                            // stripped query.
                            streamingPlaylist = streamingPlaylistsManager.parseJsonArray(query, stationsArray);

                            actualPlayStreamingPlaylist(context);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for radio stations..");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }

    /**
     * Returns true when the playlist exists and has at least one item. With a non-null context the
     * device must also be online; a null context skips the network check, so only the list
     * contents are tested.
     */
    public static boolean isStreamingPossible(Context localContext, StreamingPlaylist streamingPlaylist) {
        if(localContext!=null) {
            return streamingPlaylist != null && streamingPlaylist.getPlaylistItems() != null &&
                    streamingPlaylist.getPlaylistItems().size() > 0 && !NetworkHelper.isNetworkOffline(localContext);
        } else {
            return streamingPlaylist != null && streamingPlaylist.getPlaylistItems() != null &&
                    streamingPlaylist.getPlaylistItems().size() > 0;
        }
    }

    /**
     * Requires a non-empty item URL and an online network. The context goes to NetworkHelper
     * directly, with no null branch as in isStreamingPossible.
     */
    public static boolean isStreamingPossibleForItem(Context localContext, StreamingPlaylistItem streamingPlaylistItem) {
        return streamingPlaylistItem != null && streamingPlaylistItem.getItemUrl() != null &&
                streamingPlaylistItem.getItemUrl().length() > 0 && !NetworkHelper.isNetworkOffline(localContext);
    }

    /**
     * Only songs whose path contains "http" trigger a metadata read; any other song gets an
     * immediate RADIO_DATA_CHANGED callback on the calling thread. For streams, a pooled task
     * reads the track details, copies any non-empty title, artist and artwork link into the
     * selected song, and then reports RADIO_DATA_CHANGED with that song.
     */
    public static void loadExtraSongDataIfNeeded(MusicCallback callback) {
        if(Constants.selectedSongToPlay.getPath().contains("http")) {
            Log.v(TAG, "loadExtraSongDataIfNeeded");
            final MusicCallback parentCallback = callback;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reads the resolved stream once it is set (not a .pls/.m3u station's
                        // playlist). Forces https, both for the stream URL and, below, for the
                        // artwork link.
                        String stream = Constants.selectedSongToPlay.getSubItemPath();
                        URL url = new URL((stream.length() > 0 ? stream : Constants.selectedSongToPlay.getPath()).replace("http:", "https:"));
                        Id3Helper.parseRadioStreamData.TrackData trackData = new Id3Helper.parseRadioStreamData().getTrackDetails(url);

                        Log.d(TAG, "title: " + trackData.title);
                        Log.d(TAG, "artist: " + trackData.artist);
                        Log.d(TAG, "imageUrl: " + trackData.imageUrl);

                        // This inner catch lets a failure while copying fields still reach the
                        // callback below. A failure while reading the stream skips the callback
                        // entirely.
                        try {
                            if (trackData.title != null && trackData.title.length() > 0) {
                                Constants.selectedSongToPlay.setTitle(trackData.title);
                            }
                            if (trackData.artist != null && trackData.artist.length() > 0) {
                                Constants.selectedSongToPlay.setArtist(trackData.artist);
                            }
                            if (trackData.imageUrl != null && trackData.imageUrl.length() > 0) {
                                Constants.selectedSongToPlay.setAlbumArtLink(trackData.imageUrl.replace("http:", "https:"));
                            }
                            // The album becomes the artist when one is present, otherwise the
                            // title just set. For example, title "Song" with no artist gives album
                            // "Song".
                            if (trackData.title != null && trackData.title.length() > 0) {
                                Constants.selectedSongToPlay.setAlbum(trackData.artist != null && trackData.artist.length() > 0 ? trackData.artist : Constants.selectedSongToPlay.getTitle());
                            }

                            Log.v(TAG, "title: " + trackData.title);
                            Log.v(TAG, "artist: " + trackData.artist);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.v(TAG, "Update radio with new data on station");
                        parentCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_DATA_CHANGED.getValue(), Constants.selectedSongToPlay);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            ThreadPoolManager.getThreadPoolManager().runTask(r);
        } else {
            Log.v(TAG, "Don't update radio with new data on station");
            callback.continueLoad(Constants.TYPE_CALLBACK.RADIO_DATA_CHANGED.getValue(), Constants.selectedSongToPlay);
        }
    }

    /**
     * Runs on the caller's thread and returns whether it delivered a RADIO_TOP playlist. It
     * returns false at once when streamingPlaylistCurrent is already usable, so a loaded list is
     * not fetched again. It also returns false on an empty reply, a failed request or any
     * exception. updateDnsList uses this result to decide whether to try the next server.
     */
    public static boolean loadRadioStations(Context localContext, MusicCallback caller, StreamingPlaylist streamingPlaylistCurrent) {
        final StreamingPlaylist streamingPlaylist = streamingPlaylistCurrent;
        final MusicCallback callback = caller;
        final Context context = localContext;

        if (isStreamingPossible(context, streamingPlaylist)) {
            return false;
        }

        Log.d(TAG, "Load Top Radio Stations");

        try {
            // Requests the Constants.stationsMax most-voted stations, ordered by votes.
            final String url = RADIO_URL
                    + "stations/topvote/" + Constants.stationsMax + "?order=votes";
            Log.v(TAG, "loadRadioStations: " + url);
            String[] response = NetworkHelper.createGETRequest(context, url,
                    null);

            if (response != null && !response[0].equalsIgnoreCase("error")) {
                try {
                    Log.v("Response From Server On Existing Details", response[1]);
                    JSONArray resultsArray = new JSONArray(response[1]);
                    if (resultsArray.length() == 0) {
                        Log.v(TAG, "No results for radio stations..");
                        return false;
                    }
                    StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);
                    // The playlist is always named with the top_100 string resource.
                    StreamingPlaylist newRadioPlaylist = streamingPlaylistsManager.parseJsonArray(context.getString(R.string.top_100), resultsArray);
                    callback.continueLoad(Constants.TYPE_CALLBACK.RADIO_TOP.getValue(), newRadioPlaylist);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.v(TAG, "No results for radio stations..");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queues a POST to stations/byuuid with the given ids joined into one "uuids" string, and
     * reports the parsed list through whichCallback. The playlist name follows that code: the
     * recent and favourite codes get their own string resources, and any other code gets top_100.
     * An empty reply or a failed request reports nothing.
     */
    public static void loadRadioStationsByUUIDs(Context localContext, List<String> stationsUUID, int whichCallback, MusicCallback caller) {
        Log.v(TAG, "Load Top Radio Stations");

        MusicCallback callback = caller;
        final Context context = localContext;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = RADIO_URL
                            + "stations/byuuid";
                    Log.v(TAG, "loadRadioStationsByUUIDs: " + url);

                    String uuidsString = "";

                    // Example: ["a","b","c"] gives "a, b, c", and an empty list leaves the string
                    // empty.
                    for (int i = 0; i < stationsUUID.size(); i++) {
                        if (i == 0) {
                            uuidsString = stationsUUID.get(i);
                        } else {
                            uuidsString = uuidsString + ", " + stationsUUID.get(i);
                        }
                    }

                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("uuids", uuidsString);

                    String[] response = NetworkHelper.createPOSTRequest(context, url,
                            jsonBody.toString());

                    if (response != null && !response[0].equalsIgnoreCase("error")) {
                        try {
                            Log.v("Response From Server On Existing Details", response[1]);
                            JSONArray resultsArray = new JSONArray(response[1]);
                            if (resultsArray.length() == 0) {
                                Log.v(TAG, "No results for radio stations..");
                                return;
                            }
                            StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);
                            String playlistName = context.getString(R.string.top_100);

                            if (whichCallback == Constants.TYPE_CALLBACK.RADIO_REC_LOADED.getValue()) {
                                playlistName = context.getString(R.string.recent_stations);
                            } else if (whichCallback == Constants.TYPE_CALLBACK.RADIO_FAV_LOADED.getValue()) {
                                playlistName = context.getString(R.string.favourite_stations);
                            }

                            StreamingPlaylist newRadioPlaylist = streamingPlaylistsManager.parseJsonArray(playlistName, resultsArray);
                            callback.continueLoad(whichCallback, newRadioPlaylist);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for radio stations..");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }


    /**
     * Does nothing when the current searched playlist already carries this exact name, so
     * repeating the same search makes no request. Otherwise a pooled task searches by name (up to
     * Constants.stationsMax results) and then moves on to getPlaylistByTagsFromURL. It passes the
     * name results when there are some and null when the name search was empty or failed, so the
     * caller hears back once, from the tag step.
     */
    public static void searchRadioStations(Context localContext, MusicCallback caller, StreamingPlaylist
            currentStreamingSearchedPlaylist, String searchQuery) {
        Log.v(TAG, "searchRadioStations");

        MusicCallback callback = caller;
        final String query = searchQuery;

        Log.v(TAG, "query: " + searchQuery);

        if (currentStreamingSearchedPlaylist != null && currentStreamingSearchedPlaylist.getPlaylistName().equals(query)) {
            return;
        }

        final Context context = localContext;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    String url = RADIO_URL
                            + "stations/byname/" + query.replaceAll(" ", "%20") + "?limit=" + Constants.stationsMax + "&order=name";
                    Log.v(TAG, "getPlaylistFromURL: " + url);
                    String[] response = NetworkHelper.createGETRequest(context, url,
                            null);

                    if (response != null && !response[0].equalsIgnoreCase("error")) {
                        try {
                            Log.v("Response From Server On Existing Details", response[1]);
                            JSONArray stationsArray = new JSONArray(response[1]);
                            if (stationsArray.length() == 0) {
                                Log.v(TAG, "No results for search radio stations by name..");

                                getPlaylistByTagsFromURL(context, callback, query, null);
                                return;
                            }

                            StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);
                            StreamingPlaylist newStreamingPlaylist = streamingPlaylistsManager.parseJsonArray(query, stationsArray);
                            // The raw query is set as the name, and the early return at the top of
                            // this method compares against it.
                            newStreamingPlaylist.setPlaylistName(query);

                            getPlaylistByTagsFromURL(context, callback, query, newStreamingPlaylist);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for search radio stations by name..");

                        getPlaylistByTagsFromURL(context, callback, query, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }


    public static void startPlaylistStreaming(Context context, String url) {
        Log.v(TAG, "startPlaylistStreaming");
        Log.v(TAG, "" + url);

        String m3uLink = url;
        Context localContext = context;

        String playlistFileExtension;
        if (m3uLink.contains(".m3u8")) {
            playlistFileExtension = ".m3u8";
        } else if (m3uLink.contains("pls")) {
            playlistFileExtension = ".pls";
        } else {
            playlistFileExtension = ".m3u";
        }
        downloadPlaylist(localContext, m3uLink, playlistFileExtension);
    }


    /**
     * Routes a station URL through decideStreamActionByUrl on the calling thread. The network work
     * happens in the tasks that the routing queues.
     */
    public static void startStreaming(Context localContext, String url) {
        Log.v(TAG, "initStreaming");

        String m3uLink = url;
        Context context = localContext;


        decideStreamActionByUrl(context, m3uLink);
    }

    /**
     * Queues a task that resolves the all.api.radio-browser.info host and uses the canonical name
     * of each address as a mirror. It then loads the top stations through loadRadioStations,
     * changing the shared RADIO_URL before each try. It tries the first resolved mirror, then the
     * fixed de1 host, then the second mirror, and stops at the first attempt that returns true.
     * RADIO_URL keeps the value from the last attempt, so later requests go to that server.
     */
    public static void updateDnsList(Context localContext, MusicCallback caller, StreamingPlaylist streamingPlaylistCurrent) {
        MusicCallback callback = caller;
        final StreamingPlaylist streamingPlaylist = streamingPlaylistCurrent;
        final Context context = localContext;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {

                    Vector<String> dnsServerList = new Vector<>();
                    try {
                        InetAddress[] addresses = InetAddress.getAllByName("all.api.radio-browser.info");

                        for (InetAddress address : addresses) {
                            // getCanonicalHostName does a reverse lookup and falls back to the
                            // address text when no name is found.
                            dnsServerList.add(address.getCanonicalHostName());
                        }

                        // try the first resolved server, then the default one, then the second resolved one
                        RADIO_URL = "https://" + dnsServerList.toArray(new String[0])[0] + "/json/";
                        Log.d(TAG, "RADIO_URL: " + RADIO_URL);
                        // A usable current playlist makes every attempt return false, so all three
                        // run and RADIO_URL ends on the second mirror.
                        if(!loadRadioStations(context, callback, streamingPlaylist)) {
                            RADIO_URL = "https://de1.api.radio-browser.info/json/";
                            if(!loadRadioStations(context, callback, streamingPlaylist)) {
                                // Index 1 needs at least two resolved addresses. With fewer, the
                                // exception is caught below and the third attempt does not run.
                                RADIO_URL = "https://" + dnsServerList.toArray(new String[0])[1] + "/json/";
                                loadRadioStations(context, callback, streamingPlaylist);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }

    /**
     * Increments the local vote count only on a reported success. The station goes back through
     * the callback or, if there is none, its id and pos through a broadcast.
     */
    public static void voteForRadioStation(Context localContext, MusicCallback caller,
                                           StreamingPlaylistItem streamingPlaylistItem, int pos) {
        Log.v(TAG, "Vote for Radio Station");

        MusicCallback callback = caller;
        final int posFinal = pos;
        final Context context = localContext;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The vote goes out as a GET to vote/ plus the station id, using whatever
                    // RADIO_URL holds when the task runs.
                    String url = RADIO_URL + "vote/" + streamingPlaylistItem.getId();
                    Log.v(TAG, "voteForRadioStation: " + url);
                    String[] response = NetworkHelper.createGETRequest(context, url,
                            null);

                    if (response != null && !response[0].equalsIgnoreCase("error")) {
                        try {
                            Log.v("Response From Server On Existing Details", response[1]);
                            JSONObject resultsJSONObject = new JSONObject(response[1]);

                            if (resultsJSONObject.optBoolean("ok")) {
                                // Votes are kept as a string, so "41" becomes "42". A non-numeric
                                // value throws and is caught below, which skips both the callback
                                // and the toast.
                                streamingPlaylistItem.setItemVotes("" + (Integer.parseInt(streamingPlaylistItem.getItemVotes()) + 1));
                                if (callback != null) {
                                    callback.continueLoad(Constants.TYPE_CALLBACK.RADIO_VOTED.getValue(), streamingPlaylistItem);
                                } else {
                                    MediaBroadcastManager.votedRadio(context, streamingPlaylistItem.getId(), posFinal);
                                }
                            }

                            // The result toast is posted to the main thread, since Android toasts
                            // are shown from there. It appears for any parsed reply, with a
                            // success or "not allowed" text depending on "ok".
                            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (resultsJSONObject.optBoolean("ok")) {
                                            PlayerUiHelper.showSpecialToast(context, context.getString(R.string.voted_station));
                                        } else {
                                            PlayerUiHelper.showSpecialToast(context, context.getString(R.string.vote_not_allowed));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.v(TAG, "No results for radio stations..");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        ThreadPoolManager.getThreadPoolManager().runTask(r);
    }
}
