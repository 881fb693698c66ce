package it.galderex.jwolf.web.servlet;

import it.galderex.jwolf.IJWConfiguration;
import it.galderex.jwolf.JWApplication;

import java.util.Arrays;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;


/**
 * ContextLoaderListener automatically configured to load JWolf IJWConfiguration objects
 * <p/>
 */
public class JWContextLoaderListener implements ServletContextListener {

    private static final String CONFIGURATION_PARAMETER = "jwConfigurations";
    private static final String PACKAGES_TO_SCAN_PARAMETER = "jwPackagesToScan";

    /**
     * Configures this application reading the parameter "jwConfigurations", a list of fully qualified
     * IJWConfiguration class names separated by commas. Each class is instantiated and
     * <code>JWApplication.init()</code> is called with the initialized objects.
     * If the parameter "jwPackagesToScan" is set, its comma separated packages are passed to
     * <code>JWApplication.init()</code> as well.
     *
     * @param event: ServletContextEvent provides servlet context with parameters jwConfigurations and
     *               jwPackagesToScan.
     */
    @Override
    public void contextInitialized(ServletContextEvent event) {
        String configurationClassNames = event.getServletContext().getInitParameter(CONFIGURATION_PARAMETER);
        String packagesToScan = event.getServletContext().getInitParameter(PACKAGES_TO_SCAN_PARAMETER);
        if (configurationClassNames != null) {
            try {
                String[] classNames = configurationClassNames.split("\\W*,\\W*");
                IJWConfiguration[] configurations = new IJWConfiguration[classNames.length];
                for (int i = 0; i < classNames.length; ++i) {
                    configurations[i] = (IJWConfiguration) Class.forName(classNames[i]).newInstance();
                    JWApplication.logger().info(configurations[i].getClass().toString() + " configuration initialized");
                }
                JWApplication.init(configurations);
            } catch (Exception e) {
                JWApplication.logger().fatal("Error during initialitation of JWConfiguration starting from servlet context");
                throw new IllegalStateException("Error during initialitation of JWConfiguration starting from servlet context", e);
            }
        }
        if (packagesToScan != null) {
            String[] packages = packagesToScan.split("\\W*,\\W*");
            JWApplication.logger().info(Arrays.toString(packages) + " configurarion initialized");
            // Calls init on application
            JWApplication.init(packages);
        }
    }

    /**
     * Destroys this application.
     *
     * @param event ServletContextEvent does not provide any useful data
     */
    @Override
    public void contextDestroyed(ServletContextEvent event) {
        JWApplication.destroy();
    }

}
