/*
 * Collects a title, text and optional pictures and submits them as one advice entry. Pictures come
 * from the camera or gallery via PictureTypeSelector. onActivityResult decodes them into bitmaps
 * shown in a grid, and the grid slot after the last picture opens the selector. On submit, each
 * bitmap is JPEG-encoded, Base64-encoded and packed into a JSON array sent with the text in one
 * EditNews post. Success closes the screen.
 */
package com.lanmenix.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lanmenix.adapter.AddPicsAdapter;
import com.lanmenix.interfaces.PictureSelectTypeListener;
import com.lanmenix.interfaces.OnPicDeletedListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.PictureTypeSelector;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.ScrollGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeAdvice extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnCommunicationListener, OnPicDeletedListener, PictureSelectTypeListener {
	private EditText themeInput, contentInput;
	private String theme, content;
	/**
	 * Bitmaps in the order added. Positions match the grid, so onPicDeleted removes by index.
	 */
	private ArrayList<Bitmap> pictures;
	private AddPicsAdapter picAdapter;
	private Uri cameraUri;
	private ServerRequest netHelper;
	private JSONArray picsJson;

	/**
	 * 提交意见
	 * 
	 * @return 是否提交成功
	 * @throws JSONException
	 */
	private boolean submitAdvice() throws JSONException {
		// Rebuilt on every attempt, so a retried submission does not carry pictures twice. Two
		// pictures give [{"Pic":"..."},{"Pic":"..."}].
		picsJson = new JSONArray();
		for (Bitmap picture : pictures) {
			JSONObject objPic = new JSONObject();
			objPic.put("Pic",
					Base64.encodeToString(BitmapUtil.bitmapToJpegBytes(picture),
							Base64.DEFAULT));
			picsJson.put(objPic);
		}
		String request = RequestBuilder.buildEditNews("0", netHelper.getAccNum(), "2", theme,
				content, "2", "3", picsJson.toString());
		return netHelper.post("EditNews", request);
	}

	/**
	 * 检测相机权限
	 */
	private boolean checkCameraPermission() {
		// Below Android 6.0 (M) the camera permission is granted at install time, so no runtime
		// check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is answered in onRequestPermissionsResult, which launches the
				// camera on grant. Returning false keeps onTypeChosen from launching it now.
				requestPermissions(new String[] { Manifest.permission.CAMERA },
						1);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSucceed(int requestTag) {
		netHelper.hideProgress();
		netHelper.showToast(getString(R.string.advice_has_commit));
		finish();
	}

	@Override
	public void onFailed(int requestTag) {
		netHelper.hideProgress();
		netHelper.showErrorMsg();
	}

	@Override
	public void onTypeChosen(int requestTag) {
		// Tag 1 means camera; any other value opens the gallery.
		if (requestTag == 1) {
			if (checkCameraPermission()) {
				// The Uri is kept because onActivityResult reads cameraUri for request code 1
				// instead of the result data.
				cameraUri = BitmapUtil.launchCamera(this);
			}
		} else {
			BitmapUtil.pickImageFromActivity(this);
		}
	}

	@Override
	public boolean onCommunication(int requestTag) {
		try {
			return submitAdvice();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onPicDeleted(int position) {
		pictures.remove(position);
		picAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick adds nothing. Request 1 is the camera and takes cameraUri; request 2 is
		// the gallery and takes the Uri from the result data.
		if (resultCode == RESULT_OK) {
			Uri picUri = null;
			switch (requestCode) {
			case 1:
				picUri = cameraUri;
				break;
			case 2:
				picUri = data.getData();
				break;
			default:
				break;
			}
			Bitmap picture = BitmapUtil.decodeSampledBitmap(this, picUri);
			pictures.add(picture);
			picAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// Both fields are trimmed, so whitespace-only input counts as empty. The values are kept
		// for submitAdvice to read.
		theme = themeInput.getText().toString().trim();
		content = contentInput.getText().toString().trim();
		if (theme.equals("")) {
			netHelper.showToast(getString(R.string.please_input_title));
			return;
		}
		if (content.equals("")) {
			netHelper.showToast(getString(R.string.please_input_content));
			return;
		}
		// onSucceed and onFailed both hide the progress indicator again.
		netHelper.showProgress();
		netHelper.startRequest(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_advice);
		themeInput = (EditText) findViewById(R.id.make_advice_theme);
		contentInput = (EditText) findViewById(R.id.make_advice_content);
		ScrollGridView picGallery = (ScrollGridView) findViewById(R.id.make_advice_pics);
		Button submitButton = (Button) findViewById(R.id.make_advice_commit);
		netHelper = new ServerRequest(this);
		netHelper.setTitle(getString(R.string.i_have_advice));
		submitButton.setOnClickListener(this);
		pictures = new ArrayList<Bitmap>();
		picAdapter = new AddPicsAdapter(this, pictures, this);
		picGallery.setAdapter(picAdapter);
		picGallery.setOnItemClickListener(this);
		picsJson = new JSONArray();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter has one slot after the pictures, and only tapping that slot opens the
		// picture-source selector.
		if (position == pictures.size()) {
			new PictureTypeSelector(MakeAdvice.this, this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 授权被中断时结果数组为空
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			cameraUri = BitmapUtil.launchCamera(this);
		} else {
			netHelper.showToast("相机权限被禁止");
		}
	}
}
