/*
 * Talks to a remote account service for account and phone login, registration, password changes,
 * phone binding, SMS codes, order checks and channel lookup. Each request method puts its
 * parameters in a map or string, adds a sign value and a timestamp, and appends them as a query
 * string to a URL made of a base address, appId and an endpoint name. It then sends an HTTP GET on
 * a new thread and reports through GALoginCenterListener.completion, which runs on that worker
 * thread. Replies are JSON with a "ret" code where 1 means success; other codes become text
 * through getError or a per-endpoint message. Successful logins store the returned account, uid,
 * token, phone and session in shared fields that later calls such as updatePassword, bindPhone and
 * checkChannelId read, so init must run first and a login before those calls.
 */
package com.norlaza.center;

import android.app.Activity;
import android.util.Log;

import com.norlaza.loginsdk.SdkUtil;
import com.norlaza.util.AccountInfo;
import com.norlaza.util.GALog;
import com.norlaza.util.Http_Client;
import com.norlaza.util.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GALoginCenter extends Center {

	/**
	 * Base address for every account endpoint; each request appends appId and an endpoint path.
	 * checkCPOrder uses GAPaymentCenter.payURL instead.
	 */
	static final String baseURL = "http://account.gameplatform.example/2.0/";
	/**
	 * Created on the first getInstance call and reused after that, so all callers share the same
	 * login state.
	 */
	private static GALoginCenter instance = null;
	/**
	 * Set to ACCOUNTLOGIN, SESSIONLOGIN or PHONELOGIN by whichever login last succeeded; its
	 * default of 0 equals ACCOUNTLOGIN, and logout leaves it unchanged.
	 */
	private int login_type;
	/**
	 * Filled from login replies and set to the bound number after a successful bindPhone; read
	 * through getPhone.
	 */
	private String phone;
	private String reg_type;
	/**
	 * login and quickLogin store null when the reply has no session, while the phone logins store
	 * an empty string.
	 */
	private String session;
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private GALoginCenter() {
	}
	

	public static GALoginCenter getInstance() {
		if (instance == null) {
			instance = new GALoginCenter();
		}
		return instance;
	}
	
	/**
	 * Must run before any request, because every request reads appId and channelId and most also
	 * read deviceId.
	 */
	public void init(Activity activity, String appId, String appKey, String channelId) {
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
		deviceId = SdkUtil.getInstance().getPhoneInfo().getDevId();
	}
	
	

	/**
	 * 拼接 appid、channelid、uid 参数后的地址
	 */
	public String getUrlPara(String baseUrl) {
		// Unlike the signed requests, this query uses the key "channelid" rather than "channel_id"
		// and carries no timestamp or sign; uid is whatever the last login stored.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channelid", channelId);
		map.put("uid", uid);
		String strUrl = baseUrl + "?" + Http_Client.mapToHttpString(map);
		return strUrl;
	}
	
	public String getPhone() {
		// Both a missing value and the literal text "null" or "" from the server come back as
		// null, so "null" yields null and "138..." is returned as is.
		if (phone != null && (phone.equals("null") || phone.equals(""))) {
			return null;
		}
		return phone;
	}
	
	public String getSession() {
		return session;
	}
	
	public String getReg_type() {
		return reg_type;
	}
	
	public int getLogin_type() {
		return login_type;
	}
	
	/**
	 * Turns a server ret code into a user message; any code not listed falls to the default, so a
	 * reply without ret parsed with optInt("ret", 999) gives "出错 errCode = 999".
	 */
	private String getError(int errCode) {
		String errString = "";
		switch (errCode) 
        {
        case 12:
        	errString = "该账号已经被注册，请尝试登陆";
        	break;
        case 13:
        	errString = "该手机号已被绑定，请尝试登陆";
        	break;
        case 7:			//用户名或密码错误
         	errString = "用户名或者密码错误";
        	break;
        case 8:
        	errString = "注册失败，请联系客服";
        	break;
        case 1:
        	errString = "成功";
        	break;
        case 9:
        	errString = "账号未绑定手机，请联系客服";
        	break;
        case 3:
        	errString = "参数错误";
        	break;
        case 6:
        	errString = "用户名不存在";
        	break;
        case -6:		//app id 错误
        	errString = "appId错误";
        	break;
        case -7:		//channel id 错误
        	errString = "channelId错误";
        	break;
        default:
            errString = "出错 errCode = " + errCode;
            break;
        }
        
		return errString;
	}
	
	
	/***
	 * 帐号登录
	 */
	public void login(String accountStr, String pwd, final GALoginCenterListener listener) {
        
        // With a null listener nothing is built or sent, because the worker thread would have no
        // one to report to.
        if (listener != null) {
        	// The password is sent only as the hash from MD5Util, under passwd.
        	String md5PwdStr = MD5Util.md5(pwd);
        	long timestamp = getTimestamp();
        	
        	//创建密令
        	Map<String, String> map = new HashMap<String, String>();
        	// The account is encoded before it enters the map, so getSign receives the encoded
        	// form as well.
        	map.put("account", Http_Client.requestEncodeStr(accountStr));
        	map.put("appid", appId);
        	map.put("channel_id", channelId);
        	map.put("deviceid", deviceId);
        	map.put("passwd", md5PwdStr);
        	map.put("timestamp", "" + timestamp);
        	// The sign goes in after every other parameter, so getSign sees all of them.
        	map.put("sign", getSign(map));
        	
        	final StringBuffer UrlLogin = new StringBuffer();
        	UrlLogin.append(baseURL + appId + "/login?");
        	UrlLogin.append(Http_Client.mapToHttpString(map));
 
        	//在主线程以外，线程启动
        	new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				String httpReturn = Http_Client.httpClientGet(UrlLogin.toString());
    				String errString = "";
    				
    				// A null reply from httpClientGet is reported as a network error rather than
    				// parsed.
    				if (httpReturn != null) {
    					
    					JSONObject jObj;
    					try {
    						jObj = new JSONObject(httpReturn);
    						
    						// optInt returns 0 when ret is missing, which is not a success and
    						// reaches getError(0), giving "出错 errCode = 0".
    						int errorCode = jObj.optInt("ret");
    						String data = jObj.optString("data");
    						if (errorCode == 1) {
    							//登录成功
    							JSONObject dataObj = new JSONObject(data);

    							// These fields replace any previous login's values; reg_type falls
    							// back to "0" when the reply lacks it.
    							account = dataObj.optString("acc");
    							token = dataObj.optString("token");
    							uid = dataObj.optString("uid");
    							phone = dataObj.optString("phone");
    							session = dataObj.optString("session", null);
    							reg_type = dataObj.optString("reg_type", "0");
    							login_type = ACCOUNTLOGIN;
    							// The listener hears of success before the channel check starts;
    							// that check runs on its own thread and may change channelId
    							// afterwards.
    							listener.completion(true, errString);
    							checkChannelId();
    					        // Returning here keeps the failure callback at the end from firing
    					        // after a success.
    					        return;
    						}
    						
    						// 登陆失败，返回错误码
                            errString = getError(errorCode);
    					} catch (JSONException e) {
    						e.printStackTrace();
    						errString = "登陆结果出错";
    					}
    				} else if (httpReturn == null) {
    					errString = "网络错误";
    				}

    				// 登陆失败
    				listener.completion(false, errString);
    			}
    		}).start();
        	
        	
        	
        }
        
        
    }
	
	
	/**
	 * Values stored in login_type to record which login path succeeded.
	 */
	static public int ACCOUNTLOGIN = 0;
	static public int PHONELOGIN = 1;
	static public int SESSIONLOGIN = 2;
	/***
	 * 快速登录
	 */
	public void quickLogin(String accountStr, String uidStr, String sessionStr, final GALoginCenterListener listener) {
        
        if (listener != null) {
        	// Logs in again with a uid and session kept from an earlier login instead of a
        	// password.
        	long timestamp = getTimestamp();
        	
        	//创建密令
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("appid", appId);
        	map.put("channel_id", channelId);
        	map.put("deviceid", deviceId);
        	map.put("uid", uidStr);
        	map.put("account", Http_Client.requestEncodeStr(accountStr));
        	map.put("session", sessionStr);
        	map.put("timestamp", "" + timestamp);
        	map.put("sign", getSign(map));
        	
        	final StringBuffer UrlLogin = new StringBuffer();
        	UrlLogin.append(baseURL + appId + "/QuicklyLogin?");
        	UrlLogin.append(Http_Client.mapToHttpString(map));
 
        	//在主线程以外，线程启动
        	new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				String httpReturn = Http_Client.httpClientGet(UrlLogin.toString());
    				String errString = "";
    				
    				if (httpReturn != null) {
    					
    					JSONObject jObj;
    					try {
    						jObj = new JSONObject(httpReturn);
    						
    						int errorCode = jObj.optInt("ret");
    						String data = jObj.optString("data");
    						if (errorCode == 1) {
    							//登录成功
    							JSONObject dataObj = new JSONObject(data);

    							account = dataObj.optString("acc");
    							token = dataObj.optString("token");
    							uid = dataObj.optString("uid");
    							phone = dataObj.optString("phone");
    							session = dataObj.optString("session", null);
    							reg_type = dataObj.optString("reg_type", "0");
    							// Marks the session-based login path.
    							login_type = SESSIONLOGIN;
    							listener.completion(true, errString);
    							checkChannelId();
    					        return;
    						} else if (errorCode == 0) {
    							errString = "账号验证过期，请重新登陆";
    						} else {
    							// 登陆失败，返回错误码
                                errString = getError(errorCode);
    						}
    						
    					} catch (JSONException e) {
    						e.printStackTrace();
    						errString = "登陆结果出错";
    					}
    				} else if (httpReturn == null) {
    					errString = "网络错误";
    				}

    				// 登陆失败
    				listener.completion(false, errString);
    			}
    		}).start();
        	
        	
        	
        }
        
        
    }
	
	/***
	 * @param accountStr account
	 * @param pwd password
	 * @param type 注册类型 (reg_type)
	 * @param listener  listener回调
	 */
	public void register(final String accountStr, String pwd,int type, final GALoginCenterListener listener){
		// With a null listener nothing is sent, matching the login methods.
		if (listener != null) {
			
			long time = getTimestamp();
			final StringBuffer Url = new StringBuffer();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("appid", appId);
			map.put("channel_id", channelId);
			// The account goes in as given, without requestEncodeStr, unlike login.
			map.put("account", accountStr);
			map.put("passwd", MD5Util.md5(pwd));
			// The same time value fills both reg_time and timestamp.
			map.put("reg_time", ( time + "" ));
			map.put("reg_deviceid", deviceId);
			map.put("timestamp", ( time + "" ) );
			map.put("sign",getSign(map));
			// reg_type is put after the sign, so it is not in the map getSign received.
			map.put("reg_type",type+"");
			
			Url.append(baseURL + appId + "/register?");
			Url.append(Http_Client.mapToHttpString(map));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					String httpReturn = Http_Client.httpClientGet(Url.toString());
					if (httpReturn != null) {
						
					    try {
					    	JSONObject jObj = new JSONObject(httpReturn);
					    	// Defaulting to 999 makes a reply without ret a failure with message
					    	// "出错 errCode = 999".
					    	int error_code = jObj.optInt("ret", 999);
					    	if (error_code == 1) {
					    	    // TDCenter is told of the new account only on success, and before
					    	    // the listener runs.
					    	    TDCenter.getInstance().onRegister(accountStr);
								listener.completion(true, "");
								
							}else {
								listener.completion(false, getError(error_code));
							}
					    	
				    	} catch (JSONException e) {
				    		e.printStackTrace();
				    		listener.completion(false, "注册结果出错");
				    	}
					} else {
						listener.completion(false, "网络错误");
					}
				}
			}).start();
			
		}
	}
	
	
	/***
	 * @param accountStr account
	 * @param pwd       password
	 * @param code      短信验证码
	 * @param listener  listener回调
	 */
	public void register(final String accountStr, String pwd,String code, final GALoginCenterListener listener){
		// Registers by phone using an SMS code; there is no reg_type, and code is put before the
		// sign.
		if (listener != null) {
			
			long time = getTimestamp();
			final StringBuffer Url = new StringBuffer();
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("appid", appId);
			map.put("channel_id", channelId);
			map.put("account", accountStr);
			map.put("passwd", MD5Util.md5(pwd));
			map.put("code",code);
			map.put("reg_time", ( time + "" ));
			map.put("reg_deviceid", deviceId);
			map.put("timestamp", ( time + "" ) );
			map.put("sign",getSign(map));
			
			Url.append(baseURL + appId + "/registerbyphone?");
			Url.append(Http_Client.mapToHttpString(map));
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					String httpReturn = Http_Client.httpClientGet(Url.toString());
					
					if (httpReturn != null) {
						
					    try {
					    	JSONObject jObj = new JSONObject(httpReturn);
					    	int error_code = jObj.optInt("ret", 999);
					    	if (error_code == 1) {
					    	    TDCenter.getInstance().onRegister(accountStr);
					    		listener.completion(true, "");
							}else {
								listener.completion(false, getError(error_code));
							}
					    	
				    	} catch (JSONException e) {
				    		e.printStackTrace();
				    		listener.completion(false, "注册结果出错");
				    	}
					} else {
						listener.completion(false, "网络错误");
					}
				}
			}).start();
			
		}
	}
	
	
	
	
	/***
	 * 修改密码
	 */
	public void updatePassword(String oldPwd, String newPwd, final GALoginCenterListener listener){
		
    	// There is no null-listener check here, and the account comes from the stored field, so a
    	// login must have succeeded first.
    	String oldPwdMd5 = MD5Util.md5(oldPwd);
    	String newPwdMd5 = MD5Util.md5(newPwd);
    	
    	long timestamp = getTimestamp();
    	
    	final StringBuffer Url = new StringBuffer();

		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("account", Http_Client.requestEncodeStr(account) );
		map.put("newPasswd", newPwdMd5 );
		map.put("oldPasswd", oldPwdMd5 );
		map.put("timestamp", ( timestamp + "" ) );
		map.put("sign",getSign(map) );
		
		Url.append(baseURL + appId + "/updatepasswd?");
		Url.append(Http_Client.mapToHttpString(map));
    	
    	new Thread(new Runnable() {

			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				
				if (httpReturn != null) {
					
				    try {
				    	JSONObject jObj = new JSONObject(httpReturn);
				    	int error_code = jObj.optInt("ret", 999);
				    	if (error_code == 1) {
							listener.completion(true, "");
						}else if(error_code == 0){
							listener.completion(false, "原密码错误");
						}else {
				    		
				    		listener.completion(false, getError(error_code));
						}
				    	
			    	} catch (JSONException e) {
			    		e.printStackTrace();
			    		listener.completion(false, "返回json结果出错"); 
			    	}
					
				} else {
					listener.completion(false, "网络错误"); 
				}
				
			}
		}).start();
    	
    	
    }
	
	
	/***
	 * 通过手机重置密码
	 */
	public void resetPassword(final String account, String newPwd, String code, final GALoginCenterListener listener){
		// The same argument is sent twice: encoded under account and unencoded under telephone.
		long timestamp = getTimestamp();
		final String md5PwdStr = MD5Util.md5(newPwd);
		final StringBuffer Url = new StringBuffer();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("account", Http_Client.requestEncodeStr(account));
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("telephone", account);
		map.put("code", code);
		map.put("newPasswd", md5PwdStr);
		map.put("timestamp", timestamp + "");
		map.put("sign", getSign(map));
		
		Url.append(baseURL + appId + "/resetpasswd?");
		Url.append(Http_Client.mapToHttpString(map));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				
				if (httpReturn != null) {
					
				    try {
				    	JSONObject jObj = new JSONObject(httpReturn);
				    	int error_code = jObj.optInt("ret", 999); 
				    	if (error_code == 1) {
				    	    listener.completion(true, "");
						}else {
				    		// Every ret other than 1 is reported as a wrong verification code;
				    		// getError is not consulted.
				    		listener.completion(false, "验证码错误");
						}
				    	
			    	} catch (JSONException e) {
			    		e.printStackTrace();
			    		listener.completion(false, "返回json结果出错");
			    	}
					
				} else {
					listener.completion(false, "网络错误");
				} 
				
			}
		}).start();

		
	}
	
	
	/***
     * 获取绑定手机号码
     * @param listener 
     */
    public void sendBindPhoneCode( final String account, final GALoginCenterListener listener ){
        
    	// The timestamp is computed here in whole seconds, e.g. 12345678 ms becomes 12345.
    	Date d = new Date();
    	long timestamp = d.getTime() / 1000;
    	
    	final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("account", Http_Client.requestEncodeStr(account));
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("timestamp", ( timestamp + "" ));
		map.put("sign",getSign(map) );
    	
		Url.append(baseURL + appId + "/selectphone?");
		Url.append(Http_Client.mapToHttpString(map));
    	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				
				if (httpReturn != null) {
					
                    // The raw reply is logged at error level before parsing.
                    Log.e("TAG", "----httpReturn->" + httpReturn);

				    try {
				    	JSONObject resultObj = new JSONObject(httpReturn);
				    	int error_code = resultObj.optInt("ret", 999);
				    	if ( error_code == 1 ){
				    		JSONObject data = new JSONObject(resultObj.optString("data"));
				    		// On success the bound phone number travels in the listener's second
				    		// argument, or "" when the reply has none.
				    		String phone = data.optString("phone", "");
				    		listener.completion(true, phone);
							
						} else {
							
							listener.completion(false, getError(error_code));
						}
				    	
			    	} catch (JSONException e1) {
			    		e1.printStackTrace();
			    		listener.completion(false, "返回json结果出错");
			    	}
					
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
    	

    }
	
    
    /***
     * 发送验证码
     * @param phoneNumber 
     */
    public void sendCode( String phoneNumber ){
    	
    	// Sends the request and only logs the reply; there is no listener, so callers get no
    	// result.
    	final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("appid", appId); 
    	map.put("channel_id", channelId); 
    	map.put("to", phoneNumber);
    	map.put("timestamp", ( getTimestamp() + "" ) );
    	map.put("sign", getSign(map));
    	// type is put after the sign, so getSign does not receive it.
    	map.put("type", "1");
		
		Url.append(baseURL + appId + "/Code?");
		Url.append(Http_Client.mapToHttpString(map));
    	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				
				if (httpReturn != null) {
					
                    Log.e("TAG", "----httpReturn---->" + httpReturn);
				}
			}
		}).start();
    	

    }
    
    
    /***
     * 验证验证码是否正确
     * @param listener 
     * @param phone      
     * @param code    验证码
     */
    public void sendVerifycode( String phone , String code, final GALoginCenterListener listener){
    	// Checks an SMS code against a phone number without logging in or changing stored state.
    	final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("appid", appId); 
    	map.put("channel_id", channelId); 
    	map.put("telephone", phone);
    	map.put("code", code);
    	map.put("timestamp", ( getTimestamp() + "" ));
    	map.put("sign", getSign(map));
		
		Url.append(baseURL + appId + "/Verifycode?");
		Url.append(Http_Client.mapToHttpString(map));
    	
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					Log.e("TAG","----httpReturn->" + httpReturn);
					try {
						JSONObject jObj = new JSONObject(httpReturn);
						int error_code = jObj.optInt("ret", 999); 
				    	if (error_code == 1) {
				    		listener.completion(true, "");
						}else if (error_code == 0){			    		
				    		// A ret of 0 means the code did not match.
				    		listener.completion(false, "验证码不正确");
						}else {							
							listener.completion(false, getError(error_code));
						}
				    	
					}catch (JSONException e1) {
				    	e1.printStackTrace();
				    	listener.completion(false, "返回json结果出错");
				    }
					
				} else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
    }
    
    
    /***
     * 
     * 快速登入(session)
     * @param listener 验证码回调
     * @param phoneNumber      
     * @param sessionStr 没有验证码情况
     */
    public void phoneQuickLoginWithSession( String phoneNumber,String sessionStr ,final GALoginCenterListener listener){
    	
    	// The sign is built here by hand: the MD5 of the concatenated values ending in the digit
    	// 2, then the MD5 of that hash plus appKey. With appId "a", channelId "c", deviceId "d",
    	// session "s" and phone "p", the first hash is of "acdsp2".
    	String sign1 = MD5Util.md5( appId + channelId + deviceId + sessionStr + phoneNumber + 2  );
		String sign = MD5Util.md5( sign1 + appKey ) ;
		
		final StringBuffer Url = new StringBuffer();
		// This URL is assembled by hand, so it has no appid parameter and its values go in without
		// the map helper.
		Url.append(baseURL + appId + "/quickloginbyphone?");
		Url.append("channel_id=").append(channelId);
		Url.append("&deviceid=").append(deviceId);
		Url.append("&session=").append(sessionStr);
		Url.append("&sign=").append(sign);
		Url.append("&telephone=").append(phoneNumber);
		// The timestamp comes from a separate getTimestamp call and is not part of the hashed
		// text.
		Url.append("&timestamp=").append(getTimestamp());
		Url.append("&type=").append(2);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
				    	int error_code = resultObj.optInt("ret", 999);
				    	if ( error_code == 1 ){
				    		
				    		JSONObject data = new JSONObject(resultObj.optString("data"));
				    		// Stores token, uid, account and session but leaves phone, reg_type
				    		// and login_type untouched.
				    		token = data.optString("token");
				    		uid = data.optString("uid");
				    		account = data.optString("account");
				    		session = data.optString("session");
				    		// On success the new session is passed in the listener's second
				    		// argument.
				    		listener.completion(true, session);
				    	}else if(error_code == 10) {
				    		// A ret of 10 is passed back as the literal "10" so the caller can
				    		// branch on it.
				    		listener.completion(false, "10");
						} else {
				    		
				    		listener.completion(false, getError(error_code));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					} 
				}else{
					listener.completion(false, "网络错误");
				}
				
			}
		}).start();
		
    }
    
    
    /***
     * 
     * 快速登入(验证码)
     * @param listener 验证码回调
     * @param phoneNumber
     * @param code 验证码
     */
    public void phoneQuickLoginWithCode( String phoneNumber , String code, final GALoginCenterListener listener){
    	
    	// Same two-step hash as the session variant, but the pieces are ordered appId, channelId,
    	// code, deviceId, phone, then 1; with "a", "c", "k", "d", "p" the first hash is of
    	// "ackdp1".
    	String sign1 = MD5Util.md5( appId + channelId + code + deviceId + phoneNumber + 1);
		String sign = MD5Util.md5( ( sign1 + appKey ) ) ;
		
		final StringBuffer Url = new StringBuffer();
		Url.append(baseURL + appId + "/quickloginbyphone?");
		Url.append("channel_id=").append(channelId);
		Url.append("&deviceid=").append(deviceId);
		Url.append("&code=").append(code);
		Url.append("&sign=").append(sign);
		Url.append("&telephone=").append(phoneNumber);
		Url.append("&timestamp=").append(getTimestamp());
		Url.append("&type=").append(1);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
				    	int error_code = resultObj.optInt("ret", 999);
				    	if ( error_code == 1 ){
				    		
				    		JSONObject data = new JSONObject(resultObj.optString("data"));
				    		uid = data.optString("uid");
				    		token = data.optString("token");
				    		account = data.optString("account");
				    		session = data.optString("session", "");
				    		// The session is passed back, or "" when the reply has none.
				    		listener.completion(true, session);
				    		
				    	}else if (error_code == 0){
				    		listener.completion(false, "输入验证码错误");
				    	}else {
				    		listener.completion(false, getError(error_code));
						}
				    	
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错"); 
					} 
				}else{
					listener.completion(false, "网络错误"); 
				}
				
			}
		}).start();
		
    }
    
    
    
	/**
	 * 手机登录
	 * 
	 */
	public void loginByPhone(String phoneNumber , String code, final GALoginCenterListener listener)
	{
		// Phone login sends the number as the account and the device id under reg_deviceid.
		final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("appid", appId); 
    	map.put("channel_id", channelId);
    	map.put("reg_deviceid", deviceId);
    	map.put("account", phoneNumber);
    	map.put("code", code);
    	map.put("timestamp", ( getTimestamp() + "" ));
    	map.put("sign", getSign(map));
		
		Url.append(baseURL + appId + "/LoginByPhone?");
		Url.append(Http_Client.mapToHttpString(map));
    	
		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
					
				if (httpReturn != null) {
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
						int error_code = resultObj.optInt("ret", 999);
				    	if ( error_code == 1 ){
				    		JSONObject data = new JSONObject(resultObj.optString("data"));
				    		uid = data.optString("uid");
				    		token = data.optString("token");
				    		account = data.optString("acc");
				    		phone = data.optString("phone");
				    		session = data.optString("session", "");
				    		// reg_type defaults to "" here, while account login defaults it to
				    		// "0".
				    		reg_type = data.optString("reg_type", "");
				    		// Marks the phone login path, then the channel check follows the
				    		// success callback as in login.
				    		login_type = PHONELOGIN;
				    		listener.completion(true, session);
				    		checkChannelId();
				    	}else if (error_code == 0){
				    		// A ret of 0 means the SMS code was wrong.
				    		listener.completion(false, "输入验证码错误");
				    	}else {
				    		listener.completion(false, getError(error_code));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					} 
				}else{
					listener.completion(false, "网络错误");
				}
			}
		}).start();
		
	}
    
    
    /***
     * 绑定手机(用户已登录情况)
     * @param phoneNumber      电话号码
     * @param code             验证码
     * @param pwd 
     */
    public void bindPhone( final String phoneNumber, String code, String pwd, final GALoginCenterListener listener ){
    	
    	// Binds a phone to the logged-in account with a code and a hashed password, using the
    	// bindacctourist endpoint.
    	long timestamp =  getTimestamp();
    	final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("appid", appId);
    	map.put("account", Http_Client.requestEncodeStr(account));
    	map.put("channel_id", channelId);
    	map.put("telephone", phoneNumber);
    	map.put("code", code);
    	map.put("passwd", MD5Util.md5(pwd));
    	map.put("timestamp", ( timestamp + "" ));
    	map.put("sign", getSign(map));
    	
    	Url.append(baseURL + appId + "/bindacctourist?");
    	Url.append(Http_Client.mapToHttpString(map));
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());

				if (httpReturn != null) {
					
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
				    	// Without a default, a missing ret reads as 0 and is reported as a wrong
				    	// code.
				    	int error_code = resultObj.optInt("ret");
				    	if ( error_code == 1 ){
				    		// The stored phone changes only after the server confirms, so getPhone
				    		// then returns the new number.
				    		phone = phoneNumber;
				    		listener.completion(true, "");
				    		
				    	}else if(error_code == 0){
				    		listener.completion(false, "验证码错误");
				    		
				    	}else{
				    		listener.completion(false, getError(error_code));
				    	}
				    	
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					} 
					
				}else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
    	
    	
    	
    }
    
    
    /***
     * 绑定手机(用户已登录情况)
     * @param phoneNumber      电话号码
     * @param code             验证码
     */
    public void bindPhone( final String phoneNumber, String code, final GALoginCenterListener listener ){
    	
    	// Same as the overload with a password, but sends no passwd and uses the bindacc endpoint.
    	long timestamp =  getTimestamp();
    	final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("appid", appId);
    	map.put("account", Http_Client.requestEncodeStr(account));
    	map.put("channel_id", channelId);
    	map.put("telephone", phoneNumber);
    	map.put("code", code);
    	map.put("timestamp", ( timestamp + "" ));
    	map.put("sign", getSign(map));
    	
    	Url.append(baseURL + appId + "/bindacc?");
    	Url.append(Http_Client.mapToHttpString(map));
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());

				if (httpReturn != null) {
					
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
				    	int error_code = resultObj.optInt("ret");
				    	if ( error_code == 1 ){
				    		phone = phoneNumber;
				    		listener.completion(true, "");
				    		
				    	}else if(error_code == 0){
				    		listener.completion(false, "验证码错误");
				    		
				    	}else{
				    		listener.completion(false, getError(error_code));
				    	}
				    	
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					} 
					
				}else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
    	
    	
    	
    }
    
    
    
    
    
    
    
    /***
     * 注销
     */
    public void logout(){
    	// Clears the stored session data locally only; no request is sent, and login_type and
    	// channelId keep their values.
    	account = null;
    	uid = null;
    	token = null;
    	phone = null;
    	session = null;
    	reg_type = null;
    }
    
    
    /**
     * 检测此订单是否支付成功(根据cpOreder)
     * @param cporder 
     * @param listener 
     */
    public void checkCPOrder(String cporder, final GALoginCenterListener listener){
    	
       	// Asks the payment service, through GAPaymentCenter.payURL, whether the order with this
       	// cpOrder id succeeded.
       	long timestamp = getTimestamp();
    	final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("cpOrder_id", cporder);
    	map.put("channel_id", channelId);
    	map.put("appid", appId);
    	map.put("timestamp", "" + timestamp);
    	map.put("sign", getSign(map));
    	
    	Url.append(GAPaymentCenter.payURL + appId + "/CheckCPOrder?");
    	Url.append(Http_Client.mapToHttpString(map));
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				if (httpReturn != null) {
					
					// The raw reply is logged through GALog before parsing.
					GALog.print(httpReturn);
					try {
						JSONObject resultObj = new JSONObject(httpReturn);
				    	int error_code = resultObj.optInt("ret");
				    	if ( error_code == 1 ){
				    		listener.completion(true, "");
				    		
				    	}else if(error_code == 0){
				    		// A ret of 0, including a reply without ret, gives failure with an
				    		// empty message, which tells the caller the order is not confirmed
				    		// rather than that an error occurred.
				    		listener.completion(false, "");
				    		
				    	}else{
				    		listener.completion(false, getError(error_code));
				    	}
				    	
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					} 
					
				}else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
    	
    	
    	
    	
    }
    
    //检查更新channel
    private void checkChannelId(){
    		// Any exception, such as a non-numeric channelId making valueOf throw, is swallowed
    		// and no check is made.
    		try {
    			Integer c = Integer.valueOf(channelId);
                // Only numeric channel ids below 50000 are checked remotely: "123" triggers the
                // request, while "60000" and "abc" do not.
                if (c != null && c < 50000) { // 50000以下的渠道，需要检查真正channelId
                	GALoginCenter.getInstance().checkChannelId(new GALoginCenterListener() {
            			
            			@Override
            			public void completion(Boolean isSuccess, String err) {
            				GALog.print("isSuccess = " + isSuccess + " err = " + err);
            				AccountInfo info = SdkUtil.getInstance().getAccountInfo();
            				// Only a success with a non-empty id is saved in AccountInfo and
            				// passed to GAGSCenter and GAPaymentCenter.
            				if (isSuccess && (err != null) && (!err.equals(""))) {
            					info.saveChannelId(err);
            					GAGSCenter.getInstance().setChannelId(err);
            					GAPaymentCenter.getInstance().setChannelId(err);
            				} 
            			}
            		});
    			}
            } catch( Exception e ) {
            	
            }
    }
    
    /***
     * 检查channelid的更新情况
     */
    public void checkChannelId(final GALoginCenterListener listener){
    	// Looks up the channel for the current uid and, when the reply gives a long enough id,
    	// replaces channelId.
    	long timestamp = getTimestamp();
    	final StringBuffer Url = new StringBuffer();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("channel_id", channelId);
    	// uid is the value stored by the last login, which is why this runs after a successful
    	// login.
    	map.put("uid", uid);
    	map.put("appid", appId);
    	map.put("timestamp", "" + timestamp);
    	map.put("sign", getSign(map));
    	
    	Url.append(baseURL + appId + "/getChannel?");
    	Url.append(Http_Client.mapToHttpString(map));
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String httpReturn = Http_Client.httpClientGet(Url.toString());
				
				if (httpReturn != null) {
					
					try {
						JSONObject jsonObject = new JSONObject(httpReturn);
						int res = jsonObject.optInt("ret");
						String data = jsonObject.optString("data");
						GALog.print("data------------->" + data);	
						// The channel is read before ret is checked, and a missing data field
						// makes new JSONObject("") throw, which is reported as a parse error.
						String realChannelId = new JSONObject(data).optString("channel_id", null);
						// Only ids longer than three characters replace the field: "12345" is
						// taken, while "12" is ignored.
						if (realChannelId != null && realChannelId.length() > 3) {
							channelId = realChannelId;
						}
						GALog.print("channelId------------->" + realChannelId);
						// A ret of 1 and a ret of 0 both report success with the current
						// channelId, which may be unchanged; any other code goes through getError.
						if (res == 1) {
							
							listener.completion(true, channelId);
							
						}else if(res == 0){
							listener.completion(true, channelId);
						}else{							
							listener.completion(false, getError(res));							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						listener.completion(false, "返回json结果出错");
					} 
					
				}else {
					listener.completion(false, "网络错误");
				}
			}
		}).start();
    	
    }
    
    
    
    /**
     * Callback for every request: isSuccess says whether it worked; on failure err holds a
     * message, and on success it holds a payload such as a phone number, session or channel id, or
     * "".
     */
    public interface GALoginCenterListener {
    	public void completion(Boolean isSuccess, String err);
    }
	

}
