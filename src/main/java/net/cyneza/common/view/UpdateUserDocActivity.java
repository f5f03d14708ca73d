package net.cyneza.common.view;

/**
 * 用户数据更新页面
 */

public class UpdateUserDocActivity extends BaseActivity{

}
