/*
 * Lets the user redeem a promo code and lists the codes already used. onCreate binds the views,
 * sets up the action bar, the click listener and the list, then starts the first download of used
 * codes. Tapping apply swaps the button for a progress bar and sends the typed code. On success
 * the list is downloaded again. On an error response the JSON error body is parsed and its first
 * error message picks one of two toasts. Every callback path restores the button.
 */
package com.dalsaria.abaker.gind;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalsaria.abaker.model.PromoCodeError;
import com.dalsaria.abaker.model.PromoCodes;
import com.dalsaria.abaker.model.PromotionCodeRequest;
import com.dalsaria.abaker.utils.ActionBarUtils;
import com.dalsaria.abaker.utils.ApiHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import pl.telleria.multikiosk.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Null until the first successful download; each later success replaces it with a new
     * PromoCodesAdapter.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView   mRecyclerView;
    private Button         btnApply;
    private EditText       etCode;
    private ProgressBar    progresBarSendButton;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These strings are compared with the first error message in a rejected request's error body
     * to choose a toast; PROMO_CODE_USED on the next line works the same way.
     */
    public static final String PROMO_CODE_NOT_VALID = "e_promo_not_valid";
    public static final String PROMO_CODE_USED      = "e_promo_used";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must run before the calls below, since they dereference the view fields it assigns.
        findViews();
        ActionBarUtils.initActionBar(this, getLayoutInflater(), getSupportActionBar(), getResources().getString(R.string.action_promotion));
        setOnClickListeners();
        initRecyclerView();
        getUsedPromoCodes();
    }

    private void initRecyclerView()
    {
        // Lets the RecyclerView skip re-measuring itself when the adapter contents change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // android.R.id.home is the action bar's up arrow, which simply closes this screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else
        {
            return super.onContextItemSelected(item);
        }
    }

    private void setOnClickListeners()
    {
        btnApply.setOnClickListener(this);
    }

    private void getUsedPromoCodes()
    {
        // The request is keyed by the multiNewsstandID string resource and runs asynchronously,
        // with Retrofit delivering the callbacks on the main thread.
        Call<PromoCodes> call = ApiHelper.getApi(this).getUsedPromoCodes(getResources().getString(R.string.multiNewsstandID));
        call.enqueue(new Callback<PromoCodes>()
        {
            @Override
            public void onResponse(Call<PromoCodes> call, Response<PromoCodes> response)
            {
                // A successful status with a null body is treated as an error and gets the same
                // toast as a failed request.
                if (response.isSuccessful() && response.body() != null)
                {
                    // The whole list is rebuilt from the new response rather than merged with the
                    // previous one.
                    mAdapter = new PromoCodesAdapter(response.body().getCodes());
                    mRecyclerView.setAdapter(mAdapter);
                }
                else
                    Toast.makeText(getApplicationContext(), R.string.error_downloading_promo_codes, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<PromoCodes> call, Throwable t)
            {
                Toast.makeText(getApplicationContext(), R.string.error_downloading_promo_codes, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The button is hidden rather than disabled, so it cannot be tapped again while a request is
     * in flight.
     */
    private void showProgressButton(boolean show)
    {
        if (show)
        {
            progresBarSendButton.setVisibility(View.VISIBLE);
            btnApply.setVisibility(View.GONE);
        }
        else
        {
            progresBarSendButton.setVisibility(View.GONE);
            btnApply.setVisibility(View.VISIBLE);
        }
    }

    private void findViews()
    {
        btnApply = (Button) findViewById(R.id.btn_apply_code);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_used_codes);
        etCode = (EditText) findViewById(R.id.et_code);
        progresBarSendButton = (ProgressBar) findViewById(R.id.pb_button);
    }

    @Override
    public void onClick(View v)
    {
        // Only the apply button is registered with this listener.
        switch (v.getId())
        {
            case R.id.btn_apply_code:
                showProgressButton(true);
                // The text is sent exactly as typed; no trimming or validation happens here.
                PromotionCodeRequest request = new PromotionCodeRequest(etCode.getText().toString());
                Call<Void> callPromoCode = ApiHelper.getApi(this).sendPromoCode(request);
                callPromoCode.enqueue(new Callback<Void>()
                {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response)
                    {
                        if (response.isSuccessful())
                        {
                            Toast.makeText(getApplicationContext(), R.string.code_used, Toast.LENGTH_LONG).show();
                            // Refreshes the list so that the code just redeemed appears in it.
                            getUsedPromoCodes();
                            showProgressButton(false);
                        }
                        else
                        {
                            // Restored first so that every error path, including the early return
                            // below, leaves the button usable.
                            showProgressButton(false);
                            String bodyString = null;
                            try
                            {
                                // The error body is a one-shot stream. A read failure is treated
                                // as a connectivity problem, so it shows the offline toast and
                                // stops.
                                bodyString = response.errorBody().string();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_LONG).show();
                                return;
                            }
                            PromoCodeError promoCodeError = null;
                            try
                            {
                                // Malformed JSON throws a subclass of JsonParseException, which is
                                // caught here, leaving promoCodeError null and producing no toast.
                                promoCodeError = new Gson().fromJson(bodyString, PromoCodeError.class);
                            }
                            catch (JsonParseException e)
                            {
                                e.printStackTrace();
                            }
                            // A missing body, a null or empty error list, or a null message all
                            // give null. The switch below maps null to "" because switching on a
                            // null String throws NullPointerException. For example, a first error
                            // whose message is e_promo_used shows the "code used" toast.
                            String message = promoCodeError == null || promoCodeError.getErrors() == null || promoCodeError.getErrors().isEmpty()
                                    ? null : promoCodeError.getErrors().get(0).getMessage();
                            // Any other message, or none, shows no toast.
                            switch (message == null ? "" : message)
                            {
                                case PROMO_CODE_NOT_VALID:
                                    Toast.makeText(getApplicationContext(), R.string.error_promo_code_not_valid, Toast.LENGTH_LONG).show();
                                    break;
                                case PROMO_CODE_USED:
                                    Toast.makeText(getApplicationContext(), R.string.error_promo_code_used, Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t)
                    {
                        // Reached on a transport failure such as no connectivity, where no HTTP
                        // response exists.
                        showProgressButton(false);
                        Toast.makeText(getApplicationContext(), R.string.no_internet_app_in_offline, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }
}
