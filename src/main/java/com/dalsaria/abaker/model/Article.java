package com.dalsaria.abaker.model;

/**
 * One table-of-contents entry. The image path is relative to the issue folder and articleNo is
 * the index of the article's page in the book contents.
 */
public class Article {
    private String url;
    private String image;
    private int articleNo;

    public Article(String url, String image, int articleNo) {
        this.url = url;
        this.image = image;
        this.articleNo = articleNo;
    }

    public String getImage() {
        return image;
    }

    public int getArticleNo() {
        return articleNo;
    }
}
