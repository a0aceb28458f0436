/*
 * Client for a user account service. Each method checks its required arguments with
 * CommonFunc.checkPara, builds a request body and sends it through HttpSendParam to an endpoint
 * URL from Configuration, with results delivered to the given FogCallBack. When the check fails
 * the method calls illegalCallBack on the callback and sends nothing. Account calls pass the token
 * to the HTTP helper as a separate argument, while refreshToken and checkToken send it as a form
 * field.
 */
package io.synevia.sdk.fog.api;

import io.synevia.sdk.fog.callback.FogCallBack;
import io.synevia.sdk.fog.helper.CommonFunc;
import io.synevia.sdk.fog.helper.Configuration;
import io.synevia.sdk.fog.httputils.HttpSendParam;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Fog {

    /**
     * Both helpers are created per instance and used by every method.
     */
    private HttpSendParam hsp = new HttpSendParam();
    private CommonFunc comfunc = new CommonFunc();

    /**
     * Posts loginname and appid; both must pass checkPara.
     */
    public void getVerifyCode(String loginname,String appid, FogCallBack fogcallback) {
        if(comfunc.checkPara(loginname,appid)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("loginname", loginname)
                    .add("appid", appid)
                    .build();
            hsp.doHttpPost(Configuration.GETVERCODE(), formBody, fogcallback);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

	/**
	 * Posts loginname, vercode and appid as form fields; all three are checked.
	 */
	public void checkVerifyCode(String loginname,String vercode,String appid,FogCallBack fogcallback) {
	    if(comfunc.checkPara(loginname,vercode,appid)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("loginname", loginname)
                    .add("vercode", vercode)
                    .add("appid", appid)
                    .build();
            hsp.doHttpPost(Configuration.CHECKVERCODE(), formBody, fogcallback);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
	}

	/**
	 * Posts the same body to the same RESETPASSWORD endpoint as resetPassword; the password is
	 * sent as both password1 and password2, so the two always match.
	 */
	public void setPassword(String password,FogCallBack fogcallback,String token) {
        if(comfunc.checkPara(password,token)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("password1", password)
                    .add("password2", password)
                    .build();
            hsp.doHttpPost(Configuration.RESETPASSWORD(), formBody, fogcallback, token);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
	}

    /**
     * Sends credentials with no token; all three fields are checked.
     */
    public void login(String loginname,String password,String appid,FogCallBack fogcallback) {
        if(comfunc.checkPara(loginname,password,appid)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("loginname", loginname)
                    .add("password", password)
                    .add("appid", appid)
                    .build();
            hsp.doHttpPost(Configuration.LOGININ(), formBody, fogcallback);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * The token goes in the body as field "token", not through the helper's token argument.
     */
    public void refreshToken(String token,FogCallBack fogcallback){
        if(comfunc.checkPara(token)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("token", token)
                    .build();
            hsp.doHttpPost(Configuration.REFRESHTOKEN(), formBody, fogcallback);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * Same shape as refreshToken but posted to the VERIFYTOKEN endpoint.
     */
    public void checkToken(String token,FogCallBack fogcallback){
        if(comfunc.checkPara(token)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("token", token)
                    .build();
            hsp.doHttpPost(Configuration.VERIFYTOKEN(), formBody, fogcallback);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

    public void resetPassword(String password,FogCallBack fogcallback,String token) {
        if(comfunc.checkPara(password,token)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("password1", password)
                    .add("password2", password)
                    .build();
            hsp.doHttpPost(Configuration.RESETPASSWORD(), formBody, fogcallback, token);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * A GET with no body, so only the token is checked.
     */
    public void getUserInfo(String token,FogCallBack fogcallback) {
        if(comfunc.checkPara(token)) {
            hsp.doHttpGet(Configuration.GETUSERINFO(), fogcallback, token);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }


    /**
     * key is not checked and becomes the form field name: key "nickname" with value "abc" sends
     * nickname=abc.
     */
    public void updateUserInfo(String token,String key,String value,FogCallBack fogcallback) {
        if(comfunc.checkPara(value,token)) {
            RequestBody formBody = new FormBody.Builder()
                    .add(key, value)
                    .build();
            // Sent as PUT rather than POST.
            hsp.doHttpPut(Configuration.UPDATEUSERINFO(), formBody, fogcallback, token);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * Sends the image string as a single field and passes no token.
     */
    public void uploadImg(String img,FogCallBack fogcallback) {
        if(comfunc.checkPara(img)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("img", img)
                    .build();
            hsp.doHttpPost(Configuration._UPLOADIMG(), formBody, fogcallback);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * Built as multipart/form-data rather than a URL-encoded form and sent through doHttpPostOther
     * with the token; all five values are checked.
     */
    public void toFeedbackMessage(String phone,String content,String problem,String device,FogCallBack fogcallback,String token) {
        if(comfunc.checkPara(phone,content,problem,device,token)) {
            RequestBody formBody =new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("phone",phone)
                    .addFormDataPart("content",content)
                    .addFormDataPart("problem",problem)
                    .addFormDataPart("device",device)
                    .build();
            hsp.doHttpPostOther(Configuration._FEEDBACKMESSAGE(),formBody,fogcallback,token);
        }else{
            comfunc.illegalCallBack(fogcallback);
        }
    }

    /**
     * No argument check and no token; the callback is the only input.
     */
    public void getAreaInfo(FogCallBack fogcallback){
        hsp.doHttpGetNoHeader(Configuration._GETAREAINFO(),fogcallback);
    }

}
