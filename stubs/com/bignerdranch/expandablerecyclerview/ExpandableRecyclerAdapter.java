// Stand-in replacement for the expandable-recyclerview library's ExpandableRecyclerAdapter: a
// RecyclerView adapter whose rows are each parent followed by its children when the parent is
// expanded (as the parent says).
package com.bignerdranch.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

public abstract class ExpandableRecyclerAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_PARENT = 0;
    public static final int TYPE_CHILD = 1;

    private final List<P> parentList;

    public ExpandableRecyclerAdapter(@NonNull List<P> parentList) {
        this.parentList = parentList;
    }

    @NonNull
    public abstract PVH onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType);

    @NonNull
    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType);

    public abstract void onBindParentViewHolder(@NonNull PVH parentViewHolder, int parentPosition, @NonNull P parent);

    public abstract void onBindChildViewHolder(@NonNull CVH childViewHolder, int parentPosition, int childPosition, @NonNull C child);

    /**
     * @return the view type of a child row; it must differ from {@link #TYPE_PARENT}
     */
    public int getChildViewType(int parentPosition, int childPosition) {
        return TYPE_CHILD;
    }

    @NonNull
    public List<P> getParentList() {
        return parentList;
    }

    /**
     * The rows are read from the parents' live child lists, so this only tells the RecyclerView that
     * they changed; expansion always follows each parent's isInitiallyExpanded.
     */
    public void notifyParentDataSetChanged(boolean preserveExpansionState) {
        // preserveExpansionState is ignored in this stub. In the library, true keeps each parent's
        // last expanded state.
        notifyDataSetChanged();
    }

    private int visibleChildCount(int parentPosition) {
        P parent = parentList.get(parentPosition);
        return parent.isInitiallyExpanded() ? parent.getChildList().size() : 0;
    }

    /**
     * @return {parent position, child position}, the child position -1 for a parent row
     */
    private int[] locate(int position) {
        int row = position;
        for (int parentPosition = 0; parentPosition < parentList.size(); parentPosition++) {
            if (row == 0) return new int[]{parentPosition, -1};
            row--;
            int children = visibleChildCount(parentPosition);
            if (row < children) return new int[]{parentPosition, row};
            row -= children;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int parentPosition = 0; parentPosition < parentList.size(); parentPosition++) {
            count += 1 + visibleChildCount(parentPosition);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? TYPE_PARENT : getChildViewType(at[0], at[1]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return viewType == TYPE_PARENT ? onCreateParentViewHolder(viewGroup, viewType) : onCreateChildViewHolder(viewGroup, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        P parent = parentList.get(at[0]);
        if (at[1] < 0) {
            onBindParentViewHolder((PVH) holder, at[0], parent);
        } else {
            onBindChildViewHolder((CVH) holder, at[0], at[1], parent.getChildList().get(at[1]));
        }
    }
}
