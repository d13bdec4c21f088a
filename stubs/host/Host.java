/**
 * Stand-in of the Liferay host, which cannot run here: it fills the portal's facades as the portal
 * does at start-up and holds the portal's content in memory. Test scope only, never in the bundle.
 */
package host;

import as.asac.asset.search.constants.AssetSearchPortletKeys;
import as.asac.asset.search.portlet.action.AssetSearchConfigurationAction;
import as.asac.asset.search.portlet.action.AssetSearchInstanceConfigurationAction;

import com.liferay.asset.kernel.exception.NoSuchCategoryPropertyException;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetCategoryProperty;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetCategoryPropertyLocalService;
import com.liferay.asset.kernel.service.AssetVocabularyLocalService;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.service.JournalArticleLocalService;
import com.liferay.portal.json.JSONObjectImpl;
import com.liferay.portal.kernel.bean.BeanLocator;
import com.liferay.portal.kernel.bean.PortalBeanLocatorUtil;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.permission.PortletPermission;
import com.liferay.portal.kernel.service.permission.PortletPermissionUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.Localization;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.util.CalendarFactoryImpl;
import com.liferay.portal.util.DateFormatFactoryImpl;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;

public class Host implements FrameworkUtilHelper {

	/** The portal's content: models by primary key, and each category's "priority" property. */
	public static final Map<Long, AssetVocabulary> vocabularies = new LinkedHashMap<>();
	public static final Map<Long, AssetCategory> categories = new LinkedHashMap<>();
	public static final Map<Long, String> priorities = new HashMap<>();
	public static final Map<Long, JournalArticle> articles = new LinkedHashMap<>();

	/** One preferences object per portlet id, as the portal keeps one per portlet. */
	public static final Map<String, PortletPreferences> preferences = new HashMap<>();

	private static Framework _framework;

	/** Lets the OSGi service tracker of JournalArticleLocalServiceUtil find the framework. */
	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		return Optional.ofNullable(_framework);
	}

	public static void start() throws Exception {
		if (_framework != null) {
			return;
		}

		new CalendarFactoryUtil().setCalendarFactory(new CalendarFactoryImpl());
		new DateFormatFactoryUtil().setDateFormatFactory(new DateFormatFactoryImpl());
		// Every JSONFactory method returns a new empty JSONObjectImpl and ignores its arguments,
		// unlike the portal's factory, which parses a JSON string it is given.
		new JSONFactoryUtil().setJSONFactory(proxy(JSONFactory.class, (name, args) -> new JSONObjectImpl()));
		// Every PortletPermission method returns null, so check never throws, where the portal's
		// would throw PrincipalException for a user lacking the permission.
		new PortletPermissionUtil().setPortletPermission(proxy(PortletPermission.class, (name, args) -> null));
		// Whichever factory method is called, it returns the shared preferences for the portlet id
		// in its second argument and ignores any layout or user it names.
		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(proxy(PortletPreferencesFactory.class,
			(name, args) -> preferences((String)args[1])));
		new LocalizationUtil().setLocalization(proxy(Localization.class, Host::_localization));
		new PortalUtil().setPortal(proxy(Portal.class, Host::_portal));

		Map<String, Object> services = new HashMap<>();
		// Every method of this service does the same uuid and group lookup and gives null when
		// nothing matches, whereas the portal's get variants throw in that case.
		services.put(AssetVocabularyLocalService.class.getName(), proxy(AssetVocabularyLocalService.class,
			(name, args) -> vocabularies.values().stream().filter(
				vocabulary -> vocabulary.getUuid().equals(args[0]) && vocabulary.getGroupId() == (long)args[1]
			).findFirst().orElse(null)));
		services.put(AssetCategoryPropertyLocalService.class.getName(), proxy(AssetCategoryPropertyLocalService.class,
			Host::_categoryProperty));
		// Any GroupLocalService method returns a group whose id is the first argument, so no group
		// is ever missing, unlike the portal's getGroup, which throws for an unknown id.
		services.put(GroupLocalService.class.getName(), proxy(GroupLocalService.class,
			(name, args) -> model(Group.class, "PrimaryKey", args[0], "GroupId", args[0])));
		PortalBeanLocatorUtil.setBeanLocator(proxy(BeanLocator.class,
			(name, args) -> name.equals("getClassLoader") ? Host.class.getClassLoader() : services.get(args[0])));

		Map<String, String> configuration = new HashMap<>();
		configuration.put("org.osgi.framework.storage", "target/felix-cache");
		configuration.put("org.osgi.framework.storage.clean", "onFirstInit");
		_framework = new FrameworkFactory().newFramework(configuration);
		_framework.start();
		_framework.getBundleContext().registerService(JournalArticleLocalService.class,
			proxy(JournalArticleLocalService.class, Host::_journalArticles), null);
	}

	public static void stop() throws Exception {
		_framework.stop();
		_framework.waitForStop(10000);
	}

	/** The configuration action registered for the portlet, as its component declares; null for any other. */
	public static ConfigurationAction configurationAction(String portletId) {
		if (portletId.equals(AssetSearchPortletKeys.ASSETSEARCH)) {
			return new AssetSearchConfigurationAction();
		}
		if (portletId.equals(AssetSearchPortletKeys.ASSETSEARCH_INSTANCE)) {
			return new AssetSearchInstanceConfigurationAction();
		}

		return null;
	}

	public static PortletPreferences preferences(String portletId) {
		return preferences.computeIfAbsent(portletId, key -> new MockPortletPreferences());
	}

	public static ThemeDisplay themeDisplay(Locale locale, TimeZone timeZone, long companyId, long companyGroupId,
			long scopeGroupId) throws Exception {

		ThemeDisplay themeDisplay = new ThemeDisplay();

		themeDisplay.setLocale(locale);
		themeDisplay.setTimeZone(timeZone);
		themeDisplay.setCompany(model(Company.class, "CompanyId", companyId, "GroupId", companyGroupId, "Account", null));
		themeDisplay.setLayout(model(Layout.class, "GroupId", scopeGroupId, "TypeControlPanel", false));
		themeDisplay.setScopeGroupId(scopeGroupId);

		return themeDisplay;
	}

	/** Hands the request its parameters (names and values), the user's theme display and its portlet's preferences. */
	public static <T extends MockPortletRequest> T request(T request, ThemeDisplay themeDisplay,
			String... namesAndValues) {

		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.setParameter(namesAndValues[i], namesAndValues[i + 1]);
		}

		request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		request.setPreferences(preferences(request.getParameter("portletResource")));

		return request;
	}

	/** A model over its values: getX and isX read the value X; equal when their PrimaryKey is. */
	public static <T> T model(Class<T> type, Object... keysAndValues) {
		Map<String, Object> values = new LinkedHashMap<>();

		for (int i = 0; i < keysAndValues.length; i += 2) {
			values.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}

		return proxy(type, new Model(type, values));
	}

	public interface Call {

		public Object call(String name, Object[] args) throws Exception;

	}

	/** An implementation of the type whose methods go to one call; equals, hashCode and toString to the call's own. */
	public static <T> T proxy(Class<T> type, Call call) {
		return type.cast(Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] {type},
			(proxy, method, args) -> method.getDeclaringClass() == Object.class ? method.invoke(call, args) :
				call.call(method.getName(), args)));
	}

	private static class Model implements Call {

		@Override
		public Object call(String name, Object[] args) {
			// Setters, and getters whose value was not given, throw here, where real models offer
			// setters and default values.
			String key = name.replaceFirst("^(get|is)", "");

			if (!_values.containsKey(key)) {
				throw new UnsupportedOperationException(_type.getSimpleName() + "." + name);
			}

			return _values.get(key);
		}

		@Override
		public boolean equals(Object object) {
			try {
				return _type.isInstance(object) &&
					Objects.equals(_values.get("PrimaryKey"), _type.getMethod("getPrimaryKey").invoke(object));
			}
			catch (ReflectiveOperationException roe) {
				return false;
			}
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_values.get("PrimaryKey"));
		}

		@Override
		public String toString() {
			return _type.getSimpleName() + _values;
		}

		private Model(Class<?> type, Map<String, Object> values) {
			_type = type;
			_values = values;
		}

		private final Class<?> _type;
		private final Map<String, Object> _values;

	}

	private static Object _categoryProperty(String name, Object[] args) throws Exception {
		String value = priorities.get(args[0]);

		// Only getCategoryProperty for the priority key is answered; any other method or key
		// throws, though the portal serves them.
		if (!name.equals("getCategoryProperty") || !"priority".equals(args[1])) {
			throw new UnsupportedOperationException(name);
		}
		if (value == null) {
			throw new NoSuchCategoryPropertyException("No property priority for category " + args[0]);
		}

		return model(AssetCategoryProperty.class, "CategoryId", args[0], "Key", "priority", "Value", value);
	}

	/**
	 * search and searchCount: the articles of the company and group with the structure key, a
	 * display date strictly between the bounds and the status; search orders and pages them.
	 */
	@SuppressWarnings("unchecked")
	private static Object _journalArticles(String name, Object[] args) {
		Date displayDateGT = (Date)args[8];
		Date displayDateLT = (Date)args[9];

		// Status is compared exactly, so the portal's any-status value matches nothing here;
		// arguments at positions not read here are ignored.
		List<JournalArticle> found = articles.values().stream().filter(
			article -> article.getCompanyId() == (long)args[0] && article.getGroupId() == (long)args[1] &&
				article.getDDMStructureKey().equals(args[6]) && article.getDisplayDate().after(displayDateGT) &&
				article.getDisplayDate().before(displayDateLT) && article.getStatus() == (int)args[10]
		).collect(Collectors.toList());

		if (name.equals("searchCount")) {
			return found.size();
		}

		found.sort((OrderByComparator<JournalArticle>)args[14]);

		return ListUtil.subList(found, (int)args[12], (int)args[13]);
	}

	/** setLocalizedPreferencesValues: stores each submitted name_languageId parameter under its key. */
	private static Object _localization(String name, Object[] args) throws Exception {
		PortletRequest request = (PortletRequest)args[0];
		PortletPreferences portletPreferences = (PortletPreferences)args[1];

		// Whichever Localization method was called, every parameter shaped key_ll_CC is stored,
		// whether or not the portal offers that locale.
		for (String parameter : request.getParameterMap().keySet()) {
			if (parameter.matches(args[2] + "_[a-z]{2}_[A-Z]{2}")) {
				portletPreferences.setValue(parameter, request.getParameter(parameter));
			}
		}

		return null;
	}

	private static Object _portal(String name, Object[] args) {
		switch (name) {
			case "getHttpServletRequest":
				// This is a new servlet request holding only the portlet parameters, not the
				// portal's underlying request with its headers and attributes.
				MockHttpServletRequest request = new MockHttpServletRequest();
				request.setParameters(((PortletRequest)args[0]).getParameterMap());
				return request;
			case "getLiferayPortletRequest":
				PortletRequest portletRequest = (PortletRequest)args[0];
				// Only PortletName and Plid can be read; any other LiferayPortletRequest method
				// throws.
				return model(LiferayPortletRequest.class, "PortletName", portletRequest.getParameter("portletResource"),
					"Plid", ((ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY)).getPlid());
			case "getOriginalServletRequest":
			// Redirects come back unchanged, without the portal's checking and escaping.
			case "escapeRedirect":
				return args[0];
			case "getPortletId":
				// This gives the portletResource parameter rather than the id of the portlet
				// handling the request, which is what the portal returns.
				return ((PortletRequest)args[0]).getParameter("portletResource");
			default:
				throw new UnsupportedOperationException("Portal." + name);
		}
	}

}
