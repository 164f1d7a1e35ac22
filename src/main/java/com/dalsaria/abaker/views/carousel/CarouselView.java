/*
 * Builds a LinearLayout holding the inflated carousel_view layout: a title TextView above a
 * horizontally scrolling RecyclerView. The adapter is either passed in or built here as a plain
 * CarouselAdapter. Each constructor runs createLayout, which finds the child views, and then
 * setLayout, which wires the layout manager, title and adapter and adds the container. Data
 * updates go to the adapter; notifyDataSetChanged must be called after updateDataSet for the list
 * to redraw.
 */
package com.dalsaria.abaker.views.carousel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pl.telleria.multikiosk.R;

public class CarouselView<T extends CarouselModel> extends LinearLayout {

	private RecyclerView carouselRecyclerView;
	private TextView carouselTitle;
	private CarouselAdapter<T> carouselAdapter;
	private View carouselContainer;
	private String title;


	public CarouselView(Context context, CarouselAdapter<T> carouselAdapter, String title){
		super(context);
		this.title = title;
		this.carouselAdapter = carouselAdapter;
		// createLayout must run first because setLayout uses the views it looks up.
		createLayout();
		setLayout();
	}

	public CarouselView(Context context, ArrayList<T> carouselItems, String title, boolean titleEnabled, CarouselAdapter.OnItemSelected<T> onItemSelected) {
		super(context);
		this.title=title;
		carouselAdapter = new CarouselAdapter<T>(getContext(), carouselItems, titleEnabled, onItemSelected);
		createLayout();
		setLayout();
	}

	private void createLayout() {
		// Inflated with no root, so nothing is attached yet. setLayout adds the container as this
		// view's only child.
		carouselContainer = inflate(getContext(), R.layout.carousel_view, null);
		carouselRecyclerView = (RecyclerView) carouselContainer.findViewById(R.id.carouselRecyclerView);
		carouselTitle = (TextView) carouselContainer.findViewById(R.id.carouselTitle);
	}

	private void setLayout() {

		LinearLayoutManager carouselLayoutManager = new LinearLayoutManager(getContext().getApplicationContext());
		carouselLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		carouselRecyclerView.setLayoutManager(carouselLayoutManager);
		carouselTitle.setText(title);
		carouselRecyclerView.setAdapter(carouselAdapter);

		// Runs before the container is attached, so the scroll is queued for the first layout.
		scrollRecyclerView(carouselRecyclerView, carouselAdapter.getItemCount());
		addView(carouselContainer);
	}

	public void updateDataSet(ArrayList<T> carouselItems) {
		carouselAdapter.updateDataSet(carouselItems);
	}

	public void notifyDataSetChanged() {
		// Guards against a null adapter passed to the first constructor.
		if (carouselAdapter != null) {
			carouselAdapter.notifyDataSetChanged();
		}
	}

	private void scrollRecyclerView(final RecyclerView recyclerView, int itemCount) {
		// Scrolls only when the count exceeds the cap. With the cap at Integer.MAX_VALUE, every
		// int count returns here.
		if (itemCount <= CarouselAdapter.MAX_CAROUSEL_ITEMS)
			return;

		// Half the cap, rounded down to a multiple of itemCount. That position maps back to item 0
		// through getCorrectPosition.
		int position = ((CarouselAdapter.MAX_CAROUSEL_ITEMS / 2) - ((CarouselAdapter.MAX_CAROUSEL_ITEMS / 2) % itemCount));
		recyclerView.scrollToPosition(position);
	}
}
