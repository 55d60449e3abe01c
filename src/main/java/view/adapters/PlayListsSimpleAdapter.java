/*
 * Binds a LinkedList of PlayList entries to RecyclerView rows inflated from
 * item_playlist_detailed, one row per entry in list order. onCreateViewHolder inflates a row and
 * the nested ViewHolder caches its child views. onBindViewHolder then styles the row from the
 * entry's id and the stored main_theme_color setting, and wires tap, long-press and more-button
 * handlers that report to the OnItemClickListener given to the constructor. Entries whose id
 * matches the CREATE or PLAY_NEXT id get their own icon and have the more button hidden.
 */
package view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.PlayList;

import view.containers.MaterialRippleRelativeLayout;

public class PlayListsSimpleAdapter extends RecyclerView.Adapter<PlayListsSimpleAdapter.ViewHolder> {
    private static final String TAG = PlayListsSimpleAdapter.class.getName();
    private LinkedList<PlayList> playlists;
    private Context context;
    private int resId;
    /**
     * May be null; every handler checks it before calling, so with no listener taps do nothing.
     */
    private OnItemClickListener listener = null;


    public PlayListsSimpleAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<PlayList> objects) {
        super();
        this.context = context;
        // The caller's list is kept itself rather than copied, so edits the caller makes appear
        // after a notify call.
        playlists = objects;
        resId = resource;
        this.listener = listener;
    }


    /**
     * Looks up each child view once per inflated row, so binding a recycled row does no
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView playlistIcon;
        MaterialRippleRelativeLayout songMainLayout;
        TextView playlistName;
        TextView playListCount;
        MaterialRippleRelativeLayout moreAltContainer;
        ImageView moreButton;

        /**
         * Instantiates a new view holder.
         *
         * @param convertView
         *            the convert view
         */
        public ViewHolder(View convertView) {
            super(convertView);
            songMainLayout = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.song_rl);
            playlistIcon = (ImageView) convertView.findViewById(R.id.list_icon);
            playlistName = (TextView) convertView.findViewById(R.id.playListName);
            playListCount = (TextView) convertView.findViewById(R.id.playListCount);

            moreAltContainer = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.more_alt_container);
            moreButton = (ImageView) convertView.findViewById(R.id.more_alt);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_playlist_detailed, parent, false);
        final ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.playlistIcon.setColorFilter(Constants.primaryColor);
            // The count text is the songs string, run through getStringByVersion, plus the entry's
            // number; for example, 12 songs gives "<songs text> - 12".
            holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + getItem(position).getNumber());
            holder.playListCount.setVisibility(View.VISIBLE);
            holder.moreAltContainer.setVisibility(View.VISIBLE);
            // Ids are strings, so the enum value is turned into its decimal text with
            // String.valueOf before the equals test.
            if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()))){
                // The glow animation runs only when this CREATE row is the sole entry in the list,
                // meaning no other playlists are listed.
                if (playlists.size() == 1)
                    holder.playlistName.startAnimation(AnimationUtils.loadAnimation(this.context, com.pelvinix.appumslibrary.R.anim.three_times_glow));
                // The CREATE row shows the number of entries minus one, leaving itself out; with 4
                // entries it reads "<playlists text> - 3".
                holder.playListCount.setText(getStringByVersion(R.string.playlists) + " - " + (getItemCount() - 1));
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                Glide.with(getContext()).load(R.drawable.play_list_add).into(holder.playlistIcon);
            } else if (getItem(position).getId().equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))){
                // These visibility changes are undone at the start of every bind, so a recycled
                // holder shows the count and the more button again for ordinary rows.
                holder.playListCount.setVisibility(View.INVISIBLE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                Glide.with(getContext()).load(R.drawable.play_list_next).into(holder.playlistIcon);
            }
            // Theme value 0 picks light text and the plain more icon; any other value picks dark
            // text and the black icon.
            if (Constants.localDataBase.getInt("main_theme_color") == 0){
                holder.moreButton.setImageResource(R.drawable.more_button);
                holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.moreButton.setImageResource(R.drawable.more_button_black);
                holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
            holder.playlistName.setText(playlists.get(position).getName());
            // The position is captured at bind time, and the handler reports that position
            // together with the entry found there at tap time.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(PlayListsSimpleAdapter.this, position, getItem(position));
                    }
                }
            });

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onItemLongClick(PlayListsSimpleAdapter.this, position, getItem(position));
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if (listener != null) {
                    // The more button reports through onItemLongClick, so it leads to the same
                    // handling as a long press on the row.
                    listener.onItemLongClick(PlayListsSimpleAdapter.this, position, getItem(position));
                }
                }
            });

        } catch (Exception e) {
            // Any exception while binding is printed, and the row keeps whatever state was set
            // before the failure.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    private PlayList getItem(int position) {
        return playlists.get(position);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Loads the string resource; when whichPitch equals the NONE or the LOVE value, every "432" in
     * it becomes "528". Otherwise the text is returned as loaded.
     */
    private String getStringByVersion(int resId) {
        String playing = getContext().getString(resId);
        if (Constants.whichPitch == Constants.WHICH_PITCH.NONE.getValue())
            playing = playing.replaceAll("432", "528");
        else if (Constants.whichPitch == Constants.WHICH_PITCH.LOVE.getValue())
            playing = playing.replaceAll("432", "528");
        return playing;
    }
}
