/*
 * Shows a story as a horizontal pager of frames, where each frame is a vertical pager of up to
 * three photos (upper, main, lower). Missing photo files start downloading into a private
 * per-story directory, and only the current page and its neighbours hold real image views; the
 * page listener adds and frees views as the user swipes. The options menu is also opened by
 * tapping a photo. It flips the photo to a links or text panel with a 3D rotation, or copies the
 * photo file to a saved-photos directory. onPrepareOptionsMenu fills curUrls and curText, and
 * onOptionsItemSelected reads them, so the two must run in that order. Image views carry their
 * photo name and loading state as view tags, which the download handler, the menu and Save all
 * read.
 */
package com.torletec.storyboard;

import Rass.Book054.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.torletec.storyboard.animations.DisplayNextView;
import com.torletec.storyboard.animations.Flip3DAnimation;
import com.torletec.storyboard.entites.Frame;
import com.torletec.storyboard.entites.Photo;
import com.torletec.storyboard.entites.Story;
import com.torletec.storyboard.entites.URL;
import com.torletec.storyboard.utilites.AsynDownloader;
import com.torletec.storyboard.utilites.LinkHelpers;
import com.noqoush.adfalcon.android.sdk.ADFListener;
import com.noqoush.adfalcon.android.sdk.ADFView;
import com.noqoush.adfalcon.android.sdk.constant.ADFAdSize;
import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;

import it.sephiroth.android.library.imagezoom.ImageLoader;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.jasonfry.android.tools.ui.SwipeView;
import uk.co.jasonfry.android.tools.ui.VerSwipeView;

public class StoryBoardActivity extends Activity implements AdWhirlLayout.AdWhirlInterface, ADFListener {
	/**
	 * Set to true only when downloadMissingImages finds every photo file already present;
	 * displayImage then skips the per-file existence check.
	 */
	private Boolean isStoryCached = false	;
	private Story story;
	/**
	 * Private directory named after the story ID; downloads are saved here and every photo name is
	 * resolved against it.
	 */
	private File storyDir;
	SwipeView mSwipeView;
	/**
	 * True while a links or text panel is flipped into view; onPrepareOptionsMenu returns false
	 * then, and each panel's back button clears it.
	 */
	private Boolean optionMenuSelected = false;
	/**
	 * Filled by onPrepareOptionsMenu for the photo on screen; the Links adapter and the Text panel
	 * read whatever the last prepare stored.
	 */
	private ArrayList<URL> curUrls;
	private String curText;
	AdWhirlLayout adWhirlLayout;
	ADFView adFalconView;
	/**
	 * Created only when at least one photo file is missing.
	 */
	private AsynDownloader downloader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storyboard);
		// The launching intent must carry the Story under the key "Story"; without it the next
		// line fails.
		story = (Story) getIntent().getSerializableExtra("Story");
		// getDir creates the directory if needed, e.g. story 7 gives a private directory for
		// "Story_7".
		storyDir = getDir(String.format("Story_%d", story.getStoryID()), MODE_PRIVATE);
        // Downloads start before any view exists; the handler later fills views whose PHOTO_NAME
        // tag matches each finished file.
        downloadMissingImages(story);
        mSwipeView = (SwipeView) findViewById(R.id.swipe_view);
      //dynamically get the max height that can be given to the swipeView
      	int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
      	// 50 dp converted to pixels leaves room for the ad bar, e.g. at density 1.5 that is 75 px,
      	// so an 800 px screen gives the pager 725 px.
      	int adHeight = (int)TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
      	mSwipeView.getLayoutParams().height = screenHeight - adHeight;
      	// One empty vertical pager per frame, so horizontal page i always maps to frame i;
      	// loadFrame fills pages lazily.
      	for (int i = 0; i < story.getFrames().size(); i++){
        	mSwipeView.addView(new VerSwipeView(this));
        }
        // Non-null only when the activity is recreated after a configuration change, holding the
        // page returned by onRetainNonConfigurationInstance.
        Object oSavedPage = this.getLastNonConfigurationInstance();
        if (oSavedPage != null) {
            // Get and set last known page
            int iSavedPage = (Integer)oSavedPage;
            // Loads the saved page and one neighbour on each side, clamped to the list. With 5
            // frames and saved page 4, the start is 3 and the end is min(6, 5) = 5, so frames 3
            // and 4 load; saved page 0 loads frames 0 and 1.
            int iStartPage,iEndPage;
            if(iSavedPage -1 < 0){
            	iStartPage = 0;
            }else{
            	iStartPage = iSavedPage -1;
            }
            if(iSavedPage +2 > story.getFrames().size()){
            	iEndPage = story.getFrames().size();
            }else{
            	iEndPage = iSavedPage +2;
            }
            for (int i = iStartPage; i < iEndPage; i++){
            	Frame curFrame =  story.getFrames().get(i);
            	VerSwipeView curVerView = (VerSwipeView)mSwipeView.getChildContainer().getChildAt(i);
            	loadFrame(curFrame,curVerView,this);
            }
            // Scrolls only after the window is filled, so the restored page already has content.
            mSwipeView.scrollToPage(iSavedPage);
        } else {
        	// A fresh start shows page 0, so only frames 0 and 1 load (just frame 0 if the story
        	// has one frame), matching the window the page listener keeps.
        	for (int i = 0; i < (story.getFrames().size() > 2 ? 2:story.getFrames().size()); i++){
            	Frame curFrame =  story.getFrames().get(i);
            	VerSwipeView curVerView = (VerSwipeView)mSwipeView.getChildContainer().getChildAt(i);
            	loadFrame(curFrame,curVerView,this);
            }
        }
       
        // From here on, SwipeImageLoader keeps only the current page and its neighbours populated.
        mSwipeView.setOnPageChangedListener(new SwipeImageLoader());
        AdWhirlTargeting.setKeywords("news sports");
        AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.FEMALE);
        AdWhirlTargeting.setAge(18);
        AdWhirlTargeting.setTestMode(false);
        adWhirlLayout = (AdWhirlLayout)findViewById(R.id.adwhirl_layout);
        // AdWhirl calls back through this interface; adWhirlGeneric does nothing here.
        adWhirlLayout.setAdWhirlInterface(this);
	}
	@Override
    public Object onRetainNonConfigurationInstance(){
        //Save last known page
		SwipeView swipeView = (SwipeView)findViewById(R.id.swipe_view);
        // Boxed as an Integer; onCreate casts it back to restore the page after rotation.
        return swipeView.getCurrentPage();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item order matters: onPrepareOptionsMenu enables items by index (0 Links, 1 Text, 2
		// Save), while onOptionsItemSelected matches them by these exact titles.
		menu.add("Links").setIcon(R.drawable.links);
		menu.add("Text").setIcon(R.drawable.text);
		menu.add("Save").setIcon(R.drawable.save);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean result = true;
		// While a panel is showing, returning false keeps the menu from appearing at all.
		if (!optionMenuSelected){
			VerSwipeView curView = (VerSwipeView)mSwipeView.getChildContainer()
					.getChildAt(mSwipeView.getCurrentPage());
			Frame curFrame =  story.getFrames().get(mSwipeView.getCurrentPage());
			Photo curPhoto = null;
			// Vertical page indexes depend on which photos loadFrame added. With an upper photo, 0
			// is upper, 1 main and 2 lower; without one, 0 is main and 1 lower.
			switch (curView.getCurrentPage()){
				case 0://top
					if (curFrame.getUpperPhoto() != null){
						curPhoto = curFrame.getUpperPhoto();
					}else{
						curPhoto = curFrame.getMainPhoto();
					}
					break;
				case 1://middle/main
					if (curFrame.getUpperPhoto() != null){
						curPhoto = curFrame.getMainPhoto();
					}else{
						curPhoto = curFrame.getLowerPhoto();
					}
					break;
				case 2://bottom
					curPhoto = curFrame.getLowerPhoto();
					break;
				}
			// A photo flagged to inherit uses the story-level links and text instead of its own.
			if (curPhoto.isInheritParentInfo() == false){
				curUrls = curPhoto.getURLs();
				curText = curPhoto.getText();
			}else{
				curUrls = story.getImageURLs();
				curText = story.getImageText();
			}
			
			menu.getItem(0).setEnabled(curUrls.size() != 0);
			menu.getItem(1).setEnabled(curText != null && curText.length() != 0);
			ImageViewTouch curImageView = (ImageViewTouch)
					curView.getChildContainer().getChildAt(curView.getCurrentPage())
							.findViewById(R.id.imageView1);
			
			// Save stays disabled while the loading placeholder is shown, since the file is not on
			// disk yet; displayImage and the download handler keep this tag current.
			menu.getItem(2).setEnabled((Boolean)curImageView.getTag(R.id.IS_LOADING_RES) == false);
		}else{
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The current horizontal page and its current vertical page pick the single photo frame
		// whose three layers (image, links, text) are used below.
		final VerSwipeView currentView = (VerSwipeView)mSwipeView.getChildContainer()
				.getChildAt(mSwipeView.getCurrentPage());
		final FrameLayout imageFrame = (FrameLayout) 
				currentView.getChildContainer()
				.getChildAt(currentView.getCurrentPage())
				.findViewById(R.id.imageFrame);
		final RelativeLayout linksFrame = (RelativeLayout) 
				currentView.getChildContainer()
				.getChildAt(currentView.getCurrentPage())
				.findViewById(R.id.linksFrame);
		final LinearLayout textFrame = (LinearLayout) 
				currentView.getChildContainer()
				.getChildAt(currentView.getCurrentPage())
				.findViewById(R.id.textFrame);
		// displayImage stored this name as a tag; it names the file inside storyDir.
		String photoName = (String) ((ImageViewTouch) imageFrame.findViewById(R.id.imageView1)).getTag(R.id.PHOTO_NAME);
		File imageFile = new File(storyDir,photoName);
		if (item.getTitle().equals("Links")){
			ListView lstLinks = (ListView)linksFrame.findViewById(R.id.lstLinks);
			lstLinks.setAdapter(new LinkHelpers.LinksListAdapter(this, curUrls,storyDir));
			lstLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Each row opens the link at the same position in curUrls, the list the
					// adapter was built from.
					LinkHelpers.handleLink(curUrls.get(position),StoryBoardActivity.this);
				}
			});
			Button btnBack = (Button)linksFrame.findViewById(R.id.btnBackLinks);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Going back animates the panel (isFirstView false) from 0 to -90 degrees,
					// then re-enables swiping in both directions.
					applyRotation(imageFrame,linksFrame, 0, -90,false);
					optionMenuSelected = false;
					mSwipeView.setEnabled(true);
					currentView.setEnabled(true);
				}
			});
			// An empty colour string means no client colour is set.
			if (AppMainActivity.clientInfo.getBackgroundColor().length() !=0){
				linksFrame.setBackgroundColor(Color.parseColor(
						AppMainActivity.clientInfo.getBackgroundColor()));
			}
			if (AppMainActivity.clientInfo.getBackgroundImage().length() !=0){
				// Drops the last four characters and prefixes "background", e.g. "sky.png" becomes
				// the drawable name "backgroundsky".
				String imageName = "background"+AppMainActivity.clientInfo.getBackgroundImage()
						.substring(0,AppMainActivity.clientInfo.getBackgroundImage().length()-4);
				int resID = getResources().getIdentifier(imageName , "drawable", getPackageName());
				linksFrame.setBackgroundResource(resID);
			}
			// Swiping is disabled while the panel is shown, so the page whose views the back
			// button holds cannot change underneath it.
			applyRotation(imageFrame,linksFrame, 0, 90,true);
			this.optionMenuSelected = true;
			mSwipeView.setEnabled(false);
			currentView.setEnabled(false);
		}else{
			if (item.getTitle().equals("Text")){
				ImageView textImage = (ImageView) textFrame.findViewById(R.id.textImage);
				Bitmap bitmap;
				try {
					// The photo file is decoded again for the text panel's picture; a read failure
					// only leaves that picture unset.
					bitmap = ImageLoader.loadFromUri(this, Uri.fromFile(imageFile).toString(), 1024, 130);
					textImage.setImageBitmap(bitmap);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				TextView textContent = (TextView)textFrame.findViewById(R.id.textContent);
				textContent.setText(curText);
				Button btnBack = (Button)textFrame.findViewById(R.id.btnBackText);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						applyRotation(imageFrame,textFrame, 0, -90,false);
						optionMenuSelected = false;
						mSwipeView.setEnabled(true);
						currentView.setEnabled(true);
					}
				});
				if (AppMainActivity.clientInfo.getBackgroundColor().length() !=0){
					textFrame.setBackgroundColor(Color.parseColor(
							AppMainActivity.clientInfo.getBackgroundColor()));
				}
				if (AppMainActivity.clientInfo.getBackgroundImage().length() !=0){
					String imageName = "background"+AppMainActivity.clientInfo.getBackgroundImage()
							.substring(0,AppMainActivity.clientInfo.getBackgroundImage().length()-4);
					int resID = getResources().getIdentifier(imageName , "drawable", getPackageName());
					textFrame.setBackgroundResource(resID);
				}
				applyRotation(imageFrame,textFrame, 0, 90,true);
				this.optionMenuSelected = true;
				mSwipeView.setEnabled(false);
				currentView.setEnabled(false);
			}else{
				if(item.getTitle().equals("Save")){
					// Copies the photo's bytes in 1 KB chunks into the private "SavedPhotos"
					// directory under the same name, replacing any earlier copy. On a read or
					// write error the partial copy is deleted. If the source file is absent,
					// nothing happens and no message is shown.
					File savedPhotosDir = getDir("SavedPhotos", MODE_PRIVATE);
					File savedPhotoFile = new File(savedPhotosDir,photoName);
					if(imageFile.exists()) {
						try (FileInputStream inputStream = new FileInputStream(imageFile);
								FileOutputStream outputStream = new FileOutputStream(savedPhotoFile)) {
							int n = 0;
				            byte[] buffer = new byte[1024];
				            while ((n = inputStream.read(buffer)) != -1) {
				                    outputStream.write(buffer, 0, n);
				            }
				            Toast.makeText(this, "Photo saved successfully", Toast.LENGTH_SHORT).show();
						} catch (IOException e1) {
							Toast.makeText(this, "Can't save photo.", Toast.LENGTH_SHORT).show();
							if (savedPhotoFile.exists()){
								savedPhotoFile.delete();
							}
						}
					}
				}else{
					// Any other item goes to the default handling.
					result = super.onOptionsItemSelected(item);
				}
			}
			
		}
		return result;
	}

	/**
	 * The pivot is the centre of viewToOperate. The animation runs 500 ms and holds its final
	 * angle. The isFirstView flag picks the view that turns: the image frame when opening a panel,
	 * the panel when going back. The DisplayNextView listener receives both views and the flag
	 * when the animation ends.
	 */
	private void applyRotation(View viewToOperate,View secondView, float start, float end, boolean isFirstView) {
    	// Find the center of image
        final float centerX = viewToOperate.getWidth() / 2.0f;
        final float centerY = viewToOperate.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Flip3DAnimation rotation =
                new Flip3DAnimation(start, end, centerX, centerY);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(isFirstView,viewToOperate,secondView));
        if (isFirstView){
            viewToOperate.startAnimation(rotation);
        }else{
        	secondView.startAnimation(rotation);
        }
        
    }
	
	/**
	 * Moves the loaded window by one page per change. Going from 2 to 3 in a 6-frame story loads
	 * frame 4 and empties page 1; going from 3 to 2 loads frame 1 and empties page 4. The first
	 * and last pages have no neighbour beyond them, so those steps are skipped.
	 */
	private class SwipeImageLoader implements SwipeView.OnPageChangedListener{

		@Override
		public void onPageChanged(int oldPage, int newPage) {
			if(newPage > oldPage){
				if (newPage != (story.getFrames().size() - 1)){
					VerSwipeView newVerSwipe = (VerSwipeView)mSwipeView
							.getChildContainer().getChildAt(newPage + 1);
					loadFrame(story.getFrames().get(newPage + 1),newVerSwipe,StoryBoardActivity.this);
				}
				if (oldPage != 0){
					VerSwipeView oldVerSwipe = (VerSwipeView)mSwipeView
							.getChildContainer().getChildAt(oldPage - 1);
					LinearLayout holdingLinear = (LinearLayout)oldVerSwipe.getChildContainer();
					for(int idx=0;idx<holdingLinear.getChildCount();idx++){
						ImageViewTouch oldImageView = (ImageViewTouch)
								holdingLinear.getChildAt(idx)
								.findViewById(R.id.imageView1);
						// Each image view is disposed before removal so its bitmap is let go.
						oldImageView.dispose();
					}
					// The vertical pager stays in place but empty, so loadFrame can refill it if
					// the user swipes back.
					holdingLinear.removeAllViews();
				}
			}else{
				if (newPage != 0){
					VerSwipeView newVerSwipe = (VerSwipeView)mSwipeView
							.getChildContainer().getChildAt(newPage - 1);
					loadFrame(story.getFrames().get(newPage - 1),newVerSwipe,StoryBoardActivity.this);
				}
				if (oldPage != (story.getFrames().size() - 1)){
					VerSwipeView oldVerSwipe = (VerSwipeView)mSwipeView
							.getChildContainer().getChildAt(oldPage + 1);
					LinearLayout holdingLinear = (LinearLayout)oldVerSwipe.getChildContainer();
					for(int idx=0;idx<holdingLinear.getChildCount();idx++){
						ImageViewTouch oldImageView = (ImageViewTouch)
								holdingLinear.getChildAt(idx)
								.findViewById(R.id.imageView1);
						oldImageView.dispose();
					}
					holdingLinear.removeAllViews();
				}
			}
			// The newly shown page's current image has its horizontal pan state updated.
			VerSwipeView currentView = (VerSwipeView) mSwipeView
					.getChildContainer().getChildAt(newPage);
			ImageViewTouch curImageView = (ImageViewTouch)
					currentView.getChildContainer().getChildAt(currentView.getCurrentPage())
					.findViewById(R.id.imageView1);
			curImageView.updateHorPanModeActiveValue();
			// Requests garbage collection after the old views are released.
			System.gc();
			System.gc();
			System.gc();
		}
	
	}
	/**
	 * Uses the path for the current orientation and falls back to the other when it is empty. In
	 * landscape with an empty landscape path, the portrait path is returned. The default branch
	 * covers every orientation other than portrait.
	 */
	private String getPhotoName(Photo photo) {
	    Configuration config = getResources().getConfiguration();
	    String photoName;
	    switch(config.orientation) {
	        case Configuration.ORIENTATION_PORTRAIT:
	        	photoName = (photo.getPortraitPhotoPath().length() ==0)?
	        			photo.getLandscapePhotoPath():photo.getPortraitPhotoPath();
	            break;
	        default:
	        	photoName = (photo.getLandscapePhotoPath().length() ==0)? 
	        			photo.getPortraitPhotoPath():photo.getLandscapePhotoPath();
	    }
	    return photoName;
	}
	void downloadMissingImages(Story story){
		// Collects every non-empty portrait and landscape path of the main, upper and lower photos
		// whose file is not yet in storyDir. The main photo is read without a null check, while
		// upper and lower may be absent.
		ArrayList<String> names = new ArrayList<String>();
		for (Frame curFrame : story.getFrames()) {
        	String photoName = curFrame.getMainPhoto().getPortraitPhotoPath();
        	File imageFile = new File(storyDir, photoName);
        	if (photoName.length() !=0 && !imageFile.exists()){
        		names.add(photoName);
        	}
        	photoName = curFrame.getMainPhoto().getLandscapePhotoPath();
        	imageFile = new File(storyDir, photoName);
        	if (photoName.length() !=0 && !imageFile.exists()){
        		names.add(photoName);
        	}
        	if (curFrame.getUpperPhoto() != null){
        		photoName = curFrame.getUpperPhoto().getPortraitPhotoPath();
            	imageFile = new File(storyDir, photoName);
            	if (photoName.length() !=0 && !imageFile.exists()){
            		names.add(photoName);
            	}
            	photoName = curFrame.getUpperPhoto().getLandscapePhotoPath();
            	imageFile = new File(storyDir, photoName);
            	if (photoName.length() !=0 && !imageFile.exists()){
            		names.add(photoName);
            	}
        	}
        	if (curFrame.getLowerPhoto() != null){
        		photoName = curFrame.getLowerPhoto().getPortraitPhotoPath();
            	imageFile = new File(storyDir, photoName);
            	if (photoName.length() !=0 && !imageFile.exists()){
            		names.add(photoName);
            	}
            	photoName = curFrame.getLowerPhoto().getLandscapePhotoPath();
            	imageFile = new File(storyDir, photoName);
            	if (photoName.length() !=0 && !imageFile.exists()){
            		names.add(photoName);
            	}
            	
        	}
        }
		if (names.size() == 0){
			//all images exist already in the cache
			isStoryCached = true;
		}else{
			// The downloader's fields are set before execute so the task runs with this context,
			// story and handler.
			downloader = new AsynDownloader();
			downloader.applicationContext = this;
			downloader.storyID = story.getStoryID();
			downloader.storyDownload = true;
			// Created during onCreate on the UI thread, so handleMessage runs there and may touch
			// views. msg.obj holds the finished file name. Only the first view with that name is
			// updated, and the method returns. Views not loaded at that moment are skipped; when
			// loadFrame later builds them, displayImage finds the file on disk.
			downloader.handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					
					// Show the downloaded image in the view that is waiting for it
					for (int i=0;i< mSwipeView.getChildContainer().getChildCount();i++){
						VerSwipeView curSwipe = (VerSwipeView)mSwipeView.getChildContainer().getChildAt(i);
						LinearLayout holdingLinear = (LinearLayout)curSwipe.getChildContainer();
						for(int idx=0;idx<holdingLinear.getChildCount();idx++){
							ImageViewTouch oldImageView = (ImageViewTouch)
									((FrameLayout)holdingLinear.getChildAt(idx))
									.findViewById(R.id.imageView1);
							// Every image view in the pager went through displayImage, which
							// always sets this tag.
							if (oldImageView.getTag(R.id.PHOTO_NAME).equals(msg.obj)){
								try {
									Bitmap bitmap = ImageLoader.loadFromUri(StoryBoardActivity.this, 
											Uri.fromFile(new File(storyDir,(String) oldImageView
													.getTag(R.id.PHOTO_NAME))).toString(), 1024, 1024);
									// The decoded bitmap replaces the loading placeholder, and the
									// loading flag is cleared so Save becomes available.
									oldImageView.setImageBitmapReset(bitmap, 0,true);
									oldImageView.setTag(R.id.IS_LOADING_RES,false);
								} catch (Exception e) {
									e.printStackTrace();
								} 
								return;
							}
						}
					}
				}
				
			};
			// The names list may be passed with duplicates if two photos share a file name.
			downloader.execute(names.toArray(new String[names.size()]));
		}	
	}
	void displayImage(ImageViewTouch imageView, String photoName){
		File imageFile = new File(storyDir, photoName);
    	// On success the view shows the photo and is marked not loading. A missing file or a
    	// failed decode shows the loading drawable and sets IS_LOADING_RES to true, which keeps
    	// Save disabled.
    	if(isStoryCached || imageFile.exists()) {
    		try {
    			Bitmap bitmap = ImageLoader.loadFromUri(this, Uri.fromFile(imageFile).toString(), 1024, 1024);
    			imageView.setImageBitmapReset(bitmap, 0,true);
    			imageView.setTag(R.id.IS_LOADING_RES,false);
    		} catch (Exception e) {
    			e.printStackTrace();
    			imageView.setImageResource(R.drawable.loading);
    			imageView.setTag(R.id.IS_LOADING_RES,true);
    		}
    		
    	}else{
    		imageView.setImageResource(R.drawable.loading);
    		imageView.setTag(R.id.IS_LOADING_RES,true);
    	}
    	// Set on every path and last; the download handler, Text and Save all look the view up by
    	// this name.
    	imageView.setTag(R.id.PHOTO_NAME,photoName);
	}
	/**
	 * Adds the photos in the order upper, main, lower, which is the index order
	 * onPrepareOptionsMenu relies on. The main photo shows its up or down arrow only when a
	 * neighbour exists above or below it.
	 */
	void loadFrame(Frame frame, VerSwipeView swipeView, Context context){
		FrameLayout upperImage = null;
		FrameLayout lowerImage = null;
		FrameLayout mainImage;
        mainImage = createImageView(context,getPhotoName(frame.getMainPhoto()),"");
        if (frame.getUpperPhoto() != null){
        	upperImage = createImageView(context,getPhotoName(frame.getUpperPhoto()),"");
    	}
        if (frame.getLowerPhoto() != null){
        	lowerImage = createImageView(context,getPhotoName(frame.getLowerPhoto()),"");
        }
        if (upperImage != null){
	        swipeView.addView(upperImage);
	        ((ImageView)mainImage.findViewById(R.id.upImage)).setVisibility(View.VISIBLE);
        }
        swipeView.addView(mainImage);
        if (lowerImage != null){
        	swipeView.addView(lowerImage);
        	((ImageView)mainImage.findViewById(R.id.downImage)).setVisibility(View.VISIBLE);
        }
        if (upperImage != null){
        	// Starts on the main photo at index 1 when an upper photo sits above it.
        	swipeView.scrollToPage(1);
        }
	}
	private FrameLayout createImageView(Context context,String imageName, String URL){
		final FrameLayout layout = (FrameLayout) LayoutInflater.from(this)
        		.inflate(R.layout.photoframe, null);
        ImageViewTouch image = (ImageViewTouch) layout.findViewById(R.id.imageView1);
        // Tapping a photo opens the options menu; onPrepareOptionsMenu still suppresses it while a
        // panel is flipped in.
        image.setOnImageTapListener(new ImageViewTouch.OnImageTapListener() {
			
			@Override
			public void onImageTap() {
				openOptionsMenu();
			}
		});
        displayImage(image,imageName);
        return layout;
	}
	/**
	 * The AdFalcon view is created once; later calls only refresh its ad, and put it back in the
	 * layout if it was taken out.
	 */
	public void showAdFalconBanner(){
		if (this.adFalconView == null){
			this.adFalconView = new ADFView(this);
			this.adFalconView.setTestMode(false);
			// Uses the key from string resources and a 320x48 unit, with this activity as listener
			// so errors reach onError.
			this.adFalconView.initialize(getString(R.string.ADFALCON_KEY), 
					ADFAdSize.AD_UNIT_320x48, null, this, false);
		}else{
			this.adFalconView.refreshAd();
		}
		// The view is attached only when it has no parent, so repeat calls do not add it twice.
		if (this.adFalconView.getParent() == null){
			adWhirlLayout.addView(this.adFalconView);
		}
	}
	/* ADWHIRL INTERFACE METHODS */
	@Override
	public void adWhirlGeneric() {
		
	}
	/* ADFALCON Interface methods */
	@Override
	public void applicationWillEnterBackground() {
	}
	@Override
	public void onError(ADFView view, ADFErrorCode error, String msg) {
		// When AdFalcon fails, the AdWhirl layout rolls over to its next ad source.
		this.adWhirlLayout.rollover();
	}
	/**
	 * The remaining AdFalcon callbacks need no action here.
	 */
	@Override
	public void didDismissAdScreen(ADFView view) {
	}
	@Override
	public void didLoadAd(ADFView view) {
	}
	@Override
	public void didPresentAdScreen(ADFView view) {
	}
	@Override
	public void willDismissAdScreen(ADFView view) {
	}
	@Override
	public void willLoadAd(ADFView view) {
	}
	@Override
	public void willPresentAdScreen(ADFView view) {
	}
	
}
