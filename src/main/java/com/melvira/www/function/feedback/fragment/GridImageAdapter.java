/*
 * RecyclerView adapter that shows thumbnails from the list the caller passes in, followed by one
 * add cell while that list is shorter than selectMax. getItemCount and getItemViewType together
 * place that cell at index list.size(). Binding the add cell sends its clicks to the add listener.
 * Picture cells load through Glide, show a delete button when setDelete(true) was called, and
 * report clicks to an optional item listener.
 */
package com.melvira.www.function.feedback.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.melvira.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picked pictures, followed by an "add" cell while fewer than selectMax are picked.
 * The adapter works on the list given to setList itself, so deleting here removes from it.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_PICTURE = 2;

    private final LayoutInflater inflater;
    private final onAddPicClickListener mOnAddPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Set to 9 until setSelectMax changes it.
     */
    private int selectMax = 9;
    private boolean delete;
    private OnItemClickListener mItemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    /**
     * Whether each picture shows its delete button.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * How many more pictures may be added.
     */
    public int getRemainingCount() {
        // Example: a limit of 9 with 3 pictures gives 6. The result is negative if setList passed
        // more than selectMax items.
        return selectMax - list.size();
    }

    @Override
    public int getItemCount() {
        // Example: 3 pictures with a limit of 9 give 4 cells, the last being the add cell. With 9
        // pictures there are 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is full, no position reaches list.size(), so every cell is a picture.
        return position == list.size() ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use one layout and differ only in how they are bound.
        return new ViewHolder(inflater.inflate(R.layout.item_filter_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.fiv.setImageResource(android.R.drawable.ic_input_add);
            holder.fiv.setScaleType(ImageView.ScaleType.CENTER);
            // INVISIBLE keeps the delete button's space while hiding it.
            holder.ivDel.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(v -> mOnAddPicClickListener.onAddPicClick());
            return;
        }
        LocalMedia media = list.get(position);
        // The compressed file is used when compression ran and produced a path; otherwise the
        // original path is used.
        String path = media.isCompressed() && media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
        // Reset on every bind because a recycled holder may have been the add cell, which uses
        // CENTER.
        holder.fiv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(holder.itemView.getContext()).load(path).centerCrop().into(holder.fiv);
        holder.ivDel.setVisibility(delete ? View.VISIBLE : View.INVISIBLE);
        holder.ivDel.setOnClickListener(v -> {
            // The position is read at click time rather than at bind time, since deletions shift
            // later items. The check skips a holder that is no longer bound.
            int index = holder.getAdapterPosition();
            if (index != RecyclerView.NO_POSITION && index < list.size()) {
                list.remove(index);
                // A full refresh is needed because every later index shifts and the add cell may
                // come back.
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                // The position is read when clicked, so it reflects any deletion made since
                // binding.
                mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView fiv;
        final View ivDel;

        ViewHolder(View view) {
            super(view);
            fiv = view.findViewById(R.id.fiv);
            ivDel = view.findViewById(R.id.iv_del);
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
