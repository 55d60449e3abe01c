/*
 * Shows a card previewing the song that will play next, and opens the full up-next list when the
 * card is tapped. Construction inflates the layout, looks up the child views and colors them from
 * the stored theme setting. decideNextSong either starts a background load or hides the card, and
 * finishDecidingNextSong turns a song id into a visible card that nextSongInit fills a second
 * later. The parent of this view must be a RelativeLayout, because visibility is toggled on it
 * through a cast. Most failures are caught and printed rather than thrown.
 */
package view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import managers.data.ArrayHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;

public class NextSongView extends CardView {
    /**
     * Tag for the debug log lines in decideNextSong, finishDecidingNextSong and nextSongInit.
     */
    private static String TAG = "view.custom.NextSongView";
    public LinearLayout songMainLayout;
    private View convertView;
    private TextView nextSongTitle, songText, track_number, songArtist, songQueue;
    private AppCompatTextView overrideSong;
    private ImageView songPhoto, moreButton, moreButtonAlt;
    private RelativeLayout songPhotoContainer;
    private VisualiserBarsView equalizer;
    private LinearLayout moreContainer;
    private MaterialRippleRelativeLayout moreAltContainer,moreInnerContainer;
    /**
     * All three constructors run the same init, so the view is set up the same way whether it is
     * created in code or inflated from XML.
     */
    public NextSongView(Context context) {
        super(context);
        init();
    }

    public NextSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NextSongView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Loads a string resource and, when Constants.whichPitch equals the NONE or the LOVE switch
     * value, replaces every "432" in it with "528". For any other value the text is returned as
     * loaded. For example, a text reading "432 Hz" becomes "528 Hz" under NONE.
     */
    private String getStringByVersion(int resId) {
        String replace = getContext().getString(resId);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            replace = replace.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            replace = replace.replaceAll("432", "528");
        }
        return replace;
    }

    private void init() {
        // inflate with this as root returns this card itself
        CardView cardLayout = (CardView) inflate(getContext(), R.layout.view_next_song, this);

        // Only the main layout and the song row are looked up on the card. All other children are
        // found inside the song row (convertView).
        songMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        convertView = (View) findViewById(R.id.song_layout);
        nextSongTitle = convertView.findViewById(R.id.next_song_title);
        songText = convertView.findViewById(R.id.songTitle);
        songArtist = convertView.findViewById(R.id.songArtist);
        songPhotoContainer = convertView.findViewById(R.id.song_icon_container);
        songPhoto = convertView.findViewById(R.id.song_icon);
        // The photo background uses the app's primary color, which shows until Glide sets an image
        // or the error icon.
        songPhoto.setBackgroundColor(Constants.primaryColor);
        equalizer = (VisualiserBarsView) convertView.findViewById(R.id.play_visualiser);
        songQueue = (TextView) convertView.findViewById(R.id.songQueue);
        track_number = convertView.findViewById(R.id.track_number);
        // The track number starts hidden. nextSongInit changes only its text, not its visibility.
        track_number.setVisibility(View.GONE);
        overrideSong = convertView.findViewById(R.id.bypassSong);
        moreContainer = convertView.findViewById(R.id.more_container);
        moreAltContainer = convertView.findViewById(R.id.more_alt_container);
        moreButtonAlt = convertView.findViewById(R.id.more_alt);
        // A stored main_theme_color of 0 selects a dark card with light text, and any other value
        // selects a light card with dark text. In both cases the queue and bypass labels use the
        // lighten or darken screen color instead of plain light or dark.
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            cardLayout.setCardBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            track_number.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            songQueue.setTextColor(ContextCompat.getColor(getContext(), R.color.lighten_screen_light));
            overrideSong.setTextColor(ContextCompat.getColor(getContext(), R.color.lighten_screen_light));
        } else {
            cardLayout.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.lighten_screen_light));
            songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            track_number.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            songQueue.setTextColor(ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.darken_screen_light));
            overrideSong.setTextColor(ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.darken_screen_light));

        }
        // Both the song row and the main layout open the up-next list, so a tap anywhere on the
        // card works.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextList();
            }
        });
        songMainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextList();
            }
        });
    }

    /**
     * Casts the context to Main to reach the big player's inner container, sets its next-list
     * adapter, then expands the expandable layout. If the context is not a Main or a fragment
     * field is null, the exception is printed and nothing opens.
     */
    private void showNextList() {
        try {
            ((Main) getContext()).bigPlayerFragment.bigInnerContainerView.setNextListAdapter();
            ((Main) getContext()).bigPlayerFragment.bigInnerContainerExpandableLayout.expand();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a selected song, starts the async manager with the LOAD_NEXT_SONG type and no extra
     * arguments. With no selected song, hides the parent so no empty card is shown.
     */
    public void decideNextSong() {
        Log.d(TAG, "decideNextSong");
        if (Constants.selectedSongToPlay != null) {
            IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue(), null, null);
        } else {
            ((RelativeLayout) getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Looks songId up through ArrayHelper. If a song is found, the parent becomes visible at once
     * and the card is filled 1000 ms later through postDelayed, which runs on this view's UI
     * thread. An unknown id, or any exception, hides the parent. The reference is only passed on
     * so nextSongInit can use it for Glide.
     */
    public void finishDecidingNextSong(final WeakReference<Main> reference, String songId) {
        try {
            Log.d(TAG,"finishDecidingNextSong - " + songId);
            final Song songToBeNext = ArrayHelper.getSongFromId(songId);
            if (songToBeNext != null) {
                ((RelativeLayout) getParent()).setVisibility(View.VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextSongInit(reference, songToBeNext);
                    }
                }, 1000L);
            } else {
                ((RelativeLayout) getParent()).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((RelativeLayout) getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the heading. Nothing in this class shows it again.
     */
    public void hideNextSongTitle() {
        nextSongTitle.setVisibility(View.GONE);
    }

    /**
     * Fills the card from the song. The queue badge shows "1" whenever the queue is non-empty, and
     * it is hidden when the queue is null or empty. The bypass label's resource is chosen by the
     * song's override flag.
     */
    public void nextSongInit(final WeakReference<Main> reference, final Song song) {
        try {
            if (Constants.queueList!=null&&!Constants.queueList.isEmpty()){
                songQueue.setVisibility(View.VISIBLE);
                songQueue.setText("1");
            }else{
                songQueue.setVisibility(View.GONE);
            }
            songText.setText(song.getTitle());
            songArtist.setText(song.getArtist());

            if (song.isOverride432()){
                overrideSong.setText(getStringByVersion(R.string.bypass_440));
            }else{
                overrideSong.setText(getStringByVersion(R.string.bypass_432));
            }
            // Values of -1 and 0 count as no track number, so the text from the previous song is
            // left in place.
            if (song.getNumber() != -1 && song.getNumber() != 0) {
                track_number.setText(String.valueOf(song.getNumber()));
            }
            // Image loading has its own try, so a Glide failure still leaves the title, artist and
            // labels set.
            try {
                Log.d(TAG,"Set Next Song Image - " + song.getAlbumId());
                List<Song> list = new LinkedList<>();
                list.add(song);
                // Clears any earlier request into songPhoto, so an older load cannot overwrite
                // this song's art. The new load shows a half-size thumbnail first and falls back
                // to the small player icon on error.
                Glide.with(getContext()).clear(songPhoto);
                Glide.with(reference.get())
                        .load(song.getAlbumArtForDisplay())
                        .thumbnail(0.5f)
                        .error(R.mipmap.player_icon_small_color)
                        .into(songPhoto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
