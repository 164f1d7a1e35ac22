/*
 * Works like CoverRecyclerAdapter, but the caller chooses the row layout and each row's content
 * goes through a CoverCardView found in that layout. The card itself decides whether promotion
 * content is shown. The adapter reports both clicks and long clicks through OnItemSelected. Data
 * is the caller's own list, and updateDataSet swaps it without notifying the adapter.
 */
package com.dalsaria.abaker.publication;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.abaker.views.CoverCardView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.telleria.multikiosk.R;

public class CoverRecyclerAdapter2<T extends CoverAdapterModel>  extends RecyclerView.Adapter<CoverRecyclerAdapter2<T>.PublicationViewHolder> {

    private Context context;
    private List<T> coverList;
    private OnItemSelected<T> onItemSelected;
    private boolean titleEnabled;
    /**
     * Inflated for every row. The layout must contain a CoverCardView with the id coverCardView,
     * or holder creation fails when the listeners are set.
     */
    private int layoutResources;

    public CoverRecyclerAdapter2(@LayoutRes int layoutResources,
                                 Context context,
                                 ArrayList<T> coverList,
                                 boolean titleEnabled,
                                 OnItemSelected<T> onItemSelected){
        this.context = context;
        this.layoutResources = layoutResources;
        this.coverList = coverList;
        this.titleEnabled = titleEnabled;
        this.onItemSelected = onItemSelected;
    }

    @Override
    public PublicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResources, parent, false);
        return new PublicationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PublicationViewHolder holder, int position) {
        T adapterModel = coverList.get(position);
        if (adapterModel != null) {

            // As in CoverRecyclerAdapter, an empty URL cancels any pending load into the card's
            // image and shows the placeholder, and a null URL would throw. This tag keeps these
            // loads apart from the other adapter's.
            if (!adapterModel.getCoverUrl().isEmpty()) {
                Picasso.with(context)
                        .load(adapterModel.getCoverUrl())
                        .tag("PICASSO_COVER_TAG_MAIN")
                        .placeholder(R.drawable.placeholder)
                        .into(holder.coverCardView.getImageContainer());
            } else {
                Picasso.with(context).cancelRequest(holder.coverCardView.getImageContainer());
                holder.coverCardView.getImageContainer().setImageResource(R.drawable.placeholder);
            }

            // With titles turned off, the card's title is not touched here.
            if (titleEnabled) {
                holder.coverCardView.setTitle(coverList.get(position).getTitle());
            }

            // The card, not a flag in this adapter, decides whether promotion content is bound.
            if (holder.coverCardView.isPromotion()) {
                String posName = coverList.get(position).getPosName();
                Long onTimePromotionEnd = coverList.get(position).getPromotionExpirationTimestamp();
                // Stays null when there is no expiry timestamp, and is then passed to the card as
                // null.
                String promotionStr=null;
                if (onTimePromotionEnd != null) {
                    DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.cover_adapter_extended_date_format));
                    Date promotionEnd = new Date();
                    promotionEnd.setTime(onTimePromotionEnd);
                    // Same text as in the other adapter: the prefix, a space, then the date
                    // formatted with the resource pattern.
                    promotionStr = context.getString(R.string.cover_adapter_extended_date_prefix);
                    promotionStr += " " + dateFormat.format(promotionEnd);
                }
                holder.coverCardView.setPromotionContent(promotionStr,posName);

            }

        }
    }

    /**
     * Only replaces the reference, so the caller must notify the adapter for rows to redraw.
     */
    public void updateDataSet(List<T> coverList) {
        this.coverList = coverList;
    }

    @Override
    public int getItemCount() {
        return coverList == null ? 0 : coverList.size();
    }

    @LayoutRes
    public final int getAdapterLayoutId() {
        return R.layout.row_publishing_cover_card;
    }

    public interface OnItemSelected<R> {
        void itemPress(R adapterModel, int position);
        void itemLongPress(R adapterModel, int position);
    }

    public class PublicationViewHolder extends RecyclerView.ViewHolder {

        CoverCardView coverCardView;

        PublicationViewHolder(View itemView) {
            super(itemView);
            coverCardView = (CoverCardView) itemView.findViewById(R.id.coverCardView);
            coverCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelected != null) {
                        // The position is resolved when the click happens, and NO_POSITION rows
                        // are ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onItemSelected.itemPress(coverList.get(position), position);
                        }
                    }
                }
            });
            coverCardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(onItemSelected!=null){
                        int position=getAdapterPosition();
                        if(position!=RecyclerView.NO_POSITION){
                            onItemSelected.itemLongPress(coverList.get(position),position);
                            // Returning true consumes the long press. The false below, when there
                            // is no listener or no position, leaves it unconsumed.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }
}
