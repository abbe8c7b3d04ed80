/*
 * Callback for a tap on a login-info list row, given the adapter, the row position and that row's
 * login user state.
 */
package cn.dradavo.mapzone.listen;

import cn.dradavo.mapzone.adapter.LoginInfoRecyclerAdapter;
import cn.dradavo.mapzoneloginmodule.LoginUserState;

public interface LoginInfoRecyclerListen {
	public void loginInfoRecyclerClickListener(LoginInfoRecyclerAdapter loginInfoRecyclerAdapter, int position,
			LoginUserState loginUserState);

}
