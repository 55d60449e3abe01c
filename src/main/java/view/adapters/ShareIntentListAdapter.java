/*
 * Lists share targets in an ArrayAdapter, with each row showing the application label and icon
 * that the PackageManager gives for a ResolveInfo. When the context is the Main activity, getView
 * inflates a new row from layoutId on every call. With any other context it returns convertView
 * unchanged, which may be null.
 */
package view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {
    	
    	/** The context. */
	private Context context;
    	
    	/** The arrows. */
	boolean[] arrows;
    	
    	/** The items. */
	LinkedList<ResolveInfo> items;
    	
    	/** The layout id. */
	int layoutId;
    	
    	/**
	 * Instantiates a new view adapter.
	 * 
	 * @param context
	 *            the context
	 * @param layoutId
	 *            the layout id
	 * @param items
	 *            the items
	 */
	public ShareIntentListAdapter(Context context, int layoutId, LinkedList<ResolveInfo> items) {
	    super(context, layoutId, items);
	    this.context = context;
	    this.items = items;
	    this.layoutId = layoutId;
	}
    	
    	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	@SuppressLint("ViewHolder")
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		// The inflater is taken from the Main activity, so rows are built only when the adapter
		// was created with that activity.
		if (context instanceof Main) {
		    LayoutInflater inflater = ((Main)context).getLayoutInflater();
		    // A new row is inflated on each call with no parent and convertView is not reused,
		    // which is why the ViewHolder lint warning is suppressed.
		    view = inflater.inflate(layoutId, null);
		    TextView label=(TextView) view.findViewById(R.id.shareTitle);
		    label.setText(items.get(pos).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
		    ImageView image=(ImageView) view.findViewById(R.id.shareView);
		    image.setImageDrawable(items.get(pos).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
		}
		return view;
	}

}
