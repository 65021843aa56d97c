/*
 * Creates a new outcall address or edits an existing one, then sends it to the server and returns
 * the saved address. An "id" or "address" extra in the starting intent switches the screen to edit
 * mode and prefills the field. Saving is refused when the trimmed text is empty or unchanged from
 * the passed address. On a status 1 reply the parsed ReservesAddress goes back to the caller with
 * result code 1452 and the screen closes; any other reply or a failure is only logged and the
 * screen stays open.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.ReservesAddress;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.util.LogUtils;

import org.json.JSONObject;

public class OutcallSettingAddNewAddressActivity extends BaseActivity {
    private EditText et_new_address;
    private Button bt_save;
    /**
     * -1 stands for a new address; any other value is the id of the address being edited.
     */
    private int id = -1;
    /**
     * Address passed in for editing; null or empty when creating.
     */
    private String address;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_out_call_setting_add_new_address);
        setShownTitle("新建就诊地点");
        setRightTextVisibility(false);
    }

    @Override
    protected void findViews() {
        et_new_address = (EditText) findViewById(R.id.et_new_address);
        bt_save = (Button) findViewById(R.id.bt_save);
    }

    @Override
    protected void addListener() {
        bt_save.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

        getDataFromLastActivity();
        // Runs after the field may have been prefilled, putting the cursor after the existing
        // text.
        et_new_address.setSelection(et_new_address.getText().toString().length());
        UiUtils.showKeyboard(et_new_address);
    }

    private void getDataFromLastActivity() {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        address = intent.getStringExtra("address");
        // Create mode only when both extras are absent; an id alone still counts as editing, with
        // an empty field.
        if (TextUtils.isEmpty(address) && id == -1){
            setShownTitle("新建就诊地点");
        }else{
            setShownTitle("编辑就诊地点");
            et_new_address.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_save:
                if (TextUtils.isEmpty(et_new_address.getText().toString().trim())){
                    UiUtils.showShortToast(OutcallSettingAddNewAddressActivity.this, "地址不能为空！");
                    break;
                }
                // The isEmpty check keeps equals from running on a null address; in create mode
                // any non-empty text passes.
                if (!TextUtils.isEmpty(address) && address.equals(et_new_address.getText().toString().trim())){
                    UiUtils.showShortToast(OutcallSettingAddNewAddressActivity.this, "还没有编辑！");
                    break;
                }
                postDataToServer();
                break;
            default:
                break;
        }
    }
    private void postDataToServer() {
        RequestParams params = new RequestParams();
        // The id is sent only when editing, so a create request carries content alone.
        if(id != -1){
            params.put("id", String.valueOf(id));
        }
        // The text is trimmed and passed through StringUtils.encode before sending.
        params.put("content", StringUtils.encode(et_new_address.getText().toString().trim()));
        new HttpRequest(this, "https://www.clinic.example/service/mobileAskAddressUpdate.do", params, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject responseInfo) {
                if (responseInfo.optInt("status") == 1){
                    Gson gson = new Gson();
                    ReservesAddress reservesAddress = gson.fromJson(responseInfo.optString("success"), ReservesAddress.class);
                    Intent intent = new Intent();
                    intent.putExtra("reservesAddress", reservesAddress);
                    // Result code 1452 with the parsed address under "reservesAddress" is what the
                    // calling screen receives.
                    setResult(1452, intent);
                    finish();
                }else{
                    LogUtils.logError("OutcallSettingAddNewAddressActivity", responseInfo.toString());
                }
            }

            @Override
            public void onLoadFailure(String reasonMessage) {
                LogUtils.logError("OutcallSettingAddNewAddressActivity", reasonMessage.toString());
            }
        }).execute();
    }
}
