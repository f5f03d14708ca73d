/*
 * Shows the user's avatar and nickname and lets both be changed through an IPersonal presenter
 * attached in onCreate and detached in onDestroy. The nickname field switches between read-only
 * and editable with one button whose label holds the mode. A new avatar goes through a storage
 * permission request, then the photo picker started with request code 233, then a square crop
 * written to a timestamped file. When a result with code 69 arrives, the presenter uploads the
 * avatar, reading the file back through getAvatarPath.
 */
package net.cyneza.common.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import net.cyneza.common.R;
import net.cyneza.common.contract.IPersonal;
import net.cyneza.common.model.ApiService;
import net.cyneza.common.presenter.PersonalPresenter;
import net.cyneza.common.util.Utils;
import net.cyneza.common.util.VHolder;
import net.cyneza.widget.photopicker.PhotoPicker;

/**
 * 个人资料页面
 */
public class PersonalActivity extends BaseActivity implements IPersonal.View {

    private IPersonal.Presenter mPresenter = new PersonalPresenter();

    private VHolder mHolder;
    /**
     * Request code handled in onActivityResult by cropping the image at the intent's data URI.
     */
    public static final int REQUEST_PICK = 1;
    private String mEdit;
    private String mSubmit;
    /**
     * Destination of the most recent crop; null until a crop has been started, and replaced by
     * each new one.
     */
    private File mAvatarPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        mHolder = VHolder.from(this);
        mEdit = getString(R.string.general_edit);
        mSubmit = getString(R.string.general_submit);

        showTitleBar();
        setTitle(R.string.personal_page_title);
        // Starts in view mode, with the nickname disabled and the button labelled edit; ib_first
        // is made visible and closes the screen.
        mHolder.setVisibility(R.id.ib_first, View.VISIBLE)
                .setEnabled(R.id.et_nickname, false)
                .setText(R.id.tv_edit_or_submit, mEdit)
                .setOnClickListener(mClick, R.id.ib_first, R.id.ll_avatar, R.id.tv_edit_or_submit);

        mPresenter.onCreate(this);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.ib_first) {
                finish();
            } else if (viewId == R.id.ll_avatar) {
                selectAvatar();
            } else if (viewId == R.id.tv_edit_or_submit) {
                // The mode is read back from the button label. The edit label enables the field,
                // puts the cursor at the end, applies Utils.setEtFilter and switches the label to
                // submit; the submit label tries the upload.
                String current = mHolder.getText(R.id.tv_edit_or_submit);
                if (mEdit.equals(current)) {
                    EditText nickName = (EditText) mHolder.getView(R.id.et_nickname);
                    nickName.setEnabled(true);
                    nickName.setSelection(nickName.length());
                    Utils.setEtFilter(nickName);
                    mHolder.setText(R.id.tv_edit_or_submit, mSubmit);

                } else if (mSubmit.equals(current)) {
                    // Only a true result returns to view mode; on false the field stays editable
                    // for correction.
                    if (mPresenter.toUploadNickname()) {
                        mHolder.setEnabled(R.id.et_nickname, false)
                                .setText(R.id.tv_edit_or_submit, mEdit);
                    }
                }
            }
        }
    };

    private void selectAvatar() {
        // The picker runs only after WRITE_EXTERNAL_STORAGE is granted; a denial shows a toast and
        // nothing else. It allows one photo and the camera, but no GIFs and no preview.
        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {

            @Override
            public void onAllGranted() {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(false)
                        .start(PersonalActivity.this, PhotoPicker.REQUEST_CODE);
            }

            @Override
            public void onDenied(String[] permissions) {
                toast(R.string.personal_page_changeavatar_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK: {
                    Uri src = data.getData();
                    if (src != null) {
                        // The crop writes a 1:1 image of at most 256 by 256 into the public
                        // Pictures directory, named from the current millisecond time plus ".png".
                        File picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        mAvatarPath = new File(picture, System.currentTimeMillis() + ".png");
                        UCrop.of(src, Uri.fromFile(mAvatarPath))
                                .withAspectRatio(1, 1)
                                .withMaxResultSize(256, 256)
                                .start(this);
                    }
                    break;
                }
                case UCrop.REQUEST_CROP:
                    // The presenter reads the cropped file through getAvatarPath.
                    mPresenter.toUploadAvatar();
                    break;
                case PhotoPicker.REQUEST_CODE:
                    if (data != null) {
                        // The picker returns file paths under SELECTED_PHOTOS; only the first is
                        // used, matching the one-photo limit set in selectAvatar.
                        ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if (!photos.isEmpty()) {
                            String photo = photos.get(0);
                            Uri photoUri = Uri.fromFile(new File(photo));
                            if (photoUri != null) {
                                File picture = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                mAvatarPath = new File(picture, System.currentTimeMillis() + ".png");
                                UCrop.of(photoUri, Uri.fromFile(mAvatarPath))
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(256, 256)
                                        .start(this);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the superclass finishes destroying the activity.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setAvatar(String url) {
        ImageView avatar = (ImageView) mHolder.getView(R.id.civ_avatar);
        ApiService.displayRound(avatar, url, 5.f, Color.WHITE);
    }

    @Override
    public void setNickname(String nickname) {
        mHolder.setText(R.id.et_nickname, nickname);
    }

    @Override
    public String getNickname() {
        // Trimmed, so surrounding spaces never reach the presenter.
        return mHolder.getTrimmedText(R.id.et_nickname);
    }

    @Override
    public void setNicknameError(String msg) {
        mHolder.setError(R.id.et_nickname, msg);
    }

    @Override
    public void setNicknameError(int res_id) {
        // Resolves the string resource and shows it as the field's error.
        setNicknameError(getString(res_id));
    }

    @Override
    public File getAvatarPath() {
        return mAvatarPath;
    }
}
