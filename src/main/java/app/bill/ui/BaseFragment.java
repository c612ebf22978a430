/*
 * Base for the bill fragments. onCreateView inflates the layout named by getLayoutId and then
 * calls the initView hook, so subclasses bind views with rootView already set. onCreate opens the
 * "adminInfo" preferences and the TipsDialog before any view exists. onDestroy dismisses the wait
 * dialog.
 */
package app.bill.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollator.zqxy.widget.LoadingDialog;
import com.sollator.zqxy.widget.TipsDialog;

import app.model.UserInfo;

public class BaseFragment extends Fragment
{
    protected SharedPreferences prefs;
    protected View rootView;
    protected UserInfo userInfo;
    protected TipsDialog helper;
    private LoadingDialog waitDialog = null;

    /**
     * Subclasses override this to return their layout; the value goes straight to the inflater.
     */
    protected int getLayoutId() {
        return 0;
    }
    protected void initView() {
    }

    protected void dismissWaitDialog(){
        // Skips the dismiss once the activity is gone or finishing. After a dismiss the field is
        // reset to null.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(waitDialog!= null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = TipsDialog.getInstance(getActivity());
        prefs = getActivity().getSharedPreferences("adminInfo", Context
                .MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container. initView runs on every view creation, so it can
        // run more than once for one fragment instance.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        dismissWaitDialog();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
