/*
 * Builds each list adapter of the client under Robolectric, either directly or through the login
 * screen that hosts one, and checks the rows it produces. The rows covered are vote ticks and
 * shares, deleting a saved login, colleague and address-book rows, a reorderable footer menu with
 * badges, an attachment grid, session message bodies and a bottom sheet. Most tests build a plain
 * Activity only to get a Context and a parent for getView. Results are read back through
 * Robolectric shadows or through the Screens helper's text description of a screen.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.VoteItem;
import com.melvenix.android.ui.activity.XauthLoginActivity;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.ui.adapter.ColleagueAdapter;
import com.melvenix.android.ui.adapter.PrivateMessageUserItemImageAdapter;
import com.melvenix.android.domain.GridMenuItem;
import com.melvenix.android.ui.view.SessionMsgBodyViewBuilder;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.adapter.GVMenuAdapter;
import com.melvenix.android.ui.adapter.VoteListItemAdapter;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list adapters, through the screen that shows them or as their caller would. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * Builds a fresh row for position, with a null convertView so no recycled state carries over.
	 * It returns the drawable resource id that the ck image's background was created from, which
	 * is how the tests tell the ticked drawable from the normal one.
	 */
	private static int tick(VoteListItemAdapter adapter, int position, FrameLayout parent) {
		ImageView box = (ImageView) adapter.getView(position, null, parent).findViewById(R.id.ck);
		return shadowOf(box.getBackground()).getCreatedFromResId();
	}

	@Test
	public void voteRowsTickOneOrManyAndShowEachShare() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(screen);
		VoteListItemAdapter adapter = new VoteListItemAdapter(screen);
		Gson gson = new Gson();
		// Three options with counts 3, 4 and 0; totalAll is set by hand to their sum, 7, so shares
		// are computed against it.
		adapter.setList(Arrays.asList(gson.fromJson("{id:'a',content:'周五',count:3}", VoteItem.class),
				gson.fromJson("{id:'b',content:'周六',count:4}", VoteItem.class), gson.fromJson("{id:'c',content:'周日',count:0}", VoteItem.class)));
		adapter.totalAll = 7;
		// In mode 1 a later setCurrent moves the single tick, so after picking 0 and then 1 only
		// row 1 shows the down drawable.
		adapter.setCurrent(0, 1);
		adapter.setCurrent(1, 1);
		assertEquals(R.drawable.common_btn_tick_normal, tick(adapter, 0, parent));
		assertEquals(R.drawable.common_btn_tick_down, tick(adapter, 1, parent));
		// Clearing tempArry drops the mode-1 pick of row 1, so the multi-choice checks start with
		// nothing ticked.
		adapter.tempArry.clear();
		// In mode 2 picks toggle on their own: row 2 is picked twice and ends unticked, while rows
		// 0 and 1 stay ticked.
		adapter.setCurrent(0, 2);
		adapter.setCurrent(2, 2);
		adapter.setCurrent(2, 2);
		adapter.setCurrent(1, 2);
		assertEquals(R.drawable.common_btn_tick_down, tick(adapter, 0, parent));
		assertEquals(R.drawable.common_btn_tick_normal, tick(adapter, 2, parent));
		TextView rate = (TextView) adapter.getView(0, null, parent).findViewById(R.id.txtRote);
		// Row 0 has count 3 of totalAll 7; 3/7 is about 42.9 percent, which the row shows as 43%.
		assertEquals("3(43%)", rate.getText().toString());
	}

	@Test
	public void aSavedLoginIsDeletedFromTheLoginList() {
		// The user and account are stored before the login screen is built, so its list has the
		// saved lina entry to show.
		User user = new Gson().fromJson("{id:'u-1002'}", User.class);
		UserPrefs.setUser(user);
		UserPrefs.setUserAccount("lina");
		LoginPersonTemp saved = new LoginPersonTemp();
		saved.id = "u-1002";
		saved.name = "lina";
		new LoginUserDaoHelper().bulkInsert(saved);
		Activity screen = Robolectric.buildActivity(XauthLoginActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.login_person_list);
		assertTrue(Screens.describe(screen).contains("lina"));
		// Tapping the footer image of the first row deletes the entry. The count falling to 0
		// checks the list, and the null query checks the stored record.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imgUserFooter).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertNull(new LoginUserDaoHelper().queryByIdAndName("u-1002", "lina"));
	}

	@Test
	public void aColleagueRowShowsTheDepartmentUnderTheName() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PersonDetail li = new PersonDetail();
		li.name = "李娜";
		li.department = "研发部";
		li.jobTitle = "工程师";
		// Only the order of the rendered row is checked: the name comes first, then the
		// department, with the job title not between them.
		screen.setContentView(new XTColleagueAdapter(screen, Arrays.asList(li), true, false, false).getView(0, null, new FrameLayout(screen)));
		assertTrue(Screens.describe(screen).startsWith("[李娜] [研发部]"));
	}

	@Test
	public void footerMenuMovesAnItemBadgesItAndKeepsTheOrder() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		int[] texts = { R.string.footer_menu_message, R.string.footer_menu_app, R.string.footer_menu_me };
		List<GridMenuItem> items = new ArrayList<GridMenuItem>();
		for (int i = 0; i < texts.length; i++) {
			GridMenuItem item = new GridMenuItem();
			item.orgPosition = i;
			item.itemStrRid = texts[i];
			// Both icons use the same drawable, since only the texts and their order are checked.
			item.iconNormalRid = item.iconDownRid = R.drawable.common_btn_message_normal;
			items.add(item);
		}
		GVMenuAdapter adapter = new GVMenuAdapter(screen, items);
		adapter.setIsNeedSave(true);
		// onChange(0, 2) moves rather than swaps: [message, app, me] becomes [app, me, message],
		// so index 0 now holds app and index 2 holds message. A swap would have left me at index
		// 0.
		adapter.onChange(0, 2);
		assertEquals(R.string.footer_menu_app, items.get(0).itemStrRid);
		assertEquals(R.string.footer_menu_message, items.get(2).itemStrRid);
		// An unread count of 120, set on the item now at position 0, is expected to render as N
		// after its label.
		adapter.setItemUnreadCount(0, 120, 2);
		screen.setContentView(adapter.getView(0, null, new FrameLayout(screen)));
		assertTrue(Screens.describe(screen), Screens.describe(screen).contains("[应用] [N]"));
		// The stored order is awaited for up to 3000 ms rather than read at once, and it must keep
		// message at index 2.
		adapter.saveListDatas();
		assertTrue(Screens.await(3000, () -> adapter.getLocalListDatas() != null
				&& adapter.getLocalListDatas().get(2).itemStrRid == R.string.footer_menu_message));
	}

	@Test
	public void attachmentGridEndsWithAnAddCellUntilNineOrAVideo() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AttachmentAdapter adapter = new AttachmentAdapter(screen);
		Gson gson = new Gson();
		ArrayList<StatusAttachment> picked = new ArrayList<StatusAttachment>();
		picked.add(gson.fromJson("{type:'IMAGE',thumbUrl:'/sdcard/a.jpg'}", StatusAttachment.class));
		// One picture gives two cells, the picture plus an add cell, hence a count of 2.
		adapter.setAttachmentData(picked);
		assertEquals(2, adapter.getCount());
		ImageView add = (ImageView) adapter.getView(1, null, new FrameLayout(screen));
		assertEquals(R.drawable.status_btn_add_normal, shadowOf(add.getDrawable()).getCreatedFromResId());
		// picked is the same list the adapter was given, so replacing its entry with a video
		// changes the adapter's data without another setAttachmentData call. With a video the
		// second cell is still built, but it is invisible.
		picked.set(0, gson.fromJson("{type:'VIDEO',thumbUrl:'/sdcard/v.jpg'}", StatusAttachment.class));
		assertEquals(android.view.View.INVISIBLE, adapter.getView(1, null, new FrameLayout(screen)).getVisibility());
		// Nine more entries make ten attachments, yet getCount stays at 9.
		for (int i = 0; i < 9; i++) {
			picked.add(picked.get(0));
		}
		assertEquals(9, adapter.getCount());
	}

	@Test
	public void sessionBodyShowsTextAndFilesThenAVoiceInTheSameLayouts() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The content and tip frames sit in one LinearLayout that is set as the screen, so
		// describe can read what the builder puts in them.
		android.widget.LinearLayout body = new android.widget.LinearLayout(screen);
		FrameLayout content = new FrameLayout(screen);
		FrameLayout tip = new FrameLayout(screen);
		body.addView(content);
		body.addView(tip);
		screen.setContentView(body);
		Gson gson = new Gson();
		SessionMsgBodyViewBuilder builder = SessionMsgBodyViewBuilder.getBuilder();
		// Attachment type 4 with two attachments is shown as the text followed by the document
		// count 2个文档.
		CommonSession files = gson.fromJson("{text:'接口文档',mAttachmentType:4,mAttachments:[{id:'doc-1'},{id:'doc-2'}]}", CommonSession.class);
		builder.BuildMessageContentView(screen, content, tip, files, null, null, null, null, null);
		assertTrue(Screens.describe(screen), Screens.describe(screen).contains("[接口文档] [2个文档]"));
		CommonSession voice = gson.fromJson("{mAttachmentType:2,msgState:4,mUnread:true,mAttachments:[{fileTime:5300}]}", CommonSession.class);
		// Building a voice message into the same two frames must replace the earlier document
		// views. A fileTime of 5300 shows as 5" and no 文档 text remains.
		builder.BuildMessageContentView(screen, content, tip, voice, null, null, null, null, null);
		assertTrue(Screens.describe(screen), Screens.describe(screen).contains("[5\"]") && !Screens.describe(screen).contains("文档"));
	}

	@Test
	public void addressBookRowsHeadTheirLetterAndTheParticipantGridEndsWithAdd() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Gson gson = new Gson();
		List<AddressBook> books = Arrays.asList(gson.fromJson("{name:'李娜',department:'研发部',stort:'L',collect:true}", AddressBook.class),
				gson.fromJson("{name:'刘洋',department:'null',stort:'L',isProtected:true}", AddressBook.class));
		ColleagueAdapter colleagues = new ColleagueAdapter(screen, books, true);
		// Both rows share the sort letter L, so the second row's titleLayout is GONE and only the
		// first row heads the letter. The first row is then shown to check the order of letter,
		// name and department.
		android.view.View second = colleagues.getView(1, null, new FrameLayout(screen));
		assertEquals(android.view.View.GONE, second.findViewById(R.id.titleLayout).getVisibility());
		screen.setContentView(colleagues.getView(0, null, new FrameLayout(screen)));
		assertTrue(Screens.describe(screen), Screens.describe(screen).contains("[L] [李娜] [研发部]"));

		android.widget.GridView grid = new android.widget.GridView(screen);
		grid.setNumColumns(5);
		// The participant list ends with a null entry, which is rendered as the add cell checked
		// below.
		grid.setAdapter(new PrivateMessageUserItemImageAdapter(screen, Arrays.asList(gson.fromJson("{id:'u-1002',screenName:'李娜'}", User.class), null)));
		screen.setContentView(grid);
		// Gives the GridView time to lay out its children, so getChildAt(1) returns a row.
		Screens.settle(50);
		assertTrue(Screens.describe(screen), Screens.describe(screen).startsWith("[李娜] [Melvenix]"));
		ImageView add = (ImageView) grid.getChildAt(1).findViewById(R.id.portrait);
		assertEquals(R.drawable.status_btn_add_normal, shadowOf(add.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bottomSheetSpansTheScreenAndReportsTheTappedItem() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DialogBottom sheet = new DialogBottom(screen);
		int[] tapped = { -1 };
		// The listener stores the tapped index in a one-element array, since a lambda may only
		// capture effectively final locals.
		sheet.initItems(Arrays.asList("分享给同事", "取消"), position -> tapped[0] = position);
		android.view.WindowManager.LayoutParams window = sheet.getWindow().getAttributes();
		assertEquals(android.view.Gravity.BOTTOM, window.gravity);
		// The sheet's window sits at the bottom and is exactly as wide as the display.
		assertEquals(screen.getResources().getDisplayMetrics().widthPixels, window.width);
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		sheet.getWindow().getDecorView().findViewsWithText(found, "分享给同事", android.view.View.FIND_VIEWS_WITH_TEXT);
		// Clicking the first item passes 0 to the listener and must also close the sheet.
		found.get(0).performClick();
		assertEquals(0, tapped[0]);
		assertTrue(!sheet.isShowing());
	}
}
