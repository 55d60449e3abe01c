/*
 * Wraps a folder File with a media count and a selection flag, so that lists of folders can be
 * passed between Android components and sorted. The Parcel constructor and writeToParcel must keep
 * the same field order: the file as a Serializable, then the count. The selection flag is not
 * written, so a copy rebuilt from a Parcel starts unselected. getComparator builds an ordering
 * from any sequence of sort keys.
 */
package objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Comparator;

public class MediaFolder implements Parcelable {
    public static final Creator<MediaFolder> CREATOR;
    private File file;
    private int count;
    private boolean selected;

    protected MediaFolder(Parcel in) {
        count = 0;
        // Reads fields in exactly the order writeToParcel wrote them; changing one side alone
        // would misread the Parcel.
        file = (File) in.readSerializable();
        count = in.readInt();
    }

    public MediaFolder(File file){
        count = 0;
        this.file = file;
    }

    public MediaFolder(File file, int count){
        this.count = 0;
        this.file = file;
        this.count = count;
    }

    /**
     * With no parameters, the loop in compare never runs, so every pair compares as equal.
     */
    public static Comparator<MediaFolder> getComparator(SortParameter... parameters)
    {
        return new SongComparator(parameters);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount(){
        return count;
    }
    public boolean isSelected(){
        return selected;
    }

    public void setCount(int count){
        this.count = count;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    public File toFile(){
        return file;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(file);
        dest.writeInt(count);
    }

    public enum SortParameter
    {
        TITLE_ASCENDING, NUMBER_ASCENDING
    }

    private static class SongComparator implements Comparator<MediaFolder>
    {
        private SortParameter[] parameters;

        private SongComparator(SortParameter[] parameters)
        {
            this.parameters = parameters;
        }

        // Parameters are applied in order; the first one that distinguishes the folders decides.
        @Override
        public int compare(MediaFolder o1, MediaFolder o2) {
            for(SortParameter parameter : parameters)
            {
                int result = 0;
                switch(parameter)
                {
                    case NUMBER_ASCENDING:
                        // Example: counts 3 and 5 give -2, so the folder with 3 sorts first; equal
                        // counts fall through to the next parameter.
                        if(o1.count-o2.count > 0)
                            return 1;
                        else if(o1.count-o2.count < 0)
                            return -1;
                        break;
                    case TITLE_ASCENDING:
                        // Compares bare names with String.compareTo, so ordering is case-sensitive
                        // and "Zoo" sorts before "apple".
                        result = o1.file.getName().compareTo(o2.file.getName());
                        if(result != 0)
                            return result;
                        break;
                }
            }
            return 0;
        }
    }
    static {
        // Android uses CREATOR to rebuild instances from a Parcel; createFromParcel delegates to
        // the protected constructor.
        CREATOR = new Creator<MediaFolder>() {
            @Override
            public MediaFolder createFromParcel(Parcel in) {
                return new MediaFolder(in);
            }

            @Override
            public MediaFolder[] newArray(int size) {
                return new MediaFolder[size];
            }
        };
    }
}
