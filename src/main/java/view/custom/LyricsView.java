/*
 * Shows a song's lyrics and lets the user edit them, fetch them from an online lyrics search, and
 * save them. loadLyrics reads the audio file's lyrics tag on a pool thread, falls back to
 * song.getLyrics, and posts the text to finishExistingLyricsLoad on the UI thread. Both a manual
 * save and a non-empty online result go through startUpdatingLyrics. It writes the tag, or stores
 * the lyrics through SongsQueryManager if the write throws, and then finishUpdatingLyrics
 * refreshes both views. The song field must be set by showLyrics, setSong or lookForLyricsOnline
 * before the load, search or save paths run, because they all read it. While the view is visible,
 * Constants.disableGestures is held true.
 */
package view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.net.URLEncoder;

import managers.UI.PlayerUiHelper;
import managers.background.NetworkHelper;
import managers.background.ThreadPoolManager;
import managers.data.Id3Helper;
import managers.data.SongsQueryManager;

import objects.Constants;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import view.containers.ExpandableLayout;

public class LyricsView extends RelativeLayout {
    //ui
    private TextView lyrics;
    private EditText lyricsEdit;
    private TextView lyricsSaveButton;
    private ProgressBar progress;
    private ImageView lyricsMenuButton;
    private ExpandableLayout expandableMenuLayout;
    private TextView lyricsEditButton;
    private TextView lyricsFindButton;
    public NestedScrollView lyricsInnerContainer;
    /**
     * Static, so every LyricsView shares one edit state. initLyricsViews reads it to decide
     * whether the text view or the edit box is shown, which lets an edit in progress survive
     * re-initialisation. hideLyrics and startUpdatingLyrics clear it.
     */
    private static boolean isInEdit = false;


    //data
    private String lyricsText;
    /**
     * Stays null until setSong, showLyrics or lookForLyricsOnline assigns it. The background tasks
     * and the save path dereference it without checking.
     */
    private Song song;
    private final String TAG = LyricsView.class.getName();
    /**
     * Set by showLyrics; when true, a save also presses back on the hosting activity.
     */
    private boolean closeAfterEdit;

    public LyricsView(Context context) {
        super(context);
        init();
    }

    public LyricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout must be inflated into this view first, because initLyricsViews finds its children
     * with findViewById. Both constructors come through here.
     */
    private void init() {
        //inflate layout
        inflate(getContext(), R.layout.view_lyrics, this);
        //init ui
        initLyricsViews();
    }

    /**
     * Called when the menu is about to expand, so the button shows a close icon tinted with the
     * primary colour.
     */
    private void menuClose() {
        Drawable upArrow = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),
                com.alexfu.countdownview.R.drawable.close_white_cropped));
        DrawableCompat.setTint(upArrow, Constants.primaryColor);
        lyricsMenuButton.setImageDrawable(upArrow);
    }

    /**
     * Called when the menu collapses, restoring the tinted "more" icon.
     */
    private void menuOpen() {
        Drawable upArrow = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(),
                R.drawable.more_button_grey));
        DrawableCompat.setTint(upArrow, Constants.primaryColor);
        lyricsMenuButton.setImageDrawable(upArrow);
    }
    /**
     * Walks the ContextWrapper chain one base context at a time until it reaches an Activity. It
     * returns null when the chain ends without one, for example with an application context.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }

    /**
     * Runs on the UI thread through post from loadLyrics. The progress bar is hidden even when the
     * text is null, and in that case both text views keep whatever they held before.
     */
    public void finishExistingLyricsLoad(String lyricsText) {
        try {
            progress.setVisibility(View.GONE);
            if (lyricsText!=null){
                // The stored text is treated as HTML, so markup in saved lyrics is rendered rather
                // than shown literally; its line breaks become <br> so that they are kept.
                final Spanned spanned =  Html.fromHtml(lyricsText.replace("\n", "<br>"),null,null);
                lyrics.setText(spanned, TextView.BufferType.SPANNABLE);
                lyricsEdit.setText(spanned, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty result saves nothing; initLyricsViews then resets the visibilities and hides
     * the progress bar. A non-empty result is written to the file at once through
     * startUpdatingLyrics, with no confirmation step.
     */
    public void finishLookingForLyricsOnline(String lyricsText) {
        if (lyricsText!=null && lyricsText.length()>0) {
            startUpdatingLyrics(lyricsText);
        }else{
            initLyricsViews();
        }
    }

    /**
     * Sets plain text rather than parsed HTML, then returns to the read-only view. The toast reads
     * the song title, so a null song ends up in the catch.
     */
    public void finishUpdatingLyrics(String lyricsString){
        try{
            Log.d(TAG, "finishUpdatingLyrics: "+ lyricsString);
            progress.setVisibility(View.GONE);
            if (lyricsString!=null){
                lyrics.setText(lyricsString);
                lyricsEdit.setText(lyricsString);
            }
            lyrics.setVisibility(View.VISIBLE);
            lyricsEdit.setVisibility(View.INVISIBLE);
            PlayerUiHelper.showSpecialToast(getContext(),song.getTitle()+" has been updated");
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Resets the edit state and re-enables gestures. It uses INVISIBLE so the view keeps its
     * layout space, and falls back to GONE if any step throws.
     */
    public void hideLyrics() {
        try{
            lyrics.setText("");
            lyricsEdit.setText("");
            progress.setVisibility(View.GONE);
            lyricsEdit.setVisibility(View.INVISIBLE);
            lyrics.setVisibility(View.VISIBLE);
            isInEdit = false;
            Constants.disableGestures=false;
            setVisibility(INVISIBLE);
        }catch (Exception e){e.printStackTrace();setVisibility(GONE);}
    }

    /**
     * Each child is looked up only while its field is still null, so repeated calls from init,
     * showLyrics and finishLookingForLyricsOnline reuse the same views. The click listeners are
     * reassigned on every call, each replacing the one before.
     */
    public void initLyricsViews() {
        //initViews
        if (lyricsInnerContainer==null){
              lyricsInnerContainer=findViewById(R.id.lyrics_inner_container);
         }

        if (expandableMenuLayout==null)
            expandableMenuLayout=findViewById(R.id.expandable_menu_layout);

        if (lyricsMenuButton==null){
            lyricsMenuButton=findViewById(R.id.lyrics_menu);
        }

        if (lyricsEditButton==null){
            lyricsEditButton=findViewById(R.id.lyrics_edit);
        }

        if (lyricsFindButton==null){
            lyricsFindButton=findViewById(R.id.lyrics_find);
        }

        if (lyricsSaveButton==null){
            lyricsSaveButton=findViewById(R.id.lyrics_save);
        }



        if (lyrics==null) {
            lyrics = findViewById(R.id.lyrics_text);
        }

        if (lyricsEdit==null)
            lyricsEdit = findViewById(R.id.lyrics_edit_text);

        if (progress==null) {
            progress = findViewById(R.id.progress);
        }

        // Default state: menu collapsed, text view shown, edit box hidden, progress bar gone. The
        // isInEdit branch below may override it.
        expandableMenuLayout.setExpanded(false);
        lyrics.setVisibility(View.VISIBLE);
        lyricsEdit.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.GONE);

        // During an edit, the text view is set to GONE rather than INVISIBLE so it takes no space,
        // and the edit box gets focus.
        if (isInEdit){
            lyrics.setVisibility(View.GONE);
            lyricsEdit.setVisibility(View.VISIBLE);
            lyricsEdit.requestFocus();
        }else{
            lyrics.setVisibility(View.VISIBLE);
            lyricsEdit.setVisibility(View.INVISIBLE);
        }

        // The icon is chosen from the state before toggle() runs. An expanded menu is about to
        // collapse and so gets the "more" icon; a collapsed one gets the close icon.
        lyricsMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandableMenuLayout.isExpanded()){
                    menuOpen();
                }else{
                    menuClose();
                }

                // Hides the soft keyboard so it does not cover the menu while the menu opens.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lyricsEdit.getWindowToken(), 0);
                expandableMenuLayout.toggle();
            }
        });

        lyricsEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isInEdit = true;
                lyrics.setVisibility(View.INVISIBLE);
                lyricsEdit.setVisibility(View.VISIBLE);
                // toString() drops the spans, so the edit box holds plain text and any HTML
                // formatting from the loaded lyrics is lost.
                lyricsEdit.setText(lyrics.getText().toString());
                lyricsEdit.requestFocus();
                menuOpen();
                expandableMenuLayout.setExpanded(false);
            }
        });

        lyricsFindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches for whichever song is currently stored, with toasts enabled so the user
                // hears why a search did not start.
                lookForLyricsOnline(song,true);
                menuOpen();
                expandableMenuLayout.setExpanded(false);
            }
        });

        lyricsSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(lyricsEdit.getWindowToken(), 0);
                // The save runs on the UI thread, because startUpdatingLyrics reads and writes the
                // audio file on the calling thread.
                startUpdatingLyrics(lyricsEdit.getText().toString());
                menuOpen();
                expandableMenuLayout.setExpanded(false);
                // Back is pressed only after the save call has returned, so the lyrics are already
                // stored when the screen closes.
                if (closeAfterEdit) {
                    scanForActivity(getContext()).onBackPressed();
                }
            }
        });
    }

    /**
     * The tag is read on a pool thread because opening the audio file is disk I/O. Results reach
     * the views only through post().
     */
    public void loadLyrics() {
        ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
            @Override
            public void run() {
                try{
                    Tag tag = SongsQueryManager.getAudioTag(AudioFileIO.read(new File(song.getPath())), song.getPath());
                        lyricsText = tag.getFirst(FieldKey.LYRICS);
                        // An empty tag value counts as missing, just like null, and falls through
                        // to the song's own lyrics lookup.
                        if (lyricsText==null || lyricsText.length()==0) {
                            Log.d(TAG, "Lyrics is empty, try alternative..");
                            lyricsText = song.getLyrics(getContext());
                            Log.d(TAG, "lyricsText: "+lyricsText);
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                finishExistingLyricsLoad(lyricsText);
                            }
                        });

                    }catch (Exception ignored) {
                        // If reading the file or its tag throws, the song's own lyrics lookup is
                        // the only source. A failure here is only logged and leaves the progress
                        // bar as it was.
                        try{
                            final String lyricsText = song.getLyrics(getContext());
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    finishExistingLyricsLoad(lyricsText);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        });
    }


    /**
     * The song is stored even when no search starts. A search needs a non-empty artist, a
     * non-empty title and a network connection. When the artist or title is missing, a toast
     * appears only if showToast is set; when offline, nothing happens at all.
     */
    public void lookForLyricsOnline(Song song,boolean showToast) {
        if (song!=null) {
            try {
                this.song=song;
                //If GLOBAL track Artist is NULL Don't look for Details Online
                if (song.getArtist()==null || song.getArtist().length()==0){
                            if (showToast) {
                                try {
                                    Toast.makeText(getContext(),
                                            "Music Track Should Have Artist and Album To Search For Album Cover", Toast.LENGTH_LONG).show();
                                } catch (Exception ignored) {}
                            }
                } else {
                            if (song.getTitle() == null || song.getTitle().length() == 0) {
                                if (showToast) {
                                    try {
                                        Toast.makeText(getContext(),
                                                "Music Track Should Have Artist and Album To Search For Album Cover", Toast.LENGTH_LONG).show();
                                    } catch (Exception ignored) {}
                                }
                            } else {
                            if (!NetworkHelper.isNetworkOffline(getContext())) {
                                progress.setVisibility(View.VISIBLE);
                                lyricsSearchTask();
                            }
                        }
                    }
                } catch(Exception e){
                e.printStackTrace();
                if (showToast) {
                    Toast.makeText(getContext(),
                            "Music Track Should Have Artist and Album To Search For Album Cover", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * On a pool thread, this builds the direct-search URL from the stored song's artist and title
     * and sends a GET through NetworkHelper. It parses the reply with Id3Helper.parseLyricsAnswer
     * and posts the result to finishLookingForLyricsOnline.
     */
    public void lyricsSearchTask() {
        ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
            @Override
            public void run() {
            try{
                String trackValue = song.getArtist();
                String titleValue = song.getTitle();
                // Artist and title are form-encoded (spaces become '+') so each stays in one
                // query value.
                final String url = "http://api.chartlyrics.com/apiv1.asmx/SearchLyricDirect?artist=" + URLEncoder.encode(trackValue, "UTF-8") + "&song=" + URLEncoder.encode(titleValue, "UTF-8");
                Log.d("checkForMissingLyricsTask", "URL - " + url);

                    String[] tempResponse = NetworkHelper.createGETRequest(getContext(), url, null);
                    // When the request returns null, nothing is posted back to the view.
                    if (tempResponse != null) {
                        // Index 0 carries the status and index 1 the body
                        if (!tempResponse[0].equalsIgnoreCase("error")) {
                            try{
                                final String responseFromServer = tempResponse[1];
                                Log.d("Response From Server On Existing Detilas", responseFromServer);
                                final String lyricsText = Id3Helper.parseLyricsAnswer(responseFromServer);
                                Log.d(TAG, "lyrics: "+lyrics);
                                               // The parsed text goes back through post() because
                                               // only the UI thread may touch the views.
                                               post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       finishLookingForLyricsOnline(lyricsText);
                                                   }
                                               });


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // a failed search finds no lyrics, which hides the progress bar
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    finishLookingForLyricsOnline("");
                                }
                            });
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }


    /**
     * Gestures are disabled exactly while the reported visibility is VISIBLE. This callback also
     * fires when an ancestor's visibility changes, and changedView is then that ancestor.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try {
            // Skipped in the layout editor preview, where the shared Constants should not be
            // changed.
            if (!isInEditMode()) {
                Constants.disableGestures = (visibility==View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSong(Song song) {
        this.song = song;
    }



    /**
     * A null song is ignored. Setup clears the previous lyrics before loading so stale text is not
     * shown. loadLyrics sits outside the try, so it runs only when setup succeeded.
     */
    public void showLyrics(Song song,boolean closeAfterEdit) {

        if (song==null) return;

        try{
            this.closeAfterEdit = closeAfterEdit;
            setSong(song);
            setVisibility(VISIBLE);
            initLyricsViews();
            lyrics.setText("");
            Constants.disableGestures=true;
        }catch (Exception e){
            e.printStackTrace();
            PlayerUiHelper.showSpecialToast(getContext(),"This media file might be corrupted or not supported..");
            hideLyrics();
            Constants.disableGestures=false;
            return;
        }
        loadLyrics();
    }

    /**
     * Runs on the calling thread. It writes the lyrics tag with jaudiotagger, committing and then
     * writing the file. If any step throws, the lyrics are stored through SongsQueryManager
     * instead. Both failures are swallowed, so edit mode always ends and finishUpdatingLyrics
     * always runs, even when neither store succeeded.
     */
    public void startUpdatingLyrics(final String lyricsString) {
        try {
            Log.d(TAG, "startUpdatingLyrics: "+ lyricsString);
            progress.setVisibility(View.VISIBLE);
            try{
                    AudioFile file = AudioFileIO.read(new File(song.getPath()));
                    Log.d(TAG, lyricsString);
                    Tag tag =SongsQueryManager.getAudioTag(file, song.getPath());
                    tag.setField(FieldKey.LYRICS,lyricsString);
                    file.commit();
                    AudioFileIO.write(file);

                }catch (Exception ignored){
                    //tag could not be written, store the lyrics through the songs manager instead
                    try{SongsQueryManager.updateSongLyrics(getContext(),song,lyricsString);}
                    catch (Exception e1){e1.printStackTrace();}
                }
                // Edit mode must be cleared before finishUpdatingLyrics, so that later
                // initLyricsViews calls show the text view again.
                isInEdit = false;
                finishUpdatingLyrics(lyricsString);
        } catch (Exception e) {
            // Reached only when something outside the two storage attempts throws, such as the
            // progress bar lookup.
            PlayerUiHelper.showSpecialToast(getContext(),"This media file might be corrupted or not supported..");
            e.printStackTrace();
        }
    }
}
