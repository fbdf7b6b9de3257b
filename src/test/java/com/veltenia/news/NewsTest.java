/*
 * Opens the news tab on a fresh main screen and checks the type tabs and the paged list the server
 * supplies. It covers two types, ten rows on the first page, a second page that brings the list to
 * twelve, an end notice, a pull-down refresh and a switch of type. rows gives 0 while no adapter
 * is set, so the polls can start before the first reply.
 */
package com.veltenia.news;

import static com.veltenia.AppStart.settle;
import static com.veltenia.AppStart.texts;
import static com.veltenia.AppStart.waitFor;
import static com.veltenia.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veltenia.MainActivity;
import com.veltenia.R;
import com.veltenia.Ui;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void newsOfTheServersTypesInPages() throws Exception {
		MainActivity main = Ui.main();
		tap(main.findViewById(R.id.li_news));
		LinearLayout types = (LinearLayout) main.findViewById(R.id.li_newsfrgment);
		ListView news = (ListView) main.findViewById(R.id.news_listview);
		waitFor("the first page", () -> types.getChildCount() == 2 && rows(news) == 10);
		assertEquals("[头条] [科技] ", texts(types));
		// Lets the list lay out its rows so getChildAt returns views.
		settle(Duration.ofMillis(50));
		// a one-image row and a three-image row
		assertNotNull(news.getChildAt(0).findViewById(R.id.imgs_news_item));
		assertTrue(texts(news.getChildAt(0)).startsWith("[城市公园迎来赏花季] "));
		assertTrue(texts(news.getChildAt(0)).endsWith("[浏览:1200] "));
		assertNotNull(news.getChildAt(1).findViewById(R.id.img_three));
		assertTrue(texts(news.getChildAt(1)).startsWith("[新能源汽车销量持续增长] "));

		View refresh = (View) news.getParent();
		Ui.toEnd(news);
		Ui.pull(refresh, false);
		waitFor("the second page", () -> rows(news) == 12);
		Ui.toEnd(news);
		Ui.pull(refresh, false);
		// A further pull after twelve rows finds nothing more and shows 没有更多了.
		assertTrue(texts(refresh).contains("没有更多了"));
		news.setSelection(0);
		settle(Duration.ofMillis(50));
		// Back at the top, true pulls down to refresh, and the list again reaches twelve rows.
		Ui.pull(refresh, true);
		waitFor("the refresh", () -> rows(news) == 12);

		// The second type tab loads its own list of two rows.
		tap(types.getChildAt(1));
		waitFor("the other type", () -> rows(news) == 2);
		assertTrue(texts(news).contains("[新款手机发布]"));
	}
}
