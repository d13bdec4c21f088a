/*
 * Helpers for the asset search portlets. getDates computes the first and last day of a requested
 * month for a resource request. isSearch decides from request parameters whether the user
 * submitted any search criterion. getVocabulary finds a vocabulary by UUID in the current site or,
 * failing that, in the company group. The methods share no state apart from the logger.
 */
package as.asac.asset.search.portlet.util;

import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.portlet.PortletRequest;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

public class AssetSearchUtil {

	private static Log _log = LogFactoryUtil.getLog(AssetSearchUtil.class);
	
	/**
	 * Returns JSON with startDate and endDate as dd/MM/yyyy strings that span a whole month,
	 * computed in the user's locale and time zone taken from the theme display.
	 */
	public static JSONObject getDates(ResourceRequest resourceRequest,ResourceResponse resourceResponse) {

		// Retrieve theme display
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		Locale locale = themeDisplay.getLocale();
		TimeZone timeZone = themeDisplay.getTimeZone();
		// The current moment, used to pick the month when no valid month and year are sent.
		Date defaultDate = CalendarFactoryUtil.getCalendar(timeZone, locale).getTime();
		
		Calendar startCal = CalendarFactoryUtil.getCalendar(timeZone, locale);
		Calendar endCal = CalendarFactoryUtil.getCalendar(timeZone, locale);
		
		DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy", locale,timeZone);
		
		// BeginMonth and BeginYear are the resource params
		int beginMonth = ParamUtil.getInteger(resourceRequest, "beginMonth");
		int beginYear = ParamUtil.getInteger(resourceRequest, "beginYear");
		
		if (_log.isDebugEnabled()) {
			_log.debug("beginMonth: "+beginMonth);
			_log.debug("beginYear: "+beginYear);
		}
				
		// Validator.isNull treats a long of 0 as null, so a missing or zero month or year falls
		// back to the current month.
		if(! (Validator.isNull((long)beginMonth) || Validator.isNull((long)beginYear))){
			// Request months are 1-based while Calendar months are 0-based, so beginMonth 2
			// becomes 1.
			beginMonth -= 1;
			
			startCal.set(Calendar.DAY_OF_MONTH, 1);
			startCal.set(Calendar.MONTH, beginMonth);
			startCal.set(Calendar.YEAR, beginYear);
			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);

			// Start from day 1 so the current day cannot roll the month over
			endCal.set(Calendar.DAY_OF_MONTH, 1);
			endCal.set(Calendar.MONTH, beginMonth);
			endCal.set(Calendar.YEAR, beginYear);
			// With month and year already fixed, getActualMaximum gives that month's length, for
			// example 29 for February in a leap year.
			endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
			endCal.set(Calendar.HOUR_OF_DAY, 0);
			endCal.set(Calendar.MINUTE, 0);
			endCal.set(Calendar.SECOND, 0);
			endCal.set(Calendar.MILLISECOND, 0);			
			
			// Moving to the next midnight and back one millisecond ends at 23:59:59.999 of the
			// last day; only the date part reaches the JSON.
			endCal.add(Calendar.DAY_OF_MONTH, 1);
			endCal.add(Calendar.MILLISECOND, -1);
			
		}else{
			// Fallback: the same month bounds, computed for the current month in the user's time
			// zone.
			startCal.setTime(defaultDate);
			startCal.set(Calendar.HOUR_OF_DAY, 0);
			startCal.set(Calendar.MINUTE, 0);
			startCal.set(Calendar.SECOND, 0);
			startCal.set(Calendar.MILLISECOND, 0);
			// Day 1 is set last here, which is harmless because the month already comes from the
			// current date.
			startCal.set(Calendar.DAY_OF_MONTH, 1);
			
			endCal.setTime(defaultDate);
			endCal.set(Calendar.HOUR_OF_DAY, 0);
			endCal.set(Calendar.MINUTE, 0);
			endCal.set(Calendar.SECOND, 0);
			endCal.set(Calendar.MILLISECOND, 0);			
			endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
			
			endCal.add(Calendar.DAY_OF_MONTH, 1);
			endCal.add(Calendar.MILLISECOND, -1);
		}
		
		
	    Date startDate = startCal.getTime();
	    Date endDate = endCal.getTime();
		
		if (_log.isDebugEnabled()) {
			_log.debug("startDate: "+dateFormat.format(startDate));
			_log.debug("endDate: "+dateFormat.format(endDate));
		}
		
		JSONObject resultJsonObject = JSONFactoryUtil.createJSONObject();
		
        resultJsonObject.put("startDate", dateFormat.format(startDate));
        resultJsonObject.put("endDate", dateFormat.format(endDate));
        
		return resultJsonObject;
	}
	
	public static boolean isSearch(PortletRequest request) {
		
		// Parses date parameters in dd/MM/yyyy form, the same pattern getDates produces.
		DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy");
		
		long[] categoryIds = GetterUtil.getLongValues(ParamUtil.getParameterValues(request, "categoryIds"));
		String searchText = ParamUtil.getString(request,"searchText");
		// A missing or unparseable date yields null.
		Date startDate = ParamUtil.get(request, "startDate", dateFormat, null);
		Date endDate = ParamUtil.get(request, "endDate", dateFormat, null);
		
		// True when text is entered, any category is chosen, or both dates are given; a single
		// date on its own does not count as a search.
		return (
				Validator.isNotNull(searchText) 
				|| ! ArrayUtil.isEmpty(categoryIds) 
				|| (Validator.isNotNull(startDate) && Validator.isNotNull(endDate))
		);
				
	}
	
	/**
	 * Looks in the current scope group first, then in the company group, and returns null if
	 * neither holds a vocabulary with this UUID.
	 */
	public static AssetVocabulary getVocabulary(String uuid, ThemeDisplay themeDisplay){

		AssetVocabulary assetVocabulary = AssetVocabularyLocalServiceUtil.fetchAssetVocabularyByUuidAndGroupId(uuid, themeDisplay.getScopeGroupId());
		
		if(Validator.isNull(assetVocabulary)){
			assetVocabulary = AssetVocabularyLocalServiceUtil.fetchAssetVocabularyByUuidAndGroupId(uuid, themeDisplay.getCompanyGroupId());
		}
		
		return assetVocabulary;
	}
}
