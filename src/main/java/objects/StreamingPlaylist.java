package objects;

import java.util.LinkedList;
import java.util.List;

/**
 * A list of radio streams, read from a playlist file (m3u, pls, ...) or from a station search.
 */
public class StreamingPlaylist {
    private String playlistName;
    private String playlistParams;
    /**
     * Starts empty, so getPlaylistItems gives a usable list until setPlaylistItems is handed null.
     */
    private List<StreamingPlaylistItem> playlistItems = new LinkedList<>();

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setPlaylistParams(String playlistParams) {
        this.playlistParams = playlistParams;
    }

    /**
     * The list itself is returned, so callers may add to it.
     */
    public List<StreamingPlaylistItem> getPlaylistItems() {
        return playlistItems;
    }

    public void setPlaylistItems(List<StreamingPlaylistItem> playlistItems) {
        // The given list itself is kept, so later changes made by the caller show here.
        this.playlistItems = playlistItems;
    }
}
