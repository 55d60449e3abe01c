/*
 * Holds one streaming playlist entry (name, link, icon, votes, bit rate, tags and more) that can
 * be passed between Android components as a Parcelable and sorted by title and vote count. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so the two must
 * change together. Equality and hash both key on the item link, so entries with the same link
 * collapse in sets and maps even when other fields differ.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Comparator;

import org.json.JSONObject;

public class StreamingPlaylistItem implements Parcelable {
    private String id, itemDuration, itemIcon, itemName, itemTags, itemUrl, itemExtension;
    /**
     * Starts at "0", and getItemVotes restores "0" whenever it has become null, so the vote
     * comparator never receives null.
     */
    private String itemVotes = "0";
    private int itemBitRate, sessionId;
    private boolean selected;

    private JSONObject itemJson;

    public enum SortParameter {
        VOTES_ASCENDING, TITLE_ASCENDING
    }

    /**
     * Starts with an empty id rather than null, so getId returns "" and generates nothing unless
     * setId(null) is called later.
     */
    public StreamingPlaylistItem() {
        setId("");
    }

    /**
     * Only id, duration, icon, name, tags, link, votes and bit rate travel through the parcel;
     * extension, JSON, selection and session id come back at their defaults.
     */
    protected StreamingPlaylistItem(Parcel in) {
        id = in.readString();
        itemDuration = in.readString();
        itemIcon = in.readString();
        itemName = in.readString();
        itemTags = in.readString();
        itemUrl = in.readString();
        itemVotes = in.readString();
        itemBitRate = in.readInt();
    }

    public static final Creator<StreamingPlaylistItem> CREATOR = new Creator<StreamingPlaylistItem>() {
        @Override
        public StreamingPlaylistItem createFromParcel(Parcel in) {
            return new StreamingPlaylistItem(in);
        }

        @Override
        public StreamingPlaylistItem[] newArray(int size) {
            return new StreamingPlaylistItem[size];
        }
    };

    /**
     * Parameters apply in the given order, each later one breaking ties left by earlier ones; with
     * no parameters every pair compares equal. With TITLE_ASCENDING then VOTES_ASCENDING, two
     * items of the same name with votes "3" and "10" sort in that order.
     */
    public static Comparator<StreamingPlaylistItem> getComparator(SortParameter... p) {
        return new SongComparator(p);
    }

    private static class SongComparator implements Comparator<StreamingPlaylistItem> {
        private SortParameter[] parameters;

        private SongComparator(SortParameter[] p) {
            this.parameters = p;
        }

        @Override
        public int compare(StreamingPlaylistItem a, StreamingPlaylistItem b) {
            // A null name or a non-numeric vote string sorts before every other value of that key
            // and ties with others of its kind; on a tie the next parameter is tried.
            for (SortParameter p : parameters) {
                switch (p) {
                    case TITLE_ASCENDING:
                        try {
                            final String na = a.getItemName(), nb = b.getItemName();
                            final int res = na == null ? (nb == null ? 0 : -1) : (nb == null ? 1 : na.compareTo(nb));
                            if (res != 0) return res;
                        } catch (Exception ignored) {

                        }
                        break;
                    case VOTES_ASCENDING:
                        try {
                            // Votes are parsed on every comparison and compared without
                            // subtraction, so very large counts cannot overflow.
                            final Integer va = parseVotes(a.getItemVotes()), vb = parseVotes(b.getItemVotes());
                            final int res = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : Integer.compare(va, vb));
                            if (res != 0) return res;
                        } catch (Exception ignored) {

                        }
                        break;
                }
            }
            return 0;
        }

        /**
         * Returns null instead of throwing for text that is not a base-10 int, such as "" or
         * "1.5", which the caller ranks below every number.
         */
        private static Integer parseVotes(String votes) {
            try {
                return Integer.parseInt(votes);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // A null link on this item throws inside the try and leaves the result false, so an item
        // without a link equals nothing, itself included.
        boolean sameSame = false;
        if (object != null) {
            try {
                if (object instanceof StreamingPlaylistItem) {
                    sameSame = itemUrl.equals(((StreamingPlaylistItem) object).itemUrl);
                }
            } catch (Exception ignored) {

            }
        }
        return sameSame;
    }

    public String getId() {
        // Lazily fills a null id with the current Unix time in seconds, so two items reaching here
        // within the same second get the same id.
        if (id == null) {
            id = String.valueOf(System.currentTimeMillis() / 1000);
            Log.d(StreamingPlaylistItem.class.getName(), "getId from auto generated");
        }
        return id;
    }

    public int getItemBitRate() {
        return itemBitRate;
    }

    public String getItemDuration() {
        return itemDuration;
    }

    public String getItemExtension() {
        return itemExtension;
    }

    public String getItemIcon() {
        return itemIcon;
    }

    public JSONObject getItemJson() {
        return itemJson;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemTags() {
        return itemTags;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public String getItemVotes() {
        if (itemVotes == null) itemVotes = "0";
        return itemVotes;
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public int hashCode() {
        try {
            // Matches equals by hashing the link; when the link is null the id's text is hashed
            // instead, and a null id hashes as the string "null".
            return itemUrl.hashCode();
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(id).hashCode();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemBitRate(int itemBitRate) {
        // Any zero or negative rate is stored as 64: setItemBitRate(-1) leaves 64, while
        // setItemBitRate(128) keeps 128.
        this.itemBitRate = itemBitRate <= 0 ? 64 : itemBitRate;
    }

    public void setItemDuration(String itemDuration) {
        this.itemDuration = itemDuration;
    }

    public void setItemExtension(String itemExtension) {
        this.itemExtension = itemExtension;
    }

    public void setItemIcon(String itemIcon) {
        // Every http: in the text becomes https:, not only the leading one; a null icon throws
        // NullPointerException here.
        this.itemIcon = itemIcon.replace("http:", "https:");
    }

    public void setItemJson(JSONObject itemJson) {
        this.itemJson = itemJson;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemTags(String itemTags) {
        this.itemTags = itemTags;
    }

    public void setItemUrl(String itemUrl) {
        // Same rewrite as the icon, so equals and hashCode see the https: form; a null link throws
        // NullPointerException.
        this.itemUrl = itemUrl.replace("http:", "https:");
    }

    public void setItemVotes(String itemVotes) {
        this.itemVotes = itemVotes;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(itemDuration);
        dest.writeString(itemIcon);
        dest.writeString(itemName);
        dest.writeString(itemTags);
        dest.writeString(itemUrl);
        dest.writeString(itemVotes);
        dest.writeInt(itemBitRate);
    }
}
