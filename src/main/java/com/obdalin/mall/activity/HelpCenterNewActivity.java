package com.obdalin.mall.activity;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.view.TitleBar;
import com.zhichunlu.zheshanggou.R;

/**
 * 帮助中心
 * <p>
 * Opened from MyFragment's help row. Nothing in the app says what this screen holds, so it is
 * the title bar and its title.
 */
public class HelpCenterNewActivity extends BaseActivity {

    private TitleBar tb_title;

    @Override
    protected int setContentView() {
        return R.layout.activity_help_center_new;
    }

    @Override
    protected void findViews() {
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tb_title.setTitle("帮助中心");
    }

    @Override
    protected void setListensers() {
    }
}
