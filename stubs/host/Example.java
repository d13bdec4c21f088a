/**
 * Stand-in of the Liferay host: plays the portal for every job of the module on one request and
 * the content read from a .properties file (format: stubs/example.properties).
 */
package host;

import as.asac.asset.search.comparators.AssetCategoryOrderByPriority;
import as.asac.asset.search.portlet.util.AssetSearchUtil;
import as.asac.asset.search.portlet.util.JournalArticleUtil;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.journal.model.JournalArticle;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.StringUtil;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.portlet.PortletPreferences;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;

/**
 * Reads the .properties file named by the first argument and turns its keys into Host data:
 * vocabulary., category. and article. entries fill Host's maps by the id after the first dot,
 * category priorities go to Host.priorities, and each param. entry becomes a request parameter.
 * Between Host.start and Host.stop it then runs the configuration action registered for
 * param.portletResource and prints the preferences it stored, the AssetSearchUtil results, the
 * categories sorted by priority and, only when startDate and endDate are both given, the matching
 * articles page and their grouping by day.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();

		try (Reader reader = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}

		// Logged errors on one line each, without their stack traces
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");

		Host.start();

		try {
			_run(properties);
		}
		finally {
			Host.stop();
		}
	}

	private static void _run(Properties properties) throws Exception {
		List<String> parameters = new ArrayList<>();

		for (String key : properties.stringPropertyNames()) {
			String[] keyParts = key.split("\\.", 2);
			String[] values = properties.getProperty(key).split(",", -1);
			long id = GetterUtil.getLong(keyParts[keyParts.length - 1]);

			if (keyParts[0].equals("param")) {
				parameters.add(keyParts[1]);
				parameters.add(properties.getProperty(key));
			}
			else if (keyParts[0].equals("vocabulary")) {
				Host.vocabularies.put(id, Host.model(AssetVocabulary.class, "PrimaryKey", id, "VocabularyId", id,
					"Uuid", values[0], "GroupId", GetterUtil.getLong(values[1]), "Name", values[2]));
			}
			else if (keyParts[0].equals("category")) {
				Host.categories.put(id, Host.model(AssetCategory.class, "PrimaryKey", id, "CategoryId", id,
					"Name", values[0]));

				if (values.length > 1) {
					Host.priorities.put(id, values[1]);
				}
			}
			else if (keyParts[0].equals("article")) {
				Host.articles.put(id, Host.model(JournalArticle.class, "PrimaryKey", id, "Id", id,
					"CompanyId", GetterUtil.getLong(values[0]), "GroupId", GetterUtil.getLong(values[1]),
					"DDMStructureKey", values[2], "DisplayDate", Date.from(Instant.parse(values[3])),
					"Status", GetterUtil.getInteger(values[4])));
			}
		}

		Locale locale = Locale.forLanguageTag(properties.getProperty("locale").replace('_', '-'));
		TimeZone timeZone = TimeZone.getTimeZone(properties.getProperty("timeZone"));
		ThemeDisplay themeDisplay = Host.themeDisplay(locale, timeZone,
			GetterUtil.getLong(properties.getProperty("companyId")),
			GetterUtil.getLong(properties.getProperty("companyGroupId")),
			GetterUtil.getLong(properties.getProperty("scopeGroupId")));

		// Configuration: the portal calls the configuration action registered for the configured portlet

		String[] request = parameters.toArray(new String[0]);
		String portletResource = properties.getProperty("param.portletResource");
		ConfigurationAction configurationAction = Host.configurationAction(portletResource);

		if (configurationAction == null) {
			System.out.println("no configuration action is registered for " + portletResource);
		}
		else {
			// Unlike the portal, which hands the action the portlet's own PortletConfig, this
			// passes an empty MockPortletConfig with none of its init parameters.
			configurationAction.processAction(new MockPortletConfig(),
				Host.request(new MockActionRequest(), themeDisplay, request), new MockActionResponse());

			System.out.println(configurationAction.getClass().getSimpleName() + " stored in " + portletResource + ":");

			PortletPreferences portletPreferences = Host.preferences(portletResource);

			for (String name : new TreeMap<>(portletPreferences.getMap()).keySet()) {
				System.out.println("  " + name + " = " + String.join(",", portletPreferences.getValues(name, null)));
			}
		}

		// Month dates, search detection and vocabulary lookup

		System.out.println("getDates: " + AssetSearchUtil.getDates(
			Host.request(new MockResourceRequest(), themeDisplay, request), new MockResourceResponse()));

		MockRenderRequest renderRequest = Host.request(new MockRenderRequest(), themeDisplay, request);

		System.out.println("isSearch: " + AssetSearchUtil.isSearch(renderRequest));
		System.out.println("getVocabulary(" + properties.getProperty("vocabularyUuid") + "): " +
			AssetSearchUtil.getVocabulary(properties.getProperty("vocabularyUuid"), themeDisplay));

		// Category order

		List<AssetCategory> categories = new ArrayList<>();

		for (long categoryId : GetterUtil.getLongValues(StringUtil.split(properties.getProperty("param.categoryIds")))) {
			categories.add(Host.categories.get(categoryId));
		}

		categories.sort(new AssetCategoryOrderByPriority());

		System.out.println("categories by priority:");

		for (AssetCategory category : categories) {
			System.out.println("  " + category.getName() + " " + Host.priorities.getOrDefault(category.getCategoryId(), "none"));
		}

		// Web content: the articles between startDate and endDate, read in the user's time zone

		if (renderRequest.getParameter("startDate") == null || renderRequest.getParameter("endDate") == null) {
			System.out.println("no startDate and endDate: no articles searched");

			return;
		}

		DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy", locale, timeZone);
		Date startDate = dateFormat.parse(renderRequest.getParameter("startDate"));
		Date endDate = dateFormat.parse(renderRequest.getParameter("endDate"));
		String structureKey = properties.getProperty("structureKey");

		List<JournalArticle> journalArticles = JournalArticleUtil.findByDatesAndStructureId(renderRequest,
			startDate, endDate, structureKey, GetterUtil.getInteger(properties.getProperty("start")),
			GetterUtil.getInteger(properties.getProperty("end")));

		System.out.println("articles of " + structureKey + " (count " + JournalArticleUtil.findByDatesAndStructureIdCount(
			renderRequest, startDate, endDate, structureKey) + "), page " + properties.getProperty("start") + ".." +
			properties.getProperty("end") + ":");

		for (JournalArticle journalArticle : journalArticles) {
			System.out.println("  " + journalArticle.getId() + " " + journalArticle.getDisplayDate().toInstant());
		}

		System.out.println("articles by day (" + timeZone.getID() + "):");

		for (Map.Entry<Integer, Set<JournalArticle>> day : new TreeMap<>(JournalArticleUtil.getArticlesCalendar(
				journalArticles, CalendarFactoryUtil.getCalendar(timeZone, locale))).entrySet()) {

			System.out.println("  " + day.getKey() + ": " +
				day.getValue().stream().map(JournalArticle::getId).sorted().collect(Collectors.toList()));
		}
	}

}
