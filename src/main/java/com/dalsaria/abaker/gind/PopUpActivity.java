/*
 * Shows one magazine, looked up in GindActivity by the integer id extra, with its cover, date,
 * description, title, download size and one set of action buttons. Each button forwards its click
 * to the matching button of the MagazineThumb and then closes the popup, so download, read, delete
 * and buy behaviour stays with the thumb.
 */
package com.dalsaria.abaker.gind;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import pl.telleria.multikiosk.R;

public class PopUpActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivCover;
    private TextView tvDate;
    private TextView tvTitle;
    private TextView tvInfo;
    private Button btnDownload;
    private Button btnRead;
    private Button btnDelete;
    private Button btnBuy;
    private MagazineThumb thumb;
    private TextView tvSize;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.cover_popup_activity);
        // Views must be found before listeners are set, and the thumb loaded before the action bar
        // and data, since both read it.
        findViews();
        setOnclickListeners();
        getDataFromIntent();
        setUpActionBar();
        ShowData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front, Picasso requests tagged PICASSO_COVER_TAG_OTHERS are
        // paused and those tagged PICASSO_COVER_TAG_GIND resumed; onPause swaps them back.
        Picasso.with(this).pauseTag("PICASSO_COVER_TAG_OTHERS");
        Picasso.with(this).resumeTag("PICASSO_COVER_TAG_GIND");
    }

    @Override
    protected void onPause() {
        Picasso.with(this).resumeTag("PICASSO_COVER_TAG_OTHERS");
        Picasso.with(this).pauseTag("PICASSO_COVER_TAG_GIND");
        super.onPause();
    }

    private void setOnclickListeners() {
        btnDownload.setOnClickListener(this);
        btnRead.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
    }

    private void getDataFromIntent() {
        Bundle extras = getIntent().getExtras();
        // Without extras the id stays 0 and that id is passed to the lookup.
        int mId = 0;
        if (extras != null) {
            mId = extras.getInt("id");
        }

        thumb = GindActivity.getMagazineThumb(mId);
    }

    private void setUpActionBar() {
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), thumb.getMagazine().getTitle());
    }

    private void findViews() {
        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvInfo = (TextView) findViewById(R.id.tv_Info);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnRead = (Button) findViewById(R.id.btnRead);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        tvSize = (TextView) findViewById(R.id.tv_size);
    }

    private void ShowData() {
        thumb.renderCover(ivCover);
        tvDate.setText(thumb.getMagazine().getFormattedPublishDate());
        // Html.fromHtml(...).toString() drops the markup and styling, leaving plain text.
        tvInfo.setText(Html.fromHtml(thumb.getMagazine().getDescription()).toString());
        tvTitle.setText(thumb.getMagazine().getTitle());
        showButtons();
        showSize();
    }

    private void showSize() {
        // Package size takes precedence over PDF size; with neither, the label is hidden, but
        // INVISIBLE still keeps its space in the layout.
        if (thumb.getMagazine().getPackageSize() != null) {
            tvSize.setText(calculateMB(thumb.getMagazine().getPackageSize()));
        } else if (thumb.getMagazine().getPdfSize() != null) {
            tvSize.setText(calculateMB(thumb.getMagazine().getPdfSize()));
        } else {
            tvSize.setVisibility(View.INVISIBLE);
        }
    }

    private String calculateMB(Integer size) {
        DecimalFormat df2 = new DecimalFormat("#.##");
        // Bytes divided by 1048576 (2^20); "#.##" keeps at most two decimals, so 1572864 gives
        // "1.5 MB" and 3000000 gives "2.86 MB".
        double dInMegs = size / 1048576.0;
        return df2.format(dInMegs) + " MB";
    }

    private void showButtons() {
        // At most one branch runs: download first, then read with delete, then buy; if none of the
        // thumb's flags holds, no button is made visible here.
        if (thumb.isDownloadButtonVisible()) {
            btnDownload.setVisibility(View.VISIBLE);
        } else if (thumb.isReadButtonVisible()) {
            btnRead.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else if (thumb.isBuyButtonVisible()) {
            btnBuy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home arrow just closes the popup.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnDownload:
                // performClick runs the thumb button's own click listener, as if the user had
                // tapped that button.
                thumb.getDownloadButton().performClick();
                break;
            case R.id.btnRead:
                thumb.getReadButton().performClick();
                break;
            case R.id.btnDelete:
                thumb.getArchiveButton().performClick();
                break;
            case R.id.btnBuy:
                thumb.getBuyButton().performClick();
                break;
        }
        // The popup closes after any click, including ids not matched above.
        finish();
    }


}
