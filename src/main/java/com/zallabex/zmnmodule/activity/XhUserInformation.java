/*
 * Lets the signed-in user view and edit their profile. onCreate_try binds the form views, fills
 * five spinners from fixed lists whose first entry is a placeholder, takes the user object from
 * UserManager, and then calls initdata to copy its fields into the form. Tapping submit runs
 * saveUserInfo, which checks the network first. It then calls changeUserInfo, which validates the
 * name, SMS numbers and emergency phone and writes the form back into xhUser. Only when that
 * returns true is the update request sent with the user token. The literal string "null" marks an
 * unset value, both when xhUser is read and when it is written.
 */
package com.zallabex.zmnmodule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.util.EmailUtils;

import com.calvira.dradavo.listen.MzOnClickListener;
import com.calvira.dradavo.view.AlertDialogs;
import com.zallabex.zmnmodule.R;
import com.zallabex.zmnmodule.bean.XhUser;
import com.zallabex.zmnmodule.helper.user_status.UserManager;
import com.zallabex.zmnmodule.utils.net.ZenveTroExpandListener;
import com.zallabex.zmnmodule.utils.net.NetManager;
import com.zallabex.zmnmodule.utils.string.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class XhUserInformation extends BaseZHActivity {
    /**
     * Object returned by UserManager.getXhUser(). changeUserInfo writes the form values into it
     * before the request is sent, so it holds the edited values even if the server then reports a
     * failure.
     */
    private XhUser xhUser;

    EditText xh_user_name, xh_user_phone, xh_user_sms_one, xh_user_sms_two, xh_user_sms_three, xh_user_emergencyContactPhone;
    Spinner xh_user_sex, xh_user_degree, xh_user_nation, xh_user_marital_status, xh_user_position;
    Button xh_user_submit_btn;

    /**
     * Dispatches on the clicked view's id. The submit button, the only view this listener is
     * attached to in onCreate_try, leads to saveUserInfo.
     */
    private MzOnClickListener clickListener = new MzOnClickListener() {
        @Override
        public void onClick_try(View view) throws Exception {
            int id = view.getId();
            if (id == R.id.xh_user_sex) {

            } else if (id == R.id.xh_user_degree) {

            } else if (id == R.id.xh_user_marital_status) {

            } else if (id == R.id.xh_user_submit_btn){
            saveUserInfo();
        }
        }
    };

    @Override
    protected void closeActivity() {
        close();
    }

    /**
     * Stored SMS numbers split on ";" by initdata and read by setSMS. It is null when the user has
     * no stored SMS value.
     */
    String[] smsAttrs;

    @Override
    protected void onCreate_try(Bundle savedInstanceState) {
        super.onCreate_try(savedInstanceState);

        setContentView(R.layout.xh_activity_user_information);

        setTitle("用户信息维护");

        xh_user_name = findViewById(R.id.xh_user_name);//姓名
        xh_user_sex = findViewById(R.id.xh_user_sex);//性别
        xh_user_phone = findViewById(R.id.xh_user_phone);//手机号
        xh_user_degree = findViewById(R.id.xh_user_degree);//学历
        xh_user_nation = findViewById(R.id.xh_user_nation);//民族
        xh_user_marital_status = findViewById(R.id.xh_user_marital_status);//婚姻状况
        xh_user_position = findViewById(R.id.xh_user_position);//岗位
        xh_user_sms_one = findViewById(R.id.xh_user_sms_one);//应急联系人
        xh_user_sms_two = findViewById(R.id.xh_user_sms_two);//应急联系人电话2
        xh_user_sms_three = findViewById(R.id.xh_user_sms_three);//应急联系人电话3
        xh_user_emergencyContactPhone = findViewById(R.id.xh_user_emergencyContactPhone);//紧急求助电话
        xh_user_submit_btn = findViewById(R.id.xh_user_submit_btn);//提交

        // Each spinner uses its matching list field as data, so initdata can turn a stored value
        // into a position with indexOf on that same list.
        xh_user_sex.setAdapter(getArrayAdapter(xh_user_sex_list));
        xh_user_degree.setAdapter(getArrayAdapter(xh_user_degree_list));
        xh_user_marital_status.setAdapter(getArrayAdapter(xh_user_marital_status_list));
        xh_user_nation.setAdapter(getArrayAdapter(xh_user_nation_list));
        xh_user_position.setAdapter(getArrayAdapter(xh_user_position_list));

        // xhUser has to be set before initdata runs, because initdata reads its getters without
        // checking xhUser itself for null.
        xhUser = UserManager.getInstance().getXhUser();
        xh_user_submit_btn.setOnClickListener(clickListener);

        initdata();
    }

    /**
     * Copies xhUser into the form. For the name and the emergency phone, a null or literal "null"
     * is shown as an empty field. Spinners fall back to their placeholder when the stored text is
     * not in the list.
     */
    public void initdata() {
        if (xhUser.getReal_name() != null && !xhUser.getReal_name().equals("null")) {
            xh_user_name.setText(xhUser.getReal_name());
        } else {
            xh_user_name.setText("");
        }
        // indexOf needs an exact match with a list entry. A stored "null" or an unknown value
        // gives -1, which falls back to the placeholder at index 0.
        xh_user_sex.setSelection(Math.max(0, xh_user_sex_list.indexOf(xhUser.getSex())));
        xh_user_phone.setText(xhUser.getUser_phone_num());
        // Disabled so that the phone number cannot be edited here. saveUserInfo sends it back
        // exactly as loaded.
        xh_user_phone.setEnabled(false);
        xh_user_degree.setSelection(Math.max(0, xh_user_degree_list.indexOf(xhUser.getEducation())));
        xh_user_nation.setSelection(Math.max(0, xh_user_nation_list.indexOf(xhUser.getNation())));
        xh_user_marital_status.setSelection(Math.max(0, xh_user_marital_status_list.indexOf(xhUser.getMaritalStatus())));
        xh_user_position.setSelection(Math.max(0, xh_user_position_list.indexOf(xhUser.getPosition())));

        // For example, "A;B" splits into two entries and fills the first two SMS fields. An empty
        // stored string splits into one empty entry, which setSMS shows as an empty first field.
        smsAttrs = xhUser.getSos_sms_phone() == null ? null : xhUser.getSos_sms_phone().split(";");

        // Only the first entry is tested against "null". A stored value of "null" splits into
        // exactly that single entry.
        if ( smsAttrs == null || smsAttrs[0].equals("null")) {
            xh_user_sms_one.setText("");
            xh_user_sms_two.setText("");
            xh_user_sms_three.setText("");
        } else {
            setSMS();
        }

        // The emergency phone is shown whenever a stored value exists, independent of the SMS
        // list.
        if (xhUser.getSos_call_phone() == null || xhUser.getSos_call_phone().endsWith("null")) {
            xh_user_emergencyContactPhone.setText("");
        } else {
            xh_user_emergencyContactPhone.setText(xhUser.getSos_call_phone());
        }
    }

    /**
     * The order matters. The network check shows a dialog and stops before any validation.
     * changeUserInfo must then succeed, because it both validates the form and writes into xhUser
     * the SMS string that the request reads.
     */
    public void saveUserInfo() {

        if (isNetNotOk()) {
            return;
        }

        //字段不合法
        if (!changeUserInfo()) {
            return;
        }

        // The three SMS fields are sent in the ";"-separated form that changeUserInfo stored in
        // xhUser.
        NetManager.getInstance().getUserForRequest().updateUserInfo(UserManager.getInstance().getUserToken(), xh_user_name.getText().toString(), xh_user_sex.getSelectedItem().toString(),
                xh_user_phone.getText().toString(), xh_user_degree.getSelectedItem().toString(), xh_user_nation.getSelectedItem().toString(),
                xh_user_marital_status.getSelectedItem().toString(), xh_user_position.getSelectedItem().toString(),
                xhUser.getSos_sms_phone(), xh_user_emergencyContactPhone.getText().toString(), new ZenveTroExpandListener() {
                    @Override
                    public void onFailure(String errorString) {

                    }

                    @Override
                    public void onActionResponse(String errorCode, String errorMsg) {
                        // Codes other than "0" and "1" match no case and give no feedback. Only
                        // "0" closes the screen.
                        switch (errorCode) {
                            case "0":
                                Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                                closeActivity();
                                break;
                            case "1":
                                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onActionResponse(String response) throws IOException {

                    }
                });

    }

    //更改xhuser的字段属性
    public boolean changeUserInfo() {


        // The name is valid only when stringFilter removes nothing. For example, "ab c" fails
        // because of the space, while "abc" passes. An empty name also passes and is stored as an
        // empty string.
        if (!xh_user_name.getText().toString().equals(stringFilter(xh_user_name.getText().toString()))) {
            Toast.makeText(getApplicationContext(), "请输入正确的姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            xhUser.setReal_name(xh_user_name.getText().toString());
        }

        // A selected placeholder is stored as "null". indexOf then returns -1 for it, so initdata
        // maps it back to index 0. The compared texts must equal the first entries of the list
        // fields exactly.
        if (xh_user_sex.getSelectedItem().toString().equals("请选择性别")) {
            xhUser.setSex("null");
        } else {
            xhUser.setSex(xh_user_sex.getSelectedItem().toString());
        }
        if (xh_user_degree.getSelectedItem().toString().equals("请选择学历")) {
            xhUser.setEducation("null");
        } else {
            xhUser.setEducation(xh_user_degree.getSelectedItem().toString());
        }

        if (xh_user_nation.getSelectedItem().toString().equals("请选择民族")) {
            xhUser.setNation("null");
        } else {
            xhUser.setNation(xh_user_nation.getSelectedItem().toString());
        }

        if (xh_user_marital_status.getSelectedItem().toString().equals("请选择婚姻状况")) {
            xhUser.setMaritalStatus("null");
        } else {
            xhUser.setMaritalStatus(xh_user_marital_status.getSelectedItem().toString());
        }

        if (xh_user_position.getSelectedItem().toString().equals("请选择职位")) {
            xhUser.setPosition("null");
        } else {
            xhUser.setPosition(xh_user_position.getSelectedItem().toString());
        }

        // Each SMS field must be empty or pass StringUtils.isMobile. By the time this check can
        // fail, the name and spinner values have already been written into xhUser.
        if ((StringUtils.isMobile(xh_user_sms_one.getText().toString()) || StringUtils.stringIsNullOrEmpty(xh_user_sms_one.getText().toString())) &&
                (StringUtils.isMobile(xh_user_sms_two.getText().toString()) || StringUtils.stringIsNullOrEmpty(xh_user_sms_two.getText().toString())) &&
                (StringUtils.isMobile(xh_user_sms_three.getText().toString()) || StringUtils.stringIsNullOrEmpty(xh_user_sms_three.getText().toString()))) {
        } else {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Non-empty fields are joined, with ";" after the first two. For example, one="A", two="",
        // three="C" gives "A;C". One="A" alone gives "A;", which split(";") turns back into the
        // single entry "A".
        String smsoe = "";
        String smstw = "";
        String smsth = "";

        if (!StringUtils.stringIsNullOrEmpty(xh_user_sms_one.getText().toString())) {
            smsoe = xh_user_sms_one.getText().toString() + ";";
        }
        if (!StringUtils.stringIsNullOrEmpty(xh_user_sms_two.getText().toString())) {
            smstw = xh_user_sms_two.getText().toString() + ";";
        }
        if (!StringUtils.stringIsNullOrEmpty(xh_user_sms_three.getText().toString())) {
            smsth = xh_user_sms_three.getText().toString();
        }
        xhUser.setSos_sms_phone(smsoe + smstw + smsth);

        // The emergency number is accepted if it is a special number, a mobile number, or empty.
        // If it is rejected, xhUser keeps the SMS string already set above and false is returned.
        if (StringUtils.isSpecialNumber(xh_user_emergencyContactPhone.getText().toString()) || StringUtils.isMobile(xh_user_emergencyContactPhone.getText().toString()) ||
                StringUtils.stringIsNullOrEmpty(xh_user_emergencyContactPhone.getText().toString())){
            xhUser.setSos_call_phone(xh_user_emergencyContactPhone.getText().toString());
        }else {
            Toast.makeText(getApplicationContext(), "请输入正确紧急电话", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    //网络
    public boolean isNetNotOk() {
        // A network type of 0 is treated as no connection. The dialog is shown and true tells
        // saveUserInfo to stop.
        if (EmailUtils.getNetType(this) == 0) {
            AlertDialogs.showAlertDialog(this, "无网络资源");
            return true;
        }
        return false;
    }

    /**
     * spinner的适配器
     */
    private ArrayAdapter<CharSequence> getArrayAdapter(List<CharSequence> stringList) {
        final ArrayAdapter<CharSequence> adapter;

        // The list is used as the adapter's backing data. Arrays.asList lists are fixed-size, so
        // add or remove calls on this adapter would throw UnsupportedOperationException. No
        // separate drop-down resource is set, so the open list uses the same item layout.
        adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, stringList);

        return adapter;
    }

    //特殊字符
    public String stringFilter(String str) throws PatternSyntaxException {
        // The character class covers whitespace plus ASCII and full-width punctuation. replaceAll
        // removes every match, so any such character makes the result differ from the input. The
        // pattern is compiled on each call.
        String regEx = "[\\s`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    //是否有变动
    private boolean isExchange() {
        // Reads the current form values here, and the stored values from xhUser below, so that the
        // two can be compared field by field in the final expression.
        String s_sex = xh_user_sex.getSelectedItem().toString();
        String s_degree = xh_user_degree.getSelectedItem().toString();
        String s_nation = xh_user_nation.getSelectedItem().toString();
        String s_marital_status = xh_user_marital_status.getSelectedItem().toString();
        String s_position = xh_user_position.getSelectedItem().toString();
        String s_name = xh_user_name.getText().toString();


        String xh_sex = xhUser.getSex();
        String xh_degree = xhUser.getEducation();
        String xh_nation = xhUser.getNation();
        String xh_marital_status = xhUser.getMaritalStatus();
        String xh_position = xhUser.getPosition();
        // Removing ";" lets a stored "A;B" compare equal to the fields "A" and "B", which the
        // final expression joins with no separator into "AB".
        String sms = xhUser.getSos_sms_phone().replace(";", "");
        String xh_name = xhUser.getReal_name();


        if (xh_sex != null || xh_sex.equals("null")) {
            xh_sex = "请选择性别";
        }
        if (xh_degree != null || xh_degree.equals("null")) {
            xh_degree = "请选择学历";
        }
        if (xh_nation != null || xh_nation.equals("null")) {
            xh_nation = "请选择民族";
        }

        if (xh_marital_status != null || xh_marital_status.equals("null")) {
            xh_marital_status = "请选择婚姻状况";
        }
        if (xh_position != null || xh_position.equals("null")) {
            xh_position = "请选择职位";
        }

        return xh_name == null || !xh_name.equals(s_name) ||
                xh_sex == null || !xh_sex.equals(s_sex) ||
                !xh_degree.equals(s_degree) || !xh_nation.equals(s_nation) ||
                !xh_marital_status.equals(s_marital_status) || !xh_position.equals(s_position) ||
                !sms.equals(xh_user_sms_one.getText().toString() + xh_user_sms_two.getText() + xh_user_sms_three.getText()) ||
                !xhUser.getSos_call_phone().equals(xh_user_emergencyContactPhone.getText().toString());

    }

    /**
     * Fills the SMS fields according to the entry count. With one entry, the second and third
     * fields are cleared. With four or more entries, only the second and third fields are cleared,
     * and the first keeps whatever text it already had.
     */
    private void setSMS() {
        if (smsAttrs.length == 1) {
            xh_user_sms_one.setText(smsAttrs[0]);
        }
        xh_user_sms_two.setText("");
        xh_user_sms_three.setText("");
        if (smsAttrs.length == 2) {
            xh_user_sms_one.setText(smsAttrs[0]);
            xh_user_sms_two.setText(smsAttrs[1]);
            xh_user_sms_three.setText("");
        }
        if (smsAttrs.length == 3) {
            xh_user_sms_one.setText(smsAttrs[0]);
            xh_user_sms_two.setText(smsAttrs[1]);
            xh_user_sms_three.setText(smsAttrs[2]);
        }
    }

    /**
     * Index 0 of each list is the placeholder that changeUserInfo stores as "null". The other
     * entries must match the stored values exactly, or initdata's indexOf falls back to the
     * placeholder.
     */
    List<CharSequence> xh_user_sex_list = Arrays.asList("请选择性别", "女", "男");
    List<CharSequence> xh_user_degree_list = Arrays.asList("请选择学历", "中专", "大专", "本科", "硕士", "MBA", "博士", "博士后", "初中", "高中", "中技");
    List<CharSequence> xh_user_marital_status_list = Arrays.asList("请选择婚姻状况", "已婚", "未婚", "其他");
    /**
     * Order defines the spinner positions. Inserting an entry shifts later indices, but initdata
     * selects by text, so stored values still resolve correctly.
     */
    List<CharSequence> xh_user_nation_list = Arrays.asList("请选择民族", "汉族", "壮族", "满族", "回族", "苗族",
            "维吾尔族", "土家族", "彝族", "蒙古族", "藏族", "布依族",
            "侗族", "瑶族", "朝鲜族", "白族", "哈尼族", "哈萨克族",
            "黎族", "傣族", "畲族", "傈僳族", "仡佬族", "东乡族",
            "拉祜族", "水族", "佤族", "纳西族", "羌族", "土族",
            "仫佬族", "锡伯族", "柯尔克孜族", "达斡尔族", "景颇族",
            "毛南族", "撒拉族", "布朗族", "塔吉克族", "阿昌族", "普米族",
            "鄂温克族", "怒族", "京族", "基诺族", "德昂族", "保安族",
            "俄罗斯族", "裕固族", "乌孜别克族", "门巴族", "鄂伦春族",
            "独龙族", "塔塔尔族", "赫哲族", "高山族", "珞巴族");
    /**
     * The first entry must stay identical to the text compared in changeUserInfo. Otherwise the
     * placeholder would be saved as a real position instead of "null".
     */
    List<CharSequence> xh_user_position_list = Arrays.asList("请选择职位", "高级工程师", "中级工程师", "初级工程师", "高级工", "中级工", "初级工", "中级政工师", "高级政工师");
}
