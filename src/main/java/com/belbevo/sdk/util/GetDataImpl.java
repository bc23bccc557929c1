/*
 * Wraps each server call of the SDK: most methods build a small JSON request, send it through
 * doRequest, and turn the reply into a ResultCode, a raw string, a domain object or static fields
 * on YTAppService and ChargeActivity. On the way out, doRequest passes the JSON text through
 * Encrypt.encode and gzips it with compress, then POSTs it with device headers, making at most two
 * attempts 3 seconds apart. On the way back, unzip gunzips the body and runs Encrypt.decode; it
 * returns null when there is no stream or the stream can't be read, and every caller parses only a
 * non-null result. One shared instance keeps the Context in a static field, and the request
 * methods use it to get the HttpClient, so getInstance must run before any request. Every request
 * method blocks the calling thread for the whole round trip, including any retry pause.
 */
package com.belbevo.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarotia.sdk.utils.DyLog;
import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.domain.GameDetail;
import com.belbevo.sdk.domain.GameGiftItem;
import com.belbevo.sdk.domain.ResultCode;
import com.belbevo.sdk.ui.ChargeActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找服务器接口类
 * 
 * 
 */
public class GetDataImpl {

    private static final String TAG = "GetDataImpl";
    /**
     * Static so that it outlives any single instance. It is only read to obtain the HttpClient in
     * the three doRequest variants.
     */
    private static Context ctx;
    private static GetDataImpl getdataImpl;
    /**
     * Private, so instances come only from getInstance. It also sets the shared ctx field.
     */
    private GetDataImpl(Context c) {
        ctx = c;
    }

    /**
     * Creates the instance on the first call only. Later calls return the same object, and the
     * Context they pass is used only when ctx has become null. A different non-null Context passed
     * later does not replace the stored one.
     */
    public static GetDataImpl getInstance(Context c) {
        if (getdataImpl == null) {
            getdataImpl = new GetDataImpl(c);
        }

        if (ctx == null) // 方式回收之后
            ctx = c;

        return getdataImpl;
    }

    /**
     * Posts a fixed string to a fixed address and reads the body as plain text through
     * parseIs2Str, without gunzipping it. The raw text is then logged. The value returned by
     * Encrypt.decode is not assigned to anything.
     */
    public void test() {

        InputStream is = doRequest("http://192.168.0.159/web/test7.php", "ssss//!~@ssssssss12312淡定");
        String bb = parseIs2Str(is);
        Encrypt.decode(bb);
        MgLog.msg("service test:" + bb);

    }

    /**
     * Fetches by plain GET, with no encryption, compression or device headers. It returns the raw
     * body stream on HTTP 200, or null after both attempts fail. The caller must read and close
     * the stream.
     */
    public InputStream getImgFromNet(String url) {

       return doRequestthree(url);

    }

    /**
     * 获取SDK公告
     * 
     * @param appid
     * @param gameid
     * @return
     */
    public ResultCode getSDKNotice(String appid, String gameid) {

        // The ResultCode is created before the request, so this method never returns null. The
        // object stays in its default state when no reply arrives or when the reply is not valid
        // JSON, because the JSONException is only printed.
        ResultCode resultcode = new ResultCode();
        try {

            JSONObject jo = new JSONObject();
            jo.put("a", appid);
            jo.put("g", gameid);

            // The body sent is jo.toString(), for example {"a":"…","g":"…"}. doRequest encrypts
            // and gzips it before posting.
            InputStream is = doRequest("http://api.example/queryNotify.php", jo.toString());

            // Null when both attempts failed, when no HttpClient was available, or when the body
            // could not be gunzipped. In each of these cases parsing is skipped.
            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);
                resultcode.parseSDKNotice(jo); // 解析获取到JSOBJECT数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 获取推送广告文案
     * 
     * @param appid
     * @param gameid
     * @return
     */
    public ResultCode getPushContent(String appid, String gameid) {

        ResultCode resultcode = new ResultCode();
        try {

            JSONObject jo = new JSONObject();
            jo.put("a", appid);
            jo.put("g", gameid);

            // Same request shape as getSDKNotice, with the same "a" and "g" keys, sent to a
            // different endpoint.
            InputStream is = doRequest("http://api.example/queryAd.php", jo.toString());

            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);

                resultcode.parsePushContent(jo); // 解析获取到JSOBJECT数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultcode;
    }

    /**
     * 三方实名认证请求
     * 
     * @param appid
     * @param username
     * @param realname
     * @param idcard
     * @param timestamp
     * @return
     */
    public ResultCode realNameVerify(String appid, String username, String realname, String idcard,
            String timestamp) {

        ResultCode resultcode = new ResultCode();
        try {

            // Unlike most requests in this class, this one uses full field names as JSON keys.
            // timestamp is passed through as the caller supplies it.
            JSONObject jo = new JSONObject();
            jo.put("appid", appid);
            jo.put("username", username);
            jo.put("realname", realname);
            jo.put("idcard", idcard);
            jo.put("timestamp", timestamp);

            InputStream is = doRequest("http://api.example/user/realname_verify.php", jo.toString());

            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);

                // queryRealNameVerify below fills its result through this same parser, so both
                // replies must share one layout.
                resultcode.parserRealNameVerify(jo); // 解析获取到JSOBJECT数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultcode;
    }

    /**
     * 查询用户实名认证状态
     * 
     * @param appid
     * @param username
     * @return
     */
    public ResultCode queryRealNameVerify(String appid, String username) {

        ResultCode resultcode = new ResultCode();
        try {

            // Sends only appid and username, again under full-name keys. The reply goes through
            // the same parser as realNameVerify.
            JSONObject jo = new JSONObject();
            jo.put("appid", appid);
            jo.put("username", username);

            InputStream is = doRequest("http://api.example/user/realname_query.php", jo.toString());

            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);

                resultcode.parserRealNameVerify(jo); // 解析获取到JSOBJECT数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultcode;
    }

    /**
     * 查询用户是否可以领取礼品
     * 
     * @param appid
     * @param gameid
     * @param username
     * @return
     */
    public ResultCode isCanGetGift(String appid, String gameid, String username) {

        ResultCode resultcode = new ResultCode();
        try {

            JSONObject jo = new JSONObject();
            jo.put("a", appid);
            jo.put("g", gameid);
            // Adds the username under "u" to the usual "a"/"g" pair.
            jo.put("u", username);

            InputStream is = doRequest("http://api.example/queryGift.php", jo.toString());
            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);

                resultcode.parseIsCanGetGift(jo); // 解析获取到JSOBJECT数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 查询当前版本是否有新版本
     * 
     * @param context
     * @param appid
     * @param gameid
     * @param agent
     * @return
     */
    public ResultCode getChangelNewestVersionInfo(Context context, String appid, String gameid,
            String agent) {

        ResultCode resultcode = new ResultCode();
        try {

            JSONObject jo = new JSONObject();
            jo.put("a", appid);
            jo.put("g", gameid);
            jo.put("c", agent);
            // The version name comes from the context argument, not from the stored ctx. The
            // server compares it against the channel sent under "c".
            jo.put("v", Utils.getAppVersionName(context));

            InputStream is = doRequest("http://api.example/queryChannelVersion.php", jo.toString());

            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);

                resultcode.parseChannelVersion(jo); // 解析获取到JSOBJECT数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultcode;
    }

    /**
     * 服务器获取验证码，需要传递手机号获取验证码，收到验证码后，输入验证码验证是否正确 verifyMobile
     * 
     * @param appid
     * @param phone
     * @return
     */
    public ResultCode sendVerifyCode(String appid, String phone) {

        ResultCode resultcode = new ResultCode();
        try {

            JSONObject jo = new JSONObject();
            jo.put("a", appid);
            // Only asks the server to send a code to the phone number. Checking the code the user
            // enters happens in a separate call.
            jo.put("m", phone);

            InputStream is = doRequest("http://api.example/smsVerifyCode.php", jo.toString());

            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);

                resultcode.parseGetVerifyCode(jo); // 解析获取到JSOBJECT数据
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultcode;
    }

    /**
     * 游客账号创建
     * 
     * @param jsonStr
     * @return
     */
    public ResultCode visitorCreate(String jsonStr) {

        // jsonStr is built by the caller and posted as it is, after encryption and compression.
        // The request runs before the ResultCode exists, but the outcome is the same: an empty
        // ResultCode is returned when there is no reply.
        InputStream is = doRequest("http://api.example/guestlogin.php", jsonStr);

        ResultCode resultcode = new ResultCode();
        try {
            String str = unzip(is);
            if (str != null) {
                JSONObject jsonObj = new JSONObject(str);
                resultcode.visitorJson(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 登录接口
     * 
     * @param jasonStr
     * @return
     */
    public ResultCode login(String jasonStr) {

        InputStream is = doRequest("http://api.example/login.php", jasonStr);

        ResultCode resultcode = new ResultCode();
        try {
            String str = unzip(is);
            
            if (str != null) {
                JSONObject jo = new JSONObject(str);

                // login, switchLogin, switchRegister and register all fill their result through
                // regJson. Their replies are therefore expected to share one layout, and only the
                // endpoint differs.
                resultcode.regJson(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 切换登录
     * 
     * @param jasonStr
     * @return
     */
    public ResultCode switchLogin(String jasonStr) {

        InputStream is = doRequest("http://api.example/switchlogin.php", jasonStr);

        ResultCode resultcode = new ResultCode();
        try {
            String str = unzip(is);

            if (str != null) {
                JSONObject jo = new JSONObject(str);
                resultcode.regJson(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }
    /**
     * 切换注册
     * 
     * @param jasonStr
     * @return
     */
    public ResultCode switchRegister(String jasonStr) {

        InputStream is = doRequest("http://api.example/switchregister.php", jasonStr);

        ResultCode resultcode = new ResultCode();
        try {
            String str = unzip(is);

            if (str != null) {
                JSONObject jo = new JSONObject(str);
                resultcode.regJson(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 一键注册接口
     * 
     * @param jasonStr
     * @return
     */
    public ResultCode UserOneKeyRegister(String jasonStr) {

        // UserOneKeyRegister is the only account method here that parses its reply with oneregJson
        // instead of regJson.
        InputStream is = doRequest("http://api.example/oneRegister.php", jasonStr);

        ResultCode resultcode = new ResultCode();
        try {
            String str = unzip(is);

            if (str != null) {
                JSONObject jo = new JSONObject(str);
                resultcode.oneregJson(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 用户注册接口
     * 
     * @param jasonStr
     * @return
     */
    public ResultCode register(String jasonStr) {

        InputStream is = doRequest("http://api.example/registernew.php", jasonStr);

        ResultCode resultcode = new ResultCode();
        try {
            String str = unzip(is);

            if (str != null) {
                JSONObject jo = new JSONObject(str);
                resultcode.regJson(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 获取泰币信息
     * 
     * @param jasonStr
     * @return
     */
    public ResultCode getTTBTwo(String jasonStr) {
        // jo starts as an empty object, so when no reply arrives parseTTBTwoJson still runs and
        // receives {}.
        JSONObject jo = null;
        ResultCode resultcode = null;
        try {
            jo = new JSONObject();
            InputStream is = doRequest("http://api.example/ttbpay/getTTB.php", jasonStr);
            String str = unzip(is);
            if (str != null) {

                // A reply that is not valid JSON throws here, before the ResultCode is created.
                // The method then returns null. For example, a null reply gives an object parsed
                // from {}, while garbled text gives null.
                jo = new JSONObject(str);
            }
            resultcode = new ResultCode();
            resultcode.parseTTBTwoJson(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 支付宝支付
     * 
     * @param type
     * @param amount
     * @param username
     * @param roleid
     * @param rolename
     * @param rolelevel
     * @param serverid
     * @param gameid
     * @param orderid
     * @param imeil
     * @param appid
     * @param agent
     * @param productname
     * @param productdesc
     * @param fcallback
     * @param attach
     * @return
     */
    public ResultCode alipay2server(String type, double amount, String username, String roleid,
            String rolename, String rolelevel, String serverid, String gameid, String orderid,
            String imeil, String appid, String agent, String productname, String productdesc,
            String fcallback, String attach) {
        // This method returns null, rather than an empty ResultCode, when there is no reply or the
        // reply is not JSON. Callers must check for null.
        JSONObject jo = null;
        ResultCode resultcode = null;
        try {
            jo = new JSONObject();
            jo.put("a", type);
            // amount is stored as a JSON number. Strings such as username go under single-letter
            // keys. The key "i" is not used; rolename and rolelevel go under "o" and "p", and the
            // callback under "fcallbackurl".
            jo.put("b", amount);
            jo.put("c", username);
            jo.put("d", roleid);
            jo.put("e", serverid);
            jo.put("f", gameid);
            jo.put("g", orderid);
            jo.put("h", imeil);
            jo.put("j", appid);
            jo.put("k", agent);
            jo.put("l", productname);
            jo.put("m", productdesc);
            jo.put("n", attach);
            jo.put("fcallbackurl", fcallback);
            jo.put("o", rolename);
            jo.put("p", rolelevel);
            InputStream is = doRequest("http://api.example/alipay/alipay.php", jo.toString());
            String str = unzip(is);

            if (str != null) {
                jo = new JSONObject(str);
                resultcode = new ResultCode();
                resultcode.parseAlipayJson(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 根据订单号查询订单
     * 
     * @return
     */
    public String searchOrderid(String appid, String orderid) {
        // Returns the decoded reply text without parsing it. It returns null when there was no
        // reply, and the caller interprets the JSON itself.
        String str = null;
        try {
            JSONObject jo = new JSONObject();
            jo.put("a", appid);
            jo.put("b", orderid);

            InputStream is = doRequest("http://api.example/ypay/nobankcard/search_orderid.php", jo.toString());
            str = unzip(is);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 泰币下单
     * 
     * @param username
     * @param roleid
     * @param serverid
     * @param gameid
     * @param productname
     * @param productdes
     * @param attach
     * @return
     */
    public ResultCode changeTTB(String type, double amount, String imeil, String appid,
            String agent, String username, String roleid, String rolename, String rolelevel,
            String serverid, String gameid, String productname, String productdes, String attach,
            String sign) {
        // sign travels under "z". As in alipay2server, the result is null when there is no reply
        // or the reply is not JSON, so the caller must check for null.
        JSONObject jo = null;
        ResultCode resultcode = null;
        try {
            jo = new JSONObject();
            jo.put("a", type);
            jo.put("b", amount);
            jo.put("c", imeil);
            jo.put("d", appid);
            jo.put("e", agent);
            jo.put("f", username);
            jo.put("g", roleid);
            jo.put("h", serverid);
            jo.put("j", gameid);
            jo.put("k", productname);
            jo.put("l", productdes);
            jo.put("m", attach);
            jo.put("z", sign);
            jo.put("o", rolename);
            jo.put("p", rolelevel);
            InputStream is = doRequest("http://api.example/ttbpay/ttbnew.php", jo.toString());
            String s1 = unzip(is);
            if (s1 != null) {
                jo = new JSONObject(s1);
                resultcode = new ResultCode();
                resultcode.parseTTBJson(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 用imeil查询登录记录
     * 
     * @param appid
     * @param imeil
     * @return
     */

    public String searchLoginUserinfoByImel(String appid, String imeil) {
        // Returns the decoded reply text as it is, or null. The IMEI is sent both in this body
        // under "b" and in the header that doRequest adds.
        String jsonstr = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("a", appid);
            jo.put("b", imeil);

            InputStream is = doRequest("http://api.example/searchUserBuImeil.php", jo.toString());
            jsonstr = unzip(is);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonstr;
    }

    /**
     * 分页查询用户的充值记录
     * 
     * @param username
     * @param type
     * @param appid
     * @param page
     * @return
     */

    public String searchOrderByUsername(String username, String type, String appid, int page) {
        String jsonstr = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            // The keys are not in argument order: username goes under "a", appid under "b", type
            // under "c", and page as an integer under "d".
            jo.put("a", username);
            jo.put("c", type);
            jo.put("b", appid);
            jo.put("d", page);
            InputStream is = doRequest("http://api.example/payRecords_page.php", jo.toString());
            jsonstr = unzip(is);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonstr;
    }

    /**
     * 获取最新QQ 和电话号码
     */

    public void getTelAndQQ() {
        // Updates YTAppService fields in place and returns nothing. When no reply arrives, every
        // field keeps its previous value.
        String jsonstr = null;
        JSONObject jo = null;
        try {

            DyLog.msg("获取qq与tel");

            jo = new JSONObject();
            jo.put("a", YTAppService.appid);
            InputStream is = doRequest("http://api.example/getKefu.php", jo.toString());
            jsonstr = unzip(is);

            if (jsonstr != null) {
                jo = new JSONObject(jsonstr);

                // "data" holds a JSON document encoded as a string, so it is parsed a second time.
                // getString throws if the key is missing, and the catch below handles that.
                String str = jo.getString("data"); // 服务器返回数据
                jo = new JSONObject(str);
                // Each missing or JSON-null key falls back to a default. For example, data
                // {"a":"x"} sets tel to "x", qq to its default, ttbrate to 10, notice to "" and
                // isgift to 0.
                YTAppService.service_tel = jo.isNull("a") ? "000-00000000" : jo.getString("a");
                YTAppService.service_qq = jo.isNull("b") ? "100000000" : jo.getString("b");
                YTAppService.ttbrate = jo.isNull("c") ? 10 : jo.getInt("c");
                YTAppService.notice = jo.isNull("d") ? "" : jo.getString("d");
                YTAppService.isgift = jo.isNull("e") ? 0 : jo.getInt("e");

            }
        } catch (Exception e) {
            // Any failure resets only tel and qq. ttbrate, notice and isgift keep whatever values
            // they had before the call.
            YTAppService.service_tel = "000-00000000";
            YTAppService.service_qq = "100000000";
            e.printStackTrace();
        }
    }

    /**
     * 根据激活ID获取礼品码
     * 
     * @param appid
     * @param infoid
     * @return
     */

    public String getCodeByinfoid(String appid, String infoid) {
        String giftcode = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            // The body carries YTAppService.appid, read from the shared static.
            jo.put("a", YTAppService.appid);
            jo.put("b", infoid);
            InputStream is = doRequest("http://api.example/getGiftCode.php", jo.toString());
            String jsonstr = unzip(is);
            if (jsonstr != null) {
                jo = new JSONObject(jsonstr);
                // Throws when "data" is absent. The exception is caught below, so the method
                // returns null.
                giftcode = jo.getString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return giftcode;
    }

    /**
     * 获取CP礼包对象的List集合
     * 
     * @return List<GameGiftItem>
     */
    public List<GameGiftItem> getGameGiftItems() {
        String jsonstr = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            jo.put("a", YTAppService.appid);
            InputStream is = doRequest("http://api.example/getGiftList.php", jo.toString());
            jsonstr = unzip(is);
            if (jsonstr != null) {
                jo = new JSONObject(jsonstr);
                // "data" is a JSON array held as a string, which JsonUtil turns into GameGiftItem
                // objects. When the reply is null, jsonstr is still null at the next check, so
                // nothing is parsed.
                jsonstr = jo.getString("data"); // 服务器返回数据
            }
            if (jsonstr != null) {
                GameGiftItem[] gs = JsonUtil.parseJson2ArrayNoShotName(GameGiftItem.class, jsonstr);
                if (gs != null) {
                    // Arrays.asList returns a fixed-size list backed by the array, so callers
                    // can't add or remove items. Every failure path returns null, never an empty
                    // list.
                    return Arrays.asList(gs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取游戏详情
     * 
     * @param appid
     * @param gid
     * @return GameDetail
     */
    public GameDetail getGameDetail(String appid, String gid) {

        GameDetail gameDetail = null;
        // A null or empty gid returns null at once, without any network call.
        if (TextUtils.isEmpty(gid)) {
            return null;
        }

        JSONObject jo = null;
        try {

            jo = new JSONObject();
            jo.put("a", appid);
            jo.put("b", gid);

            InputStream is = doRequest("http://api.example/getGameDetail.php", jo.toString());
            String jsonstr = unzip(is);

            if (jsonstr != null) {
                jo = new JSONObject(jsonstr);
                // As in getGameGiftItems, "data" is a string that holds the object's JSON. A
                // missing key throws and the method returns null.
                jsonstr = jo.getString("data"); // 服务器返回数据

                gameDetail = JsonUtil.parseJson2ObjectNoShotName(GameDetail.class, jsonstr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gameDetail;
    }

    /**
     * 退出
     * 
     * @param jasonStr
     * @return
     */
    public ResultCode loginOut(String jasonStr) {

        DyLog.msg("loginOut = :退出");

        // jasonStr is built by the caller, and the reply is read with loginoutJson. An empty
        // ResultCode is returned when there is no reply.
        InputStream is = doRequest("http://api.example/logout.php", jasonStr);

        ResultCode resultcode = new ResultCode();
        try {
            String str = unzip(is);

            if (str != null) {
                JSONObject jo = new JSONObject(str);
                resultcode.loginoutJson(jo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 游戏进入时上传玩家信息到服务器
     * 
     * @param serverID
     * @param serverName
     * @param gameRoleName
     * @param gameRoleID
     * @param gameRoleBalance
     * @param vipLevel
     * @param gameRoleLevel
     * @param partyName
     * @param roleCreateTime
     * @param createRole
     * @return
     */
    public ResultCode setGameRoleInfo(String serverID, String serverName, String gameRoleName,
            String gameRoleID, String gameRoleBalance, String vipLevel, String gameRoleLevel,
            String partyName, String roleCreateTime, boolean createRole) {
        JSONObject jo = null;
        ResultCode resultcode = null;
        try {
            jo = new JSONObject();
            jo.put("a", serverID);
            jo.put("b", serverName);
            jo.put("c", gameRoleName);
            jo.put("d", gameRoleID);
            jo.put("e", gameRoleBalance);
            jo.put("f", vipLevel);
            jo.put("g", gameRoleLevel);
            jo.put("h", partyName);
            jo.put("i", roleCreateTime);
            // createRole goes out as a JSON boolean, while every other value here is a string.
            jo.put("j", createRole);
            // Requires YTAppService.userinfo to be set. A null there throws NullPointerException
            // out of this method, because only JSONException is caught.
            jo.put("k", YTAppService.userinfo.username);
            jo.put("l", YTAppService.gameid);

            InputStream is = doRequest("http://api.example/roleinfo.php", jo.toString());

            String s1 = unzip(is);
            if (s1 != null) {
                jo = new JSONObject(s1);
                resultcode = new ResultCode();
                resultcode.parseGameRoleInfo(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultcode;
    }

    /**
     * 加密并压缩请求参数后以POST方式发送，失败时重试一次
     * 
     * @param url
     * @param str
     * @return
     */
    public InputStream doRequest(String url, String str) {
        InputStream is = null;
        // If no HttpClient is available, the method makes no attempt and returns null, and unzip
        // then returns null for every caller.
        HttpClient httpclient = NetworkImpl.getHttpClient(ctx);
        if (httpclient != null) {

            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("content-type", "text/html");
            // The device fields are read from YTAppService.dm on every call, so dm must be
            // initialised before any request is made.
            httppost.setHeader("device", "2"); // 设备 android ios
            httppost.setHeader("imei", YTAppService.dm.imeil); // 上传设备IMEI
            httppost.setHeader("deviceinfo", YTAppService.dm.deviceinfo); // 上传设备MODEL
            // With a null str the POST goes out with no body. Otherwise the text is encrypted
            // first and the encrypted text is gzipped. The server must undo these steps in reverse
            // order.
            if (str != null) {
                str = Encrypt.encode(str);
                HttpEntity entityHttpStr = new ByteArrayEntity(compress(str.getBytes()));
                httppost.setEntity(entityHttpStr);
            }

            // At most two attempts. The 3-second pause also follows a failed second attempt, so a
            // request that fails completely costs about 6 seconds plus the time of both requests.
            for (int i = 0; i < 2; i++) {
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    // On HTTP 200 the live content stream is returned. The caller owns it and must
                    // read it to the end and close it; unzip does this when it closes the
                    // GZIPInputStream.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        is = response.getEntity().getContent();
                        return is;
                    } else if (response.getEntity() != null) {
                        response.getEntity().consumeContent(); // 释放连接，以便重试
                    }
                } catch (ClientProtocolException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                } catch (IOException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                }
                try {
                    Thread.currentThread();
                    Thread.sleep(1000 * 3);
                } catch (InterruptedException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                }
            }

        }
        return is;
    }

    /**
     * Same two-attempt POST as doRequest, but the text is sent as raw bytes, without encryption,
     * compression or device headers. The caller gets the raw response stream and must decode it.
     */
    public InputStream doRequesttwo(String url, String str) {
        InputStream is = null;
        HttpClient httpclient = NetworkImpl.getHttpClient(ctx);
        if (httpclient != null) {

            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("content-type", "text/html");
            if (str != null) {
                HttpEntity entityHttpStr = new ByteArrayEntity(str.getBytes());
                httppost.setEntity(entityHttpStr);
            }

            for (int i = 0; i < 2; i++) {
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        is = response.getEntity().getContent();
                        return is;
                    }
                } catch (ClientProtocolException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                } catch (IOException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                }
                try {
                    Thread.currentThread();
                    Thread.sleep(1000 * 3);
                } catch (InterruptedException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                }
            }

        }
        return is;
    }

    /**
     * GET variant with no body and no extra headers. It follows the same two-attempt, 3-second
     * retry pattern and returns the raw stream or null.
     */
    public InputStream doRequestthree(String url) {
        InputStream is = null;
        HttpClient httpclient = NetworkImpl.getHttpClient(ctx);
        if (httpclient != null) {

            HttpGet httpget = new HttpGet(url);
            for (int i = 0; i < 2; i++) {
                try {
                    HttpResponse response = httpclient.execute(httpget);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        is = response.getEntity().getContent();
                        return is;
                    }
                } catch (ClientProtocolException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                } catch (IOException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                }
                try {
                    Thread.currentThread();
                    Thread.sleep(1000 * 3);
                } catch (InterruptedException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                }
            }

        }
        return is;
    }

    /**
     * Reads the whole stream into memory and turns it into text with the platform default charset,
     * without gunzipping or decrypting. is must be non-null. The stream itself is not closed here.
     */
    public String parseIs2Str(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        String str = null;
        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            str = new String(bos.toByteArray());
        } catch (ClientProtocolException e) {
            MgLog.msg("网络连接异常");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            MgLog.msg("网络连接异常");
            e.printStackTrace();
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    MgLog.msg("网络连接异常");
                    e.printStackTrace();
                }
            }

        }
        return str;
    }

    /**
     * Like parseIs2Str, but it strips whitespace and then decrypts with Encrypt.decode2. Any
     * exception, including a null stream, logs and returns null.
     */
    public String parseIs3Str(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        String str = null;

        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            str = new String(bos.toByteArray());

            // 去掉所有空白字符后再解密
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            // The leading \s* alternative matches every run of whitespace, so the whole pattern
            // removes all whitespace. For example, "ab c\n" becomes "abc" before it is decoded.
            str = p.matcher(str).replaceAll("");

            str = Encrypt.decode2(str);

        } catch (IOException e) {
            MgLog.msg("数据获取异常");
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            MgLog.msg("数据获取异常");
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            MgLog.msg("数据获取异常");
            e.printStackTrace();
            return null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {

                    MgLog.msg("数据获取异常");
                    e.printStackTrace();
                }
            }

        }
        return str;
    }

    /**
     * 压缩
     * 
     * @param data
     * @return
     */
    public static byte[] compress(byte[] data) {
        // Returns null if compression throws. The output is read only after compress has finished
        // the gzip stream, so the trailer is included.
        byte[] output = null;

        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compress(bais, baos);
            output = baos.toByteArray();
            baos.flush();
            baos.close();
            bais.close();
        } catch (Exception e) {
            MgLog.msg("数据压缩异常！");
            e.printStackTrace();
        }

        return output;
    }

    /**
     * finish writes the gzip trailer. Without it the data would be truncated, and the receiving
     * gunzip would fail. Closing gos also closes os.
     */
    public static void compress(InputStream is, OutputStream os) throws Exception {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte data[] = new byte[1024];
        while ((count = is.read(data, 0, data.length)) != -1) {
            gos.write(data, 0, count);
        }
        gos.finish();
        gos.close();
    }

    /**
     * 解压缩
     * 
     * @param in
     * @return
     */
    public static String unzip(InputStream in) {
        // Returns null for a null stream, for a body that is not valid gzip, or for any other read
        // error. Otherwise it returns the text after Encrypt.decode.
        String str_result = null;
        try {
            if (in == null) {
                MgLog.msg("没有输入流========");
            } else {
                GZIPInputStream gin = new GZIPInputStream(new BufferedInputStream(in));
                Log.i("kd", "文件解压中1。。。");
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                byte[] buf = new byte[1024];

                // read returns -1 at the end of the stream. The len <= 0 test stops the loop
                // there.
                while (true) {
                    int len = gin.read(buf);
                    if (len <= 0)
                        break;
                    out.write(buf, 0, len);
                }

                // Closing the GZIPInputStream also closes the wrapped response stream, which
                // releases the HTTP connection obtained in doRequest.
                gin.close();
                out.close();

                // Bytes are decoded with the platform default charset before Encrypt.decode
                // receives the text.
                str_result = new String(out.toByteArray());

                str_result = Encrypt.decode(str_result);
            }

        } catch (IOException e) {
            MgLog.msg("解压文件异常:" + e.getMessage());
            e.printStackTrace();
        }
        return str_result;
    }
    
    /**
     * 查询各支付方式的特价金额，并记录充值实名标识
     * 
     * @return 获取到特价金额时为true
     */
    public boolean queryDiscountedPrice(double price, String username, String gameid) {
        boolean result = false;
        try {
            JSONObject jsonO = new JSONObject();
            jsonO.put("gameid", gameid);
            jsonO.put("username", username);
            jsonO.put("amount", price);
            InputStream is = doRequest("http://api.example/queryPayDiscountAmount.php", jsonO.toString());
            String str = unzip(is);
            // With no reply the method returns false, and neither certificate nor any amount is
            // touched.
            if (str == null) {
                return result;
            }
            jsonO = new JSONObject(str);
            // A missing "status" counts as 0, which skips the amounts.
            int code = jsonO.optInt("status", 0);
            // Set before status is checked, so the flag is recorded even when status is not 1. If
            // the key is missing, getInt throws and the method returns false with nothing changed.
            ChargeActivity.certificate = jsonO.getInt("show_realname_window");
            DyLog.msg("充值实名标识符:"+ ChargeActivity.certificate);
            if(code == 1){
                // getJSONObject throws when "amount" is missing or is not an object. The catch
                // then leaves result false, although certificate has already been set.
                JSONObject amount = jsonO.getJSONObject("amount");
                if(amount != null){

                    // optDouble returns NaN for a missing key, so a payment method the server
                    // leaves out is stored as NaN in ChargeActivity.PAY.
                    double yd = amount.optDouble(ChargeActivity.PAY.MGPTB.name);
                    System.out.println("value = "+ yd);
                    ChargeActivity.PAY.setAmount(ChargeActivity.PAY.MGPTB.name, yd);
                    
                    double wx = amount.optDouble(ChargeActivity.PAY.WXPAY.name);
                    ChargeActivity.PAY.setAmount(ChargeActivity.PAY.WXPAY.name, wx);

                    double ali = amount.optDouble(ChargeActivity.PAY.ALIPAY.name);
                    ChargeActivity.PAY.setAmount(ChargeActivity.PAY.ALIPAY.name, ali);
                    
                    // True only when status is 1 and the amount object was read. All three payment
                    // methods have been updated by this point.
                    result = true;
                }
            }
          
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
