/*
 * Checks JournalArticleUtil's article search and its grouping by day against Host's in-memory
 * articles. The search must keep articles of the request's company and scope group with status 0,
 * the given structure key and a display date strictly between the bounds. It must order them
 * oldest first and page them by start and end, and the count must agree with the search.
 * getArticlesCalendar must key each article by its day of month in the calendar's time zone.
 */
package as.asac.asset.search.portlet.util;

import static org.junit.Assert.assertEquals;

import com.liferay.journal.model.JournalArticle;

import host.Host;

import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class JournalArticleUtilTest {

	@Test
	public void findsApprovedArticlesOfGroupAndStructureInsideBoundsOldestFirst() throws Exception {
		Host.start();
		// Host's maps are static, so articles left by other tests are removed before these are
		// added.
		Host.articles.clear();

		// Only 1 to 3 match: 4 has status 2, 5 is in group 30, 6 in company 2, 7 has structure
		// NEWS, 8 sits exactly on the lower bound and 9 falls after the upper one.
		_article(1, 1, 20, "EVENT", "2024-02-10T10:00:00Z", 0);
		_article(2, 1, 20, "EVENT", "2024-02-05T10:00:00Z", 0);
		_article(3, 1, 20, "EVENT", "2024-02-20T10:00:00Z", 0);
		_article(4, 1, 20, "EVENT", "2024-02-11T10:00:00Z", 2);
		_article(5, 1, 30, "EVENT", "2024-02-11T10:00:00Z", 0);
		_article(6, 2, 20, "EVENT", "2024-02-11T10:00:00Z", 0);
		_article(7, 1, 20, "NEWS", "2024-02-11T10:00:00Z", 0);
		_article(8, 1, 20, "EVENT", "2024-02-01T00:00:00Z", 0);
		_article(9, 1, 20, "EVENT", "2024-03-01T10:00:00Z", 0);

		MockRenderRequest request = Host.request(new MockRenderRequest(),
			Host.themeDisplay(Locale.US, TimeZone.getTimeZone("UTC"), 1, 10, 20));
		Date displayDateGT = _date("2024-02-01T00:00:00Z");
		Date displayDateLT = _date("2024-03-01T00:00:00Z");

		// The matches ordered by date are 2 (5th), 1 (10th) and 3 (20th); start 0 and end 2 give
		// the first two, and start 1 and end 3 give the last two.
		assertEquals(Arrays.asList(2L, 1L), _ids(JournalArticleUtil.findByDatesAndStructureId(
			request, displayDateGT, displayDateLT, "EVENT", 0, 2)));
		assertEquals(Arrays.asList(1L, 3L), _ids(JournalArticleUtil.findByDatesAndStructureId(
			request, displayDateGT, displayDateLT, "EVENT", 1, 3)));
		assertEquals(3, JournalArticleUtil.findByDatesAndStructureIdCount(
			request, displayDateGT, displayDateLT, "EVENT"));
	}

	@Test
	public void getArticlesCalendarGroupsByDayInTheCalendarTimeZone() {
		// 23:30 UTC on the 14th is 00:30 on the 15th in Madrid, which is UTC+1 in February, while
		// 10:00 UTC stays on the 14th.
		JournalArticle late = _article(1, 1, 20, "EVENT", "2024-02-14T23:30:00Z", 0);
		JournalArticle early = _article(2, 1, 20, "EVENT", "2024-02-14T10:00:00Z", 0);

		// The third entry repeats article 1, yet each day set keeps a single article, because Host
		// models are equal and hash alike by primary key.
		Map<Integer, Set<JournalArticle>> days = JournalArticleUtil.getArticlesCalendar(Arrays.asList(
			late, early, _article(1, 1, 20, "EVENT", "2024-02-14T23:30:00Z", 0)),
			Calendar.getInstance(TimeZone.getTimeZone("Europe/Madrid")));

		assertEquals(Collections.singleton(early), days.get(14));
		assertEquals(Collections.singleton(late), days.get(15));
	}

	private JournalArticle _article(long id, long companyId, long groupId, String ddmStructureKey, String displayDate,
			int status) {

		JournalArticle article = Host.model(JournalArticle.class, "PrimaryKey", id, "Id", id, "CompanyId", companyId,
			"GroupId", groupId, "DDMStructureKey", ddmStructureKey, "DisplayDate", _date(displayDate), "Status", status);

		Host.articles.put(id, article);

		return article;
	}

	private Date _date(String instant) {
		return Date.from(Instant.parse(instant));
	}

	private List<Long> _ids(List<JournalArticle> articles) {
		return articles.stream().map(JournalArticle::getId).collect(Collectors.toList());
	}

}
