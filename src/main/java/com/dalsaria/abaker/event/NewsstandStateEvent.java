/*
 * Carries one NewsstandState as an event payload; the value is set in the constructor and has no
 * setter.
 */
package com.dalsaria.abaker.event;

import com.dalsaria.abaker.NewsstandState;

public class NewsstandStateEvent {

    private NewsstandState newsstandState;

    public NewsstandStateEvent(NewsstandState newsstandState) {
        this.newsstandState = newsstandState;
    }

    public NewsstandState getNewsstandState() {
        return newsstandState;
    }
}
