/*
 * Finds up to two secondary storage roots and keeps them in public static fields for other code to
 * read. prepareStorage must run before those fields are read, and each call first resets them to
 * null. When external storage is mounted, the roots come from the app's external files
 * directories. Failing that, they are guessed from siblings of the primary root. Any failure is
 * swallowed, so a field set before the error keeps its value and the rest stay null.
 */
package managers.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorageHelper {

    public static String TAG = "managers.data.ExternalStorageHelper";
    public static String EXTERNAL_SD_PATH1 = null;
    public static String EXTERNAL_SD_PATH2 = null;

    public static String getSubStringBeforeLastMark(String text, String mark){
        int lastSlashIndex = text.lastIndexOf(mark);
        // A missing mark or one at index 0 gives "", e.g. "/storage/X/Android/data/p/files" with
        // "/Android/" gives "/storage/X".
        if (lastSlashIndex == -1 || lastSlashIndex == 0) return "";
        return text.substring(0, lastSlashIndex);
    }

    public static boolean hasExternalSDCard() {
        try {
            String sdcardState = Environment.getExternalStorageState();
            // Read-only media counts as present, and any exception while reading the state counts
            // as absent.
            if (android.os.Environment.MEDIA_MOUNTED.equals(sdcardState) ||
                    android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdcardState)) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static void prepareStorage(Context context){
        EXTERNAL_SD_PATH1 = null;
        EXTERNAL_SD_PATH2 = null;
        if (hasExternalSDCard()){
            try{
                File[] filesDirs = context.getExternalFilesDirs("");
                if (filesDirs == null) return;
                // Index 0 is primary storage, so entries 1 and 2 are the secondary volumes, each
                // cut back to its root before "/Android/".
                if (filesDirs.length >= 2){
                    EXTERNAL_SD_PATH1 = getSubStringBeforeLastMark(filesDirs[1].getAbsolutePath(), "/Android/");
                    if (filesDirs.length > 2){
                        EXTERNAL_SD_PATH2 = getSubStringBeforeLastMark(filesDirs[2].getAbsolutePath(), "/Android/");
                    }
                } else {
                    // Guess sibling storage roots by incrementing the trailing digit of the primary root
                    String path2 = getSubStringBeforeLastMark(filesDirs[0].getAbsolutePath(), "/Android/");
                    int lastCharIndex = path2.length() - 1;
                    // The root must end in a digit, e.g. "/storage/emulated/0" gives 0, and the
                    // code then probes "/storage/emulated/1" and "/storage/emulated/2". A
                    // non-digit ending, or an empty root, throws and is caught below, leaving both
                    // fields null.
                    int lastChar = Integer.valueOf(path2.substring(lastCharIndex));
                    String path = path2.substring(0, lastCharIndex) + (lastChar + 1);
                    File file = new File(path);
                    if (file.exists())
                        EXTERNAL_SD_PATH1 = file.getAbsolutePath();
                    path = path2.substring(0, lastCharIndex) + (lastChar + 2);
                    file = new File(path);
                    if (file.exists())
                        EXTERNAL_SD_PATH2 = file.getAbsolutePath();
                }
            } catch (Throwable e){
            }
        }
    }
}
