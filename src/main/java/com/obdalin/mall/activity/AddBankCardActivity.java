package com.obdalin.mall.activity;

import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.view.TitleBar;
import com.zhichunlu.zheshanggou.R;

/**
 * 添加银行卡
 * <p>
 * Opened by WebActivity for a bindBank link, with WebActivity's own extras (not read here).
 * Nothing in the app says what this screen holds, so it is the title bar and its title.
 */
public class AddBankCardActivity extends BaseActivity {

    private TitleBar tb_title;

    @Override
    protected int setContentView() {
        return R.layout.activity_add_bank_card;
    }

    @Override
    protected void findViews() {
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tb_title.setTitle("添加银行卡");
    }

    @Override
    protected void setListensers() {
    }
}
