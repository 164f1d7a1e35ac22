package com.dalsaria.abaker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of articles from the package's sections file. The name "Unassigned" marks
 * articles listed without a header.
 */
public class Section {
    private String name;
    private List<Article> articles = new ArrayList<>();

    public Section(String name) {
        this.name = name;
    }

    public void addArticle(Article article) {
        articles.add(article);
    }

    public String getName() {
        return name;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
