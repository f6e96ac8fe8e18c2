/*
 * Decrypts a login token with EncryptUtil (verify, then xORDecode) into a plain string laid out as
 * a user part, a 14-digit yyyyMMddHHmmss expiry and a trailing "mc", and checks or reads it. Every
 * method repeats the same steps: blank check, decode, suffix and length check, then expiry
 * parsing. The two check methods answer 1 for valid, -1 for rejected and -2 for expired. The two
 * getters answer null for any failure, and only a valid checkToken call writes the user into
 * SessionContainer.
 */
package com.mc.common;

import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.User;
import com.mc.service.SystemConfigService;
import com.mc.spring.common.ApplicationContextHandle;
import com.mc.utils.EncryptUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class TokenHandler {

    /**
     * The literal "timeout" is answered as expired without decoding. On success the id and name
     * from the user part become the current SessionUser.
     */
    public static Integer checkToken(String token) throws Exception {
        if (StringUtils.isBlank(token)) {
            return -1;
        } else if (token.equals("timeout")){
            return -2;
        } else {
            String userInfo = EncryptUtil.xORDecode(EncryptUtil.verify(token));
            if (StringUtils.isBlank(userInfo)){
                return -1;
            } else if (!userInfo.endsWith("mc") || userInfo.length() < 17 ){
                return -1;
            } else {
                int length = userInfo.length();
                // For "7|bob20991231235959mc" the length is 21, so substring(5, 19) gives
                // "20991231235959" and substring(0, 5) gives "7|bob".
                String expirationTime = userInfo.substring(length - 16, userInfo.length() - 2);
                String user = userInfo.substring(0, length - 16);
                String[] users = user.split("\\|");
                //个人版只允许sqlynx用户
                SystemConfigService systemConfigService = ApplicationContextHandle.getApplicationContext().getBean(SystemConfigService.class);
                // Index 0 of the split user part is read as the id and index 1 as the name.
                // Outside the personal edition any name passes, while in the personal edition only
                // "sqlynx" (case ignored) passes.
                if (systemConfigService.isNotPersonVersion() || "sqlynx".equalsIgnoreCase(users[1])) {
                    //比较当前时间
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date expirationDate = simpleDateFormat.parse(expirationTime);
                    // before() is false when the expiry equals the current moment, so a token
                    // stays valid up to and including that instant.
                    if (expirationDate.before(new Date())) {
                        return -2;
                    } else {
                        //验证通过后，更新当前会话用户
                        SessionUser sessionUser = new SessionUser();
                        sessionUser.setUserId(Integer.parseInt(users[0]));
                        sessionUser.setUserName(users[1]);
                        // The session user is replaced only here, after the name and expiry checks
                        // both pass.
                        SessionContainer.setSessionUser(sessionUser);
                        return 1;

                    }
                } else {
                    return  -1;
                }
            }
        }
    }

    /**
     * Applies the same decoding and expiry rules as checkToken, but skips the edition check and
     * never reads the user part or touches the session.
     */
    public static Integer checkAPIToken(String token) throws Exception {
        if (StringUtils.isBlank(token)) {
            return -1;
        } else if (token.equals("timeout")){
            return -2;
        } else {
            String userInfo = EncryptUtil.xORDecode(EncryptUtil.verify(token));
            if (StringUtils.isBlank(userInfo)){
                return -1;
            } else if (!userInfo.endsWith("mc") || userInfo.length() < 17 ){
                return -1;
            } else {
                int length = userInfo.length();
                String expirationTime = userInfo.substring(length - 16, userInfo.length() - 2);
                //比较当前时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date expirationDate = simpleDateFormat.parse(expirationTime);
                if (expirationDate.before(new Date())){
                    return -2;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Any token reaching decode is checked for expiry before the id is parsed, so a "timeout"
     * literal or an expired token both give null.
     */
    public static Integer getUserId(String token) throws Exception {
        if (StringUtils.isBlank(token)) {
            return null;
        } else {
            String userInfo = EncryptUtil.xORDecode(EncryptUtil.verify(token));
            if (StringUtils.isBlank(userInfo)) {
                return null;
            } else if (!userInfo.endsWith("mc") || userInfo.length() < 17) {
                return null;
            } else {
                int length = userInfo.length();
                String expirationTime = userInfo.substring(length - 16, userInfo.length() - 2);
                //比较当前时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date expirationDate = simpleDateFormat.parse(expirationTime);
                if (expirationDate.before(new Date())) {
                    return null;
                } else {
                    String user = userInfo.substring(0, length - 16);
                    // The id is the text before the first "|", and a non-numeric id makes
                    // Integer.parseInt throw.
                    String[] users = user.split("\\|");
                    return Integer.parseInt(users[0]);
                }
            }
        }
    }

    /**
     * Builds a new User from the id and name of an unexpired token, with no edition check and no
     * change to the session.
     */
    public static User getUserInfo(String token) throws Exception {
        if (StringUtils.isBlank(token)) {
            return null;
        } else {
            String userInfo = EncryptUtil.xORDecode(EncryptUtil.verify(token));
            if (StringUtils.isBlank(userInfo)) {
                return null;
            } else if (!userInfo.endsWith("mc") || userInfo.length() < 17) {
                return null;
            } else {
                int length = userInfo.length();
                String expirationTime = userInfo.substring(length - 16, userInfo.length() - 2);
                //比较当前时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date expirationDate = simpleDateFormat.parse(expirationTime);
                if (expirationDate.before(new Date())) {
                    return null;
                } else {
                    String user = userInfo.substring(0, length - 16);
                    String[] users = user.split("\\|");
                    User resultUser = new User();
                    resultUser.setId(Integer.parseInt(users[0]));
                    resultUser.setName(users[1]);
                    return resultUser;
                }
            }
        }
    }
}
