/*
 * Tests AssetSearchUtil against Host with a Spanish theme display in the Madrid time zone, company
 * 1, company group 10 and scope group 20. getDates must give the first and last day of the
 * requested month as dd/MM/yyyy, and the current month when no month is sent. isSearch must report
 * a search only for text, categories or two well-formed dates. getVocabulary must prefer the scope
 * group over the company group.
 */
package as.asac.asset.search.portlet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import host.Host;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockResourceRequest;

public class AssetSearchUtilTest {

	@Before
	public void setUp() throws Exception {
		Host.start();

		_themeDisplay = Host.themeDisplay(new Locale("es", "ES"), _madrid, 1, 10, 20);
	}

	@Test
	public void getDatesGivesFirstAndLastDayOfTheMonth() {
		// 2024 is a leap year, so February ends on the 29th.
		_assertDates("01/02/2024", "29/02/2024", "beginMonth", "2", "beginYear", "2024");
		_assertDates("01/12/2023", "31/12/2023", "beginMonth", "12", "beginYear", "2023");
	}

	@Test
	public void getDatesWithoutMonthGivesTheCurrentMonth() {
		Calendar now = Calendar.getInstance(_madrid);
		// The expected month comes from the clock in Madrid at test time, so the assertion also
		// shows that a beginYear sent without beginMonth does not fix the year.
		String month = String.format("/%02d/%d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));

		_assertDates("01" + month, now.getActualMaximum(Calendar.DAY_OF_MONTH) + month, "beginYear", "2024");
	}

	@Test
	public void isSearchNeedsTextCategoryOrBothDates() {
		assertTrue(_isSearch("searchText", "music"));
		assertTrue(_isSearch("categoryIds", "31"));
		assertTrue(_isSearch("startDate", "01/02/2024", "endDate", "29/02/2024"));
		assertFalse(_isSearch("startDate", "01/02/2024"));
		// Empty values count as absent.
		assertFalse(_isSearch("searchText", "", "categoryIds", "", "startDate", "", "endDate", ""));
		// A start date in another format makes the date pair unusable, even though the end date is
		// valid.
		assertFalse(_isSearch("startDate", "2024-02-01", "endDate", "29/02/2024"));
	}

	@Test
	public void getVocabularyLooksInScopeGroupThenCompanyGroup() {
		// "a" exists in scope group 20 and company group 10, "b" only in the company group, and
		// "c" only in group 30, which is neither, so "c" gives null.
		AssetVocabulary scoped = _vocabulary(1, "a", 20);

		_vocabulary(2, "a", 10);

		AssetVocabulary shared = _vocabulary(3, "b", 10);

		_vocabulary(4, "c", 30);

		assertEquals(scoped, AssetSearchUtil.getVocabulary("a", _themeDisplay));
		assertEquals(shared, AssetSearchUtil.getVocabulary("b", _themeDisplay));
		assertNull(AssetSearchUtil.getVocabulary("c", _themeDisplay));
	}

	private void _assertDates(String startDate, String endDate, String... parameters) {
		JSONObject dates = AssetSearchUtil.getDates(Host.request(new MockResourceRequest(), _themeDisplay, parameters), null);

		assertEquals(startDate, dates.getString("startDate"));
		assertEquals(endDate, dates.getString("endDate"));
	}

	private boolean _isSearch(String... parameters) {
		return AssetSearchUtil.isSearch(Host.request(new MockRenderRequest(), _themeDisplay, parameters));
	}

	private AssetVocabulary _vocabulary(long id, String uuid, long groupId) {
		AssetVocabulary vocabulary = Host.model(AssetVocabulary.class, "PrimaryKey", id, "Uuid", uuid, "GroupId", groupId);

		Host.vocabularies.put(id, vocabulary);

		return vocabulary;
	}

	private final TimeZone _madrid = TimeZone.getTimeZone("Europe/Madrid");
	private ThemeDisplay _themeDisplay;

}
