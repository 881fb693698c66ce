package it.galderex.jwolf.web.service.authentication;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.service.authentication.Credentials;
import it.galderex.jwolf.utils.StringUtils;
import it.galderex.jwolf.web.utils.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.Logger;

/**
 * Implements a NTLM authenticator for intranet applications as a generic HTTP
 * Filter.
 *
 * <p>The filter discriminates among the IP subnets to understand which of them
 * need to use NTLM authentication. This means that remote clients need to match
 * a set of IP subnets for using this authentication mechanism. All the other
 * clients will be not filtered and NTLM authentication will not be applied.</p>
 *
 * <p>To use activate this filter add the following lines to the web.xml</p>
 * <pre>
&lt;filter&gt;
    &lt;filter-name&gt;SSONTLMFilter&lt;/filter-name&gt;
    &lt;filter-class&gt;it.galderex.jwolf.web.service.authentication.SSONTLMFilter&lt;/filter-class&gt;
    &lt;init-param&gt;
      &lt;param-name&gt;ipNTLMFamilty&lt;/param-name&gt;
      &lt;param-value&gt;IP_FAMILY_1,IP_FAMILY_2&lt;/param-value&gt;
    &lt;/init-param&gt;
    &lt;init-param&gt;
      &lt;param-name&gt;domain&lt;/param-name&gt;
      &lt;param-value&gt;MYDOMAIN&lt;/param-value&gt;
    &lt;/init-param&gt;
&lt;/filter&gt;
&lt;filter-mapping&gt;
    &lt;filter-name&gt;SSONTLMFilter&lt;/filter-name&gt;
    &lt;url-pattern&gt;/j_spring_security_check&lt;/url-pattern&gt;
&lt;/filter-mapping&gt;
</pre>
 *
 * To be efficient, the filter has to run before spring security intercepts the
 * authentication request itself.
 */
public class SSONTLMFilter implements Filter {
    private Logger logger;

    static public final String NTLM_KEY = "SSONTLMcredentialsModel" ;

    public static final int NTLMSSP_NEGOTIATE_UNICODE = 0x01;

    // Constants
    private static final int POS_TYPE = 8;

    private String[] ipNTLMFamilies;

    private String domainContext ;

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        if(logger==null){
            logger = JWApplication.logger() ;
        }
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        String contentLength = request.getHeader("Content-Length");

        //Dies ist nötig, damit f:subbmit Elemente Authentifiziert werden.
        //Damit eine post request erkannt wird, muss content Lenght 0 sein oder nicht vorhanden
        boolean reauthenticate = "POST".equals(request.getMethod()) && (contentLength==null || contentLength.equals("0"));

        String auth = request.getHeader("Authorization");

        /* Filtriert nach IP Adressen familien ob NTLM stattfinden soll.
         * Bsp Aller Clients die im Intranet sind
         */
        String ipAddress = NetworkUtils.getClientIpAddr(request) ;

        if((ipNTLMFamilies == null || NetworkUtils.checkIPMatching(ipAddress, ipNTLMFamilies)) &&
    		(request.getSession().getAttribute(NTLM_KEY)==null  || reauthenticate) ) {


    	/* Wird das Authorization header nicht gesetzt, wird dem Client gesagt, dass er sich mittels NTLM authentifizieren soll.
    	 */
            if (auth == null) {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setHeader("WWW-Authenticate", "NTLM");
                response.setContentLength(0);
                response.flushBuffer();
                return;
            }

            /* Hat der Client in der Anfrage mit GET bzw. POST Bereits NTLM verwendet    */
            else if (auth != null && auth.startsWith("NTLM ")) {
                byte[] msg = Base64.getMimeDecoder().decode(auth.substring(5));
                int off = 0;
                int length, offset;

                /* NTLM Typ 1 hat den Value von 1
                 * Wir senden also ein Type2 Response Header bis wir den Type 3 Header bekommen.
                 */
                if (getIntValue(msg, POS_TYPE) == 1) {
                    byte[] msg1 = {'N', 'T', 'L', 'M',
                        'S', 'S', 'P', (byte) '\0',
                        (byte) 2, (byte) '\0', (byte) '\0', (byte) '\0', (byte) '\0', (byte) '\0',
                        (byte) '\0', (byte) '\0',
                        (byte) 40, (byte) '\0', (byte) '\0', (byte) '\0',
                        (byte) 1, (byte) 0x82, (byte) '\0', (byte) '\0',
                        (byte) '\0', (byte) 2, (byte) 2, (byte) 2,
                        (byte) '\0', (byte) '\0', (byte) '\0', (byte) '\0',
                        (byte) '\0', (byte) '\0', (byte) '\0', (byte) '\0',
                        (byte) '\0', (byte) '\0', (byte) '\0', (byte) '\0'};


                    String  msg1String = Base64.getEncoder().encodeToString(msg1);
                    response.setHeader("WWW-Authenticate", "NTLM "+ msg1String);
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.setContentLength(0);
                    response.flushBuffer();
                    return;
                }
                /* Wenn der Type 3 kommt, dann haben wir schon alles was wir brauchen.
                 * Es werden nur Host, Domain und Username gelesen
                 */
                else if (getIntValue(msg, POS_TYPE) == 3) {
                    boolean unicode = true;

                    off = 30;
                    //Bekommt Host ab dem Type3 Response Header des Client PCs.
                    length = (uByte(msg[off + 17]) * 256) + uByte(msg[off + 16]);
                    offset = (uByte(msg[off + 19]) * 256) + uByte(msg[off + 18]);
                    String remoteHost = getStringValue(msg, offset, length, unicode);

                    //Bekommt Domain ab dem Type3 Response Header des Client PCs.
                    length = (uByte(msg[off + 1]) * 256) + uByte(msg[off]);
                    offset = (uByte(msg[off + 3]) * 256) + uByte(msg[off + 2]);
                    String domain = getStringValue(msg, offset, length, unicode);

                    //Bekommt Username ab dem Type3 Response Header des Client PCs.
                    length = (uByte(msg[off + 9]) * 256) + uByte(msg[off + 8]);
                    offset = (uByte(msg[off + 11]) * 256) + uByte(msg[off + 10]);
                    String username = getStringValue(msg, offset, length, unicode);

                    // Falls die Domain die konfigurierte ist, dann wird hier eine User Session angelegt
                    if(this.domainContext.equalsIgnoreCase(domain)){
                        Credentials cr = new Credentials();
                        cr.setUser(username);
                        cr.setDomain(domain);
                        cr.setHost(remoteHost);
                        if(request.getSession().getAttribute(NTLM_KEY)==null){
                    	    request.getSession().setAttribute(NTLM_KEY, cr);
                        }
                    }
                }
            }
        }
        chain.doFilter(req, res);
    }

    private String getStringValue(byte[] msg, int offset, int length, boolean unicode) {
        String ret;

        if (unicode) {
            try {
                ret = new String(msg, offset, length, "UTF-16LE");
            } catch (UnsupportedEncodingException e) {
                logger.error(StringUtils.stackTraceToString(e));
                return "";
            }
        } else {
            ret = new String(msg, offset, length);
        }
        return ret;
    }

    private static int getIntValue(byte[] msg, int pos) {
        return (uByte(msg[pos + 3]) << 24) + (uByte(msg[pos + 2]) << 16) + (uByte(msg[pos + 1]) << 8) + uByte(msg[pos]);
    }

    public static int uByte(byte b) {
        return (0x000000ff & ((int) b));
    }

    @Override
    public void destroy() {

    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        this.domainContext = config.getInitParameter("domain") ;
        ipNTLMFamilies = org.apache.commons.lang.StringUtils.split(config.getInitParameter("ipNTLMFamilty"),",") ;
    }

}
