/*
 * Lets a teacher create a class from a layout whose labels are rewritten here, with two pickers
 * for grade (1–9) and class number (1–30) and a typed name. The picked values live in the string
 * fields gradeYear and classNumber and are parsed to ints only when a request is built. Confirming
 * sends RemoteApi.fetchClassTeacherInfo with the school id and user id from the launching intent.
 * If the stored user has no mobile number, a bind-phone dialog is shown first with request code
 * 17. A later result 16 for request 17 sends the same request again with a different callback.
 */
package com.neusoft.neuchild.xuetang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.R;
import com.neusoft.neuchild.customerview.PickerView;
import com.neusoft.neuchild.db.UserDao;
import com.neusoft.neuchild.utils.AppUtils;
import com.neusoft.neuchild.xuetang.data.TeacherInfo;
import com.neusoft.neuchild.xuetang.data.XtUserDataControl;
import com.neusoft.neuchild.xuetang.response.RemoteApi;

import java.util.ArrayList;
import java.util.List;

/** 创建班级页面的Activity类. */
public class TeacherCreateClass extends ExitManyActivity {


    public ImageView backButton;

    public TextView createTypeLabel;
    public TextView monthOrClassLabel;
    public TextView nameOrClassLabel;
    public TextView birthOrNameLabel;
    private RelativeLayout pickerContainer;
    public TextView selectOkButton;

    public TextView okButton;
    public TextView extraLabel;
    /**
     * Holds the teacher's typed name; its text is sent as the name argument of the create request.
     */
    EditText birthOrNameInput;
    /**
     * Read-only field showing the chosen grade and class as text such as "5年16班"; it is filled
     * only by the picker's confirm button.
     */
    EditText nameOrClassInput;
    private PickerView yearPicker;
    private PickerView monthPicker;
    RemoteApi classService;
    /**
     * Read from the launching intent and passed unchanged to every create request, so it is null
     * if the extra is absent.
     */
    private String schoolId;

    XtUserDataControl userDataControl;
    private TeacherInfo loginTeacher;
    private TextView privacyPolicyLabel;
    private List<String> yearValues;
    private List<String> classValues;
    /**
     * Current class number as a string; it must stay numeric because Integer.parseInt is applied
     * to it when the label and request are built.
     */
    String classNumber;
    String gradeYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's labels and hints are reassigned in initViews for class creation.
        setContentView(R.layout.activity_student_create_info);
        initViews();
    }

    private void initViews() {
        FieldTouchListener fieldTouchListener = new FieldTouchListener();
        userDataControl = new XtUserDataControl(getApplicationContext());
        // Falls back to an empty TeacherInfo so the field is never null when no teacher is logged
        // in.
        loginTeacher = userDataControl.getLoginTeacher() == null ? new TeacherInfo() : userDataControl
                .getLoginTeacher();
        classService = new RemoteApi(getApplicationContext(), this);
        nameOrClassLabel = (TextView) findViewById(R.id.tv_name_or_class);
        schoolId = getIntent().getStringExtra("xt_intent_sch_id");
        // 取消隐私权声明同意
        privacyPolicyLabel = (TextView) findViewById(R.id.tv_privacypolicy);
        // The privacy-policy line is hidden on this screen.
        privacyPolicyLabel.setVisibility(View.GONE);
        createTypeLabel = (TextView) findViewById(R.id.tv_create_type);
        monthOrClassLabel = (TextView) findViewById(R.id.tv_month_or_class);

        monthOrClassLabel.setText("班");
        createTypeLabel.setText("创建班级");
        nameOrClassLabel.setText("班级:");
        birthOrNameLabel = (TextView) findViewById(R.id.tv_brith_or_name);
        birthOrNameLabel.setText("姓名:");
        yearValues = new ArrayList<String>();
        classValues = new ArrayList<String>();
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        backButton = (ImageView) findViewById(R.id.xttopbarBackImageButton);
        yearPicker = (PickerView) findViewById(R.id.yearpicker);
        // Default grade and class shown before the pickers report a selection: grade 5, class 16.
        gradeYear = "5";
        yearPicker.setOnSelectListener(new YearSelectListener(this));
        monthPicker = (PickerView) findViewById(R.id.monthpicker);
        classNumber = "16";
        monthPicker.setOnSelectListener(new MonthSelectListener(this));

        // Loop bounds are exclusive, so grades run 1 to 9 and, below, class numbers 1 to 30,
        // stored as strings for the pickers.
        for (int i = 1; i < 10; i++) {
            yearValues.add(i + "");
        }
        for (int i = 1; i < 31; i++) {
            classValues.add(i + "");
        }

        birthOrNameInput = (EditText) findViewById(R.id.student_info_brith_or_name);
        // The name input gets a MaxLengthFilter constructed with 8.
        birthOrNameInput.setFilters(new InputFilter[]{new MaxLengthFilter(8, getApplicationContext())});
        nameOrClassInput = (EditText) findViewById(R.id.student_info_name_or_class);
        nameOrClassInput.setHint("请选择您的班级");
        // TYPE_NULL keeps the soft keyboard from editing this field, so its value can only come
        // from the picker confirm.
        nameOrClassInput.setInputType(InputType.TYPE_NULL);
        nameOrClassInput.setInputType(InputType.TYPE_NULL);
        // Both inputs share one watcher, so edits to either reach the same InputWatcher.
        nameOrClassInput.addTextChangedListener(inputWatcher);
        birthOrNameInput.setHint("请填写您的姓名");
        birthOrNameInput.setOnTouchListener(fieldTouchListener);
        birthOrNameInput.addTextChangedListener(inputWatcher);
        pickerContainer = (RelativeLayout) findViewById(R.id.rl_pickerview);
        selectOkButton = (TextView) findViewById(R.id.student_select_ok);
        okButton = (TextView) findViewById(R.id.student_info_ok);
        okButton.setSelected(false);
        selectOkButton.setOnClickListener(buttonClickListener);
        nameOrClassInput.setOnTouchListener(fieldTouchListener);
        okButton.setOnClickListener(buttonClickListener);
        backButton.setOnClickListener(buttonClickListener);
        // Picker data is set last, after the select listeners are already attached.
        yearPicker.setData(yearValues);
        monthPicker.setData(classValues);
    }

    /**
     * Field initializers run at construction, before onCreate, so the watcher already exists when
     * initViews registers it.
     */
    private TextWatcher inputWatcher = new InputWatcher(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 16 for request code 17, the code used by the bind-phone dialog,
        // re-sends the create request; all other results fall through to super.
        switch (resultCode) {
            case 16:
                if (requestCode == 17) {
                    try {
                        // Same request as the confirm button, but answered by CreateClassCallback
                        // instead of CreateClassFallbackCallback.
                        classService.fetchClassTeacherInfo(schoolId, getIntent().getIntExtra("userId", 1),
                                birthOrNameInput.getText().toString(), "", Integer.parseInt(classNumber),
                                Integer.parseInt(gradeYear), new CreateClassCallback(this));
                    } catch (Exception e) {
                        // 班级编号解析或请求失败时不做处理
                    }
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 弹出绑定手机提示框
     *
     * @param reqCode 请求码
     */
    private void showBindPhoneDialog(int reqCode, int showId) {
        // 弹出绑定提示框
        new AlertDialog.Builder(TeacherCreateClass.this).setMessage("您尚未绑定手机，请绑定后继续创建班级")
                .setPositiveButton("确定", new BindPhoneConfirmListener(this, showId, reqCode))
                .setNegativeButton("取消", new BindPhoneCancelListener(this)).show();
    }

    /**
     * 隐藏键盘.
     */
    public void hideKeyboard(View v) {
        View view = getWindow().peekDecorView();
        // peekDecorView returns null before the window decor exists; in that case there is nothing
        // to hide.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    class ButtonClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.xttopbarBackImageButton:
                    AppUtils.clickFeedback(getApplicationContext());
                    // finish() only schedules the close, so the window still exists when the
                    // keyboard is hidden on the next line.
                    finish();
                    hideKeyboard(v);
                    break;
                case R.id.student_info_ok:
                    AppUtils.clickFeedback(getApplicationContext());
                    // An empty stored mobile number means the phone is not bound; the dialog gets
                    // request code 17, the code onActivityResult checks.
                    if (AppUtils.isEmpty(new UserDao(TeacherCreateClass.this).getUser().getMobile())) {
                        showBindPhoneDialog(17, 2);
                    } else {
                        try {
                            // The user id extra defaults to 1 when missing; a non-numeric class or
                            // grade string makes parseInt throw, and the request is skipped.
                            classService
                                    .fetchClassTeacherInfo(schoolId, getIntent()
                                                    .getIntExtra("userId", 1), birthOrNameInput.getText().toString(), "",
                                            Integer.parseInt(classNumber), Integer.parseInt(gradeYear),
                                            new CreateClassFallbackCallback(TeacherCreateClass.this));
                        } catch (Exception e) {
                            // 班级编号解析或请求失败时不做处理
                        }
                    }
                    break;
                case R.id.student_select_ok:
                    AppUtils.clickFeedback(getApplicationContext());
                    // 0 + classNumber is string concatenation, which zero-pads single digits:
                    // grade "5" with class "3" gives "5年03班", while class "16" gives "5年16班".
                    nameOrClassInput.setText(gradeYear + "年"
                            + (Integer.parseInt(classNumber) < 10 ? 0 + classNumber : classNumber) + "班");
                    // The picker panel is closed once the choice is written into the field.
                    pickerContainer.setVisibility(View.GONE);


                    break;
                default:
                    break;


            }

        }
    }

    class FieldTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {


                case R.id.student_info_name_or_class:

                    // Touching the class field opens the picker panel and hides the keyboard,
                    // since that field takes no typed input.
                    pickerContainer.setVisibility(View.VISIBLE);
                    hideKeyboard(v);
                    break;
                case R.id.student_info_brith_or_name:
                    // Touching the name field closes the picker so the keyboard can be used.
                    pickerContainer.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }

            // Returning false lets the EditText still handle the touch itself, for focus and
            // cursor.
            return false;
        }
    }
}
