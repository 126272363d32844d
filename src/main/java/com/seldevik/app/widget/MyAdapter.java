/*
 * Shows a list of strings in a RecyclerView, one text cell per entry, with at most one cell
 * highlighted. Each view holder forwards taps and long presses on its cell to the registered
 * onItemListener with the cell's current adapter position. The selected index lives in the
 * adapter; toggleSelection rebinds only the old and new cells so onBindViewHolder repaints their
 * backgrounds.
 */
package com.seldevik.app.widget;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevik.app.R;

import java.util.List;

/**
 * Grid of text cells. Taps and long presses go to onItemListener with the position; the cell
 * passed to toggleSelection is highlighted.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
	private List<String> mDatas;
	private onItemListener mListener;
	/**
	 * -1 means nothing is highlighted; no cell has that position, so every bound cell gets a
	 * transparent background.
	 */
	private int selectedPosition = -1;

	public MyAdapter(List<String> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_adapter, parent, false);
		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.tv_title.setText(mDatas.get(position));
		// The background is set on every bind, not only for the selected cell, because a recycled
		// view keeps the colour of the row it showed before.
		holder.itemView.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	public void setOnItemClickListener(onItemListener listener) {
		this.mListener = listener;
	}

	/**
	 * Moves the highlight rather than flipping it: calling twice with the same position keeps that
	 * cell highlighted. Example: selection 2, call with 5, rows 2 and 5 are rebound.
	 */
	public void toggleSelection(int position) {
		int old = selectedPosition;
		selectedPosition = position;
		// Skipped on the first call, when the old index is still -1.
		if (old >= 0) {
			notifyItemChanged(old);
		}
		notifyItemChanged(position);
	}

	public interface onItemListener {
		void onClick(int position);

		boolean onLongClick(int position);
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		TextView tv_title;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClick(getAdapterPosition());
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// With no listener the long press is reported as not consumed.
			return mListener != null && mListener.onLongClick(getAdapterPosition());
		}
	}
}
