/*
 * Shows the campus-card home page: an account name from the cached GetAccInfo result, a
 * four-column grid of notices, a button that starts the QR time-code service and a button that
 * opens the scanner once camera permission is held. Each resume starts two background requests
 * through utility.startThread. onCommunication turns each request code into a command and a named
 * request, and onSucceed reads back the result of the same name. The two negative constants select
 * the card-package and notice requests, and any other code is taken as a card ID whose picture is
 * to be fetched. A card-package result saves the cards and the default card, then starts a picture
 * request for each card whose PicVersion is newer than the stored one.
 */
package com.lanmenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmenix.adapter.MainPageAdapter;
import com.lanmenix.adapter.MainPageDecoration;
import com.lanmenix.dao.DataAccess;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.scp50.R;
import com.lanmenix.scp50.Scan;
import com.lanmenix.util.Command;
import com.lanmenix.util.ServiceMenuHandler;
import com.lanmenix.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页——校园卡
 */
public class CampusCard extends Fragment implements View.OnClickListener, OnCommunicationListener {

    /**
     * onCommunication and onSucceed read any code other than these two constants as a card ID, so
     * these must not collide with a real card ID.
     */
    private static final int campus_card_PACKAGE_CODE = -2;
    private static final int NOTICE_CODE = -3;
    private static final int CAMERA_OK = 1;//相机权限请求码

    private MainPageAdapter adapter;
    private Activity context;
    /**
     * The adapter holds this same list object, so notices are refreshed by clearing and refilling
     * it in place, never by replacing it.
     */
    private ArrayList<HashMap<String, String>> messages;//通知
    private Utility utility;

    /**
     * The Utility is built here from the host activity because onCreateView uses it straight away.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        utility = new Utility(context);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.campus_card, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.campus_card_recycler_view);
        ImageButton campus_card_package = view.findViewById(R.id.campus_card_campus_card_package);
        ImageButton scan = view.findViewById(R.id.campus_card_scan);
        TextView epName = view.findViewById(R.id.campus_card_ep_name);
        // Reads the EPName field of the last GetAccInfo result held by Utility; no request is made
        // for it here.
        epName.setText(utility.getBasicField("GetAccInfo", "EPName"));

        campus_card_package.setOnClickListener(this);
        scan.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        messages = new ArrayList<>();
        // Fills the grid from the last stored GetNotice result, so notices show before the fresh
        // request started in onResume returns.
        utility.getMultiterm("GetNotice", messages);
        adapter = new MainPageAdapter(context, messages);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MainPageDecoration(context));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning to this page refreshes the card package
        // and the notices.
        utility.startThread(this, campus_card_PACKAGE_CODE);
        utility.startThread(this, NOTICE_CODE);
    }

    @Override
    public void onClick(View v) {
        // Only this button and the scan button get this listener, so any other id means the scan
        // button.
        if (v.getId() == R.id.campus_card_campus_card_package) {
            ServiceMenuHandler menuHandler = new ServiceMenuHandler(context);
            menuHandler.checkAndStart(ServiceMenuHandler.QR_TIME_CODE);
        } else {
            checkPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startQRScan();
        } else {
            utility.showToast(getString(R.string.camera_permission));
        }
    }

    private void startQRScan() {
        Intent intent = new Intent(context, Scan.class);
        startActivity(intent);
    }

    private void checkPermission() {
        // Below Android 6 the camera permission is granted at install, so the scanner opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//没有相机权限
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_OK);
            } else {
                startQRScan();
            }
        } else {
            startQRScan();
        }
    }

    @Override
    public boolean onCommunication(int code) {
        String data;
        if (code != campus_card_PACKAGE_CODE) {
            if (code != NOTICE_CODE) {
                String cardId = code + "";
                data = Command.getCardPicCommand(DataAccess.getAccNum(), cardId);
                return utility.request("GetCardPic", data);
            }
            data = Command.getNoticeCommand(DataAccess.getAccNum(), "1", "5");
            return utility.request("GetNotice", data);
        }
        data = Command.getCardPackageInfoCommand(DataAccess.getAccNum());
        return utility.request("GetCardPackageInfo", data);
    }

    @Override
    public void onSucceed(int code) {
        // The progress dialog is dismissed on every success, whatever the code.
        utility.dismissProgressDialog();
        if (code != campus_card_PACKAGE_CODE) {
            if (code != NOTICE_CODE) {
                String cardId = code + "";
                // A picture that arrives for any card other than the default card causes no
                // redraw.
                if (cardId.equals(DataAccess.getDefaultCardID())) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Clearing first stops getMultiterm from adding the new notices after the old
                // ones.
                messages.clear();
                utility.getMultiterm("GetNotice", messages);
                adapter.notifyDataSetChanged();
            }
        } else {
            // The card list is saved as a whole before the loop; the loop then records the default
            // card and checks picture versions.
            ArrayList<HashMap<String, String>> cards = new ArrayList<>();
            utility.getMultiterm("GetCardPackageInfo", cards);
            DataAccess.saveCardPackage(cards);

            for (HashMap<String, String> card : cards) {
                String isDefault = card.get("IsDefault");
                String cardId = card.get("EPID");
                // Where several cards are marked "1", the last one in the list is the one saved as
                // default.
                if (isDefault.equals("1")) {
                    DataAccess.saveDefaultCard(cardId);
                }

                // Example: PicVersion "3" against a stored version of 2 starts a thread whose code
                // is the EPID as an int, which onCommunication sends as GetCardPic.
                int picVersion = Integer.parseInt(card.get("PicVersion"));
                if (picVersion > DataAccess.getCardPicVersion(cardId)) {
                    utility.startThread(this, Integer.parseInt(cardId));
                }
                // This runs once for each card in the loop.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Failures are ignored, so the grid keeps whatever data it already shows.
     */
    @Override
    public void onFailed(int code) {

    }
}
