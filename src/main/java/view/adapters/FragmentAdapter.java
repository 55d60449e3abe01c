/*
 * Pager adapter that builds the main screen's tab fragments by position and keeps track of the
 * instances the pager currently holds. getItem creates a new fragment for a position,
 * instantiateItem records the instance the pager returns in a SparseArray, and destroyItem removes
 * it, so the typed getters can reach live fragments through getRegisteredFragment.
 */
package view.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import fragments.AlbumsFragment;
import fragments.ArtistsFragment;
import fragments.FoldersFragment;
import fragments.MainFragment;
import fragments.PlayListFragment;
import fragments.RadioFragment;

import objects.Constants;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    private String TAG = FragmentAdapter.class.getName();
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return Constants.NUM_PAGES;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "Get Fragment Index - " + position);
        // Positions are matched against the TYPE_FRAGMENT values; a position matching none of them
        // falls back to a new MainFragment.
        return position == Constants.TYPE_FRAGMENT.ALL_SONGS.getValue() ? new MainFragment() :
                position == Constants.TYPE_FRAGMENT.ALBUMS.getValue() ? new AlbumsFragment() :
                        position == Constants.TYPE_FRAGMENT.ARTISTS.getValue() ? new ArtistsFragment() :
                                position == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue() ? new PlayListFragment() :
                                        position == Constants.TYPE_FRAGMENT.FOLDERS.getValue() ? new FoldersFragment() :
                                                position == Constants.TYPE_FRAGMENT.RADIO.getValue() ? new RadioFragment() : new MainFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return an already existing fragment instead of calling getItem, so
        // the returned object, not a new one, is what gets recorded.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped before the base call so the map never refers to a fragment the
        // pager is discarding.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // With nothing registered for the position, a fresh fragment from getItem is returned; it
        // is neither stored in the map nor added to the pager.
        return registeredFragments.get(position) == null ? getItem(position) : registeredFragments.get(position);
    }

    public MainFragment getMainFragment() {
        // Each typed getter casts the result, relying on getItem mapping every TYPE_FRAGMENT value
        // to the matching fragment class.
        return(MainFragment) getRegisteredFragment(Constants.TYPE_FRAGMENT.ALL_SONGS.getValue());
    }

    public AlbumsFragment getAlbumsFragment() {
        return(AlbumsFragment) getRegisteredFragment(Constants.TYPE_FRAGMENT.ALBUMS.getValue());
    }

   public ArtistsFragment getArtistsFragment() {
        return(ArtistsFragment) getRegisteredFragment(Constants.TYPE_FRAGMENT.ARTISTS.getValue());
    }

    public PlayListFragment getPlayListFragment() {
        return(PlayListFragment) getRegisteredFragment(Constants.TYPE_FRAGMENT.PLAYLISTS.getValue());
    }

    public FoldersFragment getFoldersFragment() {
        return(FoldersFragment) getRegisteredFragment(Constants.TYPE_FRAGMENT.FOLDERS.getValue());
    }

    public RadioFragment getRadioFragment() {
        return(RadioFragment) getRegisteredFragment(Constants.TYPE_FRAGMENT.RADIO.getValue());
    }
}
