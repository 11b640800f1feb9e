/*
 * A pager of plan pages sits above three buy buttons, and each button starts a purchase of one SKU
 * under the same request code. When the store reports back, onIabPurchaseFinished maps the SKU to
 * a pack size, consumes the purchase and posts the count to the server. On success the stored
 * user's shot count is raised locally and saved. The label is then redrawn from that saved user,
 * so the label changes only after the save.
 */
package com.app.cingle.activity.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.adapter.RockstarSwipeAdapter;
import com.app.cingle.domain.User;
import com.app.cingle.pay.IabResult;
import com.app.cingle.pay.ItemMonth;
import com.app.cingle.pay.ItemSemestral;
import com.app.cingle.pay.ItemYear;
import com.app.cingle.pay.Purchase;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;

import droidbox.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Rockstar plan: packs of shots bought through in-app billing (10, 20 or 50 shots). A
 * finished purchase is consumed, so the pack can be bought again, and registered on the server
 * (register_buy_shot), which adds the shots to the user.
 */
public class RockstarPlan extends PurchaseActivity {
    /**
     * All three packs share this request code. The SKU in the finished purchase, not the code,
     * tells which pack was bought.
     */
    static final int RC_REQUEST_SHOTS = 10002;
    static final String TAG = "RockstarPlan";

    RockstarPlan self;
    private TextView textShots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rockstar_plan);
        self = this;
        showBackBar(R.string.tittle_rockstar_plan);
        ViewPager viewPager = (ViewPager) findViewById(R.id.rockstar_plan_viewpager);
        viewPager.setAdapter(new RockstarSwipeAdapter(this));
        textShots = (TextView) findViewById(R.id.rockstar_plan_textview_shots);
        // The button ids name the pack sizes; each SKU here must match the count shotsOfSku gives
        // it, for example ItemYear.SKU for the 10-shot button.
        findViewById(R.id.rockstar_plan_button_10).setOnClickListener(view -> startBuyProcess(ItemYear.SKU, RC_REQUEST_SHOTS));
        findViewById(R.id.rockstar_plan_button_20).setOnClickListener(view -> startBuyProcess(ItemSemestral.SKU, RC_REQUEST_SHOTS));
        findViewById(R.id.rockstar_plan_button_50).setOnClickListener(view -> startBuyProcess(ItemMonth.SKU, RC_REQUEST_SHOTS));
        // Shows the stored count at once. A missing user or an empty shots field shows "0".
        updateShots();
    }

    /**
     * Number of shots in each pack.
     */
    static int shotsOfSku(String sku) {
        if (ItemYear.SKU.equals(sku)) return 10;
        if (ItemSemestral.SKU.equals(sku)) return 20;
        if (ItemMonth.SKU.equals(sku)) return 50;
        // Any other SKU gives 0, which onIabPurchaseFinished treats as a failed purchase.
        return 0;
    }

    private void updateShots() {
        String shots = "0";
        User user = UserService.getCurrentUser(self);
        if (user != null && !user.optString("shots").isEmpty()) {
            shots = user.optString("shots");
        }
        textShots.setText(getString(R.string.rockstar_plan_shots_left, shots));
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // A successful result for an SKU this screen does not sell is rejected as well, so no
        // shots are registered for it.
        if (result.isFailure() || purchase == null || shotsOfSku(purchase.getSku()) == 0) {
            Log.e(TAG, "Purchase not completed: " + result);
            showPurchaseError(result);
            return;
        }
        try {
            // Consumption runs with no listener and any exception is only printed. Registration
            // with the server below starts without waiting for it.
            billingHelper.consumeAsync(purchase, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pack size is looked up again from the SKU; for example ItemSemestral.SKU gives a
        // quantity of 20.
        registerBuyShots(shotsOfSku(purchase.getSku()));
    }

    /**
     * Tells the server about the bought shots, then adds them to the stored user.
     */
    private void registerBuyShots(final int quantity) {
        final User user = UserService.getCurrentUser(self);
        JSONObject json = new JSONObject();
        try {
            json.put("idusuario", user.optString("id"));
            json.put("quantity", quantity);
            json.put("from_vip", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProgressDialogUtil.showProgressDialog(self, getString(R.string.update_data));
        HttpService.postJSON("register_buy_shot", json, new JsonArrayHttpCallBack() {
            @Override
            public void onSuccess(JSONArray array) {
                self.runOnUiThread(() -> {
                    ProgressDialogUtil.hideProgressDialog();
                    try {
                        // An empty shots field counts as 0. A stored "5" plus a 20-shot pack is
                        // saved as "25", so the label matches the server without reloading the
                        // user.
                        int shots = user.optString("shots").isEmpty() ? 0 : user.getShots();
                        user.put("shots", "" + (shots + quantity));
                        UserService.setLastCurrentLogin(self, user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateShots();
                    // The opening screen receives RESULT_OK once the shots are registered and
                    // saved.
                    setResult(Activity.RESULT_OK);
                    DialogUtils.showMessageDialog(self, getString(R.string.purchase_success_title),
                            getString(R.string.rockstar_plan_purchase_success, "" + quantity));
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                self.runOnUiThread(() -> {
                    ProgressDialogUtil.hideProgressDialog();
                    // At this point the purchase has already been made and consumed. Only the
                    // server registration failed, and the local count is left unchanged.
                    DialogUtils.showErrorDialog(self, getString(R.string.general_error_internet));
                });
            }
        });
    }
}
