/*
 * Contract through which callers query a publication's state; MainActivity answers from its latest
 * shelf.
 */
package com.dalsaria.abaker.main;

import com.dalsaria.abaker.model.Publication;
import com.dalsaria.abaker.publishing.state.PublicationState;

public interface MainActivityApi {

    PublicationState.State checkPublicationState(Publication publication);

}
