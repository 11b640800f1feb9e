// Stand-in for rv-adapter-endless's EndlessRecyclerViewAdapter, which can't be had here: a plain
// stand-in written from the app's calls.
package com.rockerhieu.rvadapter.endless;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Wraps an adapter and, while more data may come, adds a loading row after its items. When that
 * row is bound the listener is asked (right after the bind, on the main thread) for more data,
 * once until onDataReady says the data has arrived and whether to keep appending. Changes of the
 * wrapped adapter are passed on.
 */
public class EndlessRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RequestToLoadMoreListener {
        void onLoadMoreRequested();
    }

    static final int TYPE_PENDING = Integer.MIN_VALUE;

    private final RecyclerView.Adapter wrapped;
    private final RequestToLoadMoreListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean keepOnAppending = true;
    private boolean dataPending;

    public EndlessRecyclerViewAdapter(RecyclerView.Adapter wrapped, RequestToLoadMoreListener listener) {
        this.wrapped = wrapped;
        this.listener = listener;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    /**
     * The asked-for data has arrived; keepOnAppending false removes the loading row for good.
     */
    public void onDataReady(boolean keepOnAppending) {
        dataPending = false;
        this.keepOnAppending = keepOnAppending;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (keepOnAppending && position == wrapped.getItemCount()) {
            return TYPE_PENDING;
        }
        return wrapped.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PENDING) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            ProgressBar progress = new ProgressBar(parent.getContext());
            progress.setIndeterminate(true);
            row.addView(progress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            return new PendingViewHolder(row);
        }
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PendingViewHolder) {
            requestMore();
        } else {
            wrapped.onBindViewHolder(holder, position);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof PendingViewHolder) {
            requestMore();
        } else {
            wrapped.onBindViewHolder(holder, position, payloads);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof PendingViewHolder)) {
            wrapped.onViewRecycled(holder);
        }
    }

    private void requestMore() {
        if (dataPending || listener == null) {
            return;
        }
        dataPending = true;
        handler.post(() -> {
            if (keepOnAppending) {
                listener.onLoadMoreRequested();
            } else {
                dataPending = false;
            }
        });
    }

    static final class PendingViewHolder extends RecyclerView.ViewHolder {
        PendingViewHolder(FrameLayout itemView) {
            super(itemView);
        }
    }
}
