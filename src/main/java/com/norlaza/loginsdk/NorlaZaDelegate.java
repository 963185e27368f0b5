/*
 * Callbacks the game receives for init, login, registration and logout results.
 */
package com.norlaza.loginsdk;

public interface NorlaZaDelegate {

	void onInitFinish(boolean isInitSuccess);

	void onLoginFinish(String account, String token, String uid);

	void onRegister(String registerInfo);

	void onLogout();
}
