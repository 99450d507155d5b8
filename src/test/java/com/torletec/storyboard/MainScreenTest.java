/*
 * Drives the main activity, started through the splash screen on the sample content, with clicks,
 * raw touch events and menu items. It advances the paused main looper so menu animations and flips
 * finish, and reads the intents the activity starts from its shadow. Tests that need the carousel
 * or empty About data edit cbi.json through the rule before startMain, because the app loads the
 * client while it starts.
 */
package com.torletec.storyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.torletec.storyboard.entites.Story;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import Rass.Book054.R;

/** J4 to J11 and J15: the main screen as the app opens it on the sample content. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public AppRule app = new AppRule();

	/**
	 * Used only to turn on activity resolution checks in the tests for missing apps.
	 */
	private final Application context = RuntimeEnvironment.getApplication();

	static void touch(View view, int action, float x, long time) {
		// A one-pointer event at y 100 with downTime 0 and eventTime time, dispatched straight to
		// the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
	}

	/** Opens the popup menu with the logo and touches a menu button. */
	static void menu(AppMainActivity main, int button) {
		main.findViewById(R.id.imgMainMenu).performClick();
		// The button is touched rather than clicked because the menu reacts to ACTION_DOWN. The
		// 500 ms wait lets the menu's animations and delayed posts finish before the next check.
		touch(main.findViewById(button), MotionEvent.ACTION_DOWN, 0, 0);
		AppRule.wait(500);
	}

	static boolean shown(AppMainActivity main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private Intent started(AppMainActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void menuSwitchesViewsAndBackReturnsToStories() {
		AppMainActivity main = AppRule.startMain();
		// A touch on a menu button while the popup is hidden must do nothing.
		touch(main.findViewById(R.id.btnAbout), MotionEvent.ACTION_DOWN, 0, 0);
		assertFalse(shown(main, R.id.about));

		menu(main, R.id.btnAbout);
		assertTrue(shown(main, R.id.about));
		assertFalse(shown(main, R.id.lstStoriesCon));
		menu(main, R.id.btnAddresses);
		assertTrue(shown(main, R.id.lstAddresses));
		menu(main, R.id.btnMyPhotos);
		assertTrue(shown(main, R.id.myPhotos));
		menu(main, R.id.btnStories);
		assertTrue(shown(main, R.id.lstStoriesCon));

		main.findViewById(R.id.imgMainMenu).performClick();
		// A touch on the overlay outside the buttons closes the popup, so the next touch on About
		// is ignored again.
		touch(main.findViewById(R.id.menuOverlay), MotionEvent.ACTION_DOWN, 0, 0);
		touch(main.findViewById(R.id.btnAbout), MotionEvent.ACTION_DOWN, 0, 0);
		assertFalse(shown(main, R.id.about));

		menu(main, R.id.btnAbout);
		// The first back from another view returns to the stories without finishing; only a back
		// on the stories view finishes the activity.
		main.onBackPressed();
		assertTrue(shown(main, R.id.lstStoriesCon));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void storyListShowsBannersAndOpensTheTappedStory() {
		AppMainActivity main = AppRule.startMain();
		ListView list = main.lstStories;
		assertEquals(3, list.getAdapter().getCount());
		// The first story's banner file exists after start, so its row is a plain ImageView.
		assertTrue(list.getAdapter().getView(0, null, list) instanceof ImageView);
		// With the banner file gone, the adapter falls back to a row whose second child reads
		// Loading.
		new File(main.getDir("root", Context.MODE_PRIVATE), "harbour_banner.png").delete();
		View loading = list.getAdapter().getView(0, null, list);
		assertEquals("Loading", ((TextView) ((LinearLayout) loading).getChildAt(1)).getText().toString());

		// A null view still reaches the item listener; position 1 is the second story.
		list.performItemClick(null, 1, 1);

		Intent story = started(main);
		assertEquals(StoryBoardActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("Old town", ((Story) story.getSerializableExtra("Story")).getTitle());
	}

	/** A finger's tap on the window at a view's row, x pixels from the left of the screen. */
	static void tap(AppMainActivity main, View at, int x) {
		int[] where = new int[2];
		at.getLocationInWindow(where);
		View window = main.getWindow().getDecorView();
		// Vertical centre of the target's row in window coordinates. Dispatching through the decor
		// view lets a shown popup take the tap before the list gets it.
		int y = where[1] + at.getHeight() / 2;
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRule.wait(500);
	}

	@Test
	public void hiddenMenuLetsTapsThroughAndShownMenuTakesThem() {
		AppMainActivity main = AppRule.startMain();
		ListView list = main.lstStories;

		// With the menu hidden, the tap at x 60 reaches the list and opens the first story.
		tap(main, list.getChildAt(0), 60);
		assertEquals("Harbour walk", ((Story) started(main).getSerializableExtra("Story")).getTitle());

		main.findViewById(R.id.imgMainMenu).performClick();
		AppRule.wait(500);
		// The same x on About's row now reaches the menu button rather than the list, so no story
		// opens.
		tap(main, main.findViewById(R.id.btnAbout), 60);
		assertTrue(shown(main, R.id.about));
		assertNull(started(main));
	}

	@Test
	public void carouselReplacesLoadingPagesWithTheDownloadedBanners() throws Exception {
		// Menu style 1 lays the stories out as a swipeable carousel, as the assertions below show.
		app.edit("cbi.json", "\"MainMenuStyleId\": 0", "\"MainMenuStyleId\": 1");
		AppMainActivity main = AppRule.startMain();

		assertTrue(shown(main, R.id.storiesCon));
		assertEquals(3, main.mStorySwipeView.getPageCount());
		assertEquals("Harbour walk", ((TextView) main.findViewById(R.id.txtCategoryTitle)).getText().toString());
		// The page at child index 1 is the one whose banner opens the first story; by now its
		// drawable holds the downloaded banner.
		RelativeLayout page = (RelativeLayout) main.mStorySwipeView.getChildContainer().getChildAt(1);
		ImageView banner = (ImageView) page.getChildAt(0);
		assertTrue(banner.getDrawable() != null);
		banner.performClick();
		assertEquals("Harbour walk", ((Story) started(main).getSerializableExtra("Story")).getTitle());
	}

	@Test
	public void carouselPressShowsTheLandscapeBannerAndReleaseOpensTheStory() throws Exception {
		app.edit("cbi.json", "\"MainMenuStyleId\": 0", "\"MainMenuStyleId\": 1");
		AppRule.startMain();
		// The activity from the second start is the one examined.
		AppMainActivity main = AppRule.startMain();
		RelativeLayout page = (RelativeLayout) main.mStorySwipeView.getChildContainer().getChildAt(0);
		ImageView banner = (ImageView) ((LinearLayout) page.getChildAt(0)).getChildAt(0);
		int portraitHeight = banner.getDrawable().getIntrinsicHeight();

		touch(banner, MotionEvent.ACTION_DOWN, 10, 0);
		// Pressing swaps in the landscape banner, which is detected only as a change in intrinsic
		// height.
		assertTrue(banner.getDrawable().getIntrinsicHeight() != portraitHeight);
		touch(banner, MotionEvent.ACTION_UP, 10, 50);
		// Releasing 50 ms later restores the portrait banner and opens the story once the posted
		// work has run.
		AppRule.wait(100);

		assertEquals(portraitHeight, banner.getDrawable().getIntrinsicHeight());
		assertEquals("Harbour walk", ((Story) started(main).getSerializableExtra("Story")).getTitle());
	}

	@Test
	public void carouselSwipeShowsTheNextStoryTitle() throws Exception {
		app.edit("cbi.json", "\"MainMenuStyleId\": 0", "\"MainMenuStyleId\": 1");
		AppMainActivity main = AppRule.startMain();
		View carousel = main.mStorySwipeView;
		TextView title = (TextView) main.findViewById(R.id.txtCategoryTitle);

		// A drag from x 300 to x 50 in five 50-pixel moves, 100 ms apart; during the drag the
		// title still names the first story.
		touch(carousel, MotionEvent.ACTION_DOWN, 300, 0);
		for (int i = 1; i <= 5; i++)
			touch(carousel, MotionEvent.ACTION_MOVE, 300 - i * 50, i * 100);
		assertEquals("Harbour walk", title.getText().toString());
		touch(carousel, MotionEvent.ACTION_UP, 50, 600);
		// After one second of looper time the carousel has settled on page 1, showing the second
		// story's title at full alpha.
		AppRule.wait(1000);

		assertEquals(1, main.mStorySwipeView.getCurrentPage());
		assertEquals("Old town", title.getText().toString());
		assertEquals(1f, title.getAlpha(), 0);
	}

	@Test
	public void aboutFlipsToLinksAndTextAndBack() {
		AppMainActivity main = AppRule.startMain();
		// Without a background image named in cbi.json, the background is a plain color.
		assertEquals(0xff263238, ((ColorDrawable) main.findViewById(R.id.mainLayout).getBackground()).getColor());
		// The stories view has no options menu. On About, item 0 is hidden and items 1 and 2 flip
		// to the links frame and the text frame.
		assertNull(AppRule.options(main));
		menu(main, R.id.btnAbout);

		Menu menu = AppRule.options(main);
		assertFalse(menu.getItem(0).isVisible());
		main.onOptionsItemSelected(menu.getItem(1));
		AppRule.wait(1200);
		assertTrue(shown(main, R.id.linksFrame));
		assertFalse(shown(main, R.id.imageFrame));
		// The sample has three links, and no options menu is offered while the links frame is
		// shown.
		assertEquals(3, ((ListView) main.findViewById(R.id.lstLinks)).getAdapter().getCount());
		assertNull(AppRule.options(main));
		main.findViewById(R.id.btnBackLinks).performClick();
		AppRule.wait(1200);
		assertTrue(shown(main, R.id.imageFrame));
		assertFalse(shown(main, R.id.linksFrame));

		main.onOptionsItemSelected(AppRule.options(main).getItem(2));
		AppRule.wait(1200);
		assertTrue(shown(main, R.id.textFrame));
		assertEquals(AppMainActivity.clientInfo.getAboutText(),
				((TextView) main.findViewById(R.id.textContent)).getText().toString());
		main.findViewById(R.id.btnBackText).performClick();
		AppRule.wait(1200);
		assertTrue(shown(main, R.id.imageFrame));
	}

	@Test
	public void aboutOptionsAreDisabledWhenEmpty() throws Exception {
		// Blanks ImageText and nulls ImageUrls, keeping the old values under unused keys so the
		// JSON stays valid.
		app.edit("cbi.json", "\"ImageText\": \"We", "\"ImageText\": \"\", \"Unused\": \"We");
		app.edit("cbi.json", "\"ImageUrls\": [", "\"ImageUrls\": null, \"Unused2\": [");
		AppMainActivity main = AppRule.startMain();
		menu(main, R.id.btnAbout);

		Menu menu = AppRule.options(main);

		// Options with no content stay visible but are disabled.
		assertTrue(menu.getItem(1).isVisible());
		assertFalse(menu.getItem(1).isEnabled());
		assertFalse(menu.getItem(2).isEnabled());
	}

	@Test
	public void backgroundImageNamesABundledDrawable() throws Exception {
		// The name 002.png selects the bundled drawable background002, which is checked through
		// the resource id the drawable was created from.
		app.edit("cbi.json", "\"BackgroundImage\": null", "\"BackgroundImage\": \"002.png\"");

		AppMainActivity main = AppRule.startMain();

		assertEquals(R.drawable.background002,
				shadowOf(main.findViewById(R.id.mainLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tappedAddressOpensTheMapOnIt() {
		AppMainActivity main = AppRule.startMain();
		menu(main, R.id.btnAddresses);
		ListView addresses = (ListView) main.findViewById(R.id.lstAddresses);

		// Position 1 is the row for the Old town shop, as the pin title confirms.
		addresses.performItemClick(null, 1, 1);
		MapViewActivity map = AppRule.next(main, MapViewActivity.class);

		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// MapView's E6 getters return microdegrees. The zoom is four levels below the maximum, and
		// a single overlay carries the pin.
		assertEquals(48858400, mapView.getMapCenter().getLatitudeE6());
		assertEquals(2294500, mapView.getMapCenter().getLongitudeE6());
		assertEquals(mapView.getMaxZoomLevel() - 4, mapView.getZoomLevel());
		assertEquals(1, mapView.getOverlays().size());
		OverlayItem pin = ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).getItem(0);
		assertEquals("Old town shop, Market Square 5", pin.getTitle());
	}

	@Test
	public void emailAndSmsOpenAChooserOrToastWithoutAnApp() {
		AppMainActivity main = AppRule.startMain();

		menu(main, R.id.btnEmail);
		// Each action goes through a chooser, so the real intent is read from its EXTRA_INTENT.
		Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "hello@client.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		menu(main, R.id.btnSMS);
		Intent sms = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(AppMainActivity.clientInfo.getSmsBody(), sms.getStringExtra("sms_body"));

		// From here on, starting an activity that no installed app resolves fails, and the app
		// shows a toast instead.
		shadowOf(context).checkActivities(true);
		menu(main, R.id.btnEmail);
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
		menu(main, R.id.btnSMS);
		assertEquals("There are no SMS clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedPhotosShowOldestFirstAndDeleteRemovesTheShownOne() throws Exception {
		AppMainActivity main = AppRule.startMain();
		menu(main, R.id.btnMyPhotos);
		assertTrue(shown(main, R.id.txtNoPhotos));
		// With no saved photos, the delete option is disabled and the no-photos text is shown.
		assertFalse(AppRule.options(main).getItem(0).isEnabled());

		File saved = main.getDir("SavedPhotos", Context.MODE_PRIVATE);
		File root = main.getDir("root", Context.MODE_PRIVATE);
		File newer = new File(saved, "a.png");
		File older = new File(saved, "b.png");
		Files.copy(new File(root, "about.png").toPath(), newer.toPath());
		Files.copy(new File(root, "logo.png").toPath(), older.toPath());
		// b.png gets the older modification time, so the page order follows time and not the file
		// name.
		older.setLastModified(1000000000000L);
		newer.setLastModified(1100000000000L);
		main.updateSavedPhotos(0);
		assertFalse(shown(main, R.id.txtNoPhotos));
		assertEquals(2, main.mSavedPhotoView.getPageCount());
		// Each page's tag is its File, and the oldest photo comes first.
		assertEquals(older, main.mSavedPhotoView.getChildContainer().getChildAt(0).getTag());

		Menu menu = AppRule.options(main);
		assertTrue(menu.getItem(0).isVisible());
		// Delete acts on the shown page, the oldest, removing both its file and its page.
		main.onOptionsItemSelected(menu.getItem(0));

		assertFalse(older.exists());
		assertEquals(1, main.mSavedPhotoView.getPageCount());
		assertEquals(newer, main.mSavedPhotoView.getChildContainer().getChildAt(0).getTag());
	}

	@Test
	public void linksOpenTheBrowserTheDialerAndTheSmsChooser() {
		AppMainActivity main = AppRule.startMain();
		ListView links = (ListView) main.findViewById(R.id.lstLinks);
		View web = links.getAdapter().getView(0, null, links);
		assertEquals("Our web site", ((TextView) ((LinearLayout) web).getChildAt(1)).getText().toString());
		assertTrue(new File(main.getDir("root", Context.MODE_PRIVATE), "web.png").exists());
		View sms = links.getAdapter().getView(2, null, links);
		assertEquals("+15550101", ((TextView) ((LinearLayout) sms).getChildAt(1)).getText().toString());

		links.performItemClick(null, 0, 0);
		// Item 0 opens the web address, item 1 dials with ACTION_CALL, and item 2 sends an sms:
		// intent through a chooser.
		assertEquals("http://www.client.example", started(main).getDataString());
		links.performItemClick(null, 1, 1);
		Intent call = started(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+15550100", call.getDataString());
		links.performItemClick(null, 2, 2);
		assertEquals("sms:+15550101", ((Intent) started(main).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		shadowOf(context).checkActivities(true);
		links.performItemClick(null, 2, 2);
		assertEquals("There are no SMS clients installed.", ShadowToast.getTextOfLatestToast());
	}
}
