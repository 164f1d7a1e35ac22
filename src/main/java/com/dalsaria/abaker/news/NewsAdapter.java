/*
 * Binds a list of News items to rows that show the title, a cover image loaded by Picasso, and the
 * source followed by a reformatted date. Tapping a row opens the item's URL in a Custom Tab
 * coloured with the app's action bar colours. The list is held by reference and indexed by adapter
 * position.
 */
package com.dalsaria.abaker.news;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pl.telleria.multikiosk.R;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    private ArrayList<News> mDataSet;
    /**
     * Parses timestamps such as "yyyy-MM-dd'T'HH:mm:ss" with no zone part. The output format drops
     * the seconds and the 'T'.
     */
    public static final SimpleDateFormat dateFormatInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat dateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    NewsAdapter(ArrayList<News> newsList) {
        mDataSet = newsList;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        News news = mDataSet.get(position);
        holder.tvTitle.setText(news.getTitle());

        // The raw string is kept as a fallback, so a date that fails to parse is shown as received
        // and only the stack trace is logged.
        String dateString = news.getDate();
        try {
            Date date = dateFormatInput.parse(news.getDate());
            dateString = dateFormatOutput.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Joins source and date with a single space. MessageFormat prints a null argument as the
        // text "null".
        holder.tvMinorInfo.setText(MessageFormat.format("{0} {1}",news.getSource(),dateString));
        Picasso.with(holder.ivCover.getContext()).load(news.getImage()).into(holder.ivCover);


    }

    @Override
    public int getItemCount() {
        // With a null list the adapter reports no rows instead of throwing.
        if (mDataSet == null) return 0;
        else return mDataSet.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ivCover;
        TextView tvTitle;
        TextView tvMinorInfo;


        MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            ivCover = itemView.findViewById(R.id.iv_cover);
            tvMinorInfo = itemView.findViewById(R.id.tv_minor_info);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the tapped item by its current adapter position, not by the position it had
            // when bound.
            News news = mDataSet.get(getAdapterPosition());

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(v.getResources().getColor(R.color.action_bar_background));
            builder.setSecondaryToolbarColor(v.getResources().getColor(R.color.actionbar_text_color));

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(v.getContext(), Uri.parse(news.getUrl()));
        }
    }

}
