/*
 * Tests app-level helpers directly rather than through screens: the FinalDb local database behind
 * cart and collect data, request signing in DPHttpUtils, and DPJsonHelper's defaults together with
 * two response parsers that use it. The Robolectric runner supplies the application context that
 * DPDatabase needs. It does not extend AppTest, so no store or login is set up.
 */
package com.dravelia.buyer;

import com.dravelia.buyer.datamodel.DPDBModelForCollectGoods;
import com.dravelia.buyer.datamodel.DPScartModel;
import com.dravelia.buyer.datarequest.DPSelectionResponse;
import com.dravelia.buyer.datarequest.DPVersionResponse;
import com.dravelia.buyer.finaltool.db.FinalDb;
import com.dravelia.buyer.finaltool.http.AjaxParams;
import com.dravelia.buyer.util.DPDatabase;
import com.dravelia.buyer.util.DPHttpUtils;
import com.dravelia.buyer.util.DPJsonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Core rules the screens rest on: the local database, request signing and JSON defaults. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void finalDbSavesFindsUpdatesAndDeletesByWhere() {
		FinalDb db = DPDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.save(scart("1", "s1", "[a]"));
		db.save(scart("1", "s2", "[b]"));
		// Three rows, two of them for user "1".
		db.save(scart("2", "s1", "[c]"));
		assertEquals(2, db.findAllByWhere(DPScartModel.class, "userId = '1'").size());

		// as the cart does: only the set field is written to the rows the where names
		DPScartModel update = new DPScartModel();
		update.setScartInfos("[a2]");
		// Only the field set on the model is written, and only to rows matching the where clause.
		// Other users' rows and user "1"'s other shop keep their values.
		db.update(update, "userId = '1' and shopId = 's1'");
		List<DPScartModel> mine = db.findAllByWhere(DPScartModel.class, "userId = '1' and shopId = 's1'");
		assertEquals(1, mine.size());
		assertEquals("[a2]", mine.get(0).getScartInfos());
		assertEquals("[c]", db.findAllByWhere(DPScartModel.class, "userId = '2'").get(0).getScartInfos());
		// User "1"'s s2 row still holds its own value.
		assertEquals(1, db.findAllByWhere(DPScartModel.class, "userId = '1' and scartInfos = '[b]'").size());

		// The where clause limits the delete to user "1", so user "2"'s row survives.
		db.deleteByWhere(DPScartModel.class, "userId = '1'");
		assertTrue(db.findAllByWhere(DPScartModel.class, "userId = '1'").isEmpty());
		assertEquals(1, db.findAllByWhere(DPScartModel.class, "userId = '2'").size());

		// the goods detail screen's collect toggle: saved, found by where, deleted from its named table
		db.save(new DPDBModelForCollectGoods("icon", "雪纺长袖衬衫", "g2", "1"));
		DPDBModelForCollectGoods collected = db.findAllByWhere(DPDBModelForCollectGoods.class, "goodId = 'g2' and userId='1'").get(0);
		assertEquals("雪纺长袖衬衫", collected.getGoodName());
		// deleteTableByWhere takes the table name explicitly. The name here is the model's package
		// and class name joined by underscores.
		db.deleteTableByWhere(DPDBModelForCollectGoods.class, "com_dravelia_buyer_datamodel_DPDBModelForCollectGoods",
				"goodId = 'g2' and userId='1'");
		assertTrue(db.findAllByWhere(DPDBModelForCollectGoods.class, "goodId = 'g2'").isEmpty());
	}

	private static DPScartModel scart(String userId, String shopId, String infos) {
		DPScartModel model = new DPScartModel();
		model.setUserId(userId);
		model.setShopId(shopId);
		model.setScartInfos(infos);
		return model;
	}

	@Test
	public void signIsMd5OfTheSortedFieldsAndTheSecret() throws Exception {
		AjaxParams params = new AjaxParams();
		params.put("cmd", "selectionGoods");
		params.put("type", "new");
		params.put("page", "1");
		params.put("pageSize", "12");
		AjaxParams sent = DPHttpUtils.getSortAjarParams(DPHttpUtils.ajaxParamsToArray(params), params, DPHttpUtils.JSON);
		String sorted = "appKey=YOUR_APP_KEY&cmd=selectionGoods&fmt=json&page=1&pageSize=12&type=new";
		// %032x pads the digest to 32 hex digits, since a digest starting with zero bytes would
		// otherwise print shorter.
		String expected = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest((sorted + "YOUR_APP_SECRET").getBytes(StandardCharsets.UTF_8))));
		assertEquals("cmd=selectionGoods&type=new&page=1&pageSize=12&appKey=YOUR_APP_KEY&fmt=json&sign=" + expected,
				sent.toString());
	}

	@Test
	public void jsonHelperDefaultsForAbsentKeys() throws Exception {
		JSONObject empty = new JSONObject("{\"nothing\":null}");
		// An explicit JSON null and an absent key both read as "".
		assertEquals("", DPJsonHelper.jsonToString(empty, "nothing"));
		assertEquals("", DPJsonHelper.jsonToString(empty, "absent"));
		assertEquals(0, DPJsonHelper.jsonToInt(empty, "absent"));
		assertNull(DPJsonHelper.getSubObject(empty, "absent"));
		assertNull(DPJsonHelper.getSubArrayObject(empty, "absent"));
		// A null object also gives "" instead of throwing.
		assertEquals("", DPJsonHelper.jsonToString(null, "absent"));

		// the parse code on a reply without those keys
		DPVersionResponse version = new DPVersionResponse("{\"status\":\"success\",\"code\":0,\"result\":{}}");
		assertEquals("", version.getLastVersion());
		assertEquals(0, version.getFlag());
		DPSelectionResponse selection = new DPSelectionResponse("{\"status\":\"success\",\"code\":0,\"result\":{}}");
		assertEquals(0, selection.getTotal());
		assertTrue(selection.getSelectionItemModels().isEmpty());
	}
}
