/*
 * Shows and edits one song's tags and cover art. setExistMetaData must run first: it reads the
 * audio file with jaudiotagger into mAudioFile and mTag and fills the fields, using tag values
 * below API 29 and the Song's own values from API 29 on. Cover taps, a typed image URL and the
 * album search start background work through IntentManager; the cover is then written through
 * newArtworkFromLocalOrNetwork or finishLookingOnlineForAlbumArt. OK runs saveMetaData, which
 * copies the fields into mSong and mTag, writes the file below API 29 and closes through hideMeta,
 * or otherwise hands the values to SongsQueryManager.updateSongData, with isSavingMeta blocking a
 * second save meanwhile.
 */
package view.custom;

import com.google.android.material.button.MaterialButton;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alexfu.countdownview.R;
import com.pelvinix.music_pitcher.Main;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.Id3Helper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.TimeUtilities;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import view.containers.ExtraViewContainer;

public class MetaDataView extends RelativeLayout {
    /**
     * Log tag for every message here, built from the class name.
     */
    private final String TAG = MetaDataView.class.getName();

    private TextView duration, songPath, additional, size, format, year;
    private MaterialButton cancel, ok;
    public MaterialButton downloadAlbum;
    private EditText
            titleMeta, artistMeta, albumMeta, genreMeta, trackNumberMeta, coverURL;
    public ImageView coverMeta;
    public LyricsView songLyricsView;
    public ProgressBar progressBar;
    private ExtraViewContainer extraViewContainer;

    /**
     * Song being edited, shared by the click handlers, save, art and info methods; null until
     * setExistMetaData runs.
     */
    private Song mSong;
    /**
     * Parsed audio file from AudioFileIO.read; below API 29 the save path sets mTag on it and
     * writes it back to disk.
     */
    private AudioFile mAudioFile;
    /**
     * Tag from SongsQueryManager.getAudioTag; updateMetaAfterChange and saveMetaData write edits
     * into it, and the cover dialog and art saving receive it too.
     */
    private Tag mTag;
    private File tempAudioFile;
    /**
     * Maps lower-case image extensions to MIME types, filled in init; jpg and jpeg share one type.
     */
    protected Map<String, String> imageFileTypes;
    /**
     * Last cover source chosen, either a typed URL that passed the image check or the local path
     * of a copied gallery image.
     */
    public String albumPath = "";
    /**
     * File name for downloaded or gallery art, set per song in setExistMetaData and reset per URL
     * in searchAlbumArtFromUserURL.
     */
    private String albumArtName = "";
    /**
     * True from the moment a save starts; the OK handler only logs while it is set, and only
     * hideMeta or a failed media-store fallback clears it.
     */
    private boolean isSavingMeta = false;

    public MetaDataView(Context context) {
        super(context);
        init();
    }

    public MetaDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MetaDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only this constructor sets extraViewContainer, which the cancel button, hideMeta and the
     * failed-load paths use to close the view.
     */
    public MetaDataView(Context context, ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    /**
     * Needs the layout inflated by init first, since every lookup searches this view's own
     * children.
     */
    private void findViews() {
        cancel = findViewById(R.id.cancel);
        ok = findViewById(R.id.ok);
        titleMeta = findViewById(com.pelvinix.music_pitcher.R.id.title_meta);
        coverMeta = findViewById(com.pelvinix.music_pitcher.R.id.cover_meta);
        downloadAlbum = findViewById(com.pelvinix.music_pitcher.R.id.download_album);
        duration = findViewById(com.pelvinix.music_pitcher.R.id.duration);
        additional = findViewById(com.pelvinix.music_pitcher.R.id.additional);
        size = findViewById(com.pelvinix.music_pitcher.R.id.size);
        format = findViewById(com.pelvinix.music_pitcher.R.id.format);
        year = findViewById(com.pelvinix.music_pitcher.R.id.year);
        songPath = findViewById(com.pelvinix.music_pitcher.R.id.song_path);
        artistMeta = findViewById(com.pelvinix.music_pitcher.R.id.artist_meta);
        albumMeta = findViewById(com.pelvinix.music_pitcher.R.id.album_meta);
        genreMeta = findViewById(com.pelvinix.music_pitcher.R.id.genre_meta);
        trackNumberMeta = findViewById(com.pelvinix.music_pitcher.R.id.track_number_meta);
        coverURL = findViewById(com.pelvinix.music_pitcher.R.id.coverURL);
        songLyricsView = findViewById(com.pelvinix.music_pitcher.R.id.lyrics_view);
        // Puts the cursor in the title field so editing can start there.
        titleMeta.requestFocus();
        progressBar = findViewById(com.pelvinix.music_pitcher.R.id.progressBar);
        // The progress bar starts hidden and is shown only while a save or an art request is
        // running.
        progressBar.setVisibility(GONE);
    }


    /**
     * The order matters: inflate creates the children, findViews binds them, and only then can
     * setOnClicksAndActions attach listeners to non-null views.
     */
    private void init() {
        inflate(getContext(), com.pelvinix.music_pitcher.R.layout.view_metadata, this);
        ((TextView) findViewById(com.pelvinix.appumslibrary.R.id.header_title))
                .setBackgroundColor(Constants.primaryColor);
        imageFileTypes = new LinkedHashMap<>();
        imageFileTypes.put("jpg", "image/jpeg");
        imageFileTypes.put("jpeg", "image/jpeg");
        imageFileTypes.put("png", "image/png");
        findViews();
        setOnClicksAndActions();
    }

    /**
     * Wires every user action; the lambdas read mSong, mTag and mAudioFile when clicked, not when
     * attached, so they see the song last loaded.
     */
    private void setOnClicksAndActions() {
        // Passes the current song, tag and file, so before setExistMetaData has run all three are
        // null.
        coverMeta.setOnClickListener(v -> AlertHelper.changeArtImageQuestion(getContext(), coverMeta, mSong, mTag, mAudioFile));

        cancel.setOnClickListener(v -> extraViewContainer.hideView(cancel, MetaDataView.this));

        // Guards against double taps while a save is in progress.
        ok.setOnClickListener(v -> {
            if (!isSavingMeta) {
                saveMetaData();
            } else {
                Log.e(TAG, "Meta already saving...");
            }
        });

        // Tints the button's background with the app's primary color.
        downloadAlbum.getBackground().setTint(Constants.primaryColor);
        downloadAlbum.setOnClickListener(v -> {
            // Needs artist and album both on the stored song and in the edit fields; a song with
            // artist "X" whose artist field was cleared gets the toast instead.
            if (mSong.getArtist().length() > 0 && mSong.getAlbum().length() > 0
                    && artistMeta.getText().toString().length() > 0 && albumMeta.getText().toString().length() > 0) {
                try {
                    progressBar.setVisibility(VISIBLE);
                    // Starts the online cover search by song id; the bar is hidden here only if
                    // starting the request throws.
                    IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue(), new String[]{mSong.getId()}, null);
                } catch (Exception e) {
                    progressBar.setVisibility(GONE);
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(GONE);
                try {
                    Toast.makeText(getContext(), "Music Track Should Have Artist and Album To Search For Album Cover", Toast.LENGTH_LONG).show();
                } catch (Exception ignore) {
                }
            }
        });

        this.coverURL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke, so each edit that leaves a valid image path starts a
                // new art fetch; setExistMetaData clearing the field also passes through here.
                if (StorageHelper.isLegitImageFile(charSequence.toString())) {
                    albumPath = charSequence.toString();
                    searchAlbumArtFromUserURL(albumPath);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Copies each non-empty field into both mSong and mTag; empty fields are skipped, so clearing
     * a field never erases the stored value.
     */
    private void updateMetaAfterChange() {
        if (titleMeta.getText().toString().length() > 0) {
            try {
                Log.e(TAG, "Title Meta - " + titleMeta.getText().toString());
                mSong.setTitle(titleMeta.getText().toString());
                // mSong is updated before the tag, so if setField throws or mTag is null the Song
                // keeps the new value while the tag does not.
                mTag.setField(FieldKey.TITLE, titleMeta.getText().toString());

            } catch (Exception ignore) {

            }
        }

        if (artistMeta.getText().toString().length() > 0) {
            try {
                Log.e(TAG, "Artist Meta - " + artistMeta.getText().toString());
                mSong.setArtist(artistMeta.getText().toString());
                mTag.setField(FieldKey.ARTIST, artistMeta.getText().toString());

            } catch (Exception ignore) {

            }
        }

        if (albumMeta.getText().toString().length() > 0) {
            try {
                Log.e(TAG, "Album Meta - " + albumMeta.getText().toString());
                mSong.setAlbum(albumMeta.getText().toString());
                mTag.setField(FieldKey.ALBUM, albumMeta.getText().toString());

            } catch (Exception ignore) {
            }
        }

        if (genreMeta.getText().toString().length() > 0) {
            try {
                Log.e(TAG, "Genre Meta - " + genreMeta.getText().toString());
                mSong.setGenre(genreMeta.getText().toString());
                mTag.setField(FieldKey.GENRE, genreMeta.getText().toString());

            } catch (Exception ignore) {

            }
        }

        if (trackNumberMeta.getText().toString().length() > 0) {
            try {
                Log.e(TAG, "Track Number Meta - " + trackNumberMeta.getText().toString());
                // parseInt runs first, so text such as "3/12" throws and neither the Song number
                // nor the TRACK field changes.
                mSong.setNumber(Integer.parseInt(trackNumberMeta.getText().toString()));
                mTag.setField(FieldKey.TRACK, trackNumberMeta.getText().toString());
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * A non-null URL goes down the same download path as a typed URL; null ends the search with a
     * toast and hides the bar.
     */
    public void finishLookingOnlineForAlbumArt(String newURL) {
        if (newURL != null) {
            searchAlbumArtFromUserURL(newURL);
        } else {
            Toast.makeText(getContext(), "No Art Was Found...", Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Closes the editor after a successful write: it rescans the file so the media store sees the
     * new tags, refreshes the album lists, hides the bar and the view, and clears the save guard.
     */
    public void hideMeta() {
        try {
            Log.e(TAG, "Meta is hiding: " + mSong.getPath());
            Id3Helper.notifyMediaScanner(getContext().getApplicationContext(), mSong.getPath());
            // Assumes the context is Main; if any step throws, the remaining steps, including
            // clearing isSavingMeta, are skipped.
            WeakReference<Main> mainWeakReference = new WeakReference<>((Main) getContext());
            PlayerUiHelper.notifyAllAdaptersAlbumRefresh(mainWeakReference);
            progressBar.setVisibility(GONE);
            extraViewContainer.hideView(cancel, MetaDataView.this);
            isSavingMeta = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Hide meta");
    }


    /**
     * Embeds the image at path into the song through Id3Helper, then shows the preview from the
     * path that call returns.
     */
    public void newArtworkFromLocalOrNetwork(String path) {
        try {
            File tempAlbumArtFile = new File(path);
            Log.e(TAG, "New Album Art Saved - " + path);
            // File.length returns 0 for a file that does not exist, so this log also shows whether
            // the download arrived.
            Log.e(TAG, "New Album Art Saved - " + tempAlbumArtFile.length());
            String pathName = Id3Helper.saveAlbumArtToSong(getContext(), mSong, path, mTag, mAudioFile);
            Id3Helper.setOneTimeMetaAlbumCoverFromPath(getContext(), pathName, coverMeta);
            progressBar.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * A null uri does nothing; otherwise the gallery image is copied to a file named albumArtName
     * and embedded like a downloaded one.
     */
    public void saveAlbumArtFromGallery(Uri uri) {
        if (uri != null) {
            try {
                String newPath = StorageHelper.saveArtToExternalFromGalleryForRead(getContext(), uri, albumArtName);
                albumPath = newPath;
                newArtworkFromLocalOrNetwork(newPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Lacking write permission, this call only asks for it with request code 9630 and returns, so
     * nothing is saved on that call.
     */
    public void saveMetaData() {
        Log.e(TAG, "Start updating meta");
        boolean hasPermission = (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            Log.e(TAG, "cancel updating meta");
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 9630);
        } else {

            // The bar and the guard are set before any work, so a second OK tap during the save is
            // ignored.
            progressBar.setVisibility(VISIBLE);
            isSavingMeta = true;
            try {
                // A failed cache clear is only printed; the save continues.
                StorageHelper.deleteCache(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Moves the edited fields into mTag before the title check below reads it.
            updateMetaAfterChange();
            // Make sure the tag has a title before writing; without a usable tag fall back to the media store
            try {
                // An empty title is filled from mSong; if reading the tag throws, for example with
                // mTag null, the edit goes to the media store instead and the method returns
                // without calling hideMeta.
                if (mTag.getFirst(FieldKey.TITLE) == null || mTag.getFirst(FieldKey.TITLE).length() == 0) {
                    mTag.setField(FieldKey.TITLE, mSong.getTitle());
                }
            } catch (Exception e) {
                try {
                    SongsQueryManager.updateSongData(MetaDataView.this, mSong, titleMeta.getText().toString(), artistMeta.getText().toString(), albumMeta.getText().toString(),
                            genreMeta.getText().toString(), trackNumberMeta.getText().toString());
                } catch (Exception e1) {
                    isSavingMeta = false;
                    e1.printStackTrace();
                }
                return;
            }

            try {
                // Below API 29 the file is written directly; from API 29 on the fields are passed
                // to SongsQueryManager.updateSongData.
                if (Build.VERSION.SDK_INT < 29) {
                    mAudioFile.setTag(mTag);
                    mAudioFile.commit();
                    AudioFileIO.write(mAudioFile);
                    // Runs only after the write succeeded, since any throw above jumps to the
                    // catch.
                    hideMeta();
                } else {
                    SongsQueryManager.updateSongData(MetaDataView.this, mSong, titleMeta.getText().toString(), artistMeta.getText().toString(), albumMeta.getText().toString(),
                            genreMeta.getText().toString(), trackNumberMeta.getText().toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    SongsQueryManager.updateSongData(MetaDataView.this, mSong, titleMeta.getText().toString(), artistMeta.getText().toString(), albumMeta.getText().toString(),
                            genreMeta.getText().toString(), trackNumberMeta.getText().toString());
                } catch (Exception e1) {
                    isSavingMeta = false;
                    e1.printStackTrace();
                }

            }
        }
    }


    /**
     * Picks the art file name from the URL ending: "cover.jpg" or "cover.jpeg" passes false,
     * anything else, including "COVER.JPG" since endsWith is case-sensitive, passes true.
     */
    public void searchAlbumArtFromUserURL(String newURL) {
        try {
            if (newURL.endsWith("jpeg") || newURL.endsWith("jpg")) {
                albumArtName = SongsQueryManager.generateAlbumArtFileName(mSong, false);
            } else {
                albumArtName = SongsQueryManager.generateAlbumArtFileName(mSong, true);
            }
            progressBar.setVisibility(VISIBLE);
            // Hands the URL and target file name to the async manager; the bar stays visible until
            // a later step hides it, or the catch does if starting fails.
            IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.ALBUM_ART_UPDATE.getValue(), new String[]{newURL, albumArtName}, null);
        } catch (Exception e) {
            progressBar.setVisibility(GONE);
            Toast.makeText(getContext(), "No Art Was Found...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Loads a song into the editor and must run before any save or art action, since those use the
     * state it sets.
     */
    public void setExistMetaData(Song songObject) {

        // Clears every field and the old song state first, so a failed read leaves no values from
        // the previous song.
        songPath.setText("");
        titleMeta.setText("");
        artistMeta.setText("");
        albumMeta.setText("");
        genreMeta.setText("");
        trackNumberMeta.setText("");
        coverURL.setText("");

        mSong = null;
        mAudioFile = null;
        mTag = null;


        mSong = songObject;


        try {
            File audioFile = new File(mSong.getPath());
            Log.e(TAG, "setExistMetaData - Get Mp3 From " + audioFile.getPath());
            mAudioFile = AudioFileIO.read(audioFile);
            Log.e(TAG, "setExistMetaData - mAudioFile " + mAudioFile.toString());
            mTag = SongsQueryManager.getAudioTag(mAudioFile, songObject.getPath());
            // A file that parses but yields no tag closes the editor at once.
            if (mTag == null) {
                PlayerUiHelper.showSpecialToast(getContext(), "This media file might be corrupted or not supported..");
                extraViewContainer.hideView(cancel, MetaDataView.this);
                return;
            }

            albumArtName = SongsQueryManager.generateAlbumArtFileName(songObject, false);
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT < 29) {
                PlayerUiHelper.showSpecialToast(getContext(), "This media file might be corrupted or not supported..");
                extraViewContainer.hideView(cancel, MetaDataView.this);
                return;
            }

            albumArtName = SongsQueryManager.generateAlbumArtFileName(songObject, false);
        }
        try {
            songPath.setText(mSong.getPath());

            if (Build.VERSION.SDK_INT < 29) {
                String title = "";
                // Each block assigns and tests in one condition: a non-empty tag value wins,
                // otherwise the Song's own value is shown.
                if (((title = mTag.getFirst(FieldKey.TITLE)) != null) && (title.length() > 0)) {
                    titleMeta.setText(title);
                } else {
                    try {
                        titleMeta.setText(mSong.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                String artist = "";
                if (((artist = mTag.getFirst(FieldKey.ARTIST)) != null) && (artist.length() > 0)) {
                    artistMeta.setText(artist);
                } else {
                    try {
                        artistMeta.setText(mSong.getArtist());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String album = "";
                if (((album = mTag.getFirst(FieldKey.ALBUM)) != null) && (album.length() > 0)) {
                    albumMeta.setText(album);
                } else {
                    try {
                        albumMeta.setText(mSong.getAlbum());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String genre = "";
                if (((genre = mTag.getFirst(FieldKey.GENRE)) != null) && (genre.length() > 0)) {
                    genreMeta.setText(genre);
                } else {
                    try {
                        genreMeta.setText(mSong.getGenre());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String trackNumber = "";
                if (((trackNumber = mTag.getFirst(FieldKey.TRACK)) != null) && (trackNumber.length() > 0)) {
                    trackNumberMeta.setText(trackNumber);
                } else {
                    try {
                        // Appending "" turns the int into text, so a Song number of 0 shows as
                        // "0".
                        trackNumberMeta.setText(mSong.getNumber() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                titleMeta.setText(mSong.getTitle());
                artistMeta.setText(mSong.getArtist());
                albumMeta.setText(mSong.getAlbum());
                genreMeta.setText(mSong.getGenre());
                trackNumberMeta.setText(mSong.getNumber() + "");
            }

            // The cover, lyrics and technical info load only after the text fields are filled.
            Id3Helper.setOneTimeMetaAlbumCover(getContext(), songObject, coverMeta);
            songLyricsView.showLyrics(songObject, true);
            setExtraMetaDataInfo();
            progressBar.setVisibility(GONE);
        } catch (Exception e) {

            e.printStackTrace();

            // If filling from the tag threw, the fields fall back to the Song's values; only if
            // that fails too is the editor closed.
            try {
                titleMeta.setText(mSong.getTitle());
                artistMeta.setText(mSong.getArtist());
                albumMeta.setText(mSong.getAlbum());
                genreMeta.setText(mSong.getGenre());
                trackNumberMeta.setText(mSong.getNumber() + "");
            } catch (Exception e1) {
                e1.printStackTrace();
                PlayerUiHelper.showSpecialToast(getContext(), "This media file might be corrupted or not supported..");
                extraViewContainer.hideView(cancel, MetaDataView.this);
            }


        }
    }

    /**
     * Fills the read-only duration, size, format, year and audio labels; if the retriever cannot
     * open the file, the outer catch leaves every label with its earlier text.
     */
    public void setExtraMetaDataInfo() {

        try {
            String microSeconds = "";
            String sizeInKB = "";
            String formatType = "";
            String yearOfCreation = "";
            String bitrateFormatted = "";
            String sampleRateFormatted = "";
            String audioChannelCountFormatted = "";

            try {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(mSong.getPath());
                try {
                    // The retriever's duration string is passed to
                    // TimeUtilities.microSecondsToTimer; a value that does not parse only prints
                    // the error.
                    microSeconds = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    microSeconds = TimeUtilities.microSecondsToTimer(Long.parseLong(microSeconds));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // Get the file size.
                sizeInKB = NumberFormat.getInstance().format(new File(mSong.getPath()).length() / 1024);
                sizeInKB += " KB";

                formatType = mSong.getFormat();

                yearOfCreation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);


                MediaExtractor mediaExtractor = new MediaExtractor();

                try {
                    mediaExtractor.setDataSource(mSong.getPath());
                    // Only track 0 is read, taken to be the audio stream.
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(0);
                    try {
                        // Bits per second are divided by 1000 with truncation: 320000 shows as
                        // "320 Kbps"; a missing key leaves it empty.
                        bitrateFormatted = (mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE) / 1000)
                                + " Kbps";
                    } catch (Exception ignore) {
                    }
                    try {
                        // Sample rate and channel count share one try, so a missing sample-rate
                        // key also leaves the channel label empty; any count above 1 shows as
                        // Stereo.
                        sampleRateFormatted = String
                                .valueOf(mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)) + " Hz";
                        audioChannelCountFormatted = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) > 1 ? "Stereo" : "Mono";

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                String bitrateSampleRateAudioChannelCount = "";
                try {
                    // Joins the parts with ", " only after non-empty ones, for example "44100 Hz,
                    // 320 Kbps, Stereo", or "44100 Hz, Stereo" when the bitrate is missing.
                    bitrateSampleRateAudioChannelCount += sampleRateFormatted;
                    bitrateSampleRateAudioChannelCount += (sampleRateFormatted.length() > 0) ? ", " : "";
                    bitrateSampleRateAudioChannelCount += bitrateFormatted;
                    bitrateSampleRateAudioChannelCount += bitrateFormatted.length() > 0 ? ", " : "";
                    bitrateSampleRateAudioChannelCount += audioChannelCountFormatted;
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // All five labels are set together at the end, so an earlier throw inside the
                // outer try changes none of them.
                duration.setText(microSeconds + "");
                additional.setText(bitrateSampleRateAudioChannelCount + "");
                size.setText(sizeInKB + "");
                format.setText(formatType + "");
                year.setText(yearOfCreation + "");


            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
