/*
 * Answers login and authorization lookups from the in-memory store. findUser and
 * getServicePermission query stored User and ServicePermission objects through RamCriteria filters
 * on named properties. getUiProfileMap turns every stored UiElement into a UiProfile whose
 * visibility depends on whether the work session's user is authorized for that element's groups.
 */
package it.galderex.jwolf.extensions.ram.service;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.authorization.ServicePermission;
import it.galderex.jwolf.authorization.UiElement;
import it.galderex.jwolf.authorization.UiProfile;
import it.galderex.jwolf.authorization.UiVisibility;
import it.galderex.jwolf.authorization.User;
import it.galderex.jwolf.exception.AuthenticationException;
import it.galderex.jwolf.extensions.ram.connection.RamCriteria;
import it.galderex.jwolf.extensions.ram.connection.RamManager;
import it.galderex.jwolf.extensions.ram.connection.RamSession;
import it.galderex.jwolf.service.authentication.AbstractLoginService;
import it.galderex.jwolf.service.authentication.Credentials;
import it.galderex.jwolf.utils.StringUtils;
import it.galderex.jwolf.utils.criteria.Restrictions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class RamLoginService.
 */
public class RamLoginService extends AbstractLoginService<RamManager> {

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.authentication.AbstractLoginService#findUser(it.galderex.jwolf.service.authentication.Credentials)
     */
    @Override
    protected User findUser(Credentials credentials) {
        RamSession session = manager.getSession();
        RamCriteria<User> criteria = session.createCriteria(User.class);
        // Both checks are combined into one criterion, so a user is returned only when id and
        // password both match. The first such stored User is returned, or null if there is none.
        criteria.add(Restrictions.and(Restrictions.ieq("id", credentials.getUser()),
                Restrictions.eq("password", credentials.getPwd())));
        return criteria.uniqueResult();
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.authentication.AbstractLoginService#getServicePermission(java.lang.String, java.lang.String)
     */
    @Override
    public ServicePermission getServicePermission(String serviceClassName, String serviceMethodName) {
        RamSession session = manager.getSession();
        RamCriteria<ServicePermission> criteria = session.createCriteria(ServicePermission.class);
        // add returns the criteria itself, so the two equality checks chain, and both must pass.
        criteria.add(Restrictions.eq("serviceClassName", serviceClassName)).add(
                Restrictions.eq("methodName", serviceMethodName));
        ServicePermission servicePermission = null;
        try {
            servicePermission = criteria.uniqueResult();
            // With no entry for this exact method, a class-wide entry whose methodName is null is
            // tried next. A new criteria is needed because the earlier one still holds the
            // method-name check.
            if (servicePermission == null) {
                criteria = session.createCriteria(ServicePermission.class);
                criteria.add(Restrictions.eq("serviceClassName", serviceClassName)).add(
                        Restrictions.isNull("methodName"));
                servicePermission = criteria.uniqueResult();
            }
        } catch (Exception e) {
            // The error is logged without a stack trace, and the method returns whatever was found
            // before the failure, possibly null.
            JWApplication.logger().error(
                    "Unable to verify method policies for " + serviceClassName + "."
                            + serviceMethodName);
        }
        return servicePermission;
    }

    /* (non-Javadoc)
     * @see it.galderex.jwolf.service.authentication.AbstractLoginService#getUiProfileMap()
     */
    @Override
    public Map<String, UiProfile> getUiProfileMap() throws AuthenticationException {
        User user = JWApplication.getWorkSession().getUser();
        RamSession session = manager.getSession();
        RamCriteria<UiElement> criteria = session.createCriteria(UiElement.class);
        Map<String, UiProfile> uiProfileMap = new HashMap<String, UiProfile>();
        try {
            List<UiElement> uiElements = criteria.list();
            for (UiElement uiElement : uiElements) {
                UiProfile uiProfile = new UiProfile();
                uiProfile.setElementId(uiElement.getId());
                uiProfile.setAuditable(uiElement.isAuditable());
                UiVisibility visibility = UiVisibility.VISIBLE;
                // Elements start out visible. A missing user, or one not authorized for the
                // element's groups, gets the element's own not-authorized visibility instead.
                if (user == null || !user.isAuthorized(uiElement.getAuthorizedGroups())) {
                    visibility = uiElement.getNotAuthVisibility();
                }
                uiProfile.setVisibility(visibility);
                // Profiles are keyed by element id, so a later element with a duplicate id
                // replaces the earlier one.
                uiProfileMap.put(uiElement.getId(), uiProfile);
            }
        } catch (Exception e) {
            // On failure the map keeps the profiles built so far, so it may be partial but is
            // never null.
            JWApplication.logger().error(
                    "Unable to read UI element properties\n" + StringUtils.stackTraceToString(e));
        }
        return uiProfileMap;
    }
}
