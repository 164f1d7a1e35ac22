/*
 * Builds the intent that makes EventIntentService log an opened article, taking the article id
 * from the file name and passing title, author and edition number as string extras.
 */
package com.dalsaria.abaker.event;

import android.content.Context;
import android.content.Intent;

public class EventIntentPreparator {

    public static Intent prepareOpenArticleIntent(Context context, String fileUri, String articleTitle,
                                                  String author, String editionNumber) {
        Intent intent =  new Intent(context, EventIntentService.class);
        intent.setAction(EventIntentService.OPENED_ARTICLE_ACTION);
        String articleId = getArticleIdFromFilename(fileUri);
        intent.putExtra(EventIntentService.ARTICLE_ID, articleId);
        intent.putExtra(EventIntentService.ARTICLE_TITLE, articleTitle);
        intent.putExtra(EventIntentService.ARTICLE_AUTHOR, author);
        intent.putExtra(EventIntentService.EDITION_NUMBER, editionNumber);
        return intent;
    }

    private static String getArticleIdFromFilename(String fileUri) {
        // Keeps what precedes the first dot, so "123.html" gives "123" and "12.3.html" gives "12";
        // a name without a dot yields null as the id.
        int dotPoint = fileUri.indexOf('.');
        if (dotPoint < 0) {
            return null;
        }
        return fileUri.substring(0, dotPoint);
    }
}
