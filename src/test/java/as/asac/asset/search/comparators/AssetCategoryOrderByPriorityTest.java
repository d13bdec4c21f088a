/*
 * Checks that AssetCategoryOrderByPriority sorts categories by ascending numeric priority, and
 * that a category without a priority property sorts as zero.
 */
package as.asac.asset.search.comparators;

import static org.junit.Assert.assertEquals;

import com.liferay.asset.kernel.model.AssetCategory;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class AssetCategoryOrderByPriorityTest {

	@Test
	public void sortsByPriorityWithMissingPriorityAsZero() throws Exception {
		Host.start();
		Host.priorities.put(1L, "10");
		Host.priorities.put(3L, "-1");
		Host.priorities.put(4L, "9");

		List<AssetCategory> categories = new ArrayList<>();

		for (long categoryId = 1; categoryId <= 4; categoryId++) {
			categories.add(Host.model(AssetCategory.class, "CategoryId", categoryId));
		}

		categories.sort(new AssetCategoryOrderByPriority());

		// Priorities 1→10, 2→none (so 0), 3→-1 and 4→9 give -1, 0, 9, 10; 10 landing after 9 shows
		// the values compare as numbers, not as strings.
		assertEquals(Arrays.asList(3L, 2L, 4L, 1L),
			categories.stream().map(AssetCategory::getCategoryId).collect(Collectors.toList()));
	}

}
