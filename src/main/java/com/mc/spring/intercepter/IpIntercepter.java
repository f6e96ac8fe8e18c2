/*
 * Refuses requests whose client address fails the configured IP rules, answering with a localised
 * plain-text failure message and stopping the chain. Addresses that IpUtils classifies as intranet
 * or internet pass directly. All other addresses are judged by a black- or white-list chosen in
 * ConfigHandler.
 */
package com.mc.spring.intercepter;

import com.mc.common.ConfigHandler;
import com.mc.common.DataHandler;
import com.mc.utils.IpUtils;
import com.mc.utils.MsgUtils;
import com.mc.utils.ResponseJson;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class IpIntercepter implements HandlerInterceptor {

    /**
     * Intercept before the request interface is called
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String strIP = DataHandler.getIPAddr(request);
        if(!checkIP(strIP))
        {
            //定义响应格式，如果不定义会出现乱码问题
            response.setCharacterEncoding("UTF-8");
            response.setContentType("text/plain; charset=UTF-8");
            //响应给前台的消息
            response.getWriter().println(ResponseJson.buildFailBody(MsgUtils.get("error.ip.deny")));
            return false;
        }
        return true;
    }

    private boolean checkIP(String strIP) {
        //内网IP或外网IP直接放行，不进行控制
        if(IpUtils.isIntranetIp(strIP) || IpUtils.isInternetIp(strIP)) {
            return true;
        }

        // The mode is matched ignoring case, and any value other than "black" or "white" allows
        // every address. List membership is an exact string match.
        if(ConfigHandler.IP_PERMISSION_TYPE.equalsIgnoreCase("black")) {
            //黑名单：组内地址不允许访问
            return !(ConfigHandler.BLACK_LIST.contains(strIP));
        }else if(ConfigHandler.IP_PERMISSION_TYPE.equalsIgnoreCase("white")) {
            //白名单：只允许组内地址访问
            return ConfigHandler.WHITE_LIST.contains(strIP);
        }

        return true;
    }
}
