/*
 * Names the two asset search portlets; components bind to them through these strings.
 */
package as.asac.asset.search.constants;

public class AssetSearchPortletKeys {
	
	public static final String ASSETSEARCH = "as_asac_asset_search_AssetSearchPortlet";
	
	public static final String ASSETSEARCH_INSTANCE = "as_asac_asset_search_AssetSearchInstancePortlet";
}
