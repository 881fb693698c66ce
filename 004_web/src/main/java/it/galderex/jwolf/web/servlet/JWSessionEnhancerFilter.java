package it.galderex.jwolf.web.servlet;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.web.utils.SessionUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This filter set the JWApplication.setThreadSessionID for each http request.
 * In this way the http session is mandatory when deploying a JWolf application
 * on a servlet container.
 * <p/>
 * This filter must be placed on the topmost of all the others.
 */
public class JWSessionEnhancerFilter implements Filter {

    private static final Logger logger = LogManager.getLogger();

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.debug("Initializing filter " + JWSessionEnhancerFilter.class);
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
            HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
            JWApplication.setThreadSessionID(httpRequest.getSession().getId(), httpRequest.getLocale());

            // Sets the servlet request to allow access to session
            SessionUtils.setServletRequest(httpRequest);

            // Applies servlet session, if found
            SessionUtils.applyExternalSession();
            // A copied earlier work session brings its own request holder: set the request there too
            SessionUtils.setServletRequest(httpRequest);

            try {
                // Calls the filter chain
                filterChain.doFilter(servletRequest, servletResponse);
            } finally {
                // Reinitialize servlet request
                SessionUtils.setServletRequest(null);
                // Removes the session id bound to the current thread
                JWApplication.setThreadSessionID(null);
            }
        } else {
            throw new ServletException("Non-http request submitted using unsupported protocol: " + servletRequest.getProtocol());
        }
    }

    @Override
    public void destroy() {
        logger.debug("Destroying filter " + JWSessionEnhancerFilter.class);
    }
}
