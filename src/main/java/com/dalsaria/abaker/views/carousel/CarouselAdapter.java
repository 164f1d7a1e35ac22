/*
 * Binds a list of CarouselModel items to inflated carousel_card views for a RecyclerView, loading
 * each cover with Picasso and showing or hiding a title label. Adapter positions go through
 * getCorrectPosition, which takes them modulo the list size. The item count is the list size
 * capped at MAX_CAROUSEL_ITEMS. The list and the title flag are held as mutable state that callers
 * may replace after construction. Card clicks are reported to an optional OnItemSelected callback
 * with the item and its adapter position.
 */
package com.dalsaria.abaker.views.carousel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pl.telleria.multikiosk.R;

/**
 * Binds CarouselModel items to carousel cards. Adapter positions wrap over the list through
 * getCorrectPosition, and the item count is capped at MAX_CAROUSEL_ITEMS.
 */
public class CarouselAdapter<T extends CarouselModel> extends RecyclerView.Adapter<CarouselAdapter<T>.ViewHolder> {

	private ArrayList<T> carouselItems;
	protected Context context;
	private boolean titleEnabled;
	private OnItemSelected<T> onItemSelected;
	/**
	 * The cap used by getItemCount. CarouselView also uses it to decide whether, and where, to
	 * scroll at start.
	 */
	public static final int MAX_CAROUSEL_ITEMS = Integer.MAX_VALUE;


	public CarouselAdapter(Context context, ArrayList<T> carouselItems, boolean titleEnabled, OnItemSelected<T> onItemSelected) {
		this.context = context;
		this.carouselItems = carouselItems;
		this.titleEnabled = titleEnabled;
		this.onItemSelected = onItemSelected;
	}

	/**
	 * Changes the flag only. Cards already bound keep their title state until they are rebound.
	 */
	public void titleEnabled(boolean titleEnabled){
		this.titleEnabled = titleEnabled;
	}

	@NonNull
	@Override
	public CarouselAdapter<T>.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_card, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// getItemCount returns 0 for an empty list, so this modulo is never reached with size 0.
		final T icon = carouselItems.get(getCorrectPosition(position));

		// A null item leaves the recycled holder exactly as its previous binding left it.
		if (icon != null) {
			if (!icon.getCoverUrl().isEmpty()) {
				Picasso.with(context.getApplicationContext())
						.load(icon.getCoverUrl())
						.tag("PICASSO_COVER_TAG_MAIN")
						.placeholder(R.drawable.placeholder)
						.into(holder.cover);
			} else {
				// Cancels any Picasso load still pending for this recycled ImageView, so an
				// earlier item's cover cannot land on top of the placeholder.
				Picasso.with(context.getApplicationContext()).cancelRequest(holder.cover);
				holder.cover.setImageResource(R.drawable.placeholder);
			}
			if (titleEnabled) {
				String title = carouselItems.get(getCorrectPosition(position)).getTitle();
				// An empty title hides the label instead of leaving a blank gap in the card.
				if (title.isEmpty()) {
					holder.textView.setVisibility(View.GONE);
				} else {
					holder.textView.setText(title);
					holder.textView.setVisibility(View.VISIBLE);
				}
			} else {
				holder.textView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps an adapter position onto the list by remainder. For example, with 5 items, position 12
	 * gives 12 % 5 = 2. It throws ArithmeticException on an empty list.
	 */
	public int getCorrectPosition(final int position){

		return position % carouselItems.size();
	}

	@Override
	public int getItemCount() {
		// The count is the smaller of the list size and the cap.
		if(carouselItems.size() <= MAX_CAROUSEL_ITEMS)
			return carouselItems.size();
		else
			return MAX_CAROUSEL_ITEMS;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ViewGroup cv;
		ImageView cover;
		TextView textView;

		ViewHolder(View itemView) {
			super(itemView);
			cv = (ViewGroup) itemView.findViewById(R.id.card_view);
			cv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemSelected != null) {
						// NO_POSITION is returned while the holder is not bound to a current
						// position, such as during a pending layout or after removal. Such clicks
						// are dropped.
						int position = getAdapterPosition();

						if (position != RecyclerView.NO_POSITION) {
							onItemSelected.itemSelected(carouselItems.get(position), position);
						}
					}
				}
			});
			cover = (ImageView) itemView.findViewById(R.id.imgMultikioskCover);
			textView = (TextView) itemView.findViewById(R.id.title_text);
		}
	}

	/**
	 * Swaps the list without notifying the RecyclerView. notifyDataSetChanged must follow so that
	 * count and bindings are refreshed.
	 */
	public void updateDataSet(ArrayList<T> carouselItems){
		this.carouselItems = carouselItems;
	}

	public interface OnItemSelected<R> {
		void itemSelected(R item, int position);
	}
}
