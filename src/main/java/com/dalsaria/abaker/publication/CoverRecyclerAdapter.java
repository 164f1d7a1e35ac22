/*
 * Shows a list of cover cards in a RecyclerView. Each row is inflated from one fixed layout and
 * its image is loaded by Picasso. Two flags fixed at construction decide whether a title is shown,
 * and whether an extra block with a POS name and a formatted promotion end date is shown. Clicks
 * are reported through OnItemSelected with the model and its current adapter position. The adapter
 * holds the caller's own list, so updateDataSet only swaps the reference.
 */
package com.dalsaria.abaker.publication;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.views.CoverCardView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.telleria.multikiosk.R;

public class CoverRecyclerAdapter<T extends CoverAdapterModel> extends RecyclerView.Adapter<CoverRecyclerAdapter<T>.PublicationViewHolder> {

    private Context context;
    /**
     * The list passed in, not a copy; a null list gives zero rows.
     */
    private List<T> coverList;
    private OnItemSelected<T> onItemSelected;
    private boolean titleEnabled;
    private boolean hasExtendedInformation;

    public CoverRecyclerAdapter(Context context,
                                ArrayList<T> coverList,
                                boolean titleEnabled,
                                boolean hasExtendedInformation,
                                OnItemSelected<T> onItemSelected) {
        this.context = context;
        this.coverList = coverList;
        this.titleEnabled = titleEnabled;
        this.hasExtendedInformation = hasExtendedInformation;
        this.onItemSelected = onItemSelected;
    }

    @Override
    public PublicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getAdapterLayoutId(), parent, false);
        return new PublicationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PublicationViewHolder holder, int position) {
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        T adapterModel = coverList.get(position);
        if (adapterModel != null) {

            // An empty URL cancels any pending load and shows the placeholder; a null URL would
            // throw here.
            if (!adapterModel.getCoverUrl().isEmpty()) {
                // The tag groups these loads so they can be paused or cancelled together through
                // Picasso.
                Picasso.with(context)
                        .load(adapterModel.getCoverUrl())
                        .tag("PICASSO_COVER_TAG_OTHERS")
                        .placeholder(R.drawable.placeholder)
                        .into(holder.cover);
            } else {
                Picasso.with(context).cancelRequest(holder.cover);
                holder.cover.setImageResource(R.drawable.placeholder);
            }

            if (titleEnabled) {
                String title = coverList.get(position).getTitle();
                // An empty title hides the text view. getTitle must not return null, because
                // isEmpty is called on its result.
                if (title.isEmpty()) {
                    holder.textView.setVisibility(View.GONE);
                } else {
                    holder.textView.setText(title);
                    holder.textView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.textView.setVisibility(View.GONE);
            }

            if (hasExtendedInformation) {
                String posName = coverList.get(position).getPosName();
                Long onTimePromotionEnd = coverList.get(position).getPromotionExpirationTimestamp();
                if (onTimePromotionEnd != null) {
                    // A new formatter is built from the resource pattern on every bind. The
                    // timestamp is read as epoch milliseconds, as Date.setTime takes it, and the
                    // text is the prefix, a space, then the formatted date.
                    DateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.cover_adapter_extended_date_format));
                    Date promotionEnd = new Date();
                    promotionEnd.setTime(onTimePromotionEnd);
                    String promotionStr = context.getString(R.string.cover_adapter_extended_date_prefix);
                    promotionStr += " " + dateFormat.format(promotionEnd);
                    holder.promotionTime.setText(promotionStr);
                    holder.promotionTime.setVisibility(View.VISIBLE);
                } else {
                    // Without a timestamp only the date line is hidden; the container and the POS
                    // name are still shown.
                    holder.promotionTime.setVisibility(View.GONE);
                }
                holder.extendedInformationContainer.setVisibility(View.VISIBLE);
                holder.posName.setText(posName);
            } else {
                holder.extendedInformationContainer.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Only replaces the reference, so the caller must notify the adapter of the change for rows to
     * redraw.
     */
    public void updateDataSet(List<T> coverList) {
        this.coverList=coverList;
    }

    @Override
    public int getItemCount() {
        return coverList == null ? 0 : coverList.size();
    }

    @LayoutRes
    public final int getAdapterLayoutId() {
        return R.layout.row_publishing_cover_card;
    }

    /**
     * R here is the type parameter, which hides the resource class inside this interface.
     */
    public interface OnItemSelected<R> {
        void itemSelected(R adapterModel, int position);
    }


    /**
     * Looks up its views once per holder, so each bind only sets content.
     */
    public class PublicationViewHolder extends RecyclerView.ViewHolder {
        ViewGroup cv;
        CoverCardView coverCardView;
        ImageView cover;
        TextView textView;
        View extendedInformationContainer;
        TextView promotionTime;
        TextView posName;

        PublicationViewHolder(View itemView) {
            super(itemView);
            cv = (ViewGroup) itemView.findViewById(R.id.cardView);
            cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemSelected != null) {
                        // The position is read at click time, so moves since binding are
                        // respected. NO_POSITION, for a row being removed or not yet laid out, is
                        // ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onItemSelected.itemSelected(coverList.get(position), position);
                        }
                    }
                }
            });
            cover = (ImageView) itemView.findViewById(R.id.imgMultikioskCover);
            textView = (TextView) itemView.findViewById(R.id.title_text);
            extendedInformationContainer = itemView.findViewById(R.id.extendedInformationContainer);
            promotionTime = (TextView) itemView.findViewById(R.id.promotionTime);
            posName = (TextView) itemView.findViewById(R.id.posName);
        }
    }


}
