/*
 * Shows the signed-in user's profile and lets them replace their avatar. getLocalData fills the
 * views from the cached User and the newest stored Record. When Setting.isChinese is set, it also
 * sends four server requests for fat, muscle, water and bone tags, whose images and titles fill
 * the label area. Tapping the avatar opens a camera-or-album dialog, then a permission request if
 * needed, then the chosen capture or pick activity, then a 1:1 crop into a cache file.
 * onActivityResult shows that file locally and uploads it. A broadcast of ACTION_UPDATE_USER_INFO
 * re-runs getLocalData, so all views and tag requests are refreshed.
 */
package com.dorrivio.android.airscaleu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dorrivio.android.airscaleu.BaseActivity;
import com.dorrivio.android.airscaleu.R;
import com.dorrivio.android.airscaleu.bean.Record;
import com.dorrivio.android.airscaleu.bean.SetAvatarBean;
import com.dorrivio.android.airscaleu.bean.UserTagBean;
import com.dorrivio.android.airscaleu.data.DatabaseOperator;
import com.dorrivio.android.airscaleu.http.HttpCallback;
import com.dorrivio.android.airscaleu.http.HttpManager;
import com.dorrivio.android.airscaleu.utils.DateUtils;
import com.dorrivio.android.airscaleu.utils.FileUtil;
import com.dorrivio.android.airscaleu.utils.Setting;
import com.dorrivio.android.airscaleu.utils.Tools;
import com.dorrivio.android.airscaleu.utils.UserUtils;
import com.dorrivio.android.airscaleu.utils.WarnUtils;
import com.dorrivio.android.airscaleu.vo.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    /**
     * Set only by getLocalData, and only when UserUtils holds a user. Until then it is null, and
     * each request method returns early without sending anything.
     */
    User mCurrentUser;
    ViewHolder viewHolder;

    /**
     * The three activity request codes are single distinct bits (256, 512 and 1024), so
     * onActivityResult can tell them apart. Permission requests use BaseActivity's separate codes
     * IO_STREAM_CODE (1987) and CAMERA_EXTERNAL_CODE (2999).
     */
    private final int PICK_FROM_CAMERA = 1 << 8;
    private final int PICK_FROM_GALLERY = 1 << 9;
    private final int IMAGE_CUT = 1 << 10;

    /**
     * Filled by intentToCamera before the capture starts. onActivityResult reads cameraImageUri
     * back for PICK_FROM_CAMERA, because the camera writes to the EXTRA_OUTPUT Uri and the result
     * Intent is not used on that path. The Uri is kept in the saved state, so it survives the
     * screen being recreated while the camera is open.
     */
    private String cameraImagePath;
    private Uri cameraImageUri;

    /**
     * Any ACTION_UPDATE_USER_INFO broadcast triggers a full reload, which rebinds every view and
     * sends the four tag requests again.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_UPDATE_USER_INFO".equals(intent.getAction())) {
                getLocalData();
            }
        }
    };

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewHolder is built, because its field initializers call
        // findViewById on this activity.
        setContentView(R.layout.activity_user_info);
        viewHolder = new ViewHolder();
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UPDATE_USER_INFO");
        // The receiver is registered before the first load, so an update broadcast that arrives
        // during or after the load still triggers a refresh.
        registerReceiver(receiver, intentFilter);
        getLocalData();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Reloads the screen from the UserUtils singleton. If there is no user, nothing changes and
     * mCurrentUser keeps its earlier value.
     */
    private void getLocalData() {
        User user = UserUtils.getInstance().getUser();
        if (user == null) return;
        mCurrentUser = user;
        DatabaseOperator databaseOperator = new DatabaseOperator(getApplicationContext());
        // Takes the latest measurement for this user id. With no record, all five values stay 0f,
        // so the tag requests send percent "0.0" and weight "0.0".
        Record record = databaseOperator.getLastRecord(mCurrentUser.getId());
        float bone = 0f;
        float fat = 0f;
        float muscle = 0f;
        float water = 0f;
        float weight = 0f;
        if (record != null) {
            fat = record.getFat();
            muscle = record.getMuscle();
            water = record.getWater();
            bone = record.getBone();
            weight = record.getWeight();
        }
        String avatarUrl = mCurrentUser.avatar;
        Log.e("getLocalData", " == " + avatarUrl);
        String time = String.valueOf(System.currentTimeMillis());
        // A null avatar becomes an empty Uri, which makes Glide fail and show the error
        // placeholder. That placeholder follows Setting.isDarkMode, the same rule ViewHolder uses
        // for its initial image.
        Glide.with(self())
                .load(Uri.parse(avatarUrl == null ? "" : avatarUrl))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(Setting.isDarkMode ? R.mipmap.icon_user : R.mipmap.icon_user_black)
                .into(viewHolder.iv_user_photo);
        // Gender 1 selects the male icon and 0 the female icon. Any other value leaves both
        // unselected.
        viewHolder.iv_male.setSelected(mCurrentUser.gender == 1);
        viewHolder.iv_female.setSelected(mCurrentUser.gender == 0);
        viewHolder.tv_user_name.setText(mCurrentUser.name);
        // For example, a birthday of 5 January 2000 is shown as "2000/01/05".
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        viewHolder.tv_birthday.setText(format.format(mCurrentUser.getBirthday()));
        // "%.1f" uses the default locale and one decimal place, so a height of 170 shows as
        // "170.0". Some locales use a comma instead of the dot.
        viewHolder.tv_height.setText(String.format("%.1f", mCurrentUser.height));
        viewHolder.tv_goal_weight.setText(String.format("%.1f", mCurrentUser.goalWeight));
        // Labels and their network requests exist only in Chinese mode. Otherwise the area is
        // hidden and no tag request is made.
        if (Setting.isChinese) {
            viewHolder.label_layout.setVisibility(View.VISIBLE);
            requestFatTag(fat);
            requestMuscleTag(muscle);
            requestWaterTag(water);
            requestBoneTag(bone, weight);
        } else {
            viewHolder.label_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the fat value with gender, an age computed by DateUtils from the birthday, the token
     * and scene "A". String.valueOf turns 23.5f into "23.5". The server reply decides both the tag
     * image and its title.
     */
    private void requestFatTag(float fat) {
        if (mCurrentUser == null) return;
        int gender = mCurrentUser.gender;
        long age = DateUtils.getCurrentUserAge(mCurrentUser.getBirthday());
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", UserUtils.getInstance().getToken());
        paramMap.put("scene", "A");
        paramMap.put("type", "fat");
        paramMap.put("gender", String.valueOf(gender));
        paramMap.put("age", String.valueOf(age));
        paramMap.put("percent", String.valueOf(fat));
        // This callback gets the application context, while the bone and avatar callbacks get
        // self().
        HttpManager.getUserIndexTag(paramMap, new HttpCallback<UserTagBean>(getApplicationContext()) {
            @Override
            public void onSuccess(UserTagBean bean) {
                // Code 0 loads the tag image and, if data is present, its title. Code 1 means the
                // token was rejected. Code 2 shows a server-error dialog. Any other code is
                // ignored.
                int code = bean.rep.code;
                String url = bean.rep.url;
                switch (code) {
                    case 0:
                        Glide.with(self()).load(Uri.parse(url == null ? "" : url)).into(viewHolder.iv_fat);
                        if (bean.rep.data != null) {
                            viewHolder.tv_fat_desc.setText(bean.rep.data.title);
                        }
                        break;
                    case 1:
                        // In the invalid-token case, the email is read from mCurrentUser before
                        // userLogout runs. LoginActivity receives it as the "email" extra, and
                        // this screen then finishes.
                        WarnUtils.AlertDialog(self(), getString(R.string.invalid_token), false, () -> {
                            String email = mCurrentUser.getEmail();
                            UserUtils.userLogout(self());
                            Intent intent = new Intent(self(), LoginActivity.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                            finish();
                        });
                        break;
                    case 2:
                        WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                // A transport failure shows the same server-error dialog as code 2. Each of the
                // four requests can show its own dialog.
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
            }
        });
    }

    /**
     * Same shape as requestFatTag, with type "muscle", and it fills iv_muscle and tv_muscle_desc.
     */
    private void requestMuscleTag(float muscle) {
        if (mCurrentUser == null) return;
        int gender = mCurrentUser.gender;
        long age = DateUtils.getCurrentUserAge(mCurrentUser.getBirthday());
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", UserUtils.getInstance().getToken());
        paramMap.put("scene", "A");
        paramMap.put("type", "muscle");
        paramMap.put("gender", String.valueOf(gender));
        paramMap.put("age", String.valueOf(age));
        paramMap.put("percent", String.valueOf(muscle));
        HttpManager.getUserIndexTag(paramMap, new HttpCallback<UserTagBean>(getApplicationContext()) {
            @Override
            public void onSuccess(UserTagBean bean) {
                int code = bean.rep.code;
                String url = bean.rep.url;
                switch (code) {
                    case 0:
                        Glide.with(self()).load(Uri.parse(url == null ? "" : url)).into(viewHolder.iv_muscle);
                        if (bean.rep.data != null) {
                            viewHolder.tv_muscle_desc.setText(bean.rep.data.title);
                        }
                        break;
                    case 1:
                        // Same logout-and-login path as the fat request on an invalid token.
                        WarnUtils.AlertDialog(self(), getString(R.string.invalid_token), false, () -> {
                            String email = mCurrentUser.getEmail();
                            UserUtils.userLogout(self());
                            Intent intent = new Intent(self(), LoginActivity.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                            finish();
                        });
                        break;
                    case 2:
                        WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
            }
        });
    }

    /**
     * Same shape as requestFatTag, with type "water", and it fills iv_water and tv_water_desc.
     */
    private void requestWaterTag(float water) {
        if (mCurrentUser == null) return;
        int gender = mCurrentUser.gender;
        long age = DateUtils.getCurrentUserAge(mCurrentUser.getBirthday());
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", UserUtils.getInstance().getToken());
        paramMap.put("scene", "A");
        paramMap.put("type", "water");
        paramMap.put("gender", String.valueOf(gender));
        paramMap.put("age", String.valueOf(age));
        paramMap.put("percent", String.valueOf(water));
        HttpManager.getUserIndexTag(paramMap, new HttpCallback<UserTagBean>(getApplicationContext()) {
            @Override
            public void onSuccess(UserTagBean bean) {
                int code = bean.rep.code;
                String url = bean.rep.url;
                switch (code) {
                    case 0:
                        Glide.with(self()).load(Uri.parse(url == null ? "" : url)).into(viewHolder.iv_water);
                        if (bean.rep.data != null) {
                            viewHolder.tv_water_desc.setText(bean.rep.data.title);
                        }
                        break;
                    case 1:
                        // Same logout-and-login path as the fat request on an invalid token.
                        WarnUtils.AlertDialog(self(), getString(R.string.invalid_token), false, () -> {
                            String email = mCurrentUser.getEmail();
                            UserUtils.userLogout(self());
                            Intent intent = new Intent(self(), LoginActivity.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                            finish();
                        });
                        break;
                    case 2:
                        WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
            }
        });
    }

    /**
     * Unlike the other three, this request sends no type or age. It sends body weight with the
     * bone value and calls getUserIndexBoneTag.
     */
    private void requestBoneTag(float bone, float weight) {
        if (mCurrentUser == null) return;
        int gender = mCurrentUser.gender;
        long age = DateUtils.getCurrentUserAge(mCurrentUser.getBirthday());
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", UserUtils.getInstance().getToken());
        paramMap.put("scene", "A");
        paramMap.put("gender", String.valueOf(gender));
        paramMap.put("weight", String.valueOf(weight));
        paramMap.put("percent", String.valueOf(bone));
        HttpManager.getUserIndexBoneTag(paramMap, new HttpCallback<UserTagBean>(self()) {
            @Override
            public void onSuccess(UserTagBean bean) {
                int code = bean.rep.code;
                String url = bean.rep.url;
                switch (code) {
                    case 0:
                        Glide.with(self())
                                .load(Uri.parse(url == null ? "" : url))
                                .into(viewHolder.iv_bone);
                        if (bean.rep.data != null) {
                            viewHolder.tv_bone_desc.setText(bean.rep.data.title);
                        }
                        break;
                    case 1:
                        // Same logout-and-login path as the fat request on an invalid token.
                        WarnUtils.AlertDialog(self(), getString(R.string.invalid_token), false, () -> {
                            String email = mCurrentUser.getEmail();
                            UserUtils.userLogout(self());
                            Intent intent = new Intent(self(), LoginActivity.class);
                            intent.putExtra("email", email);
                            startActivity(intent);
                            finish();
                        });
                        break;
                    case 2:
                        WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
            }
        });
    }

    /**
     * Assigned by startPhotoZoom a new "<millis>.jpg" name in the external cache dir each time a
     * crop starts. The crop result handler and pushAvatarImage read it afterwards.
     */
    private File pictureFile = null;

    /**
     * Uploads the cropped file only if it exists. On reply, missing data ends the handling
     * whatever the code is. Code 0 stores the returned url on the cached User and broadcasts
     * ACTION_UPDATE_AVATAR. This screen listens only for ACTION_UPDATE_USER_INFO, so its own
     * avatar keeps the local preview. onFail shows the server-error dialog, so a failed upload is
     * not taken for a saved avatar.
     */
    private void pushAvatarImage() {
        if (pictureFile == null || !pictureFile.exists()) return;
        String token = UserUtils.getInstance().getToken();
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", token);
        HttpManager.setAvatarImage(paramMap, pictureFile, new HttpCallback<SetAvatarBean>(self()) {
            @Override
            public void onSuccess(SetAvatarBean setAvatarBean) {
                int code = setAvatarBean.rep.code;
                if (setAvatarBean.rep.data == null) return;
                if (code == 0) {//成功
                    User user = UserUtils.getInstance().getUser();
                    user.avatar = setAvatarBean.rep.data.url;
                    sendBroadcast(new Intent("ACTION_UPDATE_AVATAR"));
                }
            }

            @Override
            public void onFail(String msg) {
                WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_server_error), false, null);
            }
        });
    }

    /**
     * The positive button leads to the camera and the negative button to the album.
     */
    private void showPhotoDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.act_log_txt_prompt)
                .setMessage(R.string.act_user_txt_set_head_portrait)
                .setPositiveButton(R.string.act_user_txt_take_picture, (dialog, which) -> {
                    // The hardware check runs first. Without a camera, a warning is shown and no
                    // permission request or capture follows.
                    if (!Tools.checkCameraHardware(self())) {
                        WarnUtils.AlertDialog(self(), getString(R.string.act_user_txt_camera_not_exist), false, null);
                        return;
                    }
                    dialog.dismiss();
                    // If either check returns true, camera and storage permissions are requested
                    // under 2999, and onRequestPermissionsResult starts the camera once both are
                    // granted. Otherwise the camera opens at once.
                    if (checkCameraPermission(self()) || checkWritePermission(self())) {
                        ActivityCompat.requestPermissions(self(), CAMERA_EXTERNAL_PERMISSION, CAMERA_EXTERNAL_CODE);
                    } else intentToCamera();
                })
                .setNegativeButton(R.string.act_user_txt_photo_album, (dialog, which) -> {
                    dialog.dismiss();
                    // Same pattern for the album: the write check returning true leads to a
                    // request under 1987. Otherwise the picker opens.
                    if (BaseActivity.checkWritePermission(self()))
                        ActivityCompat.requestPermissions(self(), IO_STREAM, IO_STREAM_CODE);
                    else intentToPick();
                })
                .show();
    }


    /**
     * Stops without starting anything if BaseActivity cannot supply a file or a provider Uri. The
     * Uri is passed as EXTRA_OUTPUT with a write grant, so the camera app writes the full-size
     * photo there.
     */
    private void intentToCamera() {
        File imageFile = BaseActivity.getImageFile(self());
        if (imageFile == null) return;
        cameraImagePath = imageFile.getAbsolutePath();
        cameraImageUri = BaseActivity.getImageFileProvider(self(), imageFile);
        if (cameraImageUri == null) return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * Asks any app that handles ACTION_PICK for an image. The chosen content Uri arrives in the
     * result Intent's data.
     */
    private void intentToPick() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    /**
     * Asks a crop activity for a square 200x200 image with return-data false, so the result goes
     * to the EXTRA_OUTPUT file rather than into the Intent. pictureFile is assigned before
     * startActivityForResult, so it is set even when the start throws. Any exception is logged
     * and shown as an error dialog.
     */
    private void startPhotoZoom(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            pictureFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
            startActivityForResult(intent, IMAGE_CUT);
        } catch (Exception e) {
            Log.e("startPhotoZoom", " == " + e.getMessage());
            WarnUtils.AlertDialog(self(), getString(R.string.act_log_txt_exception_error), false, null);
        }
    }

    /**
     * Results that are not RESULT_OK are ignored. Camera and gallery results both end in
     * startPhotoZoom, and the crop result shows the new avatar and then uploads it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PICK_FROM_GALLERY) {
            Uri imageUri = data.getData();
            // The gallery's content Uri is turned into a filesystem path by FileUtil, then wrapped
            // in a provider Uri from BaseActivity before it goes to the crop activity.
            String imageFilePath = FileUtil.getFilePathByUri(getApplicationContext(), imageUri);
            File imageFile = new File(imageFilePath);
            Uri photoUri = BaseActivity.getImageFileProvider(getApplicationContext(), imageFile); //获取图片Uri
            startPhotoZoom(photoUri);
        } else if (resultCode == RESULT_OK && requestCode == PICK_FROM_CAMERA) {
            startPhotoZoom(cameraImageUri);
        } else if (requestCode == IMAGE_CUT && resultCode == RESULT_OK) {
            // The local preview is shown first. It does not wait for the upload, which only
            // updates the cached User and sends a broadcast.
            viewHolder.showAvatarImage(pictureFile);
            pushAvatarImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant under 1987 (album) needs only the first result. The return keeps it out of the
        // camera branch.
        if (requestCode == IO_STREAM_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                intentToPick();
            return;
        }
        if (requestCode == CAMERA_EXTERNAL_CODE) {
            // The camera path needs both of the first two results granted. A denial of either does
            // nothing.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                intentToCamera();
        }
    }

    /**
     * All view fields resolve when the holder is constructed, so it must be created after
     * setContentView, as onCreate does.
     */
    class ViewHolder implements View.OnClickListener {
        ImageView iv_user_photo = findViewById(R.id.iv_user_photo);
        ImageView iv_camera_tip = findViewById(R.id.iv_camera_tip);
        TextView tv_user_name = findViewById(R.id.tv_user_name);
        TextView tv_birthday = findViewById(R.id.tv_birthday);
        TextView tv_height = findViewById(R.id.tv_height);
        TextView tv_goal_weight = findViewById(R.id.tv_goal_weight);
        ImageView iv_fat = findViewById(R.id.iv_fat);
        ImageView iv_muscle = findViewById(R.id.iv_muscle);
        ImageView iv_water = findViewById(R.id.iv_water);
        ImageView iv_bone = findViewById(R.id.iv_bone);
        ImageView iv_male = findViewById(R.id.iv_male);
        ImageView iv_female = findViewById(R.id.iv_female);
        TextView tv_fat_desc = findViewById(R.id.tv_fat_desc);
        TextView tv_muscle_desc = findViewById(R.id.tv_muscle_desc);
        TextView tv_water_desc = findViewById(R.id.tv_water_desc);
        TextView tv_bone_desc = findViewById(R.id.tv_bone_desc);
        View label_layout = findViewById(R.id.label_layout);

        public ViewHolder() {
            // Shows a placeholder until getLocalData's Glide load replaces it. The dark-mode
            // choice matches the error image used there.
            iv_user_photo.setImageResource(Setting.isDarkMode ? R.mipmap.icon_user : R.mipmap.icon_user_black);
            iv_user_photo.setOnClickListener(this);

            findViewById(R.id.back_button).setOnClickListener(this);
            findViewById(R.id.edit_button).setOnClickListener(this);
        }

        /**
         * Does nothing for a missing file. Otherwise it loads the local crop as a circle into the
         * avatar view.
         */
        private void showAvatarImage(File imageFile) {
            if (imageFile == null || !imageFile.exists()) return;
            Glide.with(self()).
                    load(Uri.fromFile(imageFile)).
                    apply(RequestOptions.bitmapTransform(new CircleCrop())).
                    into(iv_user_photo);
        }

        /**
         * One listener serves the back button, the edit button and the avatar. The edit screen
         * receives the current token and email, and null as its last argument.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_button) {
                onBackPressed();
            } else if (id == R.id.edit_button) {
                UserEditActivity.launch(self(), UserUtils.getInstance().getToken(), UserUtils.getInstance().getEmail(), null);
            } else if (id == R.id.iv_user_photo) {
                showPhotoDialog();
            }
        }
    }

}
