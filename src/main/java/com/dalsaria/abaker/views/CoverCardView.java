/*
 * Builds a card from XML attributes: an image row with a fixed size, a title row under it, and, in
 * promotion mode, a promotion-time row and a point-of-sale row. The constructor sizes the image
 * once with recalculateDimension and adds the children, each tagged with a fixed ID. onMeasure
 * measures the children by ID, stores their heights in the ViewDimension fields and sizes the card
 * from the image width plus an optional margin. onLayout reads those same fields to stack the
 * rows, so it relies on onMeasure having run first. setPromotion adds or removes the two promotion
 * rows at runtime, and setPromotionContent fills them only while promotion mode is on.
 */
package com.dalsaria.abaker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.telleria.multikiosk.R;

/**
 * Class represents card-shaped bordered view containing a thumbnail.
 * It has special mode for promotional issues - article.
 *
 * <p>The issue title is shown underneath the thumbnail.
 * In promotional mode promotion time and point of sale are shown as well.
 * CoverCardView own content by one layout without extras.</p>
 */

public class CoverCardView extends ViewGroup {

    /**
     * Mutable width and height pair, with one instance per row plus one for the whole card; the
     * text rows and the card are rewritten on every measure pass.
     */
    private class ViewDimension {
        int width, height;
    }

    /**
     * Chooses whether onMeasure adds the margin from calculateViewMargin around the content; code
     * is the integer read from the paddingMode XML attribute.
     */
    public enum PaddingMode {
        NO_PADDING(1), SCALE_PADDING(2);
        int code;

        PaddingMode(int code) {
            this.code = code;
        }

        /**
         * Any code other than 1 or 2 maps to SCALE_PADDING, the same result as when the attribute
         * is absent.
         */
        public static PaddingMode getPaddingMode(int code) {
            switch (code) {
                case 1: return NO_PADDING;
                case 2: return SCALE_PADDING;
                default: return SCALE_PADDING;
            }
        }
    }

    /**
     * Sizes named _DP pass through ViewHelper.dpToPx at each use, and the _SP sizes go to
     * setTextSize with COMPLEX_UNIT_SP.
     */
    private int MIN_IMAGE_WIDTH_DP = 56;
    /**
     * Sentinel for a missing image_width or image_height; it differs from the -1 and -2 that
     * getLayoutDimension returns for match_parent and wrap_content.
     */
    private int UNDEFINED_IMAGE_DIMENSION = -10;
    private int UNDEFINED_IMAGE_RES = -1;
    /**
     * Sentinel for a missing image_scale, compared exactly in recalculateDimension, so an explicit
     * -1.0 in XML also counts as missing.
     */
    private float UNDEFINED_IMAGE_SCALE = (float) -1.0;
    /**
     * Expected height-to-width ratio of the image, used both as the fallback ratio and as the
     * centre of the range of accepted ratios.
     */
    private float DEFAULT_IMAGE_SCALE = (float) 1.4;
    private int MIN_VIEW_WIDTH_MARGIN_DP = 4;
    private int MAX_VIEW_WIDTH_MARGIN_DP = 12;
    private float PERCENTAGE_VIEW_WIDTH_MARGIN = (float) 0.1;
    private int PROMOTION_TIME_HEIGHT_DP = 12;
    private int PROMOTION_TIME_TEXT_SIZE_SP = 8;
    private int PROMOTION_POS_HEIGHT_DP = 16;
    private int PROMOTION_POS_TEXT_SIZE_SP = 10;
    /**
     * At 0 these add nothing. onMeasure adds the top paddings to the total height and takes
     * TEXT_WIDTH_PADDING_DP twice off the text width.
     */
    private int TITLE_TOP_PADDING_DP = 0;
    private int PROMOTION_TIME_TOP_PADDING_DP = 0;
    private int PROMOTION_POS_TOP_PADDING_DP = 0;
    private int TEXT_WIDTH_PADDING_DP = 0;

    /**
     * Records whether promotion mode is on; setPromotionContent checks this flag, not whether the
     * rows exist.
     */
    private boolean isPromotionMode = false;
    private PaddingMode paddingMode;
    /**
     * imageDimension is fixed at construction; the others are filled during onMeasure and read by
     * onLayout.
     */
    private ViewDimension imageDimension, titleDimension, promotionTimeDimension, promotionPosDimension, parentDimension;

    /**
     * Children are looked up by these IDs with findViewById and matched by them in the onMeasure
     * and onLayout switches, which need them as constants.
     */
    private final int IMAGE_CONTAINER_ID = 1111;
    private final int TITLE_CONTAINER_ID = 222222;
    private final int PROMOTION_TIME_CONTAINER_ID = 33333;
    private final int PROMOTION_POS_CONTAINER_ID = 44444;

    private final String PROMOTION_MODE_EXCEPTION = "View has not promotion mode! Use setPromotion method to begin promotion mode before.";

    /**
     * Always throws, since the image size can only come from the image_width and image_height
     * attributes.
     */
    public CoverCardView(Context context) {
        super(context);
        throw new UnsupportedOperationException("CoverCardView actually needs image_width and image_height parameters");
    }

    public CoverCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createViewWithAttributeSet(context, attrs);
    }

    public CoverCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createViewWithAttributeSet(context, attrs);
    }

    /**
     * Every attribute is read into locals before any child is built, so the finally block can
     * recycle the TypedArray even if a read throws.
     */
    private void createViewWithAttributeSet(Context context, @Nullable AttributeSet attrs) {
        int IWidth = UNDEFINED_IMAGE_DIMENSION;
        int IHeight = UNDEFINED_IMAGE_DIMENSION;
        float IScale = UNDEFINED_IMAGE_SCALE;
        int IResId = UNDEFINED_IMAGE_RES;
        String title;
        String promotionTime;
        String promotionPointOfSale;
        paddingMode = PaddingMode.SCALE_PADDING;
        parentDimension = new ViewDimension();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CoverCardView, 0, 0);
        try {
            IWidth = attributes.getLayoutDimension(R.styleable.CoverCardView_image_width, UNDEFINED_IMAGE_DIMENSION);
            IHeight = attributes.getLayoutDimension(R.styleable.CoverCardView_image_height, UNDEFINED_IMAGE_DIMENSION);
            IScale = attributes.getFloat(R.styleable.CoverCardView_image_scale, UNDEFINED_IMAGE_SCALE);
            IResId = attributes.getResourceId(R.styleable.CoverCardView_image_source, UNDEFINED_IMAGE_RES);
            title = attributes.getString(R.styleable.CoverCardView_title);
            isPromotionMode = attributes.getBoolean(R.styleable.CoverCardView_promotion_mode, false);
            promotionTime = attributes.getString(R.styleable.CoverCardView_promotion_time);
            promotionPointOfSale = attributes.getString(R.styleable.CoverCardView_promotion_point_of_sale);
            // A missing attribute yields SCALE_PADDING's code, so SCALE_PADDING is the default.
            paddingMode = PaddingMode.getPaddingMode(attributes.getInt(R.styleable.CoverCardView_paddingMode, PaddingMode.SCALE_PADDING.code));
        } finally {
            attributes.recycle();
        }
        // Both image dimensions are required; if either one is absent, construction throws and the
        // view cannot be inflated.
        if(IWidth == UNDEFINED_IMAGE_DIMENSION || IHeight == UNDEFINED_IMAGE_DIMENSION) {
            throw new UnsupportedOperationException("CoverCardView actually needs image_width and image_height parameters");
        } else {
            // The image size is computed only here, so every later measure and layout pass reuses
            // it.
            imageDimension = recalculateDimension(IWidth, IHeight, IScale);
            // Creation order sets the child indices, but measure and layout find each row by ID,
            // not by index.
            createImageContainer(IResId);
            createTitleContainer(title);
            // Promotion rows are created only when promotion_mode is set; setPromotion can add
            // them later.
            if(isPromotionMode) {
                createPromotionTimeContainer(promotionTime);
                createPromotionPosContainer(promotionPointOfSale);
            }
        }
    }

    /**
     * Changes only the margin rule; requestLayout makes onMeasure recompute the card size under
     * the new mode.
     */
    public void setPaddingMode(PaddingMode paddingMode) {
        this.paddingMode = paddingMode;
        invalidate();
        requestLayout();
    }

    /**
     * Adds both rows when turning on while either is missing, and removes both when turning off
     * while both exist; otherwise only the flag changes. New rows have no text, so onMeasure gives
     * them zero height until setPromotionContent supplies point-of-sale text.
     */
    public void setPromotion(boolean isPromotionMode) {
        if(findViewById(PROMOTION_TIME_CONTAINER_ID) == null || findViewById(PROMOTION_POS_CONTAINER_ID) == null) {
            if(isPromotionMode) {
                createPromotionTimeContainer(null);
                createPromotionPosContainer(null);
                invalidate();
                requestLayout();
            }
        } else {
            if(!isPromotionMode) {
                removeView(findViewById(PROMOTION_TIME_CONTAINER_ID));
                removeView(findViewById(PROMOTION_POS_CONTAINER_ID));
                invalidate();
                requestLayout();
            }
        }
        // The flag is stored whichever branch ran.
        this.isPromotionMode = isPromotionMode;
    }

    public boolean isPromotion() {
        return isPromotionMode;
    }

    /**
     * Does nothing if no title row is found.
     */
    public void setTitle(String title) {
        TextView titleT = (TextView) findViewById(TITLE_CONTAINER_ID);
        if(titleT != null) titleT.setText(title);
    }

    /**
     * Throws IllegalStateException unless promotion mode is on; each argument is passed to setText
     * as it is.
     */
    public void setPromotionContent(String promotionTime, String promotionPos) {
        if(!isPromotionMode) {
            throw new IllegalStateException(PROMOTION_MODE_EXCEPTION);
        } else {
            TextView promotionTimeT = (TextView) findViewById(PROMOTION_TIME_CONTAINER_ID);
            if(promotionTimeT != null) promotionTimeT.setText(promotionTime);
            TextView promotionPosT = (TextView) findViewById(PROMOTION_POS_CONTAINER_ID);
            if(promotionPosT != null) promotionPosT.setText(promotionPos);
        }
    }

    /**
     * Gives callers the image row so they can set its drawable directly.
     */
    public ImageView getImageContainer() {
        return (ImageView) findViewById(IMAGE_CONTAINER_ID);
    }

    public void setImageSrc(@DrawableRes int resId) {
        //not available yet
        throw new UnsupportedOperationException("not available yet");
    }

    public void setImageSrc(@Nullable Drawable drawable) {
        //not available yet
        throw new UnsupportedOperationException("not available yet");
    }

    /**
     * The 1 dp padding on every side lets the details_color background show as a border around the
     * FIT_XY image, which stretches to fill the rest.
     */
    private void createImageContainer(int IResId) {
        ImageView imageContainer = new ImageView(getContext());
        imageContainer.setId(IMAGE_CONTAINER_ID);
        int borderSize = ViewHelper.dpToPx(1);
        imageContainer.setPadding(borderSize, borderSize, borderSize, borderSize);
        // Without image_source the image stays empty and only the background shows.
        if(IResId != UNDEFINED_IMAGE_RES) imageContainer.setImageResource(IResId);
        imageContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.details_color));
        imageContainer.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageContainer);
    }

    /**
     * The title has no line limit; onMeasure fixes its width and lets it take whatever height it
     * needs.
     */
    private void createTitleContainer(String title) {
        titleDimension = new ViewDimension();
        TextView titleContainer = new TextView(getContext());
        titleContainer.setId(TITLE_CONTAINER_ID);
        titleContainer.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        if(title != null) titleContainer.setText(title);
        addView(titleContainer);
    }

    /**
     * Shown in red and limited to two lines; its height still collapses to zero while the
     * point-of-sale text is empty.
     */
    private void createPromotionTimeContainer(String promotionTime) {
        promotionTimeDimension = new ViewDimension();
        TextView promotionTimeContainer = new TextView(getContext());
        promotionTimeContainer.setId(PROMOTION_TIME_CONTAINER_ID);
        promotionTimeContainer.setMaxLines(2);
        promotionTimeContainer.setTextSize(TypedValue.COMPLEX_UNIT_SP, PROMOTION_TIME_TEXT_SIZE_SP);
        promotionTimeContainer.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        if(promotionTime != null) promotionTimeContainer.setText(promotionTime);
        addView(promotionTimeContainer);
    }

    /**
     * Limited to one line; this row measures at zero height while it has no text.
     */
    private void createPromotionPosContainer(String promotionPos) {
        promotionPosDimension = new ViewDimension();
        TextView promotionPosContainer = new TextView(getContext());
        promotionPosContainer.setId(PROMOTION_POS_CONTAINER_ID);
        promotionPosContainer.setMaxLines(1);
        promotionPosContainer.setTextSize(TypedValue.COMPLEX_UNIT_SP, PROMOTION_POS_TEXT_SIZE_SP);
        promotionPosContainer.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        if(promotionPos != null) promotionPosContainer.setText(promotionPos);
        addView(promotionPosContainer);
    }

    /**
     * Width is raised to at least the MIN_IMAGE_WIDTH_DP minimum, which also replaces the -1 or -2
     * values for match_parent or wrap_content. An explicit scale sets height to width × scale.
     * Without one, a requested height within 0.05 of 1.4 times the width is kept; otherwise height
     * becomes width × 1.4. Example, with width 100 above the minimum: height 142 gives ratio 1.42
     * and is kept, while height 200 gives ratio 2.0 and is replaced by 140.
     */
    private ViewDimension recalculateDimension(int viewWidth, int viewHeight, float scale) {
        ViewDimension newDimension = new ViewDimension();
        newDimension.width = Math.max(viewWidth, ViewHelper.dpToPx(MIN_IMAGE_WIDTH_DP));
        if(scale != UNDEFINED_IMAGE_SCALE) {
            newDimension.height = (int) (newDimension.width * scale);
        } else {
            if( (viewHeight/((float)newDimension.width)) > (DEFAULT_IMAGE_SCALE-0.05) && (viewHeight/((float)newDimension.width)) < (DEFAULT_IMAGE_SCALE+0.05)) {
                newDimension.height = viewHeight;
            } else {
                newDimension.height = (int) (newDimension.width * DEFAULT_IMAGE_SCALE);
            }
        }
        return newDimension;
    }

    /**
     * The margin is 10% of the width, clamped between the results for MIN_VIEW_WIDTH_MARGIN_DP and
     * MAX_VIEW_WIDTH_MARGIN_DP. Example with MIN_MARGIN 8 and MAX_MARGIN 24: width 300 gives 30,
     * capped to 24; width 50 gives 5, raised to 8; width 150 gives 15, which is kept.
     */
    private int calculateViewMargin(int viewWidth) {
        final int MIN_MARGIN = ViewHelper.dpToPx(MIN_VIEW_WIDTH_MARGIN_DP);
        final int MAX_MARGIN = ViewHelper.dpToPx(MAX_VIEW_WIDTH_MARGIN_DP);
        int rateMargin = ((int) (PERCENTAGE_VIEW_WIDTH_MARGIN * viewWidth));
        if(rateMargin < MIN_MARGIN) {
            return MIN_MARGIN;
        } else if (rateMargin > MAX_MARGIN) {
            return MAX_MARGIN;
        } else {
            return rateMargin;
        }
    }

    /**
     * The parent's measure specs are not consulted. The card width comes from the image, and its
     * height from the sum of the rows, plus the margin in SCALE_PADDING.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = 0;
        // Doubled to cover both sides: the text rows are this much narrower than the image.
        int textWidthPadding = ViewHelper.dpToPx(TEXT_WIDTH_PADDING_DP)*2;
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            switch (child.getId()) {
                case IMAGE_CONTAINER_ID:
                    // The image always gets exactly its precomputed size.
                    child.measure(MeasureSpec.makeMeasureSpec(imageDimension.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageDimension.height, MeasureSpec.EXACTLY));
                    totalHeight += child.getMeasuredHeight();
                    break;
                case TITLE_CONTAINER_ID:
                    // The title is forced to the text width and may grow to any height it needs.
                    child.measure(MeasureSpec.makeMeasureSpec((imageDimension.width-textWidthPadding), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    // The saved heights become the offsets that onLayout uses to stack the rows.
                    titleDimension.width = child.getMeasuredWidth();
                    titleDimension.height = child.getMeasuredHeight();
                    totalHeight += titleDimension.height;
                    totalHeight += ViewHelper.dpToPx(TITLE_TOP_PADDING_DP);
                    break;
                case PROMOTION_TIME_CONTAINER_ID:
                    // promotion rows collapse to zero height while there is no point of sale text
                    TextView promotionPosContainer = (TextView)findViewById(PROMOTION_POS_CONTAINER_ID);
                    CharSequence promotionPosText = promotionPosContainer.getText();
                    child.measure(MeasureSpec.makeMeasureSpec((imageDimension.width-textWidthPadding), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, (promotionPosText == null || promotionPosText.length() == 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED)));
                    promotionTimeDimension.width = child.getMeasuredWidth();
                    promotionTimeDimension.height = child.getMeasuredHeight();
                    totalHeight += child.getMeasuredHeight();
                    totalHeight += ViewHelper.dpToPx(PROMOTION_TIME_TOP_PADDING_DP);
                    break;
                case PROMOTION_POS_CONTAINER_ID:
                    CharSequence posText = ((TextView)findViewById(PROMOTION_POS_CONTAINER_ID)).getText();
                    // The same rule as the time row: empty point-of-sale text measures this row at
                    // exactly 0 height.
                    child.measure(MeasureSpec.makeMeasureSpec((imageDimension.width-textWidthPadding), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, (posText == null || posText.length() == 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED)));
                    promotionPosDimension.width = child.getMeasuredWidth();
                    promotionPosDimension.height = child.getMeasuredHeight();
                    totalHeight += child.getMeasuredHeight();
                    totalHeight += ViewHelper.dpToPx(PROMOTION_POS_TOP_PADDING_DP);
                    break;
            }
        }

        // default shares the SCALE_PADDING branch.
        switch (paddingMode) {
            default:
            case SCALE_PADDING:
                // The same margin is added to both width and height, and onLayout splits it in
                // half on each side. Example: an image 200 wide, rows totalling 320 and a margin
                // of 20 give a 220 × 340 card.
                int dw = calculateViewMargin(imageDimension.width);
                parentDimension.width = imageDimension.width + dw;
                parentDimension.height = totalHeight + dw;
                break;
            case NO_PADDING:
                parentDimension.width = imageDimension.width;
                parentDimension.height = totalHeight;
                break;
        }

        setMeasuredDimension(parentDimension.width, parentDimension.height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, so the edges start at 0, not at the
        // position in the parent. hDiff equals the margin from onMeasure in SCALE_PADDING and 0 in
        // NO_PADDING. Half of it insets every edge.
        int hDiff = parentDimension.width - imageDimension.width;
        r -= l; b -= t; l = 0; t = 0;
        l += hDiff/2; t += hDiff/2; r -= hDiff/2; b -= hDiff/2;
        // The rows are stacked top to bottom from the inset top edge: image, title, promotion time,
        // point of sale. The last row runs to the inset bottom edge.
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            switch (child.getId()) {
                case IMAGE_CONTAINER_ID:
                    child.layout(l, t, r, t+imageDimension.height);
                    break;
                case TITLE_CONTAINER_ID:
                    child.layout(l, t+(imageDimension.height), r, t+(imageDimension.height+titleDimension.height));
                    break;
                case PROMOTION_TIME_CONTAINER_ID:
                    // Each row's top is the image height plus the heights of the rows above it,
                    // all taken from the last onMeasure.
                    child.layout(l, t+(imageDimension.height+titleDimension.height), r, t+(imageDimension.height+titleDimension.height+promotionTimeDimension.height));
                    break;
                case PROMOTION_POS_CONTAINER_ID:
                    child.layout(l, t+(imageDimension.height+titleDimension.height+promotionTimeDimension.height), r, b);
                    break;
            }
        }
    }

}
