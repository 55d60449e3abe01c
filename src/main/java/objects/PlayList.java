package objects;

import java.util.Comparator;

/**
 * A playlist as shown in the playlists page: a device or database playlist, or one of the fixed
 * entries (create, favorites, recents, play next) whose ids are Constants.PLAYLIST_IDS values.
 */
public class PlayList {
    private String name;
    private int number;
    private String id;
    private String location;
    private String playlistType;

    public enum SortParameter {
        TITLE_ASCENDING, TYPE
    }

    /**
     * The type strings are compared with equals, and also with == in places, so setType must be
     * given these very instances.
     */
    public enum TYPE_PLAYLIST {
        REGULAR("regular"), CREATE("create"), FAVORITES("favorites"), RECENTS("recents"), PLAY_NEXT("play next");

        private final String value;

        TYPE_PLAYLIST(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * @param name     shown name, or the internal tag of a fixed playlist
     * @param number   number of songs
     * @param id       media store or database id, or a Constants.PLAYLIST_IDS value
     * @param location path of the playlist file, or null
     */
    public PlayList(String name, int number, String id, String location) {
        this.name = name;
        this.number = number;
        this.id = id;
        this.location = location;
        // The fixed playlists are known by their ids until setType says otherwise; any other
        // playlist is a regular one.
        playlistType = TYPE_PLAYLIST.REGULAR.getValue();
        // Comparing from the constant's side means a null id does not throw and leaves the
        // playlist regular.
        if (String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()).equals(id)) {
            playlistType = TYPE_PLAYLIST.CREATE.getValue();
        } else if (String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()).equals(id)) {
            playlistType = TYPE_PLAYLIST.FAVORITES.getValue();
        } else if (String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()).equals(id)) {
            playlistType = TYPE_PLAYLIST.RECENTS.getValue();
        } else if (String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()).equals(id)) {
            playlistType = TYPE_PLAYLIST.PLAY_NEXT.getValue();
        }
    }

    /**
     * With no parameters every pair compares as 0, so a stable sort keeps the input order.
     */
    public static Comparator<PlayList> getComparator(SortParameter... parameters) {
        return new PlayListComparator(parameters);
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getPlaylistType() {
        return playlistType;
    }

    public void setType(String playlistType) {
        this.playlistType = playlistType;
    }

    /**
     * Two playlists are equal when their ids match, so a set of playlists drops duplicates.
     */
    @Override
    public boolean equals(Object object) {
        // Ids go through String.valueOf, so two playlists with null ids are equal to each other.
        return object instanceof PlayList && String.valueOf(id).equals(String.valueOf(((PlayList) object).id));
    }

    @Override
    public int hashCode() {
        // Hashes the same text that equals compares, so equal playlists always share a hash, and a
        // null id hashes like the text "null".
        return String.valueOf(id).hashCode();
    }

    private static class PlayListComparator implements Comparator<PlayList> {
        private SortParameter[] parameters;

        private PlayListComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        // Parameters are applied in order; the first one that tells the playlists apart decides.
        @Override
        public int compare(PlayList lhs, PlayList rhs) {
            for (SortParameter parameter : parameters) {
                int cmp = 0;
                switch (parameter) {
                    case TITLE_ASCENDING:
                        // A null name sorts as the text "null". Names differing only in case tie
                        // and fall through to the next parameter.
                        cmp = String.valueOf(lhs.name).compareToIgnoreCase(String.valueOf(rhs.name));
                        break;
                    case TYPE:
                        // Orders by the type strings as text: "create" < "favorites" < "play next"
                        // < "recents" < "regular".
                        cmp = String.valueOf(lhs.playlistType).compareTo(String.valueOf(rhs.playlistType));
                        break;
                }
                if (cmp != 0) {
                    return cmp;
                }
            }
            return 0;
        }
    }
}
