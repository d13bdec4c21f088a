/*
 * Runs each asset search configuration action through Host with one fixed set of submitted
 * parameters, then reads back the preferences stored for that portlet. The update command must
 * store each name_languageId parameter under its own key and the preferences--pageSize-- field as
 * pageSize, for both portlet ids. Any other command must store no localized value.
 */
package as.asac.asset.search.portlet.action;

import static org.junit.Assert.assertEquals;

import as.asac.asset.search.constants.AssetSearchPortletKeys;

import host.Host;

import java.util.Locale;
import java.util.TimeZone;

import javax.portlet.PortletPreferences;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;

public class ConfigurationActionTest {

	@Test
	public void updateStoresEachLocaleAndSetting() throws Exception {
		for (String portletId : new String[] {AssetSearchPortletKeys.ASSETSEARCH, AssetSearchPortletKeys.ASSETSEARCH_INSTANCE}) {
			PortletPreferences preferences = _process("update", portletId);

			assertEquals("Find", preferences.getValue("description_en_US", null));
			assertEquals("Buscar", preferences.getValue("description_es_ES", null));
			assertEquals("Search", preferences.getValue("placeholder_en_US", null));
			assertEquals("Topics", preferences.getValue("categoriesLabel_en_US", null));
			assertEquals("5", preferences.getValue("pageSize", null));
		}
	}

	@Test
	public void otherCmdStoresNoLocalizedValue() throws Exception {
		PortletPreferences preferences = _process("view", AssetSearchPortletKeys.ASSETSEARCH);

		assertEquals(null, preferences.getValue("description_en_US", null));
	}

	/**
	 * Host keeps one static preferences map across tests, so it is cleared first; otherwise values
	 * from an earlier run could satisfy the assertions.
	 */
	private PortletPreferences _process(String cmd, String portletId) throws Exception {
		Host.start();
		Host.preferences.clear();

		// portletResource picks both the configuration action and the preferences object that the
		// request carries, so the assertions read the same object the action wrote to.
		Host.configurationAction(portletId).processAction(new MockPortletConfig(), Host.request(new MockActionRequest(),
			Host.themeDisplay(Locale.US, TimeZone.getTimeZone("UTC"), 1, 10, 20), "cmd", cmd, "portletResource",
			portletId, "description_en_US", "Find", "description_es_ES", "Buscar", "placeholder_en_US", "Search",
			"categoriesLabel_en_US", "Topics", "preferences--pageSize--", "5"), new MockActionResponse());

		return Host.preferences(portletId);
	}

}
