/*
 * Shows radio stations as square tiles. Each position has its own view type, so onCreateViewHolder
 * builds one holder per station and sets everything fixed there: station data, icon, lock label
 * and click handlers. onBindViewHolder only refreshes the vote count, the "now playing" tint and
 * the visualizer bars. How many stations are unlocked depends on Constants.subscriptionActivated.
 * The playing state comes from Constants.selectedSongToPlay and Constants.player.
 */
package view.adapters.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alexfu.countdownview.R;
import com.bumptech.glide.Glide;

import java.util.List;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.StreamingPlaylistItem;

import view.custom.RadioStationView;

public class RadioStationsAdapter extends RecyclerView.Adapter<RadioStationsAdapter.ViewHolder> {

    private static String TAG = RadioStationsAdapter.class.getName();

    /**
     * Stored by setSelectedPosition; the starting -1 is a value that method never stores, because
     * it rejects negatives.
     */
    private int selectedPosition = -1;
    /**
     * Starts at the trial limit until the first holder creation recomputes it.
     */
    private int stationsNumber = Constants.trialStationsMax;
    private Context context;
    private List<StreamingPlaylistItem> radioStations;
    private OnItemClickListener listener;
    private boolean showVotes;

    public RadioStationsAdapter (Context context, OnItemClickListener listener, List<StreamingPlaylistItem> radioStations) {
        this.context = context;
        this.radioStations = radioStations;
        this.listener = listener;
    }

    public RadioStationsAdapter (Context context, OnItemClickListener listener, List<StreamingPlaylistItem> radioStations, boolean showVotes) {
        this.context = context;
        this.radioStations = radioStations;
        this.listener = listener;
        this.showVotes = showVotes;
    }



    /**
     * Makes the station view a square of the given pixel size with equal side margins. Its layout
     * params must be RelativeLayout params, or the cast throws.
     */
    private void decideViewSize (RadioStationView convertView, int measures) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) convertView.getLayoutParams();
        layoutParams.height = measures;
        layoutParams.width = measures;
        layoutParams.rightMargin = (int) getContext().getResources().getDimension(R.dimen.margins_light_theme);
        layoutParams.leftMargin = (int) getContext().getResources().getDimension(R.dimen.margins_light_theme);

        convertView.setLayoutParams(layoutParams);
    }

    public Context getContext() {
        return context;
    }


    public StreamingPlaylistItem getItem(int position) {
        return radioStations.get(position);
    }

    @Override
    public int getItemCount() {
        return radioStations.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by view type. Using the position as the type means a holder
        // is only reused at its own position, so every station gets its own holder.
        return position;
    }


    public List<StreamingPlaylistItem> getItems () {
        return radioStations;
    }


    public void hideVisualizer (ViewHolder holder) {
        try {
            // Failures here, such as a missing bars view, are printed and ignored.
            holder.radioStationView.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // A holder comes back for its own station only, so a bind just brings its vote count
            // up to date (RadioPage notifies the row after a vote).
            holder.radioStationView.reVote();

            // A station counts as current when the song chosen to play has the station's URL as
            // its path, or when the station is flagged selected; its photo is then shown at half
            // opacity.
            if ((Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getPath().equals(getItem(position).getItemUrl())) || (getItem(position).isSelected())) {
                Log.d(TAG, "Tint on Station");
                holder.radioStationView.songPhotoSquare.setAlpha(0.5f);
                // Bars animate only when a player exists and is playing; a current station whose
                // playback is paused gets its bars stopped.
                if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                    showVisualizer(holder);
                } else {
                    hideVisualizer(holder);
                }
            } else {
                // Restores full opacity when the station is no longer the current one.
                holder.radioStationView.songPhotoSquare.setAlpha(1.0f);
            }

        } catch (Exception e) {e.printStackTrace();}
    }

    // The view type is the item position (see getItemViewType)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.pelvinix.music_pitcher.R.layout.item_radio_station, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        try {
            // This is recomputed for every new holder, so a subscription change affects holders
            // created later, while holders already built keep their label.
            stationsNumber = Constants.subscriptionActivated ? Constants.stationsMax : Constants.trialStationsMax;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The comparison includes the limit itself. With a limit of 5, positions 0 to 5 (six
        // stations) are unlocked, and position 6 onward is dimmed and labeled.
        if (viewType <= stationsNumber) {
            holder.radioStationView.subLabelView.setVisibility(View.GONE);
            holder.radioStationView.songMainLayout.setAlpha(1f);
        } else {
            holder.radioStationView.subLabelView.setVisibility(View.VISIBLE);
            holder.radioStationView.songMainLayout.setAlpha(0.5f);
        }

        // Station tiles use the square photo; the round one stays hidden.
        holder.radioStationView.songPhoto.setVisibility(View.GONE);
        holder.radioStationView.songPhotoSquare.setVisibility(View.VISIBLE);
        holder.radioStationView.setStation(getItem(viewType));
        setOneTimeViewAlbumCover(holder, viewType);
        holder.radioStationView.songMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Clicked on Station");
                if (listener != null) {
                    // viewType is reported as the position, since the two are always equal here.
                    listener.onItemClick(RadioStationsAdapter.this, viewType, getItem(viewType));
                }
            }
        });

        holder.radioStationView.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "try context");
                if (listener != null) {
                    listener.onItemLongClick(RadioStationsAdapter.this, viewType, getItem(viewType));
                }
                return true;
            }
        });



        return holder;
    }

    public void setOneTimeViewAlbumCover (ViewHolder holder, int position) {
        try {
            // If the station icon fails to load, the app's small player icon is shown instead.
            Glide.with(getContext()).load(getItem(position).getItemIcon())
                    .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                    .into(holder.radioStationView.songPhotoSquare);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void setSelected (final ViewHolder holder) {
        // Grows the tile to the button_onright_size dimension, the same size every new holder
        // starts at.
        decideViewSize(holder.radioStationView, (int) getContext().getResources().getDimension(R.dimen.button_onright_size));
    }


    public void setSelectedPosition (int position) {
        // Negative positions are ignored; otherwise notifyItemChanged makes RecyclerView rebind
        // that one row.
        if (position < 0) {return;}
        this.selectedPosition = position;
        notifyItemChanged(position);
    }

    public void showVisualizer (ViewHolder holder) {
        try {
            // Bars animate only when the "visualiser_select" preference is 0; any other value
            // stops them.
            if (Constants.localDataBase.getInt("visualiser_select") == 0) {
                holder.radioStationView.visualiserBarsView.animateBars();
            } else {
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unSelectPosition (final ViewHolder holder) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.radioStationView.songPhoto.getLayoutParams();
        // Shrinks the tile to the smaller button_onmiddle_size dimension.
        decideViewSize(holder.radioStationView, (int) getContext().getResources().getDimension(R.dimen.button_onmiddle_size));
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        RadioStationView radioStationView;

        public ViewHolder(View convertView) {
            super(convertView);

            radioStationView = (RadioStationView) convertView.findViewById(com.pelvinix.music_pitcher.R.id.radio_station_view);
            // Every new holder starts at button_onright_size.
            decideViewSize(radioStationView, (int) getContext().getResources().getDimension(R.dimen.button_onright_size));
        }
    }



}
