/*
 * Orders asset categories by an integer read from each category's "priority" property, lowest
 * first, so a standard sort can rank category lists.
 */
package as.asac.asset.search.comparators;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetCategoryProperty;
import com.liferay.asset.kernel.service.AssetCategoryPropertyLocalServiceUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;

import java.util.Comparator;

/**
 * Holds no per-call state, but each compare makes two property lookups, so sorting a list of
 * categories triggers many service calls.
 */
public class AssetCategoryOrderByPriority implements Comparator<AssetCategory> {

	private Log _log = LogFactoryUtil.getLog(AssetCategoryOrderByPriority.class);
	
	@Override
	public int compare(AssetCategory assetCategory1, AssetCategory assetCategory2) {

		int priority1 = 0;
		int priority2 = 0;
		
		// If a lookup throws, the error is logged and that priority stays 0, so such a category
		// sorts as priority 0.
		try {
			
			// Category 1
			AssetCategoryProperty assetCategoryProperty1 = AssetCategoryPropertyLocalServiceUtil.getCategoryProperty(assetCategory1.getCategoryId(),"priority");			
			// GetterUtil.getInteger yields 0 when the value does not parse as an integer, so a
			// value such as "high" counts as priority 0.
			priority1 = GetterUtil.getInteger(assetCategoryProperty1.getValue());	
		} catch (Exception e) {
			_log.error(e);
		}
		try {

			// Category 2
			AssetCategoryProperty assetCategoryProperty2 = AssetCategoryPropertyLocalServiceUtil.getCategoryProperty(assetCategory2.getCategoryId(),"priority");			
			priority2 = GetterUtil.getInteger(assetCategoryProperty2.getValue());				
			
			
		} catch (Exception e) {
			_log.error(e);
		}
		

		
        // A negative result puts category 1 first: priorities 1 and 3 give -2, so the order is
        // ascending.
        return priority1 - priority2;
	}

}
