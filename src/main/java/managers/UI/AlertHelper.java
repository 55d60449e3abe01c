/*
 * Builds and shows the app's dialogs, choice menus, color pickers and slider prompts, one static
 * method for each, and carries out the chosen action in the button or item listener. Most methods
 * read and write the shared settings store and static state in Constants. When they need the main
 * activity's views or its recreate and finish calls, they cast the given Context to Main, so those
 * paths expect that activity. Texts go through getStringByVersion and dialog styles through
 * getDialogTheme, and both depend on shared settings. Menus hand off to each other: a song, album
 * or genre menu can open the playlist picker, which can in turn open the name prompt in
 * createPlayList.
 */
package managers.UI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import managers.audioFx.MediaActionHelper;
import managers.background.AnalyticsHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.data.ArrayHelper;
import managers.data.Id3Helper;
import managers.data.MusicPlayingHelper;
import managers.data.PlayListsManager;
import managers.data.StorageHelper;
import managers.other.IntentManager;
import managers.stream.StreamingHelper;
import managers.stream.StreamingPlaylistsManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylistItem;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.Tag;

import view.adapters.list.AdvancedArrayAdapter;
import view.containers.ExtraViewContainer;
import view.containers.SlidingUpPanelLayout;
import view.custom.LovelyCustomTextInputDialog;
import view.custom.SubscriptionView;

/**
 * Helper to show various types of Dialogs
 */
public class AlertHelper {

    /**
     * Log tag for every Log.d call in this class; it holds the fully qualified class name.
     */
    private static String TAG = AlertHelper.class.getName();

    /**
     * Alert - Album art search finished, confirming triggers a rescan
     */
    public static void albumArtSearchFinished(final Context context) {
        try {
            // Each LovelyStandardDialog here is styled the same way: the theme comes from
            // getDialogTheme, and the top bar and buttons take the primary color. That color is
            // read from Constants when the dialog is built.
            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(context, R.string.album_art_finished));
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming only sends the RE_SCAN callback value as an in-app broadcast
                    // through MediaBroadcastManager. The scan itself is left to whatever receives
                    // that broadcast.
                    MediaBroadcastManager.sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RE_SCAN.getValue());
                }
            });

            dialog.show();
        } catch (Exception e) {
            // Failures while building or showing the dialog are only printed, and the caller gets
            // no signal.
            e.printStackTrace();
        }
    }

    /**
     * Alert Question - Switch to the alternative PlayLists view
     */
    public static void altPlaylistsQuestion(final Context context) {
        // Most methods here only print a failure, but if building or showing this dialog throws,
        // the catch finishes the activity by casting context to Main. This path therefore expects
        // a Main context.
        try {
            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(context, R.string.alt_playlists_question_tip));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getStringByVersion(context, R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored flag is written first and the current playlist selection is
                    // cleared. setPlayLists runs last, after both changes are in place.
                    Constants.localDataBase.putBoolean("alt_playlists", true);
                    Constants.currentlySelectedPlayList = null;
                    PlayerUiHelper.setPlayLists(context, false);
                }
            });

            dialog.setNegativeButton(getStringByVersion(context, R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //NOTHING, SILLY
                }
            });

            dialog.show();
        } catch (Exception e) {
            ((Main) context).finish();
        }
    }

    /**
     * Alert Question - Backup or Restore the app data.
     * Requests storage permissions if they are missing.
     */
    public static void backupRestoreQuestion(final Main activity) {
        try {
            // The write and read checks run one after the other, and each can start its own
            // request with the same request code. requestPermissions does not block, so the dialog
            // below is shown at once, whatever the user answers later.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS},
                        Main.STORAGE_PERMISSION_CODE);
            } else {
                Log.d(TAG, "Permission (already) Granted!");
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS},
                        Main.STORAGE_PERMISSION_CODE);
            } else {
                Log.d(TAG, "Permission2 (already) Granted!");
            }

            // This dialog uses the library's default theme instead of getDialogTheme, so it does
            // not follow the stored theme setting.
            LovelyStandardDialog dialog = new LovelyStandardDialog(activity);
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(activity, R.string.backup_data));
            dialog.setCancelable(true);
            dialog.setPositiveButton(R.string.backup_data_backup, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The loading indicator goes up on the UI thread before the work is
                        // queued. It comes down only after all three save steps finish, in the
                        // posted runnable below.
                        activity.toolbarHeaderView.showLoadingIndicatorContainer(AlertHelper.getStringByVersion(activity, R.string.backup_data_backup_load));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saving runs on a pool thread in a fixed order: shared preferences, then
                    // playlists, then folders. If any step throws, the remaining steps, the
                    // indicator removal and the success dialog are skipped, and the exception is
                    // printed.
                    ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StorageHelper.saveSharedPreferencesToFile(activity);
                                StorageHelper.savePlaylistsToFile(activity);
                                StorageHelper.backupFolders(activity);
                                // View changes have to happen on the main thread, so hiding the
                                // indicator and showing the success dialog are posted back with
                                // runOnUiThread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            activity.toolbarHeaderView.hideLoadingIndicatorContainer();
                                            showBackupSuccess(activity);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            dialog.setNegativeButton(R.string.backup_data_restore, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.toolbarHeaderView.showLoadingIndicatorContainer(AlertHelper.getStringByVersion(activity, R.string.backup_data_restore_load));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On API 29 and later, restore does not read the backup here. It
                                // opens the system folder picker with request code 3399, and the
                                // result reaches the activity later through its activity-result
                                // callback. This branch leaves the loading indicator showing.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    intent.putExtra(android.provider.DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOCUMENTS);
                                    activity.startActivityForResult(intent, 3399);
                                } else {
                                    // Below API 29, restore reads back in a fixed order: folders,
                                    // then shared preferences, then playlists. It then hides the
                                    // indicator and shows the success dialog on the UI thread.
                                    StorageHelper.restoreFolders(activity);
                                    StorageHelper.loadSharedPreferencesFromFile(activity);
                                    StorageHelper.loadPlaylistsFromFile(activity);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                activity.toolbarHeaderView.hideLoadingIndicatorContainer();
                                                showRestoreSuccess(activity);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            // The third button only takes down the loading indicator; a failure there is printed.
            dialog.setNeutralButton(android.R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.toolbarHeaderView.hideLoadingIndicatorContainer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers two actions for a song's cover art. The user can pick a new image, or strip the
     * current art from the file's tag and refresh the large preview.
     */
    public static void changeArtImageQuestion(final Context context,
                                              final ImageView bigImage,
                                              final Song song,
                                              final Tag tag,
                                              final AudioFile audioFile){
        try {
            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(context, R.string.select_art));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getStringByVersion(context, R.string.meta_cover), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image picker opens only when the artist and the album are both
                    // non-empty; otherwise a toast explains why and nothing else happens. Request
                    // code 7331 lets the activity tell this pick apart from the other image picks
                    // in this class, which use 27786 and 68772.
                    if(song.getArtist().length() > 0 && song.getAlbum().length() > 0) {
                        IntentManager.startImagePickActivity(((Main) context), 7331);
                    }else{
                        try {
                            Toast.makeText(context, "Music Track Should Have Artist and Album To Search For Album Cover", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            //nothing
                        }
                    }
                }
            });
            dialog.setNegativeButton(getStringByVersion(context, R.string.remove_art), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal edits the tag through Id3Helper with the given Tag and AudioFile.
                    // Then setOneTimeMetaAlbumCoverFromPath refreshes bigImage without a path.
                    Id3Helper.removeAlbumArt(context, song, tag, audioFile);
                    Id3Helper.setOneTimeMetaAlbumCoverFromPath(context, "", bigImage);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Alert Question - Change background image
     */
    public static void changeBackgroundImageQuestion(final Context context, final ImageView backgroundImage) {
        // Make sure the alert text is the correct for the version of the app
        try {
            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(context, R.string.select_background));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getStringByVersion(context, R.string.meta_cover), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked image comes back to Main under request code 27786; this method
                    // does not store the image itself.
                    IntentManager.startImagePickActivity((Main)context, 27786);
                }
            });
            dialog.setNegativeButton(getStringByVersion(context, R.string.clear_background), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing resets three places together. The preview in this screen shows the
                    // gallery icon, the activity background becomes transparent, and the stored
                    // background_image setting is emptied.
                    backgroundImage.setImageResource(android.R.drawable.ic_menu_gallery);
                    ((Main) context).backgroundImage.setImageResource(android.R.color.transparent);
                    Constants.localDataBase.putString("background_image", "");
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert Question - Promts User for a Color Change
     */
    public static void changeColorQuestion(final Context context, final int color, final TextView colorText) {
        // Make sure the alert text is the correct for the version of the app
        try {
            // Uses the platform AlertDialog instead of the styled dialogs used elsewhere, so it
            // does not get the primary color or getDialogTheme.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getStringByVersion(context, R.string.color_change_question))
                    .setPositiveButton(getStringByVersion(context, R.string.theme_exit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Both answers save the chosen color under primary_color. This answer
                            // then finishes Main, while the other keeps the app running and tells
                            // the user the change waits for a restart.
                            Constants.localDataBase.putInt("primary_color", color);
                            ((Main) context).finish();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getStringByVersion(context, R.string.theme_stay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PlayerUiHelper.showSpecialToast(context, "Color will be changed after restart");
                            Constants.localDataBase.putInt("primary_color", color);
                            // The label is extended rather than replaced, so choosing this answer
                            // twice appends the marker twice.
                            colorText.setText(colorText.getText() + "(Restart...)");
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert Question - Change Default Image Question
     */
    public static void changeDefaultImageQuestion(final Context context, final ImageView defaultImage) {
        // Make sure the alert text is the correct for the version of the app
        try {
            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(context, R.string.select_thumb));
            dialog.setCancelable(true);
            dialog.setPositiveButton(getStringByVersion(context, R.string.meta_cover), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked image comes back to Main under request code 68772.
                    IntentManager.startImagePickActivity((Main)context, 68772);
                }
            });
            dialog.setNegativeButton(getStringByVersion(context, R.string.clear_background), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the default image deletes the cache and resets the preview to the
                    // bundled small player icon. It then empties default_image and recreates the
                    // activity so its views are built again.
                    StorageHelper.deleteCache(context);
                    defaultImage.setImageResource(R.mipmap.player_icon_small_color);
                    Constants.localDataBase.putString("default_image", "");
                    ((Activity)context).recreate();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert - Change theme
     */
    public static void changeThemeQuestion(final Context context, final TextView theme) {
        try {
            // Toggles the stored theme value: 0 becomes 1, and any other value becomes 0. For
            // example, 1 gives 0, and a stored 2 also gives 0. getDialogTheme reads the same key.
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                Constants.localDataBase.putInt("main_theme_color", 1);
            } else {
                Constants.localDataBase.putInt("main_theme_color", 0);
            }

            //recreate so the new theme is applied
            ((Main) context).recreate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert - Clear Favorites
     */
    public static void clearFavorites(final Context context) {
        // Make sure the alert text is the correct for the version of the app
        try {
            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            // The message is the clear-favorites label with a question mark appended.
            dialog.setMessage(getStringByVersion(context,R.string.clear_favorites) + "?");
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clearing is done by PlayListsManager; failures are only printed.
                        PlayListsManager.clearFavorites(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //NOTHING, DELETE WILL NOT PROCEED!
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert Question - Create an empty PlayList. Accepts String name,
     * saves the new PlayList in D.B. and opens its creation dialog.
     */
    public static void createEmptyPlayList(final Context context,
                                           final ExtraViewContainer ExtraViewContainer,
                                           final boolean insertCurrentSong) {
        try {
            // The text input dialog is a custom view class. Its inputField is used directly, both
            // to center the text and to hide the keyboard after confirming.
            final LovelyCustomTextInputDialog lovelyTextInputDialog = new LovelyCustomTextInputDialog(context, getDialogTheme());
            lovelyTextInputDialog.setTopColor(Constants.primaryColor);
            lovelyTextInputDialog.setTitle(getStringByVersion(context, R.string.playlist_title));
            lovelyTextInputDialog.setCancelable(true);
            lovelyTextInputDialog.inputField.setGravity(Gravity.CENTER);
            lovelyTextInputDialog.setHint(getStringByVersion(context, R.string.create_playlist));
            lovelyTextInputDialog.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            lovelyTextInputDialog.setConfirmButton(android.R.string.ok, new LovelyCustomTextInputDialog.OnTextInputConfirmListener() {
                @Override
                public void onTextInputConfirmed(String playListName) {
                    try {
                        // An empty name shows the too-short toast and creates nothing. Any
                        // non-empty name continues, even one made only of spaces.
                        if (playListName.length() > 0) {
                            InputMethodManager mgr = (InputMethodManager) context.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(lovelyTextInputDialog.inputField.getWindowToken(), 0);
                            // A name that already exists, as decided by checkIfPlaylistExists, is
                            // rejected with a toast before anything is created.
                            if (PlayListsManager.checkIfPlaylistExists(context, playListName)) {
                                Log.d(TAG, "Found playlist with that name");
                                PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.exists_playlist));
                            } else {
                                // A returned playlist is also added to Constants.playLists.
                                // Pickers built later, such as showInsertSongsToPlayList, then
                                // list it without a reload.
                                PlayList playList = PlayListsManager.createEmptyPlaylist(context, playListName);
                                if (playList != null) {
                                    Constants.playLists.add(playList);
                                    try {
                                        Log.d(TAG, "Playlist created and fetched: " + playList.getId());
                                        // The current song is inserted only when insertCurrentSong
                                        // is true, a song is selected and its path is not a live
                                        // radio path. A failure here is printed and does not stop
                                        // the dialog below.
                                        if (insertCurrentSong && Constants.selectedSongToPlay != null) {
                                            if (!MusicPlayingHelper.isLiveRadioPath(Constants.selectedSongToPlay.getPath())) {
                                                PlayListsManager.insertSongToPlayList(context, playList.getName(), Constants.selectedSongToPlay.getId());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Runs for every new name after the create attempt and passes
                                // whatever createEmptyPlaylist returned.
                                ExtraViewContainer.initPlaylistCreationDialog(null, playList, false);
                            }
                        } else {
                            PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.too_short_message));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            lovelyTextInputDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert Question - Create a PlayList. Accepts String name
     * & saves new PlayList with the given songs in D.B.
     */
    public static void createPlayList(final Context context, final MusicCallback musicCallback, final List<String> idPaths) {
        try {
            final LovelyCustomTextInputDialog lovelyTextInputDialog = new LovelyCustomTextInputDialog(context, getDialogTheme());
            lovelyTextInputDialog.setTopColor(Constants.primaryColor);
            lovelyTextInputDialog.setTitle(getStringByVersion(context, R.string.playlist_title));
            lovelyTextInputDialog.setCancelable(true);
            lovelyTextInputDialog.inputField.setGravity(Gravity.CENTER);
            lovelyTextInputDialog.setHint(getStringByVersion(context, R.string.create_playlist));
            lovelyTextInputDialog.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            lovelyTextInputDialog.setConfirmButton(android.R.string.ok, new LovelyCustomTextInputDialog.OnTextInputConfirmListener() {
                @Override
                public void onTextInputConfirmed(String playListName) {
                    // A name that contains the create-playlist label, ignoring case, returns
                    // without saving or closing the keyboard. That label is also the first entry
                    // of the playlist pickers.
                    if (playListName != null && playListName.toLowerCase().contains(getStringByVersion(context, R.string.create_playlist).toLowerCase())) {
                        return;
                    }
                    // A non-empty name saves a playlist with a copy of idPaths, so the caller's
                    // list is not passed on, and the toast is built from the typed name. An empty
                    // name only shows the too-short toast.
                    if (playListName.length() > 0) {
                        InputMethodManager mgr = (InputMethodManager) context.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(lovelyTextInputDialog.inputField.getWindowToken(), 0);
                        PlayListsManager.savePlayList(context, playListName, new LinkedList<>(idPaths));
                        Toast.makeText(context, "Added to " + playListName + " PlayList", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getStringByVersion(context, R.string.too_short_message), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lovelyTextInputDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert Question - Delete a PlayList.
     */
    public static void deletePlayList(final Context context, final String playListNameToDelete, final String playListId, final boolean exitFromCurrent) {
        // No dialog is shown without a playlist id. The deletion itself goes by name.
        if (playListId != null) {
            try {
                LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
                dialog.setTopColor(Constants.primaryColor);
                dialog.setButtonsColor(Constants.primaryColor);
                dialog.setMessage(getStringByVersion(context,R.string.delete_playlist_question) + " - " + playListNameToDelete + "?");
                dialog.setCancelable(true);
                dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // exitFromCurrent is passed through unchanged; showPlayListContextMenu
                            // calls this method with true.
                            PlayListsManager.deletePlaylist(context, playListNameToDelete, exitFromCurrent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alert Question - Delete Songs Permanently
     */
    public static void deleteSongConfirm(final WeakReference<Main> activity, final int position, final Song song,final AdvancedArrayAdapter mAdapter) {
        // Make sure the alert text is the correct for the version of the app
        try {
            // Every use of the activity goes through activity.get(), which returns null once the
            // activity has been collected.
            LovelyStandardDialog dialog = new LovelyStandardDialog(activity.get());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(activity.get(), R.string.delete_song_q));
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deleting a song whose path contains pure440hztone also sets the stored flag
                    // deleted_tune_check_on_purpose to true.
                    if (song.getPath().contains("pure440hztone")) {
                        Constants.localDataBase.putBoolean("deleted_tune_check_on_purpose", true);
                    }
                    // The MediaStore row is deleted first, matched on the DATA column equal to the
                    // song path, and then the file is deleted. The toast text is taken from the
                    // file name before the delete.
                    Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(song.getPath());
                    (activity.get()).getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{song.getPath()});//Removes DB record of files

                    // With the selection cleared, later menus act as if no playlist is open; for
                    // example, showSongContextMenu then offers the add-to-playlist entry.
                    Constants.currentlySelectedPlayList = null;

                    File file = new File(song.getPath());
                    PlayerUiHelper.showSpecialToast(activity.get(), file.getName() + " " + getStringByVersion(activity.get(), R.string.deleted_song));
                    file.delete();

                    //MUST REMOVE ALL ID GENERATED REFERENCES AS WELL
                    try {
                        // The song is removed from songsList as an object, from currentSongsList
                        // and playingSongsList by its id, and from the queue. A failure here is
                        // printed, and the adapter update below still runs.
                        Constants.songsList.remove(song);
                        Constants.currentSongsList.remove(song.getId());
                        Constants.playingSongsList.remove(song.getId());
                        ArrayHelper.removeSongFromQueue(song);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The adapter's own lists drop the song and its row, then all adapters are
                    // refreshed.
                    mAdapter.songs.remove(song.getId());
                    mAdapter.fullSongs.remove(song);
                    // notifyItemRemoved uses the row position the caller passed in, so it must
                    // still be the song's row when OK is pressed.
                    mAdapter.notifyItemRemoved(position);

                    PlayerUiHelper.notifyAllAdapters(activity);
                }
            });
            dialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to move the app to the background or to exit it
     */
    public static void exitQuestion(final Context context) {
        // Make sure the alert text is the correct for the version of the app
        try {
            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setMessage(getStringByVersion(context, R.string.exit_question));
            dialog.setCancelable(true);
            // Answer one only moves the task to the background with moveTaskToBack(true); nothing
            // is stopped or cleared.
            dialog.setPositiveButton(getStringByVersion(context, R.string.exit_answer1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Main) context).moveTaskToBack(true);
                }
            });
            dialog.setNegativeButton(getStringByVersion(context, R.string.exit_answer2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Answer two clears the selected song before it sends the EXIT callback value
                    // to the music service.
                    Constants.selectedSongToPlay = null;
                    IntentManager.startMusicServiceWithExtra(context,
                            Constants.TYPE_CALLBACK.EXIT.getValue());
                }
            });
            dialog.show();
        } catch (Exception e) {
            ((Main)context).finish();
        }
    }

    /**
     * @return the alert dialog theme to use based on what theme is selected
     */
    private static int getDialogTheme() {
        // A stored value of 0 gives customLovelyDialog, and any other value gives the Light style;
        // changeThemeQuestion switches between 0 and 1.
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            return R.style.customLovelyDialog;
        } else {
            return R.style.customLovelyDialogLight;
        }
    }

    /**
     * @return the string then will be used based on the version of the app
     */
    public static String getStringByVersion(Context context, int messageID) {
        // Resolves the resource string. When whichPitch equals the NONE or the LOVE switch value,
        // every 432 in it is replaced with 528; for any other value the text is returned
        // unchanged. For example, "Tuned to 432 Hz" comes back as "Tuned to 528 Hz" under NONE.
        // replaceAll takes a regular expression, but 432 has no special characters, so it matches
        // literally.
        String message = context.getString(messageID);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            message = message.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            message = message.replaceAll("432", "528");
        }

        return message;
    }

    /**
     * Opens the app page in the store app
     */
    public static void rateApp(final Activity activity) {
        // The market scheme with the package name asks the store app for this app's page. If
        // startActivity throws, the exception is printed and the analytics event is skipped,
        // because that event is sent only after a successful start.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
            AnalyticsHelper.ShareRateEvent(activity, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the upgrade dialog at most once: ad_message_shown is written before the dialog is
     * built, so a failure while showing still counts as shown.
     */
    public static void showAdsMessage(final Context context) {
        if (!Constants.localDataBase.getBoolean("ad_message_shown")) {
            Constants.localDataBase.putBoolean("ad_message_shown", true);

            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setTitle(getStringByVersion(context, R.string.buy_full_app_title_long));
            dialog.setMessage(getStringByVersion(context, R.string.buy_full_app_message_long));
            dialog.setCancelable(true);
            dialog.setPositiveButton(R.string.buy_full_app, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the share_pro_url resource, read with plain getString. Only
                    // ActivityNotFoundException is caught here.
                    Uri uri = Uri.parse(context.getString(R.string.share_pro_url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setNegativeButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //NOTHING, SILLY
                }
            });

            dialog.show();
        }
    }

    /**
     * Context menu for an album tile with four fixed entries, so the item index maps straight to
     * an action. albumGridPosition is the tile on which both play entries simulate a click.
     */
    public static void showAlbumContextMenu(final Context mContext, final MusicCallback musicCallback, final Song song, final int albumGridPosition) {
        final ArrayAdapter<String> songAdapterOptions = new ArrayAdapter<>(mContext, R.layout.item_simple_text);

        songAdapterOptions.add(getStringByVersion(mContext, R.string.play_all));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.shuffle_all));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.add_folder_to_playlist));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.add_to_play_next));

        LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(mContext, getDialogTheme())
                .setTopColor(Constants.primaryColor)
                .setTitle(song.getAlbum() + ":")
                .setCancelable(true)
                .setItems(songAdapterOptions, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int index, String item) {
                        switch (index) {
                            case 0:
                                try {
                                    // The play-after-select flag is set before the grid click is
                                    // simulated. The weak reference needs mContext to be a Main.
                                    Constants.playAfterAlbumSelect = true;
                                    PlayerUiHelper.performGridViewClick(new WeakReference<>((Main) mContext), albumGridPosition, Constants.albumTag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                // The shuffle button is clicked only while isShuffle is false, so
                                // a shuffle that is already on is left as it is before the album
                                // starts.
                                if (!Constants.isShuffle) {
                                    ((Main) mContext).playerView.btnShuffle.performClick();
                                }
                                Constants.playAfterAlbumSelect = true;
                                PlayerUiHelper.performGridViewClick(new WeakReference<>((Main) mContext), albumGridPosition, Constants.albumTag);
                                break;
                            case 2:
                                // The album's songs are gathered by album id and handed to the
                                // playlist picker, which decides where they go.
                                List<String> allAlbumSongsPaths = ArrayHelper.createTempAlbumList(song.getAlbumId());
                                AlertHelper.showInsertSongsToPlayList(mContext, musicCallback, allAlbumSongsPaths);
                                break;
                            case 3:
                                // The same album list goes straight into the play-next queue, with
                                // no prompt.
                                List<String> albumTempSongs = ArrayHelper.createTempAlbumList(song.getAlbumId());
                                ArrayHelper.addSongsToQueue(albumTempSongs);
                                break;
                        }
                    }
                });

        choiceDialog.show();
    }

    /**
     * Confirms a finished backup; the OK button only closes the dialog.
     */
    public static void showBackupSuccess(final Context context) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
        dialog.setTopColor(Constants.primaryColor);
        dialog.setButtonsColor(Constants.primaryColor);
        dialog.setMessage(getStringByVersion(context, R.string.backup_data_backup_success));
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NOTHING, SILLY OVER HERE!
            }
        });

        dialog.show();
    }

    /**
     * Picks the bottom bar color, starting from the current primary color on a circle wheel. The
     * choice is saved under bottom_primary_color and kept in Constants.primaryBottomColor.
     */
    public static void showBottomColorPicker(final Context context, final ImageView bottomColorImage) {
        try {
            ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(getStringByVersion(context, R.string.select_widget_color))
                    .initialColor(Constants.primaryColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton(getStringByVersion(context, android.R.string.ok), new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            // A zero choice is saved too, and setColors is skipped for it.
                            // showColorPicker treats a stored 0 as unset, so the next primary
                            // color choice overwrites it.
                            Constants.localDataBase.putInt("bottom_primary_color", selectedColor);

                            Constants.primaryBottomColor = selectedColor;

                            if (selectedColor != 0) {
                                ((Main) context).setColors();
                            }
                        }
                    })
                    .setNegativeButton(getStringByVersion(context, android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //NOTHING, SILLY!
                        }
                    })
                    .build()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Provides the UI where User can select a buffer size
     * for Live Streaming.
     */
    public static void showBufferDialog(final Context context) {
        // Inflates through Main's layout inflater, so context must be a Main. The slider runs from
        // 0 to 400 and maps one to one to milliseconds in realtime_buffer_ms; a slider at 150 is
        // shown as "150 ms" and saved as 150.
        View seekbarView = ((Main) context).getLayoutInflater().inflate(R.layout.buffer_slider_layout, null);
        final SeekBar bufferSeek = (SeekBar) seekbarView.findViewById(R.id.buffer_seekbar);
        final TextView bufferText = (TextView) seekbarView.findViewById(R.id.buffer_text);

        bufferSeek.setMax(400);
        bufferSeek.setProgress(Constants.localDataBase.getInt("realtime_buffer_ms"));
        bufferText.setText(Constants.localDataBase.getInt("realtime_buffer_ms") + " ms");

        bufferSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Display the current progress of SeekBar
                bufferText.setText(progress + " ms");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getStringByVersion(context, R.string.buffer_title))
                .setView(seekbarView)
                .setPositiveButton(getStringByVersion(context, android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //must restart audioStream to get change in effect!
                        AudioPlayer432.restartBASS(context);

                        // The value is read from the slider only when OK is pressed; dragging
                        // alone changes just the label.
                        int valueToSave = bufferSeek.getProgress();
                        Log.d(TAG, "buffer to save - " + valueToSave);
                        Constants.localDataBase.putInt("realtime_buffer_ms", valueToSave);

                        //must restart audioStream to get change in effect!
                        AudioPlayer432.restartBASS(context);

                        dialog.cancel();
                    }
                })
                .setNegativeButton(getStringByVersion(context, android.R.string.cancel), new DialogInterface.OnClickListener() {
                    // Cancel leaves both the stored buffer and the stream untouched.
                    public void onClick(DialogInterface dialog, int id) {
                        //NOTHING, SILLY!
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Works like showAdsMessage, but with the short title and message and no shown-once flag, so
     * it appears on every call; the negative button only closes it.
     */
    public static void showBuyAppMessage(final Context context) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
        dialog.setTopColor(Constants.primaryColor);
        dialog.setButtonsColor(Constants.primaryColor);
        dialog.setTitle(getStringByVersion(context, R.string.buy_full_app_title));
        dialog.setMessage(getStringByVersion(context, R.string.buy_full_app_message));
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.buy_full_app, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(context.getString(R.string.share_pro_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NOTHING, SILLY
            }
        });
        dialog.show();
    }

    /**
     * Picks the app's main color on a flower wheel. On OK it saves the color, updates
     * Constants.primaryColor and applies it through Main.setColors.
     */
    public static void showColorPicker(final Context context) {
        try {

            ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(getStringByVersion(context, R.string.select_color))
                    .initialColor(Constants.primaryColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton(getStringByVersion(context, android.R.string.ok), new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            Constants.localDataBase.putInt("primary_color", selectedColor);
                            Constants.primaryColor = selectedColor;

                            //IF THEME COLOR WAS NOT SET USER EXPERIENCE
                            if (Constants.localDataBase.getInt("bottom_primary_color") == 0) {
                                Constants.localDataBase.putInt("bottom_primary_color", selectedColor);
                                Constants.primaryBottomColor = Constants.primaryColor;
                            }

                            ((Main) context).setColors();
                        }
                    })
                    .setNegativeButton(getStringByVersion(context, android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .build()
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert - Callback From Go Select > genre
     */
    public static void showGenreContextMenu(final Context mContext, final MusicCallback musicCallback, final String genreTitle, final int genreGridPosition) {
        // Genre menu keyed by a title string. It has the same four entries and actions as the
        // album menu, but uses playAfterGenreSelect and genreTag and gathers songs by genre title.
        final ArrayAdapter<String> songAdapterOptions = new ArrayAdapter<>(mContext, R.layout.item_simple_text);

        songAdapterOptions.add(getStringByVersion(mContext, R.string.play_all));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.shuffle_all));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.add_folder_to_playlist));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.add_to_play_next));

        LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(mContext, getDialogTheme())
                .setTopColor(Constants.primaryColor)
                .setTitle(genreTitle + ":")
                .setCancelable(true)
                .setItems(songAdapterOptions, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int index, String item) {
                        switch (index) {
                            case 0:
                                try {
                                    Constants.playAfterGenreSelect = true;
                                    PlayerUiHelper.performGridViewClick(new WeakReference<>((Main) mContext), genreGridPosition, Constants.genreTag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                if (!Constants.isShuffle) {
                                    ((Main) mContext).playerView.btnShuffle.performClick();
                                }
                                Constants.playAfterGenreSelect = true;
                                PlayerUiHelper.performGridViewClick(new WeakReference<>((Main) mContext), genreGridPosition, Constants.genreTag);
                                break;
                            case 2:
                                List<String> allGenreSongsPaths = ArrayHelper.createTempInnerGenreList(mContext, genreTitle);
                                AlertHelper.showInsertSongsToPlayList(mContext, musicCallback, allGenreSongsPaths);
                                break;
                            case 3:
                                List<String> genreTempSongs = ArrayHelper.createTempInnerGenreList(mContext, genreTitle);
                                ArrayHelper.addSongsToQueue(genreTempSongs);
                                break;
                        }
                    }
                });

        choiceDialog.show();
    }

    /**
     * Alert - Callback From Go Select > genre
     */
    public static void showGenreContextMenu(final Context mContext, final MusicCallback musicCallback, final Song song, final int genreGridPosition) {
        // Overload that takes the genre from the song and uses it for the title and both song
        // lists; the rest matches the title version.
        final ArrayAdapter<String> songAdapterOptions = new ArrayAdapter<>(mContext, R.layout.item_simple_text);

        songAdapterOptions.add(getStringByVersion(mContext, R.string.play_all));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.shuffle_all));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.add_folder_to_playlist));
        songAdapterOptions.add(getStringByVersion(mContext, R.string.add_to_play_next));

        LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(mContext, getDialogTheme())
                .setTopColor(Constants.primaryColor)
                .setTitle(song.getGenre() + ":")
                .setCancelable(true)
                .setItems(songAdapterOptions, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int index, String item) {
                        switch (index) {
                            case 0:
                                try {
                                    Constants.playAfterGenreSelect = true;
                                    PlayerUiHelper.performGridViewClick(new WeakReference<>((Main) mContext), genreGridPosition, Constants.genreTag);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                if (!Constants.isShuffle) {
                                    ((Main) mContext).playerView.btnShuffle.performClick();
                                }
                                Constants.playAfterGenreSelect = true;
                                PlayerUiHelper.performGridViewClick(new WeakReference<>((Main) mContext), genreGridPosition, Constants.genreTag);
                                break;
                            case 2:
                                List<String> allGenreSongsPaths = ArrayHelper.createTempInnerGenreList(mContext, song.getGenre());
                                AlertHelper.showInsertSongsToPlayList(mContext, musicCallback, allGenreSongsPaths);
                                break;
                            case 3:
                                List<String> genreTempSongs = ArrayHelper.createTempInnerGenreList(mContext, song.getGenre());
                                ArrayHelper.addSongsToQueue(genreTempSongs);
                                break;
                        }
                    }
                });

        choiceDialog.show();
    }

    /**
     * Playlist picker for songs from the now-playing list. Its entries and text-based routing
     * match showInsertSongsToPlayList; the title differs, and its item listener has no try block
     * of its own.
     */
    public static void showInsertSongsFromNowPlayingToPlayList(final Context mContext, final MusicCallback musicCallback, final List<String> idPaths) {
        try {
            // Nothing is shown while Constants.playLists is null.
            if (Constants.playLists != null) {

                final ArrayAdapter<String> playlistAdapterNames = new ArrayAdapter<>(mContext, R.layout.item_simple_multichoice);

                // The adapter is new, so it is always empty here and the entries are always added.
                // They are create, favourites and play next in upper case, then each playlist name
                // as stored.
                if (playlistAdapterNames.getCount() == 0) {
                    playlistAdapterNames.add(mContext.getString(R.string.create_playlist).toUpperCase());
                    playlistAdapterNames.add(mContext.getString(R.string.favourites).toUpperCase());
                    playlistAdapterNames.add(mContext.getString(R.string.play_next_playlist).toUpperCase());

                    for (PlayList playList : Constants.playLists) {
                        playlistAdapterNames.add(playList.getName());
                    }
                }

                LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(mContext, getDialogTheme())
                        .setTopColor(Constants.primaryColor)
                        .setTitle(getStringByVersion(mContext, R.string.add_all_to_playlist))
                        .setCancelable(true)
                        .setItems(playlistAdapterNames, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                            @Override
                            public void onItemSelected(int index, String item) {
                                // Routing goes by the item text, not by its index. Anything
                                // containing the create-playlist label, ignoring case, opens the
                                // name prompt, and the play-next label adds to the queue.
                                // Everything else is taken as a playlist name, with the favourites
                                // label mapped to PITCHER_FAVORITES_PLAYLIST; picking "FAVOURITES"
                                // inserts into that playlist.
                                if (item.toLowerCase().contains(getStringByVersion(mContext, R.string.create_playlist).toLowerCase())) {
                                    AlertHelper.createPlayList(mContext, musicCallback, idPaths);
                                } else {
                                    if (item.equalsIgnoreCase(getStringByVersion(mContext, R.string.play_next_playlist))) {
                                        ArrayHelper.addSongsToQueue(idPaths);
                                        PlayerUiHelper.showSpecialToast(mContext, "Songs were " + getStringByVersion(mContext, R.string.added_folder_to_playlist) + " " + getStringByVersion(mContext, R.string.play_next_playlist));
                                    } else {
                                        PlayListsManager.insertSongsToPlayList(mContext, item.equalsIgnoreCase(mContext.getString(R.string.favourites)) ? "PITCHER_FAVORITES_PLAYLIST" : item, new LinkedList<>(idPaths), true, false);
                                        PlayerUiHelper.showSpecialToast(mContext, "Songs were " + getStringByVersion(mContext, R.string.added_folder_to_playlist) + " " + item);
                                    }
                                }
                            }
                        });

                choiceDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert - Insert Songs To PlayList
     */
    public static void showInsertSongsToPlayList(final Context mContext, final MusicCallback musicCallback, final List<String> idPaths) {
        try {
            if (Constants.playLists != null) {

                // The entries are built as in showInsertSongsFromNowPlayingToPlayList. The
                // upper-case entries still match below because the comparisons ignore case.
                final ArrayAdapter<String> playlistAdapterNames = new ArrayAdapter<>(mContext, R.layout.item_simple_multichoice);

                if (playlistAdapterNames.getCount() == 0) {
                    playlistAdapterNames.add(mContext.getString(R.string.create_playlist).toUpperCase());
                    playlistAdapterNames.add(mContext.getString(R.string.favourites).toUpperCase());
                    playlistAdapterNames.add(mContext.getString(R.string.play_next_playlist).toUpperCase());

                    for (PlayList playList : Constants.playLists) {
                        Log.d(TAG, "Playlist in Context Menu: " + playList.getName());
                        playlistAdapterNames.add(playList.getName());
                    }
                }

                LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(mContext, getDialogTheme())
                        .setTopColor(Constants.primaryColor)
                        .setTitle(getStringByVersion(mContext, R.string.add_folder_to_playlist))
                        .setCancelable(true)
                        .setItems(playlistAdapterNames, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                            @Override
                            public void onItemSelected(int index, String item) {
                                try {
                                    Log.d(TAG, "Selected Playlist in Context Menu: " + item);
                                    Log.d(TAG, "Selected Playlist in Context Menu (CREATE?): " + getStringByVersion(mContext, R.string.create_playlist));
                                    // The test is contains, so a user playlist whose name includes
                                    // the create-playlist label also opens the name prompt instead
                                    // of receiving the songs.
                                    if (item.toLowerCase().contains(getStringByVersion(mContext, R.string.create_playlist).toLowerCase())) {
                                        Log.d(TAG, "createPlayList");
                                        AlertHelper.createPlayList(mContext, musicCallback, idPaths);
                                    } else {
                                        if (item.equalsIgnoreCase(getStringByVersion(mContext, R.string.play_next_playlist))) {
                                            ArrayHelper.addSongsToQueue(idPaths);
                                            PlayerUiHelper.showSpecialToast(mContext, "Songs were " + getStringByVersion(mContext, R.string.added_folder_to_playlist) + " " + getStringByVersion(mContext, R.string.play_next_playlist));
                                        } else {
                                            PlayListsManager.insertSongsToPlayList(mContext, item.equalsIgnoreCase(mContext.getString(R.string.favourites)) ? "PITCHER_FAVORITES_PLAYLIST" : item, new LinkedList<>(idPaths), true, false);
                                            // The toast shows the favourites entry in upper case
                                            // and any other playlist name unchanged.
                                            PlayerUiHelper.showSpecialToast(mContext, "Songs were " + getStringByVersion(mContext, R.string.added_folder_to_playlist) + " " + (item.equalsIgnoreCase(mContext.getString(R.string.favourites)) ? item.toUpperCase() : item));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                choiceDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert - Simple Suggestion To Download Another Application, The Mindala
     */
    public static void showMedidateDialog(final Context context) {
        // The hide flag is stored as soon as the dialog is requested, before the user picks either
        // answer.
        Constants.localDataBase.putBoolean("hide_medidate", true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(getStringByVersion(context, R.string.download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The link comes from its string resource, passed through
                        // getStringByVersion.
                        Uri uri = Uri.parse(getStringByVersion(context, R.string.mindala_url));
                        Intent medidateIntent = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            context.startActivity(medidateIntent);
                        } catch (Exception e) {
                            // A failed start is logged and the dialog still closes.
                            e.printStackTrace();
                        }

                        dialog.cancel();
                    }
                })
                .setNegativeButton(getStringByVersion(context, android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();

        // The custom view comes from Main's inflater and is set after create() but before show();
        // its header takes the primary color.
        View medidateview = ((Main) context).getLayoutInflater().inflate(R.layout.view_medidate, null);
        RelativeLayout header = (RelativeLayout) medidateview.findViewById(R.id.header);
        header.setBackgroundColor(Constants.primaryColor);
        alertDialog.setView(medidateview);

        alertDialog.show();
    }

    /**
     * Alert - Show Playlist Context Menu
     */
    public static void showPlayListContextMenu(final Context context, final ExtraViewContainer ExtraViewContainer, final PlayList playList) {
        // The entries depend on the playlist type. Play-next playlists get only the select entry.
        // Favourites get select, add and clear favourites, and all other types get select, add and
        // delete. Index 2 therefore exists only for types other than play next, and the type
        // decides its action again below.
        final ArrayAdapter<String> playlistAdapterOptions = new ArrayAdapter<>(context, R.layout.item_simple_text);
        playlistAdapterOptions.add(getStringByVersion(context, R.string.select_playlist));
        if (!playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
            playlistAdapterOptions.add(getStringByVersion(context, R.string.add_folder_to_playlist));
            if (!playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                playlistAdapterOptions.add(getStringByVersion(context, R.string.delete_playlist));
            } else {
                playlistAdapterOptions.add(getStringByVersion(context, R.string.clear_favorites));
            }
        }

        String playlistName = playList.getName();

        // The internal favourites and recents names are shown as their labels in upper case; other
        // names appear as stored.
        if (playlistName.equals("PITCHER_FAVORITES_PLAYLIST")) {
            playlistName = context.getString(R.string.favourites).toUpperCase();
        }

        if (playlistName.equals("PITCHER_RECENTLY_PLAYLIST")) {
            playlistName = context.getString(R.string.recent_playlist).toUpperCase();
        }

        LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(context, getDialogTheme())
                .setTopColor(Constants.primaryColor)
                .setTitle(playlistName + ":")
                .setCancelable(true)
                .setItems(playlistAdapterOptions, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int index, String item) {
                        switch (index) {
                            case 0:
                                // Both the select and the add entry set
                                // Constants.currentlySelectedPlayList first; showSongContextMenu
                                // and other menus read it later.
                                Constants.currentlySelectedPlayList = playList;
                                PlayListsManager.enterPlaylist(context, Constants.currentlySelectedPlayList.getId(), false, true);
                                break;
                            case 1:
                                Constants.currentlySelectedPlayList = playList;
                                ExtraViewContainer.initPlaylistCreationDialog(null, Constants.currentlySelectedPlayList, false);
                                break;
                            case 2:
                                if (!playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                                    // Index 2 deletes by name with exitFromCurrent true for
                                    // ordinary playlists, and opens clearFavorites for a
                                    // favourites playlist.
                                    AlertHelper.deletePlayList(context, playList.getName(), playList.getId(), true);
                                } else {
                                    AlertHelper.clearFavorites(context);
                                }
                                break;
                        }
                    }
                });

        choiceDialog.show();
    }

    /**
     * Lets the user fill a playlist by choosing either songs or folders. The dialog context comes
     * from extraViewContainer, and nothing is shown when the container or its context is null.
     */
    public static void showPlaylistCreationDialog(final View view, final ExtraViewContainer extraViewContainer, final PlayList playList) {
        try {
            if (extraViewContainer != null && extraViewContainer.getContext() != null) {
                Context context = extraViewContainer.getContext();
                LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
                dialog.setTopColor(Constants.primaryColor);
                dialog.setButtonsColor(Constants.primaryColor);
                dialog.setTitle(getStringByVersion(context, R.string.add_folder_to_playlist));
                dialog.setMessage(getStringByVersion(context, R.string.playlist_folders_files));
                dialog.setCancelable(true);
                dialog.setPositiveButton(getStringByVersion(context, R.string.playlist_songs_select), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        extraViewContainer.initPlaylistCreationView(view, playList, false);
                    }
                });
                dialog.setNegativeButton(getStringByVersion(context, R.string.playlist_folders_select), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        extraViewContainer.initFolderSelectionPlaylistView(view, playList);
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time notice guarded by pro_message_shown, which is written before the dialog is built;
     * its OK button only closes it.
     */
    public static void showProMessage(final Context context) {
        if (!Constants.localDataBase.getBoolean("pro_message_shown")) {
            Constants.localDataBase.putBoolean("pro_message_shown", true);

            LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
            dialog.setTopColor(Constants.primaryColor);
            dialog.setButtonsColor(Constants.primaryColor);
            dialog.setTitle(getStringByVersion(context, R.string.full_app_title_long));
            dialog.setMessage(getStringByVersion(context, R.string.full_app_message_long));
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //NOTHING, SILLY
                }
            });

            dialog.show();
        }
    }

    /**
     * Provides the UI where User can select a buffer size
     * in seconds for radio streaming.
     */
    public static void showRadioBufferDialog(final Context context) {
        // The buffer is in seconds with an offset of 5, so a slider of 0 to 60 maps to 5 to 65
        // seconds. A stored 20 puts the slider at 15 and the label at "20 Seconds". A stored value
        // below 5 leaves the thumb at 0, because setProgress clamps, while the label shows the
        // stored number.
        View seekbarView = ((Main) context).getLayoutInflater().inflate(R.layout.buffer_slider_layout, null);
        final SeekBar bufferSeek = (SeekBar) seekbarView.findViewById(R.id.buffer_seekbar);
        final TextView bufferText = (TextView) seekbarView.findViewById(R.id.buffer_text);

        bufferSeek.setMax(60);
        bufferSeek.setProgress(Constants.localDataBase.getInt("radio_buffer") - 5);
        bufferText.setText(Constants.localDataBase.getInt("radio_buffer") + " Seconds");

        bufferSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Display the current progress of SeekBar
                bufferText.setText(((progress + 5) * 1) + " Seconds");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getStringByVersion(context, R.string.radio_buffer_title))
                .setMessage(getStringByVersion(context, R.string.radio_buffer_tip))
                .setView(seekbarView)
                .setPositiveButton(getStringByVersion(context, android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Adding 5 here has to match the subtraction above and the label formula;
                        // changing one without the others shifts the saved values. With the slider
                        // at 60, 65 is saved.
                        int valueToSave = bufferSeek.getProgress() + 5;
                        Log.d(TAG, "buffer to save - " + valueToSave + " Seconds");
                        Constants.localDataBase.putInt("radio_buffer", valueToSave);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getStringByVersion(context, android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //NOTHING, SILLY!
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showRadioContextMenu(final Context context, final MusicCallback musicCallback, final StreamingPlaylistItem streamingPlaylistItem) {
        // The entries are play, vote, and then add or remove favourite. A remove-from-recents
        // entry follows only when the station is in the recents list. Indices 0 to 2 always exist,
        // and 3 only in that case. Stations are matched by the stationuuid field of the item's
        // JSON.
        final ArrayAdapter<String> radioAdapterOptions = new ArrayAdapter<>(context, R.layout.item_simple_text);
        radioAdapterOptions.add(getStringByVersion(context, R.string.play_radio));
        radioAdapterOptions.add(getStringByVersion(context, R.string.vote_radio));

        if (Constants.localDataBase.getList("favourite_radio_stations") != null && !Constants.localDataBase.getList("favourite_radio_stations").isEmpty()) {
            LinkedList<String> favouriteStationPaths = new LinkedList<>(Constants.localDataBase.getList("favourite_radio_stations"));
            Log.d(TAG, "showRadioContextMenu");
            Log.d(TAG, "favouriteStationPaths: " + favouriteStationPaths.size());
            if (favouriteStationPaths.contains(streamingPlaylistItem.getItemJson().optString("stationuuid"))) {
                Log.d(TAG, "favouriteStationPaths contains");
                radioAdapterOptions.add(getStringByVersion(context, R.string.remove_radio_favorite));
            } else {
                Log.d(TAG, "favouriteStationPaths not contains");
                radioAdapterOptions.add(getStringByVersion(context, R.string.add_radio_favorite));
            }
        } else {
            radioAdapterOptions.add(getStringByVersion(context, R.string.add_radio_favorite));
        }

        if (Constants.localDataBase.getList("recent_radio_stations") != null && !Constants.localDataBase.getList("recent_radio_stations").isEmpty()) {
            LinkedList<String> recentStationPaths = new LinkedList<>(Constants.localDataBase.getList("recent_radio_stations"));
            Log.d(TAG, "showRadioContextMenu");
            Log.d(TAG, "recentStationPaths: " + recentStationPaths.size());
            if (recentStationPaths.contains(streamingPlaylistItem.getItemJson().optString("stationuuid"))) {
                Log.d(TAG, "recentStationPaths contains");
                radioAdapterOptions.add(getStringByVersion(context, R.string.remove_radio_recents));
            }
        }

        LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(context, getDialogTheme())
                .setTopColor(Constants.primaryColor)
                .setTitle(streamingPlaylistItem.getItemName() + ":")
                .setCancelable(true)
                .setItems(radioAdapterOptions, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int index, String item) {
                        switch (index) {
                            case 0:
                                try {
                                    musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_SELECTED.getValue(), streamingPlaylistItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 1:
                                Log.d(TAG, "voteForRadioStation");
                                // The vote is passed to StreamingHelper with -1 as its last
                                // argument, unchanged.
                                StreamingHelper.voteForRadioStation(context, musicCallback, streamingPlaylistItem, -1);
                                break;
                            case 2:
                                // The favourites list is read again at click time, so the action
                                // follows the stored list even if it changed after the menu label
                                // was chosen.
                                if (Constants.localDataBase.getList("favourite_radio_stations") != null && !Constants.localDataBase.getList("favourite_radio_stations").isEmpty()) {
                                    LinkedList<String> favouriteStationPaths = new LinkedList<>(Constants.localDataBase.getList("favourite_radio_stations"));
                                    Log.d(TAG, "showRadioContextMenu");
                                    Log.d(TAG, "favouriteStationPaths: " + favouriteStationPaths.size());
                                    if (favouriteStationPaths.contains(streamingPlaylistItem.getItemJson().optString("stationuuid"))) {
                                        Log.d(TAG, "favouriteStationPaths contains");
                                        StorageHelper.removeFavouriteRadioStation(context, streamingPlaylistItem, musicCallback);
                                    } else {
                                        Log.d(TAG, "favouriteStationPaths not contains");
                                        StorageHelper.putFavouriteRadioStation(context, streamingPlaylistItem, musicCallback);
                                    }
                                } else {
                                    StorageHelper.putFavouriteRadioStation(context, streamingPlaylistItem, musicCallback);
                                }
                                break;
                            case 3:
                                // Index 3 appears only when the station is in recents, so
                                // removeRecentRadioStation normally runs. The put branch runs only
                                // if the stored list changed after the menu was built.
                                if (Constants.localDataBase.getList("recent_radio_stations") != null && !Constants.localDataBase.getList("recent_radio_stations").isEmpty()) {
                                    LinkedList<String> recentStationPaths = new LinkedList<>(Constants.localDataBase.getList("recent_radio_stations"));
                                    Log.d(TAG, "showRadioContextMenu");
                                    Log.d(TAG, "recentStationPaths: " + recentStationPaths.size());
                                    if (recentStationPaths.contains(streamingPlaylistItem.getItemJson().optString("stationuuid"))) {
                                        Log.d(TAG, "recentStationPaths contains");
                                        StorageHelper.removeRecentRadioStation(context, streamingPlaylistItem, musicCallback);
                                    } else {
                                        StorageHelper.putRecentRadioStation(context, streamingPlaylistItem, musicCallback);
                                    }
                                }
                                break;
                        }
                    }
                });

        choiceDialog.show();
    }

    /**
     * rate_message_shown is stored on every call, before the dialog shows; the positive answer
     * goes to rateApp.
     */
    public static void showRateQuestion(final Activity activity) {
        Constants.localDataBase.putBoolean("rate_message_shown", true);

        LovelyStandardDialog dialog = new LovelyStandardDialog(activity);
        dialog.setTopColor(Constants.primaryColor);
        dialog.setButtonsColor(Constants.primaryColor);
        dialog.setMessage((getStringByVersion(activity, R.string.rate_question)));
        dialog.setCancelable(true);
        dialog.setPositiveButton(getStringByVersion(activity, R.string.rate_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.rateApp(activity);
            }
        });
        dialog.setNegativeButton(getStringByVersion(activity, R.string.rate_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NOTHING, SILLY!
            }
        });

        dialog.show();
    }

    /**
     * Restore confirmation that cannot be cancelled. OK sends EXIT to the music service and then
     * ends the process with System.exit(0).
     */
    public static void showRestoreSuccess(final Context context) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(context, getDialogTheme());
        dialog.setTopColor(Constants.primaryColor);
        dialog.setButtonsColor(Constants.primaryColor);
        dialog.setMessage(getStringByVersion(context, R.string.backup_data_restore_success));
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.EXIT.getValue());
                System.exit(0);
            }
        });

        dialog.show();
    }

    /**
     * Song menu whose entries depend on the song's path and the open playlist. The listener
     * repeats the same decision to map the tapped index to an action.
     */
    public static void showSongContextMenu(final WeakReference<Main> mContext, final MusicCallback musicCallback, final Song song, final int songPosition, final AdvancedArrayAdapter mAdapter, final boolean insidePlaylist) {
        final ArrayAdapter<String> songAdapterOptions = new ArrayAdapter<>(mContext.get(), R.layout.item_simple_text);

        songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.play_song));
        // Non-audio paths get only the play entry. Audio paths get play, then add to or remove
        // from play next depending on the queue, then a playlist entry unless recents is open,
        // then edit, album, artist, ringtone and delete. An audio menu therefore has 7 entries
        // inside recents and 8 elsewhere.
        if (StreamingPlaylistsManager.checkIfAudio(song.getPath())) {
            if (ArrayHelper.containsSongByIdInIds(Constants.queueList, song.getId())) {
                songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.remove_from_play_next));
            } else {
                songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.add_to_play_next));
            }
            // With a playlist open, the entry reads remove when insidePlaylist is true and add
            // otherwise; with none open, it reads add.
            if (Constants.currentlySelectedPlayList == null || !Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()))) {
                if (Constants.currentlySelectedPlayList != null) {
                    if (insidePlaylist) {
                        songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.remove_folder_to_playlist));
                    } else {
                        songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.add_folder_to_playlist));
                    }
                } else if (Constants.currentlySelectedPlayList == null) {
                    songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.add_folder_to_playlist));
                }
            }
            songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.meta_edit));
            songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.song_album));
            songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.song_artist));
            songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.song_ringtone));
            songAdapterOptions.add(getStringByVersion(mContext.get(), R.string.delete_song));
        }

        LovelyChoiceDialog choiceDialog = new LovelyChoiceDialog(mContext.get(), getDialogTheme())
                .setTopColor(Constants.primaryColor)
                .setTitle(song.getTitle() + ":")
                .setCancelable(true)
                .setItems(songAdapterOptions, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int index, String item) {
                        // This mapping must mirror the list above. Inside recents the order is 0
                        // play, 1 queue, 2 edit, 3 album, 4 artist, 5 ringtone, 6 delete.
                        // Elsewhere the playlist entry takes index 2 and the rest move up by one.
                        // Both read Constants.currentlySelectedPlayList, so a change to it while
                        // the menu is open shifts the mapping.
                        if (StreamingPlaylistsManager.checkIfAudio(song.getPath())) {
                            // the recents playlist has no playlist add/remove option
                            if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()))) {
                                switch (index) {
                                    case 0:
                                        try {
                                            MediaActionHelper.playSong(mContext.get(), song);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1:
                                        // Whether the label read add or remove, both go through
                                        // the same ADD_REMOVE_QUEUE callback on Main.
                                        mContext.get().continueLoad(Constants.TYPE_CALLBACK.ADD_REMOVE_QUEUE.getValue(), song);
                                        break;
                                    case 2:
                                        mContext.get().continueLoad(Constants.TYPE_CALLBACK.SHOW_META.getValue(), song);
                                        break;
                                    case 3:
                                        // The album and artist entries collapse the sliding panel
                                        // first and then navigate through PlayerUiHelper with the
                                        // weak reference.
                                        mContext.get().slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        PlayerUiHelper.goSelectedSongAlbum(mContext, song, true);
                                        break;
                                    case 4:
                                        mContext.get().slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        PlayerUiHelper.goSelectedSongArtist(mContext, song, true);
                                        break;
                                    case 5:
                                        // The ringtone entry hands the song to StorageHelper's
                                        // settings permission request, with the activity taken
                                        // from the weak reference.
                                        StorageHelper.requestSettingsPermissionCode(song, (Activity) mContext.get());
                                        break;
                                    case 6:
                                        AlertHelper.deleteSongConfirm(mContext, songPosition, song, mAdapter);
                                        break;
                                }
                            } else {
                                switch (index) {
                                    case 0:
                                        try {
                                            MediaActionHelper.playSong(mContext.get(), song);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1:
                                        mContext.get().continueLoad(Constants.TYPE_CALLBACK.ADD_REMOVE_QUEUE.getValue(), song);
                                        break;
                                    case 2: {
                                        if (insidePlaylist) {
                                            // Inside the play-next playlist, removal goes through
                                            // the queue callback. Inside any other playlist, the
                                            // song is removed by playlist name and song id.
                                            if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {//remove from play next if removing from play next playlist
                                                mContext.get().continueLoad(Constants.TYPE_CALLBACK.ADD_REMOVE_QUEUE.getValue(), song);
                                            } else {//Removes from the currently selected playlist
                                                if (Constants.currentlySelectedPlayList != null) {
                                                    PlayListsManager.removeSongFromPlaylist(mContext.get(), Constants.currentlySelectedPlayList.getName(), song.getId());
                                                }
                                            }
                                        } else {
                                            //ADDS TO A PLAYLIST
                                            List<String> idPaths = new LinkedList<>();
                                            // Adding wraps the single song id in a new list and
                                            // reuses the playlist picker.
                                            idPaths.add(song.getId());
                                            AlertHelper.showInsertSongsToPlayList(mContext.get(), musicCallback, idPaths);
                                        }
                                        break;
                                    }
                                    case 3:
                                        mContext.get().continueLoad(Constants.TYPE_CALLBACK.SHOW_META.getValue(), song);
                                        break;
                                    case 4:
                                        mContext.get().slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        PlayerUiHelper.goSelectedSongAlbum(mContext, song, true);
                                        break;
                                    case 5:
                                        mContext.get().slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                        PlayerUiHelper.goSelectedSongArtist(mContext, song, true);
                                        break;
                                    case 6:
                                        StorageHelper.requestSettingsPermissionCode(song, (Activity) mContext.get());
                                        break;
                                    case 7:
                                        AlertHelper.deleteSongConfirm(mContext, songPosition, song, mAdapter);
                                        break;
                                }
                            }
                        } else {
                            // A non-audio item has only the play entry, so any index plays it.
                            try {
                                MediaActionHelper.playSong(mContext.get(), song);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        choiceDialog.show();
    }

    public static void showSubscriptionView(final Context context) {
        try {
            Log.d(TAG, "showSubscriptionView");
            // The subscription view receives the dialog itself along with the context. The
            // transparent dialog style is used instead of getDialogTheme.
            LovelyCustomDialog dialog = new LovelyCustomDialog(context, R.style.transLovelyDialog);
            dialog.setView(new SubscriptionView(context, dialog));
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the home screen widget color on a circle wheel, starting from the primary color. The
     * choice is saved under widget_primary_color and kept in Constants.primaryWidgetColor.
     */
    public static void showWidgetColorPicker(final Context context, final ImageView widgetColorImage) {
        try {
            ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(getStringByVersion(context, R.string.select_widget_color))
                    .initialColor(Constants.primaryColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton(getStringByVersion(context, android.R.string.ok), new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            Constants.localDataBase.putInt("widget_primary_color", selectedColor);
                            Constants.primaryWidgetColor = selectedColor;

                            // A zero choice is saved, but the preview tint and the update messages
                            // are skipped. A non-zero choice tints widgetColorImage and sends
                            // UPDATE_ACTION to both the widget helper and the music service.
                            if (selectedColor != 0) {
                                widgetColorImage.setColorFilter(selectedColor);
                                IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
                                IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
                            }
                        }
                    })
                    .setNegativeButton(getStringByVersion(context, android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //NOTHING, SILLY!
                        }
                    })
                    .build()
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
