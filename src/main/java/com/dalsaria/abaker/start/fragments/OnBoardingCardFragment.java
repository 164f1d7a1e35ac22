/*
 * Displays one onboarding card (a title, message, image and button) whose content is pushed in
 * through setters and copied into views only when onCreateView runs. Callers configure the
 * fragment first, then the framework creates its view. onCreateView inflates the card layout,
 * fills each view from the stored fields and, if a listener was given, routes button clicks to the
 * listener's action method. The nested button helper pairs the clickable container with its
 * separate text view.
 */
package com.dalsaria.abaker.start.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.telleria.multikiosk.R;

public class OnBoardingCardFragment extends Fragment {
    /**
     * Drawable resource id shown in the card image; it stays 0 if setImage is never called.
     */
    private int imageResources;
    private String titleText;
    private String messageText;
    private String buttonText;
    private TextView onBoardingCardTitle;
    private TextView onBoardingCardMessage;
    private ImageView onBoardingCardImage;
    private OnBoardingButton onBoardingCardButton;
    private OnBoardingCardListener onBoardingCardListener;

    public OnBoardingCardFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself. Each
        // setter only stores a field, so values set after this method has run do not reach the
        // views until the view is created again.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_start_onboarding_card, container, false);
        onBoardingCardTitle = (TextView) rootView.findViewById(R.id.onBoardingCardTitle);
        onBoardingCardTitle.setText(titleText);
        onBoardingCardMessage = (TextView) rootView.findViewById(R.id.onBoardingCardMessage);
        onBoardingCardMessage.setText(messageText);
        onBoardingCardImage = (ImageView) rootView.findViewById(R.id.onBoardingCardImage);
        onBoardingCardImage.setImageResource(imageResources);
        onBoardingCardButton = new OnBoardingButton(rootView, R.id.onBoardingCardButton, R.id.onBoardingCardButtonText);
        onBoardingCardButton.setText(buttonText);
        // A listener set after the view is created is never attached, so the button then has no
        // click handler; only action is invoked from this card.
        if(onBoardingCardListener != null)
            onBoardingCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBoardingCardListener.action();
                }
            });
        return rootView;
    }

    /**
     * Set button text
     *
     * @param buttonText text
     */
    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Set image resources
     *
     * @param imageResources image resources
     */
    public void setImage(int imageResources) {
        this.imageResources = imageResources;
    }

    /**
     * Set title text
     *
     * @param titleText text
     */
    public void setTitle(String titleText) {
        this.titleText = titleText;
    }

    /**
     * Set message text
     *
     * @param messageText text
     */
    public void setMessage(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Set button listener
     *
     * @param onBoardingCardListener listener
     */
    public void setOnBoardingCardListener(OnBoardingCardListener onBoardingCardListener) {
        this.onBoardingCardListener = onBoardingCardListener;
    }

    /**
     * CardFragment button
     */
    private class OnBoardingButton {
        /**
         * Container view that receives clicks, while the label is a separate TextView inside it,
         * so the text and the click handling go to different views.
         */
        private View onBoardingCardButton;
        private TextView onBoardingCardButtonText;

        /**
         * Both ids are looked up within the given root, so the card layout must contain them or
         * the fields end up null.
         */
        public OnBoardingButton(ViewGroup viewGroup, int onBoardingCardButton, int onBoardingCardButtonText) {
            this.onBoardingCardButton = viewGroup.findViewById(onBoardingCardButton);
            this.onBoardingCardButtonText = (TextView) viewGroup.findViewById(onBoardingCardButtonText);
        }

        public void setText(String text) {
            this.onBoardingCardButtonText.setText(text);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.onBoardingCardButton.setOnClickListener(listener);
        }
    }

    /**
     * Callback for the card button, where action runs on each click of the button.
     */
    public interface OnBoardingCardListener {
        void action();

        void finish();
    }
}
