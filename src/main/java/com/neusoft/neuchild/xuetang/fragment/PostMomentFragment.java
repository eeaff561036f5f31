/*
 * Lets a teacher or a student write a class moment, with photos or text only, and publish it
 * through MomentService. onCreate picks one of four PostMomentType values from the role and from
 * whether a starting picture URL was passed. That choice sets the layout, the title-bar control
 * that submits, whether the photo grid shows, and the draft key. Unsent text is saved in
 * CacheManager as a draft per type and per user when the view is destroyed, and it is restored in
 * setupViews. Submitting disables the tapped control and shows an upload dialog with progress. On
 * success it clears the draft and finishes the activity with the new moment id as its result.
 */
package com.neusoft.neuchild.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.net.RankRequest;
import com.neusoft.neuchild.utils.CacheManager;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.utils.DialogUtils;
import com.neusoft.neuchild.utils.ToastUtils;
import com.neusoft.neuchild.xuetang.data.StudentInfo;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.MomentService;
import com.neusoft.neuchild.xuetang.util.PictureUtils;
import com.neusoft.neuchild.xuetang.common.RoleType;
import com.neusoft.neuchild.xuetang.common.XtUtils;
import com.neusoft.neuchild.xuetang.view.imageselector.PhototGridView;

import java.util.ArrayList;
import com.neusoft.neuchild.xuetang.util.PhotoPicker;

public class PostMomentFragment extends BaseFragment {

    private EditText contentEdit;
    private TextView countText;
    private PhototGridView photoGrid;

    /**
     * Created only for picture post types and handed to the photo grid. For text-only posts it
     * stays null, so the submit sends no pictures.
     */
    private ArrayList<String> picturePaths;
    /**
     * The logged-in user's id for the role, or -1; with -1 a submit tap does nothing.
     */
    private int userId;
    /**
     * Cache key for the unsent text, made from draftPrefix, the post type name and the user id,
     * e.g. CachePostMoment.STUDENT_TEXT42 for student 42.
     */
    private String draftKey;
    private MomentService momentService;
    /**
     * Id that momentService.publish returned for the upload in flight, used when the dialog is
     * cancelled; it is set back to -1 after a confirmed cancel.
     */
    private int pendingRequestId = -1;
    private UploadingDialogFragment progressDialog;
    private PostMomentType postType;
    private final String draftPrefix = "CachePostMoment.";
    /**
     * Set on a successful publish so that onDestroyView does not write the text back as a draft
     * right after the draft was removed.
     */
    private boolean posted = false;

    /**
     * Combines the role with whether a picture is involved; fixed once in onCreate.
     */
    public enum PostMomentType {
        STUDENT_TEXT,
        STUDENT_TEXT_PICTURE,
        TEACHER_TEXT,
        TEACHER_TEXT_PICTURE
    }

    private boolean isTeacher() {
        return postType == PostMomentType.TEACHER_TEXT ||
            postType == PostMomentType.TEACHER_TEXT_PICTURE;
    }

    private boolean isTextOnly() {
        return postType == PostMomentType.TEACHER_TEXT ||
            postType == PostMomentType.STUDENT_TEXT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing bundle or role gives null, which is treated as a student.
        RoleType roleType = bundle != null ? (RoleType) bundle.getSerializable("xt_intent_role_type") : null;
        // A picture URL argument selects a picture type: for example, the teacher role with a URL
        // gives TEACHER_TEXT_PICTURE, and without one gives TEACHER_TEXT.
        if(bundle != null && bundle.getString("xt_intent_picture_url") != null) {
            postType = roleType == RoleType.TEACHER ?
                PostMomentType.TEACHER_TEXT_PICTURE : PostMomentType.STUDENT_TEXT_PICTURE;
        } else {
            postType = roleType == RoleType.TEACHER ?
                PostMomentType.TEACHER_TEXT : PostMomentType.STUDENT_TEXT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Teachers and students use separate layouts. setupViews uses the photo grid even when it
        // only hides it, so both layouts need all three views that bindViews looks up.
        return inflater.inflate(isTeacher() ? R.layout.xt_fragment_post_moment_teacher : R.layout.xt_fragment_post_moment_student,
            container, false);
    }

    @Override
    protected void bindViews(View view) {
        contentEdit = (EditText) view.findViewById(R.id.xtpostmomentEditTxt);
        countText = (TextView) view.findViewById(R.id.xtpostmomentCountTxt);
        photoGrid = (PhototGridView) view.findViewById(R.id.xtpostmomentPhotoGridView);
    }

    @Override
    protected void setupViews(View view) {

        // Removing a photo can leave the grid empty, so the submit state is checked again.
        if(!isTextOnly()) {
            photoGrid.setDeleteListener(new PhototGridView.OnPhotoRemovedListener() {
                @Override
                public void onPhotoRemoved(int position, String path) {
                    updateSubmitState();
                }
            });
        }
        // The counter shows the current length against the maximum from XtUtils. It is set once
        // here and then on every change, including when a draft is restored below.
        countText.setText(
            getResources().getString(
                R.string.xt_edit_moment_text_count,
                contentEdit.getText().length(),
                XtUtils.getMomentMaxLength(getActivity())));
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countText.setText(getResources().getString(
                    R.string.xt_edit_moment_text_count,
                    s.length(),
                    XtUtils.getMomentMaxLength(getActivity())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        // Picture types start with the photo passed in the arguments and allow up to 9 in total,
        // with picturePaths given to the grid as its path list.
        if(isTextOnly()) {
            photoGrid.setVisibility(View.GONE);
        } else {
            picturePaths = new ArrayList<>();
            photoGrid.setPhotoPaths(picturePaths);
            photoGrid.setFragment(this);
            photoGrid.setMaxCount(9);
            photoGrid.addPhoto(getArguments().getString("xt_intent_picture_url"));
        }

        // Sets the first enabled state; restoring a draft below fires the text watcher, which
        // checks it again.
        updateSubmitState();
        // Teachers submit from the title bar's extra image button, students from its extra text
        // view; with no title bar there is no submit control.
        if(getTitleBar() != null) {
            if(isTeacher()) {
                getTitleBar().getExtraImageButton().setOnClickListener(submitClickListener);
            } else {
                getTitleBar().getExtraTextView().setOnClickListener(submitClickListener);
            }
        }

        // The user id has to be known before the draft key is built, because the key includes it.
        userId = getCurrentUserId();
        draftKey = draftPrefix + postType.toString() + userId;
        String content = CacheManager.getInstance(getActivity()).getString(draftKey);
        if(content != null && !TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
            contentEdit.setSelection(contentEdit.getText().length());
        }

        momentService = new MomentService(getActivity());
        progressDialog = new UploadingDialogFragment();
        // Cancelling the upload dialog asks the service to cancel pendingRequestId behind a
        // loading overlay. Only result code 0 counts as cancelled and clears the id.
        progressDialog.setCancelListener(new UploadingDialogFragment.UploadCancelListener() {
            @Override
            public void onCancel() {
                DialogUtils.showLoading(getActivity());
                momentService.cancel(pendingRequestId, new RankRequest.RankCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if(code == 0) {
                            pendingRequestId = -1;
                            ToastUtils.show(getActivity(), "取消成功");
                        } else {
                            ToastUtils.show(getActivity(), "取消失败");
                        }
                        DialogUtils.dismissLoading();
                    }
                });
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the current text as the draft, even when empty, unless a publish just succeeded;
        // posted is then reset for any later view of this instance.
        if(!posted) {
            CacheManager.getInstance(getActivity()).putString(draftKey,
                contentEdit.getText().toString());
        }
        posted = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Gallery pick: the path comes from the returned intent, and a missing intent or an
            // empty path is ignored.
            case PhotoPicker.REQUEST_PICK_PHOTO:
                if(data != null) {
                    String path = PictureUtils.getPathFromIntent(getActivity(), data);
                    if(!TextUtils.isEmpty(path)) {
                        photoGrid.addPhoto(path);
                        updateSubmitState();
                    }
                }
                break;
            case PhotoPicker.REQUEST_TAKE_PHOTO:
                    // Camera capture: the path comes from the result code alone, without reading
                    // the returned intent; null means there is nothing to add.
                    String picPath = PictureUtils.getCapturedPhotoPath(getActivity(), resultCode);
                    if(picPath != null) {
                        photoGrid.addPhoto(picPath);
                        updateSubmitState();
                    }
                    break;
        }
    }

    /**
     * Text-only posts need non-blank text after trimming. Picture posts need at least one entry in
     * picturePaths and may have empty text.
     */
    private void updateSubmitState() {
        if(getTitleBar() != null) {
            if((isTextOnly() && TextUtils.isEmpty(contentEdit.getText().toString().trim()))
                || (!isTextOnly() && (picturePaths == null || picturePaths.isEmpty()))) {
                setSubmitEnabled(false);
            } else {
                setSubmitEnabled(true);
            }
        }
    }

    /**
     * Acts on the same control that submitClickListener is attached to for the role.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (getTitleBar() != null) {
            if(isTeacher()) {
                getTitleBar().getExtraImageButton().setEnabled(enabled);
            } else {
                getTitleBar().getExtraTextView().setEnabled(enabled);
            }
        }
    }

    /**
     * Publishes the post through momentService and drives the upload dialog from the upload
     * callbacks.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            DeviceUtils.hideSoftKeyboard(getActivity());
            RoleType role = isTeacher() ? RoleType.TEACHER : RoleType.STUDENT;
            // With no logged-in user nothing is sent, and the control stays enabled.
            if(userId != -1) {
                // Disabled so a second publish cannot start while this one runs; onSuccess,
                // onCancel and onFailure each enable it again.
                v.setEnabled(false);
                // Paths are copied into an array when the user taps; text-only posts send null.
                final String[] picsToPublish =
                    picturePaths != null ? new String[picturePaths.size()] : null;
                if(picturePaths != null) {
                    picturePaths.toArray(picsToPublish);
                }
                MomentService.PublishContentType publishType = getPublishTarget();
                String text = contentEdit.getText().toString().trim();
                // Blank text is sent as null rather than as an empty string.
                text = TextUtils.isEmpty(text) ? null : text;
                // The returned id is kept so that the dialog's cancel can target this upload.
                pendingRequestId = momentService.publish(role, userId, publishType, null, text, picsToPublish,
                    new MomentService.UploadCallback() {
                        private int progressCount = 0;

                        @Override
                        public void onStart() {
                            // The dialog is shown only if it is not already attached, so repeated
                            // onStart calls do not add it twice.
                            if(!progressDialog.isAdded()) {
                                progressDialog.show(getFragmentManager(), "");
                            }
                        }

                        @Override
                        public void onSuccess(Object response) {
                            v.setEnabled(true);
                            // When the fragment is detached, the toast, the dialog dismissal, the
                            // draft cleanup and the result are all skipped; the control was
                            // already enabled again above.
                            if(getActivity() == null) {
                                return;
                            }
                            ToastUtils.show(getActivity(), "发布成功");
                            progressDialog.dismiss();
                            posted = true;
                            CacheManager.getInstance(getActivity()).remove(draftKey);

                            Intent intent = new Intent();
                            // The response is cast to Integer as the new moment's id and returned
                            // under the same extra key that MomentNewMessageFragment uses for
                            // moment ids.
                            intent.putExtra("xt_intent_moment_id", (Integer) response);
                            getActivity().setResult(android.app.Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }

                        @Override
                        public void onCancel() {
                            v.setEnabled(true);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            v.setEnabled(true);
                            if(getActivity() != null) {
                                ToastUtils.show(getActivity(), "发布失败，请重新发布");
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onProgress(long transfered, long total) {
                            // Progress is split into picturePaths.size()+1 equal shares, and
                            // progressCount counts transfers that have finished. For example, 2
                            // pictures give thirds, so a half-done transfer after one finished one
                            // shows 100/3 + 50/3 = 50. With no pictures the raw ratio is shown.
                            if(progressDialog.isAdded()) {
                                if(picturePaths != null && picturePaths.size() != 0) {
                                    float p = (float)transfered / (float)total * 100 / (picturePaths.size() + 1);
                                    p += ((float)(progressCount * 100) / (float)(picturePaths.size() + 1));
                                    progressDialog.updateProgress((int)p);
                                    // A transfer counts as finished when transfered equals total.
                                    if(transfered == total) {
                                        progressCount++;
                                    }
                                } else {
                                    progressDialog.updateProgress((int) ((float)transfered / (float)total * 100));
                                }
                            }
                        }

                        @Override
                        public void onUploadKey(String key) {

                        }
                    });
            }
        }
    };

    /**
     * Same lookup as in the new-message list: a teacher id goes through DeviceUtils.toInt, a
     * student id is used as stored, and no login gives -1. Here any non-teacher post type counts
     * as a student.
     */
    private int getCurrentUserId() {
        int id = -1;
        if(isTeacher()) {
            TeacherInfo teacherInfo = new XtUserDataControl(getActivity()).getLoginTeacher();
            if (teacherInfo != null) {
                id = DeviceUtils.toInt(teacherInfo.getTeacher_id());
            }
        } else {
            StudentInfo studentInfo = new XtUserDataControl(getActivity()).getLoginStudent();
            if(studentInfo != null) {
                id = studentInfo.getStudent_id();
            }
        }
        return id;
    }

    /**
     * Text-only post types publish as TEXT_ONLY, and every picture type publishes as PIC.
     */
    private MomentService.PublishContentType getPublishTarget() {
        MomentService.PublishContentType publishType = MomentService.PublishContentType.NONE;
        return isTextOnly() ?
            MomentService.PublishContentType.TEXT_ONLY : MomentService.PublishContentType.PIC;
    }
}
