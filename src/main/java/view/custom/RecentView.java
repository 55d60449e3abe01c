/*
 * Shows a panel of recently played tracks from the menu. setRecentGridAdapter loads the recent
 * track IDs from SongsQueryManager and checks that they resolve to songs through ArrayHelper. If
 * none resolve, it closes the panel by clicking the menu's recent switch. Otherwise it builds a
 * RecentGridAdapter with this view as click listener and lays it out as a four-column grid in
 * portrait or a list in landscape. Clicking a tile opens that song's album. Several steps cast the
 * context to Main, so the view must live in that activity.
 */
package view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.PlayerUiHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.SongsQueryManager;

import objects.Constants;
import objects.Song;

import view.adapters.grid.RecentGridAdapter;
import view.containers.RecyclerContainer;

public class RecentView extends RelativeLayout implements OnItemClickListener{

    private static final String TAG = RecentView.class.getName();

    /**
     * Recent track IDs; the adapter is built on this same list, so a tile's position indexes it
     * directly.
     */
    private LinkedList<String> recentList;

    private RecyclerView recentGridRecycler;
    public RecentGridAdapter recentGridAdapter;
    public ImageView close;

    public RecentView(Context context) {
        super(context);
        init();
    }

    public RecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_recents, this);
        close = (ImageView) findViewById(R.id.dismiss_recent);
        recentGridRecycler = (RecyclerView) findViewById(R.id.recent_grid);

        // Closing is done by clicking the menu's recent switch, which requires the view's context
        // to be Main.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main)getContext()).menuView.recentSwitch.performClick();
            }
        });
    }

    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        try {
            // The clicked position is turned back into a Song by its ID. An index, lookup or cast
            // failure is printed and nothing opens.
            PlayerUiHelper.goSelectedSongAlbum(new WeakReference<>((Main) getContext()),
                    ArrayHelper.getSongFromId(recentList.get(position)), true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        // Long presses are consumed and do nothing.
        return true;
    }

    /**
     * With force set, the list is always queried again. Otherwise a cached non-empty list is
     * reused, so a cached list of five IDs with force false skips the query but still rebuilds the
     * adapter.
     */
    public void setRecentGridAdapter(boolean force) {

        try {

            if (force) {
                recentList = SongsQueryManager.getRecentMusicTracks(getContext());
                LinkedList<Song> checkList = ArrayHelper.getSongsFromIds(recentList);
                // The emptiness check uses the resolved songs, not the raw IDs, so a list whose
                // IDs match no song also closes the panel.
                if (checkList == null || checkList.isEmpty()){
                    ((Main) getContext()).menuView.recentSwitch.performClick();
                    return;
                }
            } else if (recentList == null || recentList.isEmpty()) {
                recentList = SongsQueryManager.getRecentMusicTracks(getContext());
                LinkedList<Song> checkList = ArrayHelper.getSongsFromIds(recentList);
                if (checkList == null || checkList.isEmpty()){
                    ((Main) getContext()).menuView.recentSwitch.performClick();
                    return;
                }
            }

            if (recentList != null && recentList.size() > 0) {
                recentGridAdapter = new RecentGridAdapter(getContext(),
                        this,
                        R.layout.item_recent_tile,
                        recentList);

                // Portrait uses a four-column wrap-content grid and landscape a single-column
                // list. Both set the item animator to null so rebinding does not animate.
                if (PlayerUiHelper.getScreenOrientation(new WeakReference<>((Main) getContext())) == Configuration.ORIENTATION_PORTRAIT) {

                    recentGridRecycler.setLayoutManager(new RecyclerContainer.WrapContentGridLayoutManager(getContext(), 4));
                    recentGridRecycler.setAdapter(recentGridAdapter);
                    recentGridRecycler.setItemAnimator(null);
                } else {
                    recentGridRecycler.setLayoutManager(new RecyclerContainer.WrapContentLinearLayoutManager(getContext()));
                    recentGridRecycler.setAdapter(recentGridAdapter);
                    recentGridRecycler.setItemAnimator(null);
                }

                close.setColorFilter(Constants.primaryColor);

                // Marks every item in the list as changed, so all tiles are rebound.
                recentGridAdapter.notifyItemRangeChanged(0, recentList.size());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
