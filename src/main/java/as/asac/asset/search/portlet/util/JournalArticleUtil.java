/*
 * Queries approved web content articles of one structure by display date range for the current
 * site, both as a page of results and as a total count, and groups a list of articles by day of
 * month. The list and count methods build the same fixed criteria from the render request's theme
 * display, so a page and the count describe the same result set. Any change to one set of criteria
 * must be made in the other. getArticlesCalendar works on whatever list the caller passes.
 */
package as.asac.asset.search.portlet.util;

import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.model.JournalArticleConstants;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.journal.util.comparator.ArticleDisplayDateComparator;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.StringPool;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.RenderRequest;

public class JournalArticleUtil {

	private static Log _log = LogFactoryUtil.getLog(JournalArticleUtil.class);
	
	/**
	 * Returns articles of the given structure key whose display date lies between displayDateGT
	 * and displayDateLT. start and end are result positions in the usual Liferay range style, for
	 * example 0 and 20 for the first twenty.
	 */
	public static List<JournalArticle> findByDatesAndStructureId(RenderRequest renderRequest, Date displayDateGT, Date displayDateLT, String ddmStructureKey,int start, int end) {
		
    		ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
    		
    	    long companyId = themeDisplay.getCompanyId();
    	    long groupId = themeDisplay.getScopeGroupId();
    	    
    	    // Folders, keywords, version, template key and review date are passed empty or null,
    	    // so group, structure, display dates and approved status narrow the search.
    	    List<Long> folderIds = Collections.emptyList();
    	    
    	    String keywords = StringPool.BLANK;
    	    Double version = null;
    	    String ddmTemplateKey = StringPool.BLANK;
    	    
    	    int status = WorkflowConstants.STATUS_APPROVED;
    	    Date reviewDate = null;
    	    long classNameId = JournalArticleConstants.CLASSNAME_ID_DEFAULT;
    	    
    	    // The argument true selects ascending display date, so earlier articles come first.
    	    OrderByComparator<JournalArticle> obc = new ArticleDisplayDateComparator(true);
    	    
    	    
    	    if (_log.isDebugEnabled()) {
    	    		_log.debug("companyId: "+ companyId);
    	    		_log.debug("groupId: "+ groupId);
    	    		_log.debug("folderIds: "+ folderIds);
    	    		_log.debug("classNameId: "+ classNameId);
    	    		_log.debug("keywords: "+ keywords);
    	    		_log.debug("version: "+ version);
    	    		_log.debug("ddmStructureKey: "+ ddmStructureKey);
    	    		_log.debug("ddmTemplateKey: "+ ddmTemplateKey);
    	    		_log.debug("displayDateGT: "+ displayDateGT);
    	    		_log.debug("displayDateLT: "+ displayDateLT);
    	    		_log.debug("status: "+ status);
    	    		_log.debug("reviewDate: "+ reviewDate);
    	    		_log.debug("start: "+ start);
    	    		_log.debug("end: "+ end);
    	    }
    	    
    	    List<JournalArticle> journalArticles = JournalArticleLocalServiceUtil.search(companyId, groupId,folderIds, classNameId, keywords, version, ddmStructureKey,ddmTemplateKey, displayDateGT, displayDateLT, status,reviewDate, start, end, obc);
    	    
    		return journalArticles;
    	}

	/**
	 * Counts the articles the list method would return with no range limit; its arguments must
	 * match that call for paging to line up.
	 */
	public static int findByDatesAndStructureIdCount(RenderRequest renderRequest, Date displayDateGT, Date displayDateLT, String ddmStructureKey) {
		
		ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
	    long companyId = themeDisplay.getCompanyId();
	    long groupId = themeDisplay.getScopeGroupId();
	    
	    List<Long> folderIds = Collections.emptyList();
	    
	    String keywords = StringPool.BLANK;
	    Double version = null;
	    String ddmTemplateKey = StringPool.BLANK;
	    
	    int status = WorkflowConstants.STATUS_APPROVED;
	    Date reviewDate = null;
	    long classNameId = JournalArticleConstants.CLASSNAME_ID_DEFAULT;
	    
	    if (_log.isDebugEnabled()) {
	    		_log.debug("companyId: "+ companyId);
	    		_log.debug("groupId: "+ groupId);
	    		_log.debug("folderIds: "+ folderIds);
	    		_log.debug("classNameId: "+ classNameId);
	    		_log.debug("keywords: "+ keywords);
	    		_log.debug("version: "+ version);
	    		_log.debug("ddmStructureKey: "+ ddmStructureKey);
	    		_log.debug("ddmTemplateKey: "+ ddmTemplateKey);
	    		_log.debug("displayDateGT: "+ displayDateGT);
	    		_log.debug("displayDateLT: "+ displayDateLT);
	    		_log.debug("status: "+ status);
	    		_log.debug("reviewDate: "+ reviewDate);
	    }
	    
	    // Uses the same criteria as the list query, without ordering or a range.
	    int count = JournalArticleLocalServiceUtil.searchCount(companyId, groupId,folderIds, classNameId, keywords, version, ddmStructureKey,ddmTemplateKey, displayDateGT, displayDateLT, status,reviewDate);
	    
	
	
		return count;
	}

	/**
	 * Maps day of month (1 to 31) to the articles whose display date falls on it. Days with no
	 * article have no key, and an empty list gives an empty map.
	 */
	public static Map<Integer, Set<JournalArticle>> getArticlesCalendar(List<JournalArticle> articles, Calendar cal) {
		
		Map<Integer, Set<JournalArticle>> data = new HashMap<>();
		
		for (JournalArticle article : articles) {
			
			Date displayDate = article.getDisplayDate();
			
			// Moves the caller's calendar, so after the call it holds the last article's display
			// date; the calendar's time zone decides which day an article falls on.
			cal.setTime(displayDate);
			
			// Only the day number is used, so articles from different months that share a day
			// number end up in one set; the list needs to cover a single month.
			int day = cal.get(Calendar.DAY_OF_MONTH);
			
			if (data.containsKey(day)) 
				data.get(day).add(article);
			
			else {
				
				Set<JournalArticle> articlesDay = new HashSet<>();
				articlesDay.add(article);
				data.put(day, articlesDay);
			}
		}
		
		return data;
	}

}
