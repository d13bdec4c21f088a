/*
 * Handles configuration saves for the instance variant of the asset search portlet in the same way
 * as the non-instance action. Three localized labels are written and stored, then the default
 * configuration handling runs.
 */
package as.asac.asset.search.portlet.action;

import as.asac.asset.search.constants.AssetSearchPortletKeys;

import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.util.Constants;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;

import org.osgi.service.component.annotations.Component;

/**
 * Registered as the configuration action for the instance portlet name only.
 */
@Component(
		immediate = true,
	    property = {
	        "javax.portlet.name=" + AssetSearchPortletKeys.ASSETSEARCH_INSTANCE
	    }, 
		service = ConfigurationAction.class
	)
public class AssetSearchInstanceConfigurationAction extends DefaultConfigurationAction {

	@Override
	public void processAction(
			PortletConfig portletConfig, ActionRequest actionRequest,
			ActionResponse actionResponse)
		throws Exception {

		// The portlet being configured comes from portletResource, and cmd decides whether
		// localized values are written.
		String portletResource = ParamUtil.getString(actionRequest, "portletResource");
		String cmd = ParamUtil.getString(actionRequest, "cmd");
				
		PortletPreferences preferences = PortletPreferencesFactoryUtil.getPortletSetup(actionRequest, portletResource);
		
		if (Validator.equals(cmd, Constants.UPDATE)) {
			
			// Each call turns the language-specific request values of one key into a localized
			// preference value.
			LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "description");
			LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "placeholder");
			LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "categoriesLabel");
			
			preferences.store();
		}
		
		// Runs whatever the value of cmd, so the generic configuration processing is never
		// skipped.
		super.processAction(portletConfig, actionRequest, actionResponse);
	}
}
