/*
 * A RecyclerView adapter for a magazine's table of contents over a mixed list. String entries
 * become section headers; any other entry is cast to Article and shown as a clickable thumbnail
 * with its number. getItemViewType chooses the layout from the element's type, onCreateViewHolder
 * inflates that layout, and the holder looks up only the views that type has. Tapping a thumbnail
 * tells the parent MagazineActivity to hide the contents and show that article.
 */
package com.dalsaria.abaker.magazine;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.model.Article;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import pl.telleria.multikiosk.R;

public class TableOfContentsAdapter extends RecyclerView.Adapter<TableOfContentsAdapter.ItemViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Elements must be String or Article; any other type fails the Article cast in
     * onBindViewHolder with ClassCastException.
     */
    private List<Object> contentItems;
    private MagazineActivity parentActivity;
    private BookJson bookJson;

    public TableOfContentsAdapter(List<Object> contentItems, MagazineActivity parentActivity) {
        this.contentItems = contentItems;
        this.parentActivity = parentActivity;
        // The book is fetched once here, so every image path uses this book's magazine name even
        // if the activity's book changes later.
        bookJson = parentActivity.getJsonBook();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == TYPE_HEADER) {
            itemView = LayoutInflater.from(parentActivity).inflate(R.layout.content_header_view, parent, false);
        } else {
            itemView = LayoutInflater.from(parentActivity).inflate(R.layout.content_item_view, parent, false);
        }
        return new ItemViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        Object object = contentItems.get(position);
        // This type test must match getItemViewType, because only header holders have headerTitle
        // set and only item holders have the article views.
        if (object instanceof String) {
            viewHolder.headerTitle.setText(object.toString());
        } else {
            Article article = (Article) object;
            String path = MagazineUtils.getMagazineBasePath(bookJson.getMagazineName(), parentActivity);
            // The image file is the magazine base path joined with the article's image; for
            // example, base "/m/abc" and image "img/1.jpg" give "/m/abc/img/1.jpg".
            String articlePath = path + File.separator + article.getImage();
            File articleImageFile = new File(articlePath);
            Picasso.with(parentActivity).load(articleImageFile).into(viewHolder.articleImage);
            // Stored on the holder because the click listener is created once per holder; holders
            // are reused, so each bind must refresh the number that a click opens.
            viewHolder.articleNo = article.getArticleNo();
            viewHolder.articleNoText.setText(String.valueOf(article.getArticleNo()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = contentItems.get(position);
        if (item instanceof String)
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return contentItems.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;
        TextView articleNoText;
        ImageView articleImage;
        /**
         * Read at click time, so it reflects the article most recently bound to this holder.
         */
        int articleNo;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_HEADER) {
                headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
            } else {
                articleNoText = (TextView) itemView.findViewById(R.id.articleNo);
                articleImage = (ImageView) itemView.findViewById(R.id.articleImage);
                // The listener is set once in the constructor; it hides the contents before
                // showing the article bound at the moment of the tap.
                articleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        parentActivity.hideTableOfContents();
                        parentActivity.showArticle(articleNo);
                    }
                });
            }

        }

    }
}
