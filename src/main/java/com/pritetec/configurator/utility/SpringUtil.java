/*
 * Keeps a ServletContext in a static field so classes outside Spring can reach beans from the web
 * application's Spring context. setStaticServletContext has to be called before getBean or
 * getApplicationContext, which look the context up again on each call.
 */
package com.pritetec.configurator.utility;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Gives code that is not managed by Spring access to Spring beans.
 */
public class SpringUtil 
{
    private static ServletContext servletContext = null;
    
    public static void setStaticServletContext(ServletContext servletContext1) 
    {
        servletContext = servletContext1;
    }
    
    public static boolean isStaticServletContextNull()
    {
    	return null == servletContext;        
    }
    

    public static <T> T getBean(Class<T> requiredType) 
    {
        return getApplicationContext().getBean(requiredType);
    }
    
    public static ApplicationContext getApplicationContext() 
    {
    	return WebApplicationContextUtils.getWebApplicationContext(servletContext);
    }
}
