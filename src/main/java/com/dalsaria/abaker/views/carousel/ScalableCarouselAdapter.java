/*
 * Extends CarouselAdapter so each card is sized to fit a given parent height. When a view holder
 * is created, the heights the layout fixes are subtracted from that budget, and the cover gets
 * what remains. Those fixed heights come from margins and explicit heights of the RecyclerView's
 * sibling views, plus the card's own margins and title. The cover's declared aspect ratio sets its
 * width, and the title is made just as wide. The layouts must match the child order and types the
 * code casts to, or creation throws.
 */
package com.dalsaria.abaker.views.carousel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.telleria.multikiosk.R;

public class ScalableCarouselAdapter<T extends CarouselModel> extends CarouselAdapter<T> {

	private int parentHeight;
	/**
	 * Message for the IllegalStateException thrown when a sibling of the RecyclerView has no
	 * explicit pixel height.
	 */
	private final String ILLEGAL_HEIGHT = "Illegal children height. Check if CarouselView inflate layout children have explicite define height (all children without RecyclerView).";
	/**
	 * Own copy because the parent's field is private. getConstCardHeight reads it, and titleEnabled
	 * below keeps it in step with the parent's.
	 */
	private boolean titleEnabled;

	public ScalableCarouselAdapter(Context context, ArrayList<T> carouselItems, boolean titleEnabled, OnItemSelected<T> onItemSelected, int parentHeight) {
		super(context, carouselItems, titleEnabled, onItemSelected);
		this.parentHeight = parentHeight;
		this.titleEnabled = titleEnabled;
	}

	@Override
	public void titleEnabled(boolean titleEnabled) {
		super.titleEnabled(titleEnabled);
		this.titleEnabled = titleEnabled;
	}

	@NonNull
	@Override
	public CarouselAdapter<T>.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.carousel_card, parent, false);

		// The RecyclerView's parent must be a RelativeLayout, as the cast here and in
		// getConstContainerHeight requires.
		int parentContainerHeight = getConstContainerHeight((RelativeLayout) parent.getParent());

		int constCardHeight = getConstCardHeight(v);

		// Example: a parentHeight of 600 with 100 of fixed sibling height leaves a card budget of
		// 500. Subtracting 50 of fixed card parts then leaves a cover height of 450.
		int cardMaxHeight = parentHeight - parentContainerHeight;

		ImageView cover = (ImageView) v.findViewById(R.id.imgMultikioskCover);

		ViewGroup.LayoutParams coverLayoutParams = cover.getLayoutParams();
		// aspect ratio of the cover as declared in the layout, taken before the height is changed
		double aspectRatio = (double) coverLayoutParams.width / (double) coverLayoutParams.height;
		cover.getLayoutParams().height = cardMaxHeight - constCardHeight;
		// coverLayoutParams is the same object whose height was just set, so this width follows
		// the new height. A declared 200x300 cover scaled to a height of 450 gets a width of 300.
		int imageMaxWidth = (int) ((double)coverLayoutParams.height * aspectRatio);
		cover.getLayoutParams().width = imageMaxWidth;
		cover.setLayoutParams(coverLayoutParams);


		TextView title = ((TextView)v.findViewById(R.id.title_text));
		ViewGroup.LayoutParams titleLayoutParams = title.getLayoutParams();
		titleLayoutParams.width = imageMaxWidth;
		// Matching the title width to the cover keeps long titles from widening the card.
		title.setLayoutParams(titleLayoutParams);

		return new ViewHolder(v);
 	}

	/**
	 * Sums the vertical space every child of the container takes, other than a RecyclerView. For
	 * each child this is its top and bottom margins plus its explicit height. A RecyclerView
	 * contributes only its margins because it gets whatever height is left. WRAP_CONTENT,
	 * MATCH_PARENT or 0 give no fixed pixel size to subtract, so they throw. Children whose layout
	 * params are null are skipped.
	 */
	private int getConstContainerHeight(RelativeLayout childrenContainer) {
		int totalContainerHeight=0;
		for(int i=0;i<childrenContainer.getChildCount();++i){
			View childView = childrenContainer.getChildAt(i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childView.getLayoutParams();
			if(params != null) {
				totalContainerHeight+=params.bottomMargin + params.topMargin;
				if( childView instanceof RecyclerView) {

				} else{
					if(params.height == LinearLayout.LayoutParams.WRAP_CONTENT){
						throw new IllegalStateException(ILLEGAL_HEIGHT);
					} else if(params.height == LinearLayout.LayoutParams.MATCH_PARENT){
						throw new IllegalStateException(ILLEGAL_HEIGHT);
					} else if(params.height == 0){
						throw new IllegalStateException(ILLEGAL_HEIGHT);
					} else {
						totalContainerHeight+=params.height;
					}
				}
			}
		}
		return totalContainerHeight;
	}

	/**
	 * Adds the card's vertical margins and the cover's margins, which child 0 must hold as an
	 * ImageView. When titles are enabled, it also adds the title's height and margins, which child
	 * 1 must hold as a TextView. A different child order throws ClassCastException.
	 */
	private int getConstCardHeight(View v){
		int constCardHeight=0;
		ViewGroup.LayoutParams cardLayoutParams = v.getLayoutParams();
		if(cardLayoutParams != null && cardLayoutParams instanceof ViewGroup.MarginLayoutParams){
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardLayoutParams;
			constCardHeight += layoutParams.bottomMargin + layoutParams.topMargin;
		}

		if(v instanceof ViewGroup) {
			ViewGroup view = (ViewGroup) v;

			ViewGroup.LayoutParams imageLayoutParams = ((ImageView) view.getChildAt(0)).getLayoutParams();
			if (imageLayoutParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageLayoutParams;
				constCardHeight += layoutParams.topMargin + layoutParams.bottomMargin;
			}

			if (titleEnabled) {

				ViewGroup.LayoutParams titleLayoutParams = ((TextView) view.getChildAt(1)).getLayoutParams();

				if(titleLayoutParams instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayoutParams;

					constCardHeight += titleLayoutParams.height + layoutParams.topMargin + layoutParams.bottomMargin;
				}
			}
		}

		return constCardHeight;
	}
}
