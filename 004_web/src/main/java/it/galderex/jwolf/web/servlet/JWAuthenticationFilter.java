package it.galderex.jwolf.web.servlet;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.web.utils.FilterConfigUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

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
 * <p>This filter is invoked on every request when a servlet-level authentication is needed.</p>
 * <p>If not configured differently, every request needs a logged user given by
 * <code>JWApplication.getLoggedUser()</code>. If not found, a unauthorized error (401)
 * is sent to client.
 * </p>
 * <p>It is possible to configure the filter to skip authentication request for certain route.</p>
 */
public class JWAuthenticationFilter implements Filter {

    private static final Logger logger = LogManager.getLogger();

    private static final String PAR_AUTHENTICATION_CHECKED = "authenticationChecked";
    private static final String PAR_EXCLUDED_PATHS = "notAuthenticatedPaths";

    private List<Pattern> notAuthenticatedPaths = new ArrayList<>();
    /**
     * If set to false, request authentication is disabled.
     */
    private boolean authenticationChecked = true;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.debug("Initializing filter " + JWAuthenticationFilter.class);
        FilterConfigUtils utils = new FilterConfigUtils();
        authenticationChecked = utils.getBooleanParameter(filterConfig, PAR_AUTHENTICATION_CHECKED, true);
        if (!authenticationChecked) {
            logger.warn("Authentication checking disabled!");
        }
        notAuthenticatedPaths = parsePatterns(utils.getStringParameter(filterConfig, PAR_EXCLUDED_PATHS));
    }

    /**
     * Parses string contained in parameter to create a list of pattern to be matched to paths that are not
     * needed to be authenticated.
     *
     * @param parPaths String parameter containing a list of regular expressions separated by commas
     * @return the list of regular expressions parsed from input string
     */
    private List<Pattern> parsePatterns(String parPaths) {
        List<Pattern> ret = new ArrayList<>();
        if (parPaths != null) {
            List<String> splitPaths = Arrays.asList(parPaths.split("\\s*,\\s*"));
            for (String path : splitPaths) {
                ret.add(Pattern.compile(path));
            }
        }
        return ret;
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if (servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse) {
            HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;
            HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;

            if (!authenticationChecked) {
                filterChain.doFilter(servletRequest, servletResponse);
            } else {
                User user = JWApplication.getLoggedUser();
                if (user != null || isAnonymousAccessAllowed(httpRequest, httpResponse)) {
                    filterChain.doFilter(servletRequest, servletResponse);
                } else {
                    httpResponse.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Missing required authentication");
                }
            }
        } else {
            throw new ServletException("Non-http request submitted using unsupported protocol: " + servletRequest.getProtocol());
        }
    }

    /**
     * Checks if request can go on without authentication.
     */
    protected boolean isAnonymousAccessAllowed(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
        String pathInfo = httpRequest.getPathInfo();
        String path = httpRequest.getServletPath() + (pathInfo != null ? pathInfo : "");

        boolean ret = false;

        // Check every pattern in list
        for (Pattern patternToExclude : notAuthenticatedPaths) {
            // Check requested path
            if (patternToExclude.matcher(path).matches()) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    @Override
    public void destroy() {
        logger.debug("Destroying filter " + JWAuthenticationFilter.class);

    }
}
