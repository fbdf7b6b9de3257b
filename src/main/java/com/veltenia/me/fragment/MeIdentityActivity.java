/*
 * Lets the user submit an ID number with front and back photos of the card for identity
 * verification. Tapping either image opens a popup offering the camera or the gallery. The tapped
 * image's id is stored as the submit button's tag, so onActivityResult knows which slot to fill,
 * and the camera's target uri is kept in a field between launch and result. Submitting checks the
 * number, requires both photo files, then posts them as multipart params with the token and card
 * number. On code 200 it calls onStart on MeFragment.MeThis and opens the pending screen with type
 * "exit".
 */
package com.veltenia.me.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopuPhoto;
import com.veltenia.base.Toast;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.IDCardUtil;
import com.veltenia.util.StringUtil;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.image.ImageUtil;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**    
 * 认证身份
 *    
 */
public class MeIdentityActivity extends BaseActivity implements OnClickListener{
	
	ImageView img_one;
	ImageView img_two;
	Button btn_tijiao_photo;
	EditText ed_identity;
	
	/**
	 * Output location handed to the camera. It is read back in onActivityResult for request code 1
	 * instead of being taken from the result intent.
	 */
	Uri uri;
	/**
	 * Each stays null until a photo is loaded for its slot, and submission is refused while either
	 * one is null.
	 */
	File frontPhotoFile, backPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.me_identity_activity);
		initView();
		super.onCreate(savedInstanceState);
	}
	
	public void initView() {
		img_one = (ImageView) findViewById(R.id.img_one);
		img_one.setOnClickListener(this);
		img_two = (ImageView) findViewById(R.id.img_two);
		img_two.setOnClickListener(this);
		btn_tijiao_photo = (Button) findViewById(R.id.btn_tijiao_photo);
		btn_tijiao_photo.setOnClickListener(this);
		ed_identity = (EditText) findViewById(R.id.ed_identity);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_one:
		case R.id.img_two:
			// Remembers which slot was tapped. A later tap on the other image overwrites it, so
			// each result fills the most recently tapped slot.
			btn_tijiao_photo.setTag(v.getId());

			PopuPhoto.showPopupWindow(this.getWindow(), v,
					new OnClickListener() {
						public void onClick(View v) {
							PopuPhoto.dismiss();
							// 判断SD卡是否可用
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// 用于保存调用相机拍照后所生成的文件
								String SD_PATH = MeIdentityActivity.getFileName("jpg");
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File file = new File(SD_PATH);
								// Creates the DCIM/camera folder if it is missing so the camera
								// app can write the file there.
								file.getParentFile().mkdirs();
								uri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 指定调用相机拍照后的照片存储的路径
								// Request code 1 marks a camera result; 2 below marks a gallery
								// pick.
								startActivityForResult(intent, 1);
							} else {
								Toast.show("没有找到SD卡");
							}
						}
					}, new OnClickListener() {
						public void onClick(View v) {
							PopuPhoto.dismiss();
							Intent intent = new Intent(Intent.ACTION_PICK,
									null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, 2);
						}
					});
			break;
		case R.id.btn_tijiao_photo:
			String identity = ed_identity.getText().toString().trim();
			if (StringUtil.IsEmpty(identity)) {
				Toast.show("请输入身份证号!");
				return;
			}
			if (!IDCardUtil.isIDCard(identity)) {
				Toast.show("请输入正确的身份证号！");
				return;
			}
			try {
				if(frontPhotoFile==null){
					Toast.show("请上传身份证正面图片");
					return;
				}
				if(backPhotoFile==null){
					Toast.show("请上传身份证反面图片");
					return;
				}
				JSONObject json = new JSONObject();
				json.put("token", AppUtil.userInfo
						.getToken());
				json.put("cardNo", identity);
				RequestParams params =Data(json);
				// The files are attached under "positive" (front) and "positive_" (back), next to
				// the encoded JSON built by Data.
				params.put("positive", frontPhotoFile);
				params.put("positive_", backPhotoFile);
				HttpUtil.post(this, Url("user_info/upload_identity.json"), params, new BaseResponse(this) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String data = Endecrypt.get3DESDecrypt(response.optString("data"));
							JSONObject obj = new JSONObject(data);
							if(obj.optInt("code")==200){
								Toast.show(obj.optString("msg"));
								// Invokes onStart on the instance held in MeFragment.MeThis. This
								// activity is not finished and stays beneath the pending screen.
								MeFragment.MeThis.onStart();
								Intent intent = new Intent(MeIdentityActivity.this, MeIdentityIngActivity.class);
								// Type "exit" makes MeIdentityIngActivity go to MainActivity
								// instead of back here when it finishes.
								intent.putExtra("type", "exit");
								startActivity(intent);
								
							}else{
								Toast.show(obj.optString("msg"));
							}
							// The base onSuccess runs only when parsing succeeds. A JSONException
							// skips it and goes to onError.
							super.onSuccess(statusCode, headers, response);
						} catch (JSONException e) {
							onError(e);
						}
					}
					});
			} catch (Exception e1) {
				onError(e1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a timestamped path under external storage, for example
	 * .../DCIM/camera/yoke_1700000000000.jpg. Two calls in the same millisecond give the same
	 * path.
	 */
	public static String getFileName(String ext) {
		return Environment.getExternalStorageDirectory() + "/DCIM/camera/yoke_"
				+ System.currentTimeMillis() + "." + ext;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
		case 2:
			if (resultCode == RESULT_OK) {
				Uri myUri = null;
				// Camera results use the stored uri; gallery results take the uri from the
				// returned intent.
				if (requestCode == 1) {
					myUri = uri;
				} else if (requestCode == 2) {
					myUri = data.getData();
				}
				if (myUri == null) {
					Toast.show("操作失败");
					return;
				}
				Bitmap head = null;
				try {
					head = ImageUtil.getBitmapFormUri(this, myUri);
					// The tag set in onClick picks the slot. With no tag, the bitmap is still
					// decoded but neither slot is assigned.
					Object obj = btn_tijiao_photo.getTag();
					if(obj!=null){
						int id= (Integer) obj;
						if(id==R.id.img_one){
							img_one.setImageBitmap(head);
							// The upload file is resolved from the media uri separately from the
							// decoded bitmap shown in the preview.
							frontPhotoFile=ImageUtil.getFileFromMediaUri(this,myUri);
						}else if(id==R.id.img_two){
							img_two.setImageBitmap(head);
							backPhotoFile=ImageUtil.getFileFromMediaUri(this,myUri);
						}
					}
				}catch (Exception e) {
					onError(e);
				}finally{
					// This return in finally runs even after an exception was passed to onError. A
					// failed decode therefore shows this toast and skips super.onActivityResult.
					if(head==null){
						Toast.show("操作失败，读取图片失败");
						return;
					}
				}
			} else {
				// Cancelling also returns before super.onActivityResult.
				Toast.show("取消修改");
				return;
			}
			break;
		default:
			break;
		}
		// Reached only for other request codes or after a successful load.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
