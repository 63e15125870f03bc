/*
 * Base for activities. onCreate stores the activity and hands it to ToolUtil before the subclass's
 * initView and initData run, so those methods can use ToolUtil's context. onResume and onPause
 * report the activity's session to Adjust.
 */
package com.dramerix.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.dramerix.sdk.utils.ToolUtil;

public abstract class BaseActivity extends Activity {

    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ToolUtil.init(this);
        initView();
        initData();
    }

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    public void toastMsg(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
