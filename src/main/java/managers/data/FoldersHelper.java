/*
 * Decides whether a song path falls under a chosen set of folders and tallies files per folder
 * into a map owned by the caller. The two decide methods treat a null or empty selection as
 * "accept everything". One counter keys each file by its direct parent folder. The other climbs to
 * the folder just below a given root and counts that instead. In both counters, the first file in
 * a folder stores 1 and each later file adds one, with keys kept in first-seen order by the
 * LinkedHashMap.
 */
package managers.data;

import android.content.Context;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import objects.Constants;
import objects.MediaFolder;

public class FoldersHelper {
  private static final String TAG = FoldersHelper.class.getCanonicalName();


    /**
     * Matching is plain substring containment, so "/m/a" also matches "/m/ab/x.mp3" and a folder
     * path found anywhere inside the song path counts.
     */
    public static boolean decideIfSongIsInSelectedFolders(String songPath, List<MediaFolder> selectedDirectoryList) {
        if (selectedDirectoryList == null || selectedDirectoryList.isEmpty()){
            return true;
        }
        boolean passedCheck = false;
        for (MediaFolder selectedMediaFolder : selectedDirectoryList){
            if (songPath.contains((selectedMediaFolder.toFile()).getPath())){
                passedCheck = true;
                break;
            }
        }
        return passedCheck;
    }

    /**
     * Same rule as above, but the selection is raw path strings, not folder objects.
     */
    public static boolean decideIfSongIsInSelectedFoldersPaths(String songPath, List<String> selectedDirectoryList) {
        if (selectedDirectoryList == null || selectedDirectoryList.isEmpty()){
            return true;
        }
        boolean passedCheck = false;
        for (String selectedMediaFolder : selectedDirectoryList){
            if (songPath.contains(selectedMediaFolder)){
                passedCheck = true;
                break;
            }
        }
        return passedCheck;
    }

    public static void getContainingFoldersOfFiles(Context context, File globalParent, File file, LinkedHashMap<String, Integer> folderFileCounts){
        try {
          // A file with no parent gives a null parent here, and the resulting exception is printed
          // and swallowed, so the map is left unchanged.
          File fileParent = file.getParentFile();
          if (folderFileCounts != null) {
              if (!folderFileCounts.containsKey(fileParent.getPath())) {
                  folderFileCounts.put(fileParent.getPath(), 1);
              } else if (folderFileCounts != null){
                  folderFileCounts.put(fileParent.getPath(), folderFileCounts.get(fileParent.getPath())+1);
              }
          }
      } catch (Exception e){
          e.printStackTrace();
      }
    }

    public static void getParentFoldersOfFiles(Context context, File globalParent, File file, LinkedHashMap<String, Integer> folderFileCounts, boolean isInSD){
    try {

          File mostParentPathFolder = Constants.mostParentPath;
          // The SD-card stop folder replaces the default one only when the caller flags the file
          // as on SD and that folder is known.
          if (isInSD && Constants.mostParentSDPath != null){
              mostParentPathFolder = Constants.mostParentSDPath;
          }
          
          if (file.getParent() == null){
              return;
          }
          
          if (file.getParent().equals(mostParentPathFolder)){
              return;
          }

          File fileParent = file.getParentFile();
          // Walks up until the next parent is the root, so fileParent ends as the root's direct
          // child. For root "/music" and file "/music/rock/live/a.mp3", "/music/rock/live" climbs
          // once to "/music/rock", whose parent is "/music", and "/music/rock" is counted.
          while (fileParent.getParent() != null) {
              if (
                      fileParent.getParent().equals(globalParent.getPath())
                      || fileParent.getParent().equals(mostParentPathFolder)
              ){
                  break;
              }
              fileParent = fileParent.getParentFile();
          }

          final boolean equalsParent = fileParent.getPath().equals(globalParent.getPath());

          // When the root is never met, the climb reaches "/" and fails this check. A file
          // directly in the root also fails here, because "/music/a.mp3" starts at "/music" and
          // climbs to "/".
          if (!fileParent.getPath().contains(globalParent.getPath())){
            return;
          }

          // The root folder itself is never stored as a key, only its subfolders.
          if (!equalsParent && folderFileCounts != null) {
            if (!folderFileCounts.containsKey(fileParent.getPath())){
                folderFileCounts.put(fileParent.getPath(), 1);
            } else {
                folderFileCounts.put(fileParent.getPath(), folderFileCounts.get(fileParent.getPath())+1);
            }
          }

      } catch (Exception e){
          e.printStackTrace();
      }
  }

  /**
   * Accepts every file.
   */
  public static boolean noMediaCheck(File file) {
      return true;
  }

  /**
   * Accepts every folder.
   */
  public static boolean noMediaFolderCheck(File file) {
    return true;
  }

}
