/*
 * Runs StoryBoardActivity under Robolectric with the intent that the main screen fires for its
 * first story. It checks the outer pager of frames, each frame's inner pager of photos, the
 * options menu that follows the shown photo, saving that photo, and the AdFalcon banner. open()
 * sets the activity up and then idles, so queued work has run before a test reads anything.
 * frame() and photo() reach through the pagers' child containers to a frame and to the image on
 * one of its pages. AppRule wraps each test, and its waits come before reading scroll offsets or
 * visibilities that change only after a delay.
 */
package com.torletec.storyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.noqoush.adfalcon.android.sdk.ADFView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import uk.co.jasonfry.android.tools.ui.VerSwipeView;

import Rass.Book054.R;

/** J12 to J14: a story opened from the main screen, its photos from the web service. */
@RunWith(RobolectricTestRunner.class)
public class StoryBoardTest {
	@Rule
	public AppRule app = new AppRule();

	/** The intent with which the main screen opens its first story, "Harbour walk". */
	private static Intent openFirstStory() {
		AppMainActivity main = AppRule.startMain();
		// Runs the list's click listener for the first row; Robolectric records the started
		// activity rather than launching it, so its intent can be read back on the next line.
		main.lstStories.performItemClick(null, 0, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	private static StoryBoardActivity open() {
		// After setup() and idle, the first photo is loaded and Save is on, which
		// saveCopiesTheShownPhoto relies on.
		StoryBoardActivity story = Robolectric.buildActivity(StoryBoardActivity.class, openFirstStory()).setup().get();
		AppRule.idle();
		return story;
	}

	static VerSwipeView frame(StoryBoardActivity story, int page) {
		return (VerSwipeView) story.mSwipeView.getChildContainer().getChildAt(page);
	}

	static ImageViewTouch photo(VerSwipeView frame, int page) {
		// In these tests, page 1 of a frame is its main photo, with page 0 above it and page 2
		// below it.
		return (ImageViewTouch) frame.getChildContainer().getChildAt(page).findViewById(R.id.imageView1);
	}

	@Test
	public void framesShowLoadingUntilTheirPhotosArriveAndFollowTheSwipe() {
		Intent intent = openFirstStory();
		List<Runnable> downloads = new ArrayList<Runnable>();
		// Queues each AsyncTask so the test chooses when a download runs; this must come before
		// the activity is built, because building it starts the first download.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		StoryBoardActivity story = Robolectric.buildActivity(StoryBoardActivity.class, intent).setup().get();

		assertEquals(3, story.mSwipeView.getPageCount());
		VerSwipeView first = frame(story, 0);
		assertEquals(3, first.getPageCount());
		// The inner pager opens on its middle page: after the wait, scrollY is 1 × height.
		assertEquals(1, first.getCurrentPage());
		AppRule.wait(500);
		assertEquals(first.getHeight(), first.getScrollY());
		View mainPhoto = first.getChildContainer().getChildAt(1);
		assertTrue(mainPhoto.findViewById(R.id.upImage).getVisibility() == View.VISIBLE);
		assertTrue(mainPhoto.findViewById(R.id.downImage).getVisibility() == View.VISIBLE);
		assertEquals(true, photo(first, 1).getTag(R.id.IS_LOADING_RES));
		assertFalse(AppRule.options(story).getItem(2).isEnabled());
		// Only the shown frame and its neighbours hold pages: frame 1 already has its page, while
		// frame 2 has none yet.
		assertEquals(1, frame(story, 1).getPageCount());
		assertEquals(0, frame(story, 2).getPageCount());

		// Runs the download for frame 0's main photo; after idle the loading tag clears, Save
		// (menu item 2) turns on and the file is cached in the story's folder.
		downloads.remove(0).run();
		AppRule.idle();
		assertEquals(false, photo(first, 1).getTag(R.id.IS_LOADING_RES));
		assertTrue(AppRule.options(story).getItem(2).isEnabled());
		assertTrue(new File(story.getDir("Story_11", Context.MODE_PRIVATE), "quay_land.png").exists());

		// Showing frame 1 fills frame 2; showing frame 2 then empties frame 0, which is two frames
		// away, while frame 1 keeps its page.
		story.mSwipeView.scrollToPage(1);
		assertEquals(1, frame(story, 2).getPageCount());
		story.mSwipeView.scrollToPage(2);
		assertEquals(0, frame(story, 0).getPageCount());
		assertEquals(1, frame(story, 1).getPageCount());
	}

	@Test
	public void rotationKeepsThePage() {
		ActivityController<StoryBoardActivity> controller = Robolectric
				.buildActivity(StoryBoardActivity.class, openFirstStory()).setup();
		controller.get().mSwipeView.scrollToPage(1);
		controller.get().mSwipeView.scrollToPage(2);

		// Rebuilds the activity from its saved state; it must land on page 2 again, at scrollX 2 ×
		// width, with frames 1 and 2 refilled.
		controller.recreate();

		StoryBoardActivity story = controller.get();
		assertEquals(2, story.mSwipeView.getCurrentPage());
		AppRule.wait(500);
		assertEquals(2 * story.mSwipeView.getWidth(), story.mSwipeView.getScrollX());
		assertEquals(1, frame(story, 1).getPageCount());
		assertEquals(1, frame(story, 2).getPageCount());
	}

	@Test
	public void optionsFollowTheShownPhoto() {
		StoryBoardActivity story = open();
		VerSwipeView first = frame(story, 0);

		// Item 0 opens the links and item 1 the text: on the main photo only text is on, on the
		// upper page (0) neither is on, and on the lower page (2) both are.
		Menu main = AppRule.options(story);
		assertFalse(main.getItem(0).isEnabled());
		assertTrue(main.getItem(1).isEnabled());
		first.setCurrentPage(0);
		Menu upper = AppRule.options(story);
		assertFalse(upper.getItem(0).isEnabled());
		assertFalse(upper.getItem(1).isEnabled());
		first.setCurrentPage(2);
		Menu lower = AppRule.options(story);
		assertTrue(lower.getItem(0).isEnabled());
		assertTrue(lower.getItem(1).isEnabled());

		// Links flip the lower page to its links frame; until Back is pressed, the outer pager is
		// disabled and options gives null.
		story.onOptionsItemSelected(lower.getItem(0));
		AppRule.wait(1200);
		View page = first.getChildContainer().getChildAt(2);
		assertTrue(page.findViewById(R.id.linksFrame).getVisibility() == View.VISIBLE);
		ListView links = (ListView) page.findViewById(R.id.lstLinks);
		assertEquals(1, links.getAdapter().getCount());
		assertFalse(story.mSwipeView.isEnabled());
		assertEquals(null, AppRule.options(story));
		page.findViewById(R.id.btnBackLinks).performClick();
		AppRule.wait(1200);
		assertTrue(page.findViewById(R.id.imageFrame).getVisibility() == View.VISIBLE);
		assertTrue(story.mSwipeView.isEnabled());

		story.onOptionsItemSelected(AppRule.options(story).getItem(1));
		AppRule.wait(1200);
		assertTrue(page.findViewById(R.id.textFrame).getVisibility() == View.VISIBLE);
		assertEquals("A morning along the quays, from the lighthouse to the fish market.",
				((TextView) page.findViewById(R.id.textContent)).getText().toString());
	}

	@Test
	public void saveCopiesTheShownPhoto() throws Exception {
		StoryBoardActivity story = open();

		story.onOptionsItemSelected(AppRule.options(story).getItem(2));

		File saved = new File(story.getDir("SavedPhotos", Context.MODE_PRIVATE), "lighthouse.png");
		assertTrue(saved.exists());
		assertEquals(new File(story.getDir("Story_11", Context.MODE_PRIVATE), "lighthouse.png").length(), saved.length());
		assertEquals("Photo saved successfully", ShadowToast.getTextOfLatestToast());

		// A cached photo that can't be decoded keeps the placeholder, and Save stays off.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Robolectric now refuses these three bytes as an image, so the next open() cannot show
		// this photo.
		Files.write(new File(story.getDir("Story_11", Context.MODE_PRIVATE), "lighthouse.png").toPath(), new byte[] { 1, 2, 3 });
		StoryBoardActivity broken = open();
		assertEquals(true, photo(frame(broken, 0), 1).getTag(R.id.IS_LOADING_RES));
		assertFalse(AppRule.options(broken).getItem(2).isEnabled());
	}

	@Test
	public void adFalconBannerShowsInTheAdLayoutAndEachLoadErrorRollsOver() {
		StoryBoardActivity story = open();

		story.showAdFalconBanner();

		assertEquals(1, story.adWhirlLayout.getChildCount());
		ADFView ad = (ADFView) story.adWhirlLayout.getChildAt(0);
		assertEquals("YOUR_ADFALCON_KEY", ad.getSiteId());
		AppRule.idle();
		assertEquals(0, story.adWhirlLayout.getChildCount());

		story.showAdFalconBanner();
		// View keeps Object's equals, so this proves the same ADFView is put back rather than a
		// new one.
		assertEquals(ad, story.adWhirlLayout.getChildAt(0));
		// The mediator may ask again while the banner is still shown.
		story.showAdFalconBanner();
		assertEquals(1, story.adWhirlLayout.getChildCount());
		AppRule.idle();
		assertEquals(0, story.adWhirlLayout.getChildCount());
	}
}
