package com.sollator.zqxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.drawable.R;
import app.drawable.ViewIds;

// Job Z11: packages, bonus and pay channels; no pay app answers here, so orders stay unpaid.
public class RechargeTest extends UtilityTestBase {
    private static RechageActivity openRecharge() {
        RechageActivity recharge = from(openHome("10001"), ViewIds.one_rechage_layout, RechageActivity.class);
        GridView grid = recharge.findViewById(ViewIds.package_grid);
        // Tapping recharge before the packages load and the button enables would test nothing.
        runUntil(() -> grid.getAdapter() != null && recharge.findViewById(ViewIds.recharge_btn).isEnabled());
        return recharge;
    }

    private static void choosePackage(RechageActivity recharge, int position) {
        GridView grid = recharge.findViewById(ViewIds.package_grid);
        // Unlike a null view, the real item view is passed, so the click acts as a tap on that
        // card.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** Taps recharge, then the pay popup's row. */
    private static void pay(RechageActivity recharge, int row) {
        recharge.findViewById(ViewIds.recharge_btn).performClick();
        payBy(row);
    }

    private static void payBy(int row) {
        // The pay choices show in a popup window, which appears asynchronously after the tap, so
        // this polls for it.
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(row).getVisibility());
        // Only the two rows used here are offered; layout_pay_3 must stay hidden.
        assertEquals(View.GONE, popup.findViewById(ViewIds.layout_pay_3).getVisibility());
        popup.findViewById(row).performClick();
    }

    @Test
    public void packagesBonusAndUnpaidOrders() {
        RechageActivity recharge = openRecharge();
        GridView grid = recharge.findViewById(ViewIds.package_grid);
        // Five cards, each ending in "|": four fixed amounts and the own-amount card 其他 at
        // position 4.
        assertEquals("20元|50元|100元|200元|其他|", texts(grid.getAdapter().getView(0, null, grid)) + texts(grid.getAdapter().getView(1, null, grid))
                + texts(grid.getAdapter().getView(2, null, grid)) + texts(grid.getAdapter().getView(3, null, grid)) + texts(grid.getAdapter().getView(4, null, grid)));
        assertEquals("25.50", ((TextView) recharge.findViewById(ViewIds.cash_account_txt)).getText().toString());
        TextView bonus = recharge.findViewById(ViewIds.package_item_tips);
        // Position 1 is the 50元 package, which carries a bonus.
        choosePackage(recharge, 1);
        runUntil(() -> bonus.isShown() && bonus.getText().length() > 0);   // the first package's answer hides it first
        assertTrue(bonus.getText().toString().contains("充 50元 送 5元"));

        pay(recharge, ViewIds.layout_pay_2);   // Alipay
        // No Alipay app answers in the test, so the order fails with a toast.
        assertEquals("支付失败", toast());

        pay(recharge, ViewIds.layout_pay_26);  // aggregate pay: the service's pay page
        // Aggregate pay opens the service's H5 page instead of a pay app.
        Intent page = nextStarted(recharge);
        assertEquals("jhzf", page.getStringExtra("h5_tag"));
        H5Activity h5 = open(page, H5Activity.class);
        String url = shadowOf((WebView) h5.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(utility.baseUrl() + "h5/jhzf.html?orderNo=CZ"));
    }

    @Test
    public void ownAmountLeftWithBackLetsTheUserRechargeAgain() {
        RechageActivity recharge = openRecharge();
        choosePackage(recharge, 4);   // 其他
        View button = recharge.findViewById(ViewIds.recharge_btn);
        button.performClick();
        // cancel() acts as the back key, so neither sure nor cancel text handler runs.
        ShadowDialog.getLatestDialog().cancel();   // back, neither text button
        runUntil(button::isEnabled);
        assertTrue(button.isEnabled());
    }

    /** Taps recharge with 其他 chosen and types an amount of one's own. */
    private static void payOwnAmount(RechageActivity recharge, String yuan) {
        recharge.findViewById(ViewIds.recharge_btn).performClick();
        // The latest dialog is the own-amount input opened by the recharge tap.
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(ViewIds.account_edit)).setText(yuan);
        amount.findViewById(ViewIds.sure_txt).performClick();
    }

    @Test
    public void refusedAmountShowsTheMessageAndExpiredLoginTheDialog() {
        RechageActivity recharge = openRecharge();
        choosePackage(recharge, 4);   // 其他
        // 800 is over the service's 500 yuan single-recharge limit.
        payOwnAmount(recharge, "800");
        payBy(ViewIds.layout_pay_2);
        // With the Alipay row the refusal shows as a dialog.
        assertDialogShows("单笔充值不能超过500元");
        tapDialog("我知道了");
        payOwnAmount(recharge, "800");
        payBy(ViewIds.layout_pay_26);
        // With aggregate pay the same refusal comes as a toast instead.
        assertEquals("单笔充值不能超过500元", toast());

        // The service now treats this phone's login as expired, so the next request is refused.
        utility.expireLogins("13800000001");
        // Choosing the 100元 package makes a request that hits the expired login.
        choosePackage(recharge, 2);
        assertDialogShows("登录失效");
        tapDialog("确定");
        // Confirming closes the screen and removes the stored user, so the host must log in again.
        assertTrue(recharge.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", 0).contains("user_info"));
    }
}
