/*
 * Displays one radio station row from a StreamingPlaylistItem, in one of two forms. setStation
 * fills a compact row whose vote count follows the "hide_vote" setting. setBigStation fills a
 * larger card with bigger text, the icon, the tags and a double-tap vote gesture. Both forms call
 * setTexts for the title, the 528hz badge and the bitrate label. setPlay shows or stops the
 * visualiser bars depending on the global player state, and reVote redraws the count after the
 * item changes. Tapping the vote card and double-tapping the big card both call
 * StreamingHelper.voteForRadioStation with the bound item.
 */
package view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import managers.stream.StreamingHelper;

import objects.Constants;
import objects.StreamingPlaylistItem;

import view.containers.MaterialRippleRelativeLayout;

public class RadioStationView extends RelativeLayout {

    private static String TAG = RadioStationView.class.getName();

    public TextView songText, votes, badge432, bitrate;
    private TextView songTags;
    public CardView votesCardView;

    public ImageView songPhoto, songPhotoSquare, votesImage;
    public SubLabelView subLabelView;
    public MaterialRippleRelativeLayout songMainLayout;
    private GestureDetector mGestureDetector;
    private GestureListener mGestureListener;
    /**
     * The clickable field is never read or written here.
     */
    private boolean clickable;
    /**
     * Set to true only by setBigStation and never cleared; setPlay animates the bars only when it
     * is true.
     */
    private boolean bigStation;
    public VisualiserBarsView visualiserBarsView;

    /**
     * Bound item; null until setStation or setBigStation receives a non-null item, and a vote
     * click made before that passes null.
     */
    private StreamingPlaylistItem streamingPlaylistItem;

    public RadioStationView(Context context) {
        super(context);
        init();
    }

    public RadioStationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadioStationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the row layout into this view, binds the child views and hides the badge, vote card
     * and bitrate until an item is bound.
     */
    private void init() {
        inflate(getContext(), R.layout.view_radio_station, this);

        songText = (TextView) findViewById(R.id.song_title);
        songTags = (TextView) findViewById(R.id.song_tags);

        songPhoto = (ImageView) findViewById(R.id.song_icon);
        songPhotoSquare = (ImageView) findViewById(R.id.song_icon_square);
        songMainLayout = (MaterialRippleRelativeLayout) findViewById(R.id.song_rl);
        votesCardView = (CardView) findViewById(R.id.votes_container);
        votes = (TextView) findViewById(R.id.votes);
        votesImage = (ImageView) findViewById(R.id.votes_image);

        badge432 = (TextView) findViewById(R.id.badge_432);
        bitrate = (TextView) findViewById(R.id.bitrate);

        subLabelView = (SubLabelView) findViewById(R.id.sub_label_radio_station);

        visualiserBarsView = (VisualiserBarsView) findViewById(R.id.play_visualiser);

        badge432.setVisibility(GONE);
        votesCardView.setVisibility(GONE);
        bitrate.setVisibility(GONE);

        mGestureListener = new GestureListener();
        // The null handler makes the detector use the current thread's looper, and the final true
        // makes it ignore multitouch gestures.
        mGestureDetector = new GestureDetector(getContext(), mGestureListener, null, true);

        votesCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                StreamingHelper.voteForRadioStation(getContext(), null, streamingPlaylistItem, -1);
            }
        });
    }

    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * Requires a bound item; both callers return early on null before calling it.
     */
    private void setTexts(){
        songText.setText(streamingPlaylistItem.getItemName());

        try{
            String title;
            // Compares this station's own name, so each row's badge matches its station only.
            if (Constants.selectedSongToPlay !=null){
                title = streamingPlaylistItem.getItemName();
            }else {
                title = streamingPlaylistItem.getItemName();
            }
            // The match ignores case, so "Relax 528Hz" shows the badge, while a name without
            // "528hz" hides it.
            if (title.toLowerCase().contains("528hz")){
                Log.d(TAG,"Playlist Title: " + title);
                badge432.setText("528hz");
                badge432.setVisibility(VISIBLE);
            }else {
                badge432.setVisibility(GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
            badge432.setVisibility(GONE);
        }

        // A bitrate of 128 shows "128Kbps"; zero or a negative value hides the label.
        if (streamingPlaylistItem.getItemBitRate() > 0){
            bitrate.setVisibility(VISIBLE);
            bitrate.setText(streamingPlaylistItem.getItemBitRate() + "Kbps");
        }else {
            bitrate.setVisibility(GONE);
        }
        songText.setVisibility(VISIBLE);
    }

    public StreamingPlaylistItem getStreamingPlaylistItem() {
        return streamingPlaylistItem;
    }

    /**
     * Returns without change until an item is bound; otherwise it writes the bound item's current
     * vote count into the label.
     */
    public void reVote(){
        if (streamingPlaylistItem == null){
            return;
        }
        Log.d(TAG, "vote: " + streamingPlaylistItem.getItemVotes());
        votes.setText("" + streamingPlaylistItem.getItemVotes());
    }

    /**
     * Unlike setStation, this form always shows the vote card with its image and hides the
     * sub-label.
     */
    public void setBigStation(final StreamingPlaylistItem streamingPlaylistItem){
        if (streamingPlaylistItem == null){
            return;
        }
        bigStation = true;
        this.streamingPlaylistItem = streamingPlaylistItem;
        setTexts();

        Log.d(TAG,"name: " + streamingPlaylistItem.getItemName());
        Log.d(TAG,"url: " + streamingPlaylistItem.getItemUrl());
        Log.d(TAG,"favicon: " + streamingPlaylistItem.getItemUrl());
        Log.d(TAG,"bitrate: " + streamingPlaylistItem.getItemBitRate());

        songPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getDimension already returns pixels, so the sizes are applied with COMPLEX_UNIT_PX to
        // avoid scaling them a second time.
        badge432.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.alexfu.countdownview.R.dimen.sub_text_size));
        bitrate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.alexfu.countdownview.R.dimen.sub_text_size));
        votes.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.alexfu.countdownview.R.dimen.sub_text_size));
        songText.setMaxLines(2);
        songText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.alexfu.countdownview.R.dimen.indicator_text));
        subLabelView.setVisibility(GONE);
        votesCardView.setVisibility(VISIBLE);
        votesImage.setVisibility(VISIBLE);
        votes.setText("" + streamingPlaylistItem.getItemVotes());

        // Every touch is passed to the gesture detector, and returning true consumes it, so the
        // ripple layout's own onTouchEvent never receives these events.
        songMainLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mGestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // If the colour, image or tags step throws, the error is printed and the remaining steps
        // in this block are skipped. A null tag value prints as "null" because of the string
        // concatenation.
        try {
            songPhoto.setBackgroundColor(Constants.primaryColor);
            songPhotoSquare.setBackgroundColor(Constants.primaryColor);
            setImage(streamingPlaylistItem.getItemIcon());
            songTags.setVisibility(VISIBLE);
            songTags.setText(streamingPlaylistItem.getItemTags() + "");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Glide loads the image URL centre-cropped into songPhoto and shows the player icon if loading
     * fails. An exception thrown while starting the request is printed, and the previous image
     * stays.
     */
    public void setImage(String image){
        try{
            Glide.with(getContext())
                    .load(image)
                    .error(R.mipmap.player_icon_small_color)
                    .centerCrop()
                    .into(songPhoto);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setNotPlay(){
        visualiserBarsView.stopBars();
    }

    /**
     * The bars appear only for a big station while a player exists and is playing, and only when
     * the selected song's path equals the given path. In every other case the bars are hidden and
     * stopped.
     */
    public void setPlay(String path){
        if (bigStation && Constants.player!=null && Constants.player.isPlayerPlaying() && Constants.selectedSongToPlay!=null){
            if (Constants.selectedSongToPlay.getPath().equals(path)){
                Log.d(TAG,"Tint on Station");
                visualiserBarsView.setVisibility(VISIBLE);
                visualiserBarsView.animateBars();
            }else{
                visualiserBarsView.setVisibility(GONE);
                setNotPlay();
            }
        }else{
            visualiserBarsView.setVisibility(GONE);
            setNotPlay();
        }
    }

    /**
     * Writes the vote count in both branches, so the label already holds the current number
     * whether or not the "hide_vote" flag hides the card. The vote image stays hidden in this
     * compact form.
     */
    public void setStation(StreamingPlaylistItem streamingPlaylistItem){
        if (streamingPlaylistItem == null){
            return;
        }
        this.streamingPlaylistItem = streamingPlaylistItem;
        setTexts();

        if (!Constants.localDataBase.getBoolean("hide_vote")){
            votesCardView.setVisibility(VISIBLE);
            votesImage.setVisibility(GONE);
            votes.setText("" + streamingPlaylistItem.getItemVotes());
        }else {
            votesCardView.setVisibility(GONE);
            votesImage.setVisibility(GONE);
            votes.setText("" + streamingPlaylistItem.getItemVotes());
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap on the big card sends the same vote call as tapping the vote card.
            Log.d(TAG,"try vote double");
            StreamingHelper.voteForRadioStation(getContext(), null, streamingPlaylistItem, -1);
            return true;
        }
    }
}
