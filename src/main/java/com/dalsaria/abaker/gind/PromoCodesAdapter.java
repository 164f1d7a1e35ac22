package com.dalsaria.abaker.gind;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.abaker.model.PromotionCode;

import java.util.ArrayList;

import pl.telleria.multikiosk.R;

/**
 *  Class providing a data representation of the promo codes for the RecyclerView.
 */
public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.ViewHolder> {

    /**
     * The caller's list is kept, not copied, so later changes appear once the adapter is notified.
     */
    private ArrayList<PromotionCode> mDataset;

    /**
     * Constructor for adapter.
     *
     * @param myDataset array of promo codes.
     */
    public PromoCodesAdapter(ArrayList<PromotionCode> myDataset) {
        mDataset = myDataset;
    }

    /**
     * Method to create new view.
     *
     * @param parent   ViewGroup.
     * @param viewType view type.
     * @return view holder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_codes_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Method that replaces the contents of a view.
     *
     * @param holder   ViewHolder.
     * @param position index in mDataset during update.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row shows the code, product and date of the promo code at this position.
        holder.code.setText(mDataset.get(position).getCode());
        holder.product.setText(mDataset.get(position).getProduct());
        holder.date.setText(mDataset.get(position).getDate());

    }

    /**
     * Method to get size of the current dataset.
     *
     * @return data set item count.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    /**
     * Class defined of all objects inside layout.
     * Holds references to the layout item views for reuse.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView code;
        public TextView product;
        public TextView date;

        /**
         * Constructor for viewHolder.
         *
         * @param v view.
         */
        public ViewHolder(View v) {
            super(v);
            code = (TextView) v.findViewById(R.id.tv_code);
            product = (TextView) v.findViewById(R.id.tv_product);
            date = (TextView) v.findViewById(R.id.tv_date);
        }
    }
}
