/*
 * Runs the DbUtils ORM against a real SQLite database under Robolectric. The tests cover how
 * entity keys are chosen, partial updates and deletes, Selector and WhereBuilder queries with
 * nested OR and quoted values, and an annotated table through saveOrUpdate and a version upgrade.
 * Each test opens its own database file in one shared folder, so the tests cannot see each other's
 * rows.
 */
package com.dorratra.androidfwk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.db.sqlite.Selector;
import com.dorratra.androidfwk.db.sqlite.WhereBuilder;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The ORM the IM recent-conversation list and the module configuration rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DLApplication.class)
public class DbUtilsTest {

	private Context context;
	private String dir;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// All databases go under the app's files folder in a db subfolder, with a separate file
		// name per test.
		dir = context.getFilesDir().getAbsolutePath() + "/db/";
	}

	/**
	 * Remote user id and user id get the same value, so lookups by either column find the same
	 * message.
	 */
	private static DLIMMessage message(String remoteUser, String msgId, String content, int fromSystemNo) {
		DLIMMessage m = new DLIMMessage();
		m.setDbRemoteUserID(remoteUser);
		m.setUserId(remoteUser);
		m.setMsgId(msgId);
		m.setContent(content);
		m.setTime("2024-01-02 10:00:00");
		m.setFromsystemno(fromSystemNo);
		return m;
	}

	/** One row per remote user: the base class's id wins over DLIMMessage's own @Id on msgId. */
	@Test
	public void recentConversationKeyedByRemoteUserUpdatesOnlyListedColumns() {
		DbUtils db = DbUtils.create(context, dir, "im.db", 7, null);
		DLIMMessage first = message("u1", "10", "hello", 3);
		first.setUnReadedCount(2);
		first.setReaded(true);
		db.save(first);

		DLIMMessage next = message("u1", "11", "again", 3);
		next.setHaveDelete(true);
		next.setTalkingNow(true);
		// The row is found by the remote user id "u1", not by the message id "10", which shows
		// which field is the key.
		assertTrue(db.findById(DLIMMessage.class, "u1") != null);
		// Only the two named columns are written, so content and message id change while the
		// unread count and read flag keep their saved values, and the delete flag set only on next
		// stays false.
		db.update(next, "db_im_content", "db_msg_id");

		List<DLIMMessage> all = db.findAll(DLIMMessage.class);
		assertEquals(1, all.size());
		DLIMMessage stored = all.get(0);
		assertEquals("again", stored.getContent());
		assertEquals("11", stored.getMsgId());
		assertEquals(2, stored.getUnReadedCount());
		assertTrue(stored.isReaded());
		assertEquals(false, stored.isHaveDelete());

		db.delete(stored);
		// Once the row is deleted by its key, a lookup by "u1" returns null.
		assertNull(db.findById(DLIMMessage.class, "u1"));
	}

	/** The DLOAORMUtil query: user AND (from-system OR to-system), values bound as parameters. */
	@Test
	public void selectorWithNestedWhereAndQuotedValues() {
		DbUtils db = DbUtils.create(context, dir, "im2.db", 1, null);
		db.save(message("u1", "1", "a", 3));
		db.save(message("u2", "2", "b", 0));
		DLIMMessage quoted = message("o'hara", "3", "c", 0);
		quoted.setTosystemno(3);
		db.save(quoted);

		// The from-3 OR to-3 pair is grouped, so AND applies to both: u1 matches through from,
		// o'hara through to, and u2 through neither.
		WhereBuilder either = WhereBuilder.b().expr("db_fromsystemno", "=", 3).or("db_tosystemno", "=", 3);
		DLIMMessage hit = db.findFirst(Selector.from(DLIMMessage.class).where("db_userid", "=", "o'hara").and(either));
		assertEquals("c", hit.getContent());
		assertNull(db.findFirst(Selector.from(DLIMMessage.class).where("db_userid", "=", "u2").and(either)));
		// A value holding quotes is matched as plain text, so this where clause finds no row
		// instead of every row.
		assertNull(db.findFirst(Selector.from(DLIMMessage.class).where("db_userid", "=", "x' OR '1'='1")));

		List<DLIMMessage> both = db.findAll(Selector.from(DLIMMessage.class).where(either).orderBy("db_userid", true));
		assertEquals(2, both.size());
		// u1 is expected before o'hara, so the true flag sorts this column in descending order.
		assertEquals("u1", both.get(0).getUserId());
	}

	/** Module table from @Table/@Id: saveOrUpdate, raw "in" expression, orderBy, and a version change. */
	@Test
	public void annotatedTableSaveOrUpdateOrderAndUpgrade() {
		String[][] rows = {{"im", "3"}, {"mail", "1"}, {"sms", "2"}};
		DbUtils db = DbUtils.create(context, dir, "cfg.db", 1, null);
		for (String[] r : rows) {
			DLFunctionInfoEntity e = new DLFunctionInfoEntity();
			e.setFunctionid(r[0]);
			e.setOrderno(Integer.parseInt(r[1]));
			e.setVer(1);
			// The rows are new keys, so saveOrUpdate inserts three rows.
			db.saveOrUpdate(e);
		}
		DLFunctionInfoEntity mail = db.findById(DLFunctionInfoEntity.class, "mail");
		mail.setVer(2);
		// For a key that already exists, saveOrUpdate changes the row instead of adding one.
		db.saveOrUpdate(mail);
		assertEquals(2, db.findById(DLFunctionInfoEntity.class, "mail").getVer());

		List<DLFunctionInfoEntity> some = db.findAll(Selector.from(DLFunctionInfoEntity.class)
				.expr("functionid in ('im','sms')").orderBy("orderno"));
		assertEquals(2, some.size());
		assertEquals("sms", some.get(0).getFunctionid());

		// A one-element array lets the lambda write a value the test can read afterwards.
		int[] upgraded = {0};
		DbUtils again = DbUtils.create(context, dir, "cfg.db", 2, (d, oldV, newV) -> {
			upgraded[0] = oldV * 10 + newV;
			d.dropTable(DLFunctionInfoEntity.class);
		});
		// Reopening the file at version 2 calls the listener with old 1 and new 2, so 1 * 10 + 2 =
		// 12.
		assertEquals(12, upgraded[0]);
		assertEquals(0, again.findAll(DLFunctionInfoEntity.class).size());
	}
}
