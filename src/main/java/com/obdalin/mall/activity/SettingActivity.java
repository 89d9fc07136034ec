package com.obdalin.mall.activity;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.view.TitleBar;
import com.zhichunlu.zheshanggou.R;

/**
 * 设置
 * <p>
 * Opened from MyFragment's settings row. Nothing in the app says what this screen holds, so it
 * is the title bar and its title.
 */
public class SettingActivity extends BaseActivity {

    private TitleBar tb_title;

    @Override
    protected int setContentView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void findViews() {
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tb_title.setTitle("设置");
    }

    @Override
    protected void setListensers() {
    }
}
