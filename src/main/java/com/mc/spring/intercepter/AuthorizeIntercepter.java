/*
 * Decides whether a request may reach its handler from its token headers and the user's stored
 * valid state. When it may not, it writes a JSON failure body and returns false. OPTIONS requests
 * pass untouched. Otherwise the "token" header is checked first, and "apiToken" is checked only
 * when "token" is blank. Either successful check then hands over to checkValidState.
 */
package com.mc.spring.intercepter;

import com.mc.common.TokenHandler;
import com.mc.entity.SessionContainer;
import com.mc.service.UserService;
import com.mc.spring.common.ApplicationContextHandle;
import com.mc.utils.ResponseJson;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

public class AuthorizeIntercepter implements HandlerInterceptor {

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String requestURL = request.getRequestURI();
        String optionMethod = "OPTIONS";
        if(optionMethod.equals(request.getMethod().toString())) {
            // The interface default returns true, so OPTIONS requests pass without any token.
            return HandlerInterceptor.super.preHandle(request, response, handler);
        }
        String token = request.getHeader("token");
        String apiToken = request.getHeader("apiToken");
        if(StringUtils.isNotBlank(token)) {
            Integer code = TokenHandler.checkToken(token);
            // A code of -1 is reported as a failed token and -2 as an expired session; any other
            // code counts as a valid token.
            if(-1 == code) {
                response.getWriter().println(ResponseJson.buildTokenFailure("Auth Fail，please login again. "
        		    + "Request url is: " + requestURL));
                return false;
            }else if(-2 == code) {
                response.getWriter().println(ResponseJson.buildSessionTimeoutFailure("Auth expired，please login again "
        		    + "Request url is: " + requestURL));
                return false;
            } else {
            	return checkValidState(response);
            }
        } else if(StringUtils.isNotBlank(apiToken)) {
            Integer code = TokenHandler.checkAPIToken(apiToken);
            // For API tokens, both -1 and -2 produce the same failure message.
            if(-1 == code || -2 == code) {
                response.getWriter().println(ResponseJson.buildTokenFailure("Auth Fail，please login again. "
						+ "Request url is: " + requestURL));
                return false;
            } else {
            	return checkValidState(response);
            }
        } else {
            // Requests with both headers blank or missing end here; whitespace-only values count
            // as blank.
            response.getWriter().println(ResponseJson.buildTokenFailure("Auth Fail，please login again. "
    		    + "Request url is: " + requestURL));
            return false;
        }
    }
    
    //判断用户是否允许登录
    public boolean checkValidState(HttpServletResponse response) throws IOException {
    	// The user id is read from SessionContainer rather than from the request, so a session
    	// user must be available once a token check has passed.
    	int userId = SessionContainer.getSessionUser().getUserId();
    	UserService userService = ApplicationContextHandle.getApplicationContext()
    	    .getBean(UserService.class);
    	Integer validState = userService.getValidState(userId);
    	// Only a stored state of exactly 1 allows access; null, 0 or any other value refuses it.
    	boolean isValidState = (validState != null && 1 == validState);
        if(!isValidState)
        {
        	response.getWriter().println(ResponseJson.buildTokenFailure("Auth Fail，User forbidden to login."));
        	return false;
        }
    	return isValidState;
    }
}
