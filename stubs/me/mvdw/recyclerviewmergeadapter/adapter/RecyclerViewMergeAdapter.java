// Stand-in for me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter of the
// RecyclerViewMergeAdapter library (not in any Maven registry): one androidx RecyclerView adapter
// showing the items of its added adapters one after another. Each (adapter, view type) pair gets
// its own view type; binding goes to the owning adapter with its local position, and the added
// adapters' change notifications are passed on at their offset.
package me.mvdw.recyclerviewmergeadapter.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerViewMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** view type of this adapter -> {index of the added adapter, its own view type} */
    private final List<int[]> viewTypes = new ArrayList<>();

    public void addAdapter(RecyclerView.Adapter adapter) {
        final int index = adapters.size();
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(offset(index) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(offset(index) + positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(offset(index) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(offset(index) + positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView moves one item at a time (itemCount is 1)
                notifyItemMoved(offset(index) + fromPosition, offset(index) + toPosition);
            }
        });
        notifyDataSetChanged();
    }

    /** Position of the first item of the added adapter at index. */
    private int offset(int index) {
        int offset = 0;
        for (int i = 0; i < index; i++) {
            offset += adapters.get(i).getItemCount();
        }
        return offset;
    }

    /** {index of the added adapter, local position} of a position of this adapter */
    private int[] locate(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < count) {
                return new int[]{i, position};
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position + " past the end");
    }

    @Override
    public int getItemCount() {
        return offset(adapters.size());
    }

    @Override
    public int getItemViewType(int position) {
        int[] location = locate(position);
        int[] type = {location[0], adapters.get(location[0]).getItemViewType(location[1])};
        for (int i = 0; i < viewTypes.size(); i++) {
            if (viewTypes.get(i)[0] == type[0] && viewTypes.get(i)[1] == type[1]) {
                return i;
            }
        }
        viewTypes.add(type);
        return viewTypes.size() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int[] type = viewTypes.get(viewType);
        return adapters.get(type[0]).onCreateViewHolder(parent, type[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] location = locate(position);
        adapters.get(location[0]).onBindViewHolder(holder, location[1]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int[] location = locate(position);
        adapters.get(location[0]).onBindViewHolder(holder, location[1], payloads);
    }
}
