/*
 * Profile tab that shows either a logged-in or a logged-out header depending on AppUtil.userInfo,
 * sends grid and header taps to other screens, and runs the avatar-change flow. onActivityCreated
 * binds views and listeners, asks the server for fresh user data when logged in, and publishes
 * itself in the static MeThis, which onDestroyView clears. onStart redraws the header from
 * AppUtil.userInfo, and the refresh callback calls it again through MeThis after storing new data.
 * The avatar flow runs camera (request 1) or gallery (request 2), then ClipActivity (request 3),
 * then an upload to "user_info/upload_head.json", with tempFile carrying the camera output between
 * onClick and onActivityResult.
 */
package com.veltenia.me.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.clips.ClipActivity;
import com.loopj.android.http.RequestParams;
import com.veltenia.R;
import com.veltenia.base.BaseActivity;
import com.veltenia.base.BaseFragment;
import com.veltenia.base.BaseResponse;
import com.veltenia.base.PopuPhoto;
import com.veltenia.base.PopupWindow;
import com.veltenia.base.Toast;
import com.veltenia.me.adapter.MyGridAdapter;
import com.veltenia.util.AppUtil;
import com.veltenia.util.Endecrypt;
import com.veltenia.util.http.HttpUtil;
import com.veltenia.util.image.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These two included layouts are toggled by onStart so that exactly one of them is visible.
     */
    View conver_nologin;
    View convert_login;
    ImageView img_loginOrRegist;
    ImageView img_nologin_head;
    ImageView user_head;
    View li_income;
    View li_fans;
    View re_tixian;
    private MyGridView gridview;
    /**
     * Set only when the camera option is chosen; read back for request code 1 in onActivityResult,
     * so it stays null until then.
     */
    private File tempFile = null;
    /**
     * Static handle to the live instance, so refreshUserInfo's callback can call onStart. It is
     * assigned at the end of onActivityCreated and nulled in onDestroyView.
     */
    public static MeFragment MeThis;

    /**
     * Builds a path under external storage, e.g. ext "jpg" at millis 1000 gives
     * ".../DCIM/camera/yoke_1000.jpg". The timestamp keeps names distinct for calls made in
     * different milliseconds.
     */
    public static String getFileName(String ext) {
        return Environment.getExternalStorageDirectory() + "/DCIM/camera/yoke_" + System.currentTimeMillis() + "."
                + ext;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the view to the container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.me_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups happen here rather than in onCreateView because getView() returns the inflated
        // tree only after onCreateView has returned it.
        gridview = (MyGridView) getView().findViewById(R.id.gridview);
        gridview.setAdapter(new MyGridAdapter(getActivity()));
        conver_nologin = getView().findViewById(R.id.include_nologin);
        convert_login = getView().findViewById(R.id.include_login);

        user_head = (ImageView) convert_login.findViewById(R.id.img_user_head_defalt);
        li_income = convert_login.findViewById(R.id.li_income);
        li_income.setOnClickListener(this);
        li_fans = convert_login.findViewById(R.id.li_fans);
        li_fans.setOnClickListener(this);
        img_nologin_head = (ImageView) conver_nologin.findViewById(R.id.img_nologin_head);
        img_nologin_head.setOnClickListener(this);
        user_head.setOnClickListener(this);

        img_loginOrRegist = (ImageView) conver_nologin.findViewById(R.id.img_logingOrRegist);
        // Only logged-in users trigger a server refresh; the logged-out header is drawn by
        // onStart.
        if (AppUtil.userInfo != null) {
            refreshUserInfo();
        }
        img_loginOrRegist.setOnClickListener(this);
        re_tixian = getView().findViewById(R.id.re_tixian);
        re_tixian.setOnClickListener(this);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v,
                                    int position, long id) {
                // Positions 5 (settings) and 4 open without login. Any other position first needs
                // AppUtil.userInfo and shows a login prompt when it is null. After that, 0 opens
                // income, 1 opens info, 2 runs the identity check and 3 opens messages.
                if (position == 5) {
                    Intent mIntent = new Intent(getActivity(), MeSettingActivity.class);
                    startActivity(mIntent);
                    return;
                } else if (position == 4) {
                    startActivity(new Intent(getActivity(), MePaiHangActivity.class));
                    return;
                } else if (AppUtil.userInfo == null) {
                    PopupWindow.showPopupWindow(window, v, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupWindow.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                    }, "提示", "您是否需要登录？");
                    return;
                } else if (position == 0) {
                    startActivity(new Intent(getActivity(), MeIncomeActivity.class));
                } else if (position == 1) {
                    startActivity(new Intent(getActivity(), MeInfoActivity.class));
                } else if (position == 2) {
                    CheckIdentity();
                    return;
                } else if (position == 3) {
                    startActivity(new Intent(getActivity(), MeMessageActivity.class));
                }
            }
        });
        // Assigned after every view and listener is bound, so code reaching the fragment through
        // MeThis finds the views set.
        MeThis = this;
    }

    /**
     * Posts the token to "user_info/get_identity.json" and picks a screen by code: 200 opens the
     * result screen with flag true, 400 opens the in-progress screen, 401 opens the result screen
     * with flag false and the server's msg, and 404 opens the submission screen. Any other code
     * opens nothing. It is only called from grid position 2 after the login check, so userInfo is
     * set.
     */
    public void CheckIdentity() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", AppUtil.userInfo.getToken());
        } catch (JSONException e) {
            super.onError(e);
        }
        HttpUtil.post(getActivity(), BaseActivity.Url("user_info/get_identity.json"), BaseActivity.Data(json),
                new BaseResponse(getActivity()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            String data = Endecrypt.get3DESDecrypt(response.optString("data"));
                            JSONObject obj = new JSONObject(data);
                            // Built before the code check because both the 200 and 401 branches
                            // reuse it with different extras.
                            Intent mIntent = new Intent(MeFragment.this.getActivity(), MeIdentityResultActivity.class);
                            if (obj.optInt("code") == 200) {
                                mIntent.putExtra("flag", true);
                                MeFragment.this.startActivity(mIntent);
                            } else if (obj.optInt("code") == 400) {
                                MeFragment.this.startActivity(new Intent(MeFragment.this.getActivity(), MeIdentityIngActivity.class));
                            } else if (obj.optInt("code") == 401) {
                                mIntent.putExtra("msg", obj.optString("msg"));
                                mIntent.putExtra("flag", false);
                                MeFragment.this.startActivity(mIntent);
                            } else if (obj.optInt("code") == 404) {
                                MeFragment.this.startActivity(new Intent(MeFragment.this.getActivity(), MeIdentityActivity.class));
                            }
                            super.onSuccess(statusCode, headers, response);
                        } catch (JSONException e) {
                            super.onError(e);
                        }
                    }
                });
    }

    /**
     * Posts the token to "user_info/refresh.json". On 200 it stores the returned data, reloads it,
     * shows the head image and redraws the header via onStart. On 400 it drops the stored
     * "userInfo" and opens login. Any other code only toasts the server's msg.
     */
    public void refreshUserInfo() {
        try {
            if (AppUtil.userInfo != null) {
                JSONObject json = new JSONObject();
                json.put("token", AppUtil.userInfo.getToken());
                HttpUtil.post(getActivity(), BaseActivity.Url("user_info/refresh.json"), BaseActivity.Data(json),
                        new BaseResponse(getActivity(), false) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    String data = Endecrypt.get3DESDecrypt(response.optString("data"));
                                    JSONObject obj = new JSONObject(data);
                                    if (obj.optInt("code") == 200) {
                                        // Stores the raw data string and then reloads
                                        // AppUtil.userInfo, so getHeadImg on the next line reads
                                        // the new values.
                                        AppUtil.putUserInfo(obj.optString("data"));
                                        AppUtil.loadUserInfo();
                                        ImageUtil.LoadImage(user_head, AppUtil.userInfo.getHeadImg());
                                        // MeThis is null once the view is destroyed, so a reply
                                        // that arrives later skips the redraw.
                                        if (MeFragment.MeThis != null)
                                            MeFragment.MeThis.onStart();
                                    } else if (obj.optInt("code") == 400) {
                                        Toast.show(obj.optString("msg"));
                                        AppUtil.remove("userInfo");
                                        MeFragment.this.startActivity(new Intent(MeFragment.this.getActivity(), LoginActivity.class));
                                    } else {
                                        Toast.show(obj.optString("msg"));
                                    }
                                    super.onSuccess(statusCode, headers, response);
                                } catch (JSONException e) {
                                    super.onError(e);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            super.onError(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_tixian: {
                // Withdrawal needs a logged-in user; otherwise a login prompt is shown and nothing
                // else happens.
                if (AppUtil.userInfo == null) {
                    PopupWindow.showPopupWindow(window, v, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupWindow.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                    }, "提示", "您是否需要登录？");
                    return;
                }
                startActivity(new Intent(getActivity(), MeTiXianActivity.class));
                break;
            }
            case R.id.img_user_head_defalt:
                // PopuPhoto gets two listeners: the first takes a camera picture, the second picks
                // from the gallery.
                PopuPhoto.showPopupWindow(window, v, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopuPhoto.dismiss();
                        // The camera branch runs only when external storage is mounted, because
                        // the output file lives there.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            String tempFilePath = getFileName("jpg");
                            tempFile = new File(tempFilePath);
                            // Creates the DCIM/camera folder if absent. Through EXTRA_OUTPUT the
                            // camera writes the full image to tempFile, so request 1 never reads
                            // the returned Intent.
                            tempFile.getParentFile().mkdirs();
                            intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                            startActivityForResult(intent2, 1);
                        } else {
                            Toast.show("没有找到SD卡");
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopuPhoto.dismiss();
                        // Picks from external media images; the chosen item comes back through
                        // data.getData() for request 2.
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, 2);
                    }

                });
                break;
            case R.id.li_income: {
                startActivity(new Intent(getActivity(), MeIncomeActivity.class));
                break;
            }
            case R.id.li_fans: {
                startActivity(new Intent(getActivity(), MeFansActivity.class));
                break;
            }
            case R.id.img_nologin_head: {
                // When logged in, a tap on this image does nothing.
                if (AppUtil.userInfo == null) {
                    PopupWindow.showPopupWindow(window, v, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupWindow.dismiss();
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }

                    }, "提示", "您是否需要登录？");
                }
                break;
            }
            case R.id.img_logingOrRegist: {
                Intent mIntent = new Intent(getActivity(), LoginActivity.class);
                // Request code 1000 has no case in onActivityResult and ends in default.
                startActivityForResult(mIntent, 1000);
                break;
            }
        }
    }

    /**
     * Each view is null-checked, so a call made before onActivityCreated has bound them only skips
     * that part.
     */
    @Override
    public void onStart() {
        if (AppUtil.userInfo != null) {
            if (conver_nologin != null) {
                conver_nologin.setVisibility(View.GONE);
            }
            if (convert_login != null) {
                convert_login.setVisibility(View.VISIBLE);
                TextView name = (TextView) convert_login.findViewById(R.id.user_name);
                TextView txt_me_money = (TextView) convert_login.findViewById(R.id.txt_me_money);
                name.setText(AppUtil.userInfo.getName());
                TextView fans = (TextView) convert_login.findViewById(R.id.txt_fans);
                // Concatenating with "" makes setText receive the value as text.
                fans.setText(AppUtil.userInfo.getFans() + "");
                txt_me_money.setText(AppUtil.userInfo.getMoney() + "");
            }
        } else {
            if (conver_nologin != null) {
                conver_nologin.setVisibility(View.VISIBLE);
            }
            if (convert_login != null) {
                convert_login.setVisibility(View.GONE);
            }
            if (img_loginOrRegist != null) {
                img_loginOrRegist.setOnClickListener(this);
            }
        }
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                // Camera and gallery share this path. A cancelled result shows a toast and returns
                // before super.onActivityResult.
                case 1:
                case 2: {
                    if (resultCode != Activity.RESULT_OK) {
                        Toast.show("取消修改");
                        return;
                    }
                    Uri uri = null;
                    if (requestCode == 1) {
                        // Camera results come from the file chosen earlier, gallery results from
                        // the returned Intent.
                        uri = Uri.fromFile(tempFile);
                    } else if (requestCode == 2) {
                        uri = data.getData();
                    }
                    if (uri != null) {
                        Intent mIntent = new Intent(getActivity(), ClipActivity.class);
                        // ClipActivity receives a file path, not a Uri, under "path", and its
                        // result returns as request 3.
                        mIntent.putExtra("path", ImageUtil.getFileFromMediaUri(getActivity(), uri).getPath());
                        startActivityForResult(mIntent, 3);
                    } else {
                        Toast.show("操作失败");
                    }
                    break;
                }
                case 3: {
                    if (resultCode != Activity.RESULT_OK) {
                        Toast.show("取消修改");
                        return;
                    }
                    // ClipActivity hands back the cropped image's path under "path".
                    String temppath = data.getStringExtra("path");
                    // The new picture shows right away, before the upload finishes.
                    user_head.setImageBitmap(getLoacalBitmap(temppath));
                    JSONObject json = new JSONObject();
                    json.put("token", AppUtil.userInfo.getToken());
                    RequestParams params = BaseActivity.Data(json);
                    // Adds the cropped file as the multipart field "imagesData" next to the token
                    // parameters.
                    params.put("imagesData", new File(temppath));
                    HttpUtil.post(getActivity(), BaseActivity.Url("user_info/upload_head.json"), params, new BaseResponse(getActivity()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                String data = Endecrypt.get3DESDecrypt(response.optString("data"));
                                JSONObject obj = new JSONObject(data);
                                if (obj.optInt("code") == 200) {
                                    Toast.show("修改成功");
                                } else {
                                    Toast.show(obj.optString("msg"));
                                }
                                super.onSuccess(statusCode, headers, response);
                            } catch (JSONException e) {
                                super.onError(e);
                            }
                        }
                    });
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception here is reported, and super.onActivityResult still runs afterwards.
            // Only the cancelled-result returns skip it.
            onError(e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the file at the given path and decodes it. It returns null when the file cannot be
     * opened or BitmapFactory cannot decode it.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static handle stops a later refresh reply from calling onStart on a
        // fragment with no view.
        MeThis = null;
    }
}
