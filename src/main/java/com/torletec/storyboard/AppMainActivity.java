/*
 * Runs the app's main screen, where a popup menu switches the content area between the story view,
 * an about page, an address list and a saved-photo gallery, and also launches email and SMS
 * choosers. The static `stories` and `clientInfo` must be filled before `onCreate`, which reads
 * them at once. The story view is either a category swipe of banner pages or a plain list, chosen
 * by the client's main menu style. Missing banner files are queued to `AsynDownloader`, whose
 * handler refreshes the list or replaces placeholder pages as files arrive. Saved photos come from
 * a private directory, sorted oldest first, and decoded images are kept for the current page and
 * its neighbours.
 */
package com.torletec.storyboard;

import Rass.Book054.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torletec.storyboard.animations.DisplayNextView;
import com.torletec.storyboard.animations.Flip3DAnimation;
import com.torletec.storyboard.entites.ClientInfo;
import com.torletec.storyboard.entites.Story;
import com.torletec.storyboard.entites.URL;
import com.torletec.storyboard.utilites.AsynDownloader;
import com.torletec.storyboard.utilites.LinkHelpers;

import it.sephiroth.android.library.imagezoom.ImageLoader;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouch.OnImageTapListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import uk.co.jasonfry.android.tools.ui.CategorySwipeView;
import uk.co.jasonfry.android.tools.ui.SwipeView;

public class AppMainActivity extends Activity 
{
	/**
	 * Shared story list, indexed the same way by list rows, swipe pages and the intents that open
	 * a story, so a row or page position must equal the story's index here.
	 */
	public static ArrayList<Story> stories = new ArrayList<Story>();

	/**
	 * Read throughout `onCreate`, the adapters and the menu code without null checks, so it must
	 * be set before this activity is created.
	 */
	public static ClientInfo clientInfo;
	
	/**
	 * The content view now showing; `changeView` hides it before showing another.
	 * `onPrepareOptionsMenu` compares it against the about and photo views to decide which items
	 * apply.
	 */
	private View mCurrentView;
	
	public StoryListAdapter lstStoryAdapter;
	public AddressListAdapter lstAddressAdapter;
	
	public SwipeView mSavedPhotoView;
	/**
	 * Files of the `SavedPhotos` directory sorted by modification time, oldest first; index i
	 * belongs to page i of `mSavedPhotoView`.
	 */
	public File []savedPhotos;
	
	/**
	 * True while the popup menu is scaled in; the menu buttons only act while it is true.
	 */
	private Boolean menuShown = false;
	/**
	 * True while a links or text panel has been flipped in on the about page; while set,
	 * `onPrepareOptionsMenu` returns false there so the menu cannot open again.
	 */
	private Boolean optionMenuSelected = false;
	
	private AnimationSet mMenuIn;
	private AnimationSet mMenuOut;
	
	private AlphaAnimation mMenuOverlayIn;
	private AlphaAnimation mMenuOverlayOut;
	
	private AnimationSet mTextInAnimation;
	private AnimationSet mTextOutAnimation;
	
	public CategorySwipeView mStorySwipeView;
	
	/**
	 * Pixel size of a category banner page, derived from 280 by 360 dp in `onCreate`.
	 */
	private int mCategoryImageWidth;
	private int mCategoryImageHeight;
	
	private LinearLayout menuOverlay;
	private TableLayout menuPopup;

	/**
	 * Whichever story container the menu style selects; Back and the Stories button both return to
	 * it.
	 */
	private View lstStoriesView;
	public ListView lstStories;
	public LinearLayout lstStoriesCon;
	public RelativeLayout storiesCon;
	
	public static String deviceID;
	
	private Handler handler = new Handler();
	/**
	 * Pending runnable that puts the portrait banner back after a press showed the landscape one.
	 * It is posted and cleared on touch up or when the swipe starts moving, so each press restores
	 * once.
	 */
	private Runnable imageClickHandler;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any `findViewById` call below, which would otherwise
        // return null.
        setContentView(R.layout.main); 
        
        findViewById(R.id.mainMenuBar).getBackground().setDither(true);
        
        menuPopup = (TableLayout) findViewById(R.id.menuPopup);
        menuOverlay = (LinearLayout) findViewById(R.id.menuOverlay);
        
        createAnimationSets();
        prepareMenuHandlers();
        
        // Running the overlay fade with zero duration snaps it to alpha 0 at once, and fill-after
        // keeps it there; the duration goes back to 300 ms for later toggles.
        mMenuOverlayOut.setDuration(0);
        menuOverlay.startAnimation(mMenuOverlayOut);
        mMenuOverlayOut.setDuration(300);
        // Playing the out animation first leaves the popup shrunk and transparent by fill-after.
        // Making it visible below therefore shows nothing until `toggleMenu` plays the in
        // animation.
        menuPopup.startAnimation(mMenuOut);
        
        menuPopup.setVisibility(View.VISIBLE);
        
        // Initialise the swipe view
        mStorySwipeView = (CategorySwipeView)findViewById(R.id.lstStories);
        // The listener fades the category title out while pages move and back in with the new
        // story's title when they stop.
        mStorySwipeView.setOnPageChangedListener(new CategoryImageLoader());
        
        // Calculate the size of the image to be loaded into the category view
        mCategoryImageWidth =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        mCategoryImageHeight =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, getResources().getDisplayMetrics());
                
        // Initialise the story list
        lstStories = ((ListView)findViewById(R.id.lstStories2));
        lstStoryAdapter = new StoryListAdapter(this);
    	lstStories.setAdapter(lstStoryAdapter);
    	lstStories.setOnItemClickListener(new OnItemClickListener() 
    	{
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	Intent i = new Intent(AppMainActivity.this, StoryBoardActivity.class);
                // The row position indexes `stories` directly, which holds because the adapter's
                // count is `stories.size()` in the same order.
                i.putExtra("Story", stories.get(position));
                startActivity(i);
            }
        });
    	
    	ListView lstAddresses = ((ListView)findViewById(R.id.lstAddresses));
    	lstAddressAdapter = new AddressListAdapter(this);
    	lstAddresses.setAdapter(lstAddressAdapter);
    	lstAddresses.setOnItemClickListener(new OnItemClickListener() 
    	{
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	Intent i = new Intent(AppMainActivity.this, MapViewActivity.class);
                // The position indexes the same address list the address adapter counts and
                // labels.
                i.putExtra("Address", clientInfo.getAddresses().get(position));
                startActivity(i);
            }
        });
    	
    	ImageView aboutImage = (ImageView)findViewById(R.id.aboutImage);
    	ImageView mainMenuImage = (ImageView)findViewById(R.id.imgMainMenu);
    	
    	mSavedPhotoView = (SwipeView)findViewById(R.id.lstSavedPhotos);
    	    	    	
    	Bitmap aboutBitmap;
    	
    	// Image files live in the app-private `root` directory. When this one is absent, both
    	// image views and the about text keep their layout content, because the text is only set
    	// inside this branch.
    	File imagePath = new File(this.getDir("root", Context.MODE_PRIVATE), clientInfo.getAboutImageName());
    	
    	if(imagePath.exists())
    	{
    		try 
    		{	    			
	    		FileInputStream aboutStream = new FileInputStream(imagePath);
	    		// `decodeStream` returns null for undecodable data rather than throwing, so a
	    		// corrupt file just leaves the image views empty.
	    		aboutBitmap = BitmapFactory.decodeStream(aboutStream);
	    		aboutStream.close();
	    		
	    		aboutImage.setImageBitmap(aboutBitmap);
	    		((ImageView)findViewById(R.id.textImage)).setImageBitmap(aboutBitmap);
	    		
	    		((TextView)findViewById(R.id.textContent)).setText(clientInfo.getAboutText());
			} 
    		catch (IOException e1) 
    		{
				e1.printStackTrace();
			}
    	}
    	
    	// The event action is not checked, so the first touch event on the about image, usually
    	// the press, opens the options menu; returning true consumes the whole gesture.
    	aboutImage.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(v == findViewById(R.id.aboutImage))
				{
					openOptionsMenu();
					return true;
				}
				return false; 
			}
		});

    	imagePath = new File(this.getDir("root", Context.MODE_PRIVATE), clientInfo.getLogoImageName());
    	
    	if(imagePath.exists())
    	{
    		try
    		{
    			// The logo is loaded with 1000 and the 57 dp bar height in pixels as its size
    			// arguments; any failure is only logged, leaving the layout's image.
    			int barHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, getResources().getDisplayMetrics());
    			
    			aboutBitmap = ImageLoader.loadFromUri(this, Uri.fromFile(imagePath).toString(), 1000, barHeight);

    			mainMenuImage.setImageBitmap(aboutBitmap);
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    	
    	ListView lstLinks = ((ListView)findViewById(R.id.lstLinks));
    	
    	// The adapter receives the about URLs and the `root` directory that holds the link images.
    	lstLinks.setAdapter(new LinkHelpers.LinksListAdapter(this, clientInfo.getAboutURLs(), this.getDir("root", Context.MODE_PRIVATE)));
    	lstLinks.setOnItemClickListener(new OnItemClickListener() 
    	{
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	// The clicked position indexes the same URL list the adapter was built from.
            	URL url = clientInfo.getAboutURLs().get(position);
            	LinkHelpers.handleLink(url, AppMainActivity.this);	
            }
        });
    	
    	// An empty colour string leaves the layout background alone. A string `Color.parseColor`
    	// rejects, e.g. anything other than forms such as "#RRGGBB" or a known colour name, falls
    	// back to black.
    	if(clientInfo.getBackgroundColor().length() != 0)
    	{
    		try
    		{
    			((RelativeLayout)findViewById(R.id.mainLayout)).setBackgroundColor(Color.parseColor(clientInfo.getBackgroundColor()));
    		}
    		catch(Exception ex)
    		{
    			((RelativeLayout)findViewById(R.id.mainLayout)).setBackgroundColor(Color.BLACK);
    		}
    	}
    	
    	if(clientInfo.getBackgroundImage().length() != 0)
    	{
    		// Drops the last four characters as the file extension and prefixes "background", e.g.
    		// "sky.png" becomes "backgroundsky". A name shorter than four characters throws here.
    		// If no drawable has that name, `getIdentifier` returns 0 and the background is
    		// cleared.
    		String imageName = "background" + clientInfo.getBackgroundImage().substring(0, clientInfo.getBackgroundImage().length() - 4);
    		
    		int id = getResources().getIdentifier(imageName, "drawable", getPackageName());
    		
    		((RelativeLayout)findViewById(R.id.mainLayout)).setBackgroundResource(id);
    	}
    	
    	storiesCon = (RelativeLayout)findViewById(R.id.storiesCon);
    	lstStoriesCon = (LinearLayout)findViewById(R.id.lstStoriesCon);
    	
    	// Style 1 shows the banner swipe view; every other value shows the plain list. Each branch
    	// starts the matching banner download.
    	if(clientInfo.getMainMenuStyleId() == 1)
    	{
    		lstStoriesCon.setVisibility(View.GONE);
    		storiesCon.setVisibility(View.VISIBLE);
    		lstStoriesView = storiesCon;
    		
    		downloadStoryBanners();
    	}
    	else
    	{
    		lstStoriesCon.setVisibility(View.VISIBLE);
    		storiesCon.setVisibility(View.GONE);
    		lstStoriesView = lstStoriesCon;
    		
    		downloadStoryListBanners();
    	}
    	
    	// The story view is the starting content, so Back from any other view returns here.
    	mCurrentView = lstStoriesView;
    }
	
	@Override
    public void onResume() 
    {
    	super.onResume();
    	        
        // Scan the directory, load in and display the photos in order
        updateSavedPhotos(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	super.onCreateOptionsMenu(menu);
    	
    	// Items are added in a fixed order, Delete at index 0, Links at 1 and Text at 2.
    	// `onPrepareOptionsMenu` relies on these indexes and `onOptionsItemSelected` on these
    	// exact titles.
    	menu.add("Delete").setIcon(R.drawable.delete);
		menu.add("Links").setIcon(R.drawable.links);
		menu.add("Text").setIcon(R.drawable.text);
		    	
    	return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	super.onPrepareOptionsMenu(menu);
    	// Returning false elsewhere keeps the options menu closed. It opens only on the saved
    	// photos view, and on the about view while no flip panel is showing. Delete is hidden on
    	// the about view, so in practice it shows only on the photos view, disabled while no photo is
    	// saved.
    	boolean isAboutView = mCurrentView == findViewById(R.id.about);
    	
    	menu.getItem(0).setVisible(!isAboutView);
    	// `savedPhotos` is filled by `onResume` before any menu can open, so its length is
    	// available here.
    	menu.getItem(0).setEnabled(savedPhotos.length > 0);
    	menu.getItem(1).setVisible(isAboutView);
    	menu.getItem(2).setVisible(isAboutView);
    	
    	if(mCurrentView != findViewById(R.id.myPhotos))
    	{
	    	if(isAboutView)
	    	{
	    		if(optionMenuSelected)
	    			return false;
	    		else
	    		{
		    		// Links is enabled only when there is at least one URL, and Text only when the
		    		// about text is non-empty.
		    		menu.getItem(1).setEnabled(clientInfo.getAboutURLs().size() > 0);
		    		menu.getItem(2).setEnabled(clientInfo.getAboutText().length() > 0);
	    		}
	    	}
	    	else
	    	{
	    		return false;
	    	}
    	}
    	
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) 
    {	  
    	final FrameLayout imageFrame = (FrameLayout)findViewById(R.id.imageFrame);
    	final RelativeLayout linksFrame = (RelativeLayout)findViewById(R.id.linksFrame);
    	final LinearLayout textFrame = (LinearLayout)findViewById(R.id.textFrame);
    	
	    // Items are matched by title, so these strings must stay equal to those in
	    // `onCreateOptionsMenu`.
	    if(item.getTitle().equals("Delete"))
	    {
	    	int curPage = mSavedPhotoView.getCurrentPage();
	    	
	    	// Each loaded gallery page carries its `File` as the tag, set in `updateSavedPhotos`
	    	// and `createImageView`.
	    	File curFile = (File) mSavedPhotoView.getChildContainer().getChildAt(mSavedPhotoView.getCurrentPage()).getTag();
	    	
	    	curFile.delete();
	    	
	    	mSavedPhotoView.setCurrentPage(curPage);
	    	// The old page listener is dropped before the rebuild; `updateSavedPhotos` installs a
	    	// fresh one only if photos remain.
	    	mSavedPhotoView.setOnPageChangedListener(null);
	    	
	    	// Rebuilds the gallery around the same page index. E.g. deleting page 2 of 3 leaves 2
	    	// photos; start is 1 and end is min(4, 2) = 2, so only page 1 gets an image.
	    	updateSavedPhotos(curPage);
	    	
	    	return true;
	    }
	    else if(item.getTitle().equals("Links"))
	    {	    	
			// The Back handler is set anew on each selection, replacing any earlier one, and flips
			// the panel back with a -90 degree turn.
			Button btnBack = (Button)linksFrame.findViewById(R.id.btnBackLinks);
			
			btnBack.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					applyRotation(imageFrame, linksFrame, 0, -90, false);
					optionMenuSelected = false;
				}
			});
	    	
			// Starts the first half of the flip on the image frame; `DisplayNextView`, built with
			// `viewIsFirst` true, receives the animation's end.
			applyRotation(imageFrame, linksFrame, 0, 90, true);
			
			// Set after the flip starts, so the options menu stays closed on the about page until
			// Back on the panel clears it.
			optionMenuSelected = true;
			
			return true;
	    }
	    else if(item.getTitle().equals("Text"))
	    {	    			    	
			Button btnBack = (Button)textFrame.findViewById(R.id.btnBackText);
			
			btnBack.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					applyRotation(imageFrame, textFrame, 0, -90, false);
					optionMenuSelected = false;
				}
			});
    	
			applyRotation(imageFrame, textFrame, 0, 90, true);
			
			optionMenuSelected = true;
    			
	    	return true;
	    }  	   	
	    
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() 
    {
        // Any view other than the story view returns to it; only from the story view does Back
        // fall through to the default handling.
        if(mCurrentView != lstStoriesView)
        	changeView(lstStoriesView);
        else
        	super.onBackPressed();
    }
	
	private void createAnimationSets()
	{
        mMenuIn = new AnimationSet(false);
        // Grows from nothing about the absolute pixel point (52, 0) of the popup. The overshoot
        // interpolator with tension 0.8 lets it swell slightly past full size before settling.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
        		52, 0.0f);
        scale.setInterpolator(new OvershootInterpolator(0.8f));
        scale.setDuration(300);
        mMenuIn.addAnimation(scale);
                        
        // Fill-after keeps the popup at full size once shown; without it the view would snap back
        // to its scale before the animation.
        mMenuIn.setFillAfter(true);

        // The shared interpolator applies the deceleration to both children. The alpha fade
        // finishes at 300 ms, before the 400 ms shrink to half size, so the popup is invisible
        // before it stops shrinking.
        mMenuOut = new AnimationSet(true);
        scale = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,        		
        		52, 0.0f);
       scale.setDuration(400);
        mMenuOut.addAnimation(scale);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(300);
        mMenuOut.addAnimation(alpha);
        mMenuOut.setFillAfter(true);
        mMenuOut.setInterpolator(new DecelerateInterpolator(1.0f));
      
        // The overlay only dims to 30% opacity, keeping the content behind it visible.
        mMenuOverlayIn = new AlphaAnimation(0.0f, 0.3f);
        mMenuOverlayIn.setDuration(300);
        mMenuOverlayIn.setFillAfter(true);
        mMenuOverlayOut = new AlphaAnimation(0.3f, 0.0f);
        mMenuOverlayOut.setDuration(300);
        mMenuOverlayOut.setFillAfter(true);
        
        mTextInAnimation = new AnimationSet(true);
        mTextInAnimation.addAnimation(new AlphaAnimation(0.0f, 1.0f));
        // The set's duration is pushed to its child, so the title fades in over 500 ms and out
        // over 300 ms.
        mTextInAnimation.setDuration(500);
        mTextInAnimation.setFillAfter(true);
        
        mTextOutAnimation = new AnimationSet(true);        
        mTextOutAnimation.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        mTextOutAnimation.setDuration(300);
        mTextOutAnimation.setFillAfter(true);
	}
	
	/**
	 * Flips `menuShown` and plays the matching pair of popup and overlay animations; the flag, not
	 * view visibility, tells which state the menu is in.
	 */
	void toggleMenu()
	{
	    if (menuShown)
	    {
	    	menuPopup.startAnimation(mMenuOut);
	    	menuOverlay.startAnimation(mMenuOverlayOut);
	    	menuShown = false;
	    }
	    else
	    {
	    	menuPopup.startAnimation(mMenuIn);
	    	menuOverlay.startAnimation(mMenuOverlayIn);
	    	menuShown = true;
	    }
	}
	
	/**
	 * Assumes `mCurrentView` is set, as `onCreate` does. Passing the current view hides it and
	 * shows it again, so it ends visible.
	 */
	void changeView(View newView)
	{
		mCurrentView.setVisibility(View.GONE);
		newView.setVisibility(View.VISIBLE);

		mCurrentView = newView;
	}
	
	/**
	 * The popup stays visible but transparent while closed, and animations do not change where
	 * touches land. Each button therefore acts only while `menuShown` is true and returns false
	 * otherwise, so hidden buttons never fire.
	 */
	void prepareMenuHandlers()
	{
		findViewById(R.id.imgMainMenu).setOnClickListener(new OnClickListener() 
	    {
	    	@Override
	    	public void onClick(View arg0) 
	    	{
	    		toggleMenu();
	    	}
	    });
		
		// These touch listeners act on the first touch event, not on a completed click, and return
		// true so the rest of the gesture is consumed.
		findViewById(R.id.btnStories).setOnTouchListener(new OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				if(menuShown)
				{
		    		changeView(lstStoriesView);		    		
					toggleMenu();
					return true;
				}
				
				return false;
			}
		});
		
		findViewById(R.id.btnAbout).setOnTouchListener(new OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				if(menuShown)
				{
		    		changeView(findViewById(R.id.about));		    		
					toggleMenu();
					return true;
				}
				
				return false;
			}
		});
		
		findViewById(R.id.btnAddresses).setOnTouchListener(new OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				if(menuShown)
				{
					changeView(findViewById(R.id.lstAddresses));
					toggleMenu();
					return true;
				}
				
				return false;
			}
		});
		
		findViewById(R.id.btnEmail).setOnTouchListener(new OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				if(menuShown)
				{
					// The menu closes before the chooser opens, so it is already closed when the
					// user returns.
					toggleMenu();
					sendEmail();
					
					return true;
				}
				
				return false;
			}
		});
		
		findViewById(R.id.btnSMS).setOnTouchListener(new OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				if(menuShown)
				{
					toggleMenu();
					sendSMS();
					return true;
				}
				
				return false;
			}
		});
		
		findViewById(R.id.btnMyPhotos).setOnTouchListener(new OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				if(menuShown)
				{					
					changeView(findViewById(R.id.myPhotos));	
					toggleMenu();
					return true;
				}
				
				return false;
			}
		});
		
		// A touch anywhere on the dimmed overlay closes an open menu; while the menu is closed it
		// passes touches on.
		findViewById(R.id.menuOverlay).setOnTouchListener(new OnTouchListener() 
		{		
			@Override
			public boolean onTouch(View arg0, MotionEvent event) 
			{
				if(!menuShown)
					return false;

				toggleMenu();
				return true;
			}
		});
		
	}
	
	/**
	 * The pivot is always `view1`'s centre. Forward (`viewIsFirst` true) rotates `view1`, the
	 * image frame, and backward rotates `view2`, the panel; e.g. a 400 by 600 frame turns about
	 * (200, 300) over 500 ms.
	 */
	private void applyRotation(View view1, View view2, float start, float end, boolean viewIsFirst) 
    {
        final float centerX = view1.getWidth() / 2.0f;
        final float centerY = view1.getHeight() / 2.0f;
       
        Flip3DAnimation rotation = new Flip3DAnimation(start, end, centerX, centerY);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(viewIsFirst, view1, view2));
       
        if(viewIsFirst) 
        {
            view1.startAnimation(rotation);
        } 
        else 
        {
            view2.startAnimation(rotation);
        }
    }
	
	private void sendEmail()
	{
		// The `message/rfc822` type limits the chooser to apps that handle mail, with the client's
		// address prefilled as the recipient.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{clientInfo.getEmailAddress()});
		try 
		{
			startActivity(Intent.createChooser(i, "Send mail..."));
		} 
		catch (ActivityNotFoundException ex) 
		{
			// Shown when no activity can handle the intent, instead of letting the exception end
			// the activity.
			Toast.makeText(AppMainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendSMS()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Asks for an SMS composer with the client's text prefilled as `sms_body`; if no app
		// matches, a toast is shown instead.
		i.setType("vnd.android-dir/mms-sms");
		i.putExtra("sms_body", clientInfo.getSmsBody());
		try 
		{
			startActivity(Intent.createChooser(i, "Send SMS..."));
		} 
		catch (ActivityNotFoundException ex) 
		{
			Toast.makeText(AppMainActivity.this, "There are no SMS clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds one banner row per story, or a loading row while the portrait banner file is not yet
	 * on disk.
	 */
	public class StoryListAdapter extends BaseAdapter 
	{
	    private Context mContext;

	    public StoryListAdapter(Context c) 
	    {
	        mContext = c;
	    }
	    
	    public int getCount() 
	    {
	        return stories.size();
	    }

	    public Object getItem(int position) 
	    {
	        // Returns the position itself rather than a story; callers use `stories.get(position)`
	        // instead.
	        return position;
	    }

	    public long getItemId(int position) 
	    {
	        return position;
	    }

	    /**
	     * `convertView` is ignored, so each call builds a new row view and decodes the banner
	     * again.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {            	
	    	String imageName = stories.get(position).getBannerPathPortrait();
	    	
	    	File imageFile = new File(mContext.getDir("root", Context.MODE_PRIVATE), imageName);
	            	
	    	View view = null;
	    	
	    	if(imageFile.exists())
	    	{
	    		ImageView imageView = new ImageView(mContext);
	            view = imageView;
	            Bitmap bitmap;
	            
	            try 
	            {	    			            			
	        		FileInputStream bannerStream = new FileInputStream(imageFile);
	        		bitmap = BitmapFactory.decodeStream(bannerStream);
	        		bannerStream.close();
	        		
	        		imageView.setImageBitmap(bitmap);
	        		
	        		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        		
	                BitmapFactory.Options o = new BitmapFactory.Options();
	                o.inJustDecodeBounds = true;
	                FileInputStream i = new FileInputStream(imageFile);
	                // Decodes only the dimensions, so `outWidth` and `outHeight` give the image
	                // size without allocating pixels.
	                BitmapFactory.decodeStream(i,null,o);
	                i.close();
	            	
	                int width = getWindowManager().getDefaultDisplay().getWidth();
	                // Scales the height to keep the aspect ratio at full screen width, e.g. a 600
	                // by 200 banner on a 720 px wide screen gives 720 / 600 × 200 = 240 px.
	                int height = (int) ((((double)width) / o.outWidth) * o.outHeight);	               
	                
	                BitmapFactory.Options o2 = new BitmapFactory.Options();  
	                
	                FileInputStream scaledStream = new FileInputStream(imageFile);
	                // Replaces the first bitmap with a second full decode using default options.
	                imageView.setImageBitmap(BitmapFactory.decodeStream(
	                												scaledStream, null, o2));           
	                scaledStream.close();

	                imageView.setLayoutParams(new ListView.LayoutParams(width, height));
	            }
	            catch (FileNotFoundException e1) 
	            {
					e1.printStackTrace();
				}
	            catch (IOException e) 
	            {					
					e.printStackTrace();
				}
	    	}

	        else
	        {
	        	LinearLayout linearLayout = new LinearLayout(mContext);
	        	// The placeholder row is a fixed 70 px high, with a spinner and the word "Loading"
	        	// side by side.
	        	linearLayout.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 70));	    	        	
	        	
	        	ProgressBar progressBar = new ProgressBar(mContext);
	        	progressBar.setIndeterminate(true);
	        	progressBar.setLayoutParams(new LinearLayout.LayoutParams(60, 70));
	        	progressBar.setPadding(10, 15, 10, 15);
	    		
	    		TextView tv = new TextView(mContext);
	    		tv.setText("Loading");
	    		tv.setGravity(Gravity.CENTER_VERTICAL);
	        	tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70));
	    		
	    		linearLayout.addView(progressBar);
	    		linearLayout.addView(tv);
	    		
	    		view = linearLayout;
	        }

	        return view;
	    }   
	}

	public class AddressListAdapter extends BaseAdapter 
	{
	    private Context mContext;

	    public AddressListAdapter(Context c) 
	    {
	        mContext = c;
	    }
	    
	    /**
	     * Reads the live address list on every call, so count, item and row always reflect the
	     * current `clientInfo`.
	     */
	    public int getCount() 
	    {
	        return clientInfo.getAddresses().size();
	    }

	    public Object getItem(int position) 
	    {
	        return clientInfo.getAddresses().get(position);
	    }

	    public long getItemId(int position) 
	    {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) 
	    {            	    	
	    	 TextView txtDesc = new TextView(mContext);    			
    		 txtDesc.setText(clientInfo.getAddresses().get(position).getDescription());
    		 txtDesc.setGravity(Gravity.CENTER_VERTICAL);
    		 txtDesc.setTextSize(20);
    		 txtDesc.setTextColor(Color.WHITE);
    		 txtDesc.getPaint().setShadowLayer(2.5f, 1, 1, Color.BLACK);
    		 
    		 // Each row is 60 dp high; the text has a 2.5 px black shadow so it stays readable on
    		 // any background.
    		 int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			
    		 txtDesc.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height));
            
    		 return txtDesc;
	    }    
	}
	
	/**
	 * Queues every missing portrait and landscape banner as "name,storyID", e.g. "banner.png,12".
	 * Empty names are skipped by the length check before the file test.
	 */
	public void downloadStoryListBanners()
	{				
		ArrayList<String> imageNames = new ArrayList<String>();
		
		AsynDownloader asynDownloader = new AsynDownloader();
		
		for(Story story : stories)
		{
			String photoName = story.getBannerPathPortrait();
					
			File photoFile = new File(this.getDir("root", Context.MODE_PRIVATE), photoName);
			
			if(photoName.length() != 0 && !photoFile.exists())
				imageNames.add(String.format("%s,%d", photoName, story.getStoryID()));
			
			photoName = story.getBannerPathLandscape();
					
			photoFile = new File(this.getDir("root", Context.MODE_PRIVATE), photoName);
			
			if(photoName.length() != 0 && !photoFile.exists())
				imageNames.add(String.format("%s,%d", photoName, story.getStoryID()));
		}
		
		if(imageNames.size() != 0)
		{
			asynDownloader.applicationContext = this;
			asynDownloader.storyDownload = false;
			// Any message from the downloader refreshes the list, so each arriving banner replaces
			// its loading row.
			asynDownloader.handler = new Handler() 
			{        
	            @Override
	            public void handleMessage(Message msg) 
	            {
					lstStoryAdapter.notifyDataSetChanged();
	            }
	        };
	        
			asynDownloader.execute(imageNames.toArray(new String[imageNames.size()]));
		}
			
		// Refreshes at once so rows whose files already exist show banners and the rest show
		// loading rows.
		lstStoryAdapter.notifyDataSetChanged();
    }
	
	/**
	 * Composes a framed banner of the category size. The photo goes in a white bordered card, with
	 * a second copy behind it on a card turned 3 degrees, unless the page is tapped with a tap
	 * animation other than 2. OutOfMemoryError and IOException from loading are left to the
	 * caller.
	 */
	public Bitmap createCategoryImage(File image, boolean tapped)  throws OutOfMemoryError, IOException
	{
		Bitmap bitmap = ImageLoader.loadFromUri(this, Uri.fromFile(image).toString(), mCategoryImageWidth, mCategoryImageHeight);
		
		Bitmap output = Bitmap.createBitmap(mCategoryImageWidth, mCategoryImageHeight, Bitmap.Config.ARGB_8888);
		
		// With no density the bitmap is not rescaled by the canvas or image view for screen
		// density.
		output.setDensity(Bitmap.DENSITY_NONE);
        
        // E.g. at 560 by 720 px the tilted card is (30, 20, 557, 680) and the front photo area is
        // (20, 30, 540, 690).
        RectF frameR = new RectF(30.0f, 20.0f, mCategoryImageWidth - 3, mCategoryImageHeight - 40);
        RectF photoR = new RectF(20.0f, 30.0f, mCategoryImageWidth - 20, mCategoryImageHeight - 30);
        
        Canvas canvas = new Canvas(output);
        
        Paint shadowPaint = new Paint();

        if(!tapped  || clientInfo.getTapAnimationId() == 2)
        {
	        shadowPaint.reset();
	        shadowPaint.setColor(Color.WHITE);
	        shadowPaint.setStyle(Paint.Style.FILL);
	        shadowPaint.setShadowLayer(3.0f, 0.0f, 3.0f, 0x66000000);
	        
	        // Rotation is about the canvas origin, and the matching -3 degrees afterwards restores
	        // the canvas for the upright drawing below.
	        canvas.rotate(3.0f);
	        shadowPaint.setAntiAlias(true);
	        canvas.drawRect(frameR, shadowPaint);
	        
	        canvas.drawBitmap(bitmap, new Rect(0, 0,  bitmap.getWidth(),  bitmap.getHeight()), frameR, shadowPaint);
	        
	        canvas.rotate(-3.0f);
        }
        
        RectF border = new RectF(20.0f, 30.0f, mCategoryImageWidth - 20, mCategoryImageHeight - 30);

        shadowPaint.reset();
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(3.0f, 0.0f, 3.0f, 0x66000000);
        
        // The white rectangle sits exactly under the photo drawn next, so only its soft shadow
        // shows around the photo's edge.
        canvas.drawRect(border, shadowPaint);
        
        shadowPaint.reset();
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setDither(true);
        shadowPaint.setColor(Color.BLACK);
        
        canvas.drawBitmap(bitmap, new Rect(0, 0,  bitmap.getWidth(),  bitmap.getHeight()), photoR, shadowPaint);
        
        // Recycled only after its last draw; the returned `output` holds its own copy of the
        // pixels.
        bitmap.recycle();
        
        if(tapped && clientInfo.getTapAnimationId() == 2)
        {
	        // For tap animation 2, the alpha mask of the finished image is blurred outward by 20
	        // px and drawn in white, giving a glow around the card.
	        Bitmap alpha = output.extractAlpha();
	        
	        BlurMaskFilter blurFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.OUTER);
	        
	        shadowPaint.reset();
	        shadowPaint.setMaskFilter(blurFilter);
	        shadowPaint.setColor(Color.WHITE);
	        shadowPaint.setDither(true);
	        
	        canvas.drawBitmap(alpha, 0.0f, 0.0f, shadowPaint);
        }
		
		return output;
	}
	
	/**
	 * Builds one swipe page per story in `stories` order, so page index equals story index. Each
	 * page's tag is the pair [portrait name, landscape name], read later by the touch and download
	 * handlers. Pages whose portrait file is missing get a loading placeholder and are queued for
	 * download with any missing landscape file.
	 */
	public void downloadStoryBanners()
	{				
		ArrayList<String> imageNames = new ArrayList<String>();
		
		AsynDownloader asynDownloader = new AsynDownloader();		
				
		// The returned width pads the outer ends, becoming the left margin of the first page and
		// the right margin of the last.
		int swipePageWidth = mStorySwipeView.setPageWidth(mCategoryImageWidth);

		for(int i = 0; i < stories.size(); i++)
		{
			Story story = stories.get(i);
			
			// The title shows the first story's title before any swipe; `CategoryImageLoader`
			// updates it afterwards.
			if(i == 0)
				((TextView)findViewById(R.id.txtCategoryTitle)).setText(story.getTitle());
			
			String photoName = story.getBannerPathPortrait();
			
			File photoFile = new File(this.getDir("root", Context.MODE_PRIVATE), photoName);

			String landscapePhotoName = story.getBannerPathLandscape();
			
			File landscapePhotoFile = new File(this.getDir("root", Context.MODE_PRIVATE), landscapePhotoName);
			
			RelativeLayout storyFrame = new RelativeLayout(this);
				
			storyFrame.setTag(new String[] {photoName, landscapePhotoName});
			
			if(landscapePhotoName.length() != 0  && !landscapePhotoFile.exists())
				imageNames.add(String.format("%s,%d", landscapePhotoName, story.getStoryID()));
						
			if(photoName.length() != 0 && !photoFile.exists())
			{
				imageNames.add(String.format("%s,%d", photoName, story.getStoryID()));
				
				ProgressBar progressBar = new ProgressBar(this);
		        // The id lets the "Loading" label below be placed under the spinner with the BELOW
		        // rule.
		        progressBar.setId(100);
		        progressBar.setIndeterminate(true);
				
		        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        rl.addRule(RelativeLayout.CENTER_IN_PARENT, 1);		        
		        storyFrame.addView(progressBar, rl);
		    		
	    		TextView tv = new TextView(this);
	    		tv.setText("Loading");
	    		tv.setGravity(Gravity.CENTER_VERTICAL);
	    		
	    		rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 50);
	    		rl.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
	    		rl.addRule(RelativeLayout.BELOW, 100);
	    		
	    		storyFrame.addView(tv, rl);
			}
			else
			{
				LinearLayout linearLayout = new LinearLayout(this);
				
				ImageView imageView = new ImageView(this);
								
				imageView.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						// A press on a page with a landscape banner shows it and stores a runnable
						// that restores the portrait. The handler reads the current page rather
						// than the touched view, since the listener may belong to any page.
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							RelativeLayout layout = ((RelativeLayout)mStorySwipeView.getChildContainer().getChildAt(mStorySwipeView.getCurrentPage()));
							    						
							final ImageView imageView = (ImageView)((LinearLayout)layout.getChildAt(0)).getChildAt(0);
							
							final String []fileNames = (String [])layout.getTag();						
														
							// Show the landscape banner while pressed
							if(fileNames[1].length() != 0)
							{							
								File photoFile = new File(AppMainActivity.this.getDir("root", Context.MODE_PRIVATE), fileNames[1]);
						    	
								Bitmap bitmap = null;
								
								try
								{
									 bitmap = ImageLoader.loadFromUri(AppMainActivity.this, 
											    							Uri.fromFile(photoFile).toString(), 
											    							mCategoryImageWidth, 
											    							mCategoryImageHeight);
									 
									imageView.setImageBitmap(bitmap);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
								
								// Restores the portrait banner of the current page
								imageClickHandler = new Runnable()
								{
									@Override
									public void run()
									{
										RelativeLayout layout = ((RelativeLayout)mStorySwipeView.getChildContainer().getChildAt(mStorySwipeView.getCurrentPage()));
										
										ImageView imageView = (ImageView)((LinearLayout)layout.getChildAt(0)).getChildAt(0);
										
										String []fileNames = (String [])layout.getTag();
										
										File photoFile = new File(AppMainActivity.this.getDir("root", Context.MODE_PRIVATE), fileNames[0]);
										
										try
										{
											Bitmap bitmap = ImageLoader.loadFromUri(AppMainActivity.this, 
																						Uri.fromFile(photoFile).toString(), 
																						mCategoryImageWidth, 
																						mCategoryImageHeight);
											
											imageView.setImageBitmap(bitmap);
										}
										catch(Exception ex)
										{
											ex.printStackTrace();
										}
									}
								};
							}
							
							// Claiming the press is what makes the later up event arrive here.
							return true;
						}
						else if(event.getAction() == MotionEvent.ACTION_UP)
						{
							if(imageClickHandler != null)
							{
								// Restores the portrait first and starts the story 75 ms later, so
								// the portrait is back before the next activity covers the screen.
								handler.post(imageClickHandler);
								imageClickHandler = null;

								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										Intent i = new Intent(AppMainActivity.this, StoryBoardActivity.class);
								        i.putExtra("Story", stories.get(mStorySwipeView.getCurrentPage()));
								        startActivity(i);
									}
								},75);
							}
							else
							{
								Intent i = new Intent(AppMainActivity.this, StoryBoardActivity.class);
						        i.putExtra("Story", stories.get(mStorySwipeView.getCurrentPage()));
						        startActivity(i);
							}
							
							return true;
						}
						
						// Moves and cancels are not claimed; a pending restore then waits for
						// `onPageMoved`.
						return false;
					}
				});
				
				try
				{				
					Bitmap bitmap = ImageLoader.loadFromUri(this, 
							    										Uri.fromFile(photoFile).toString(), 
							    										mCategoryImageWidth, 
							    										mCategoryImageHeight);
				
					imageView.setImageBitmap(bitmap);
				}
				catch(OutOfMemoryError ofme)
				{
					ofme.printStackTrace();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				// The plain loaded banner fills the page with 10 px side margins; only pages
				// rebuilt after a download get the framed image from `createCategoryImage`.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				
				linearLayout.addView(imageView, layoutParams);
				 
				storyFrame.addView(linearLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			
			if(i == 0)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.leftMargin = swipePageWidth;
				storyFrame.setLayoutParams(params);
			}
			else if(i == stories.size() - 1)
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.rightMargin = swipePageWidth;
				storyFrame.setLayoutParams(params);
			}
			
			mStorySwipeView.addView(storyFrame);
		}
		
		if(imageNames.size() != 0)
		{			
			asynDownloader.applicationContext = this;
			asynDownloader.storyDownload = false;
			asynDownloader.handler = new Handler() 
			{        
	            @Override
	            public void handleMessage(Message msg) 
	            {
	            	// The message carries the downloaded file name. Only pages whose portrait name
	            	// (tag index 0) matches are rebuilt, so a downloaded landscape banner changes
	            	// no page unless it is also some page's portrait name.
	            	String imageName = (String)msg.obj;
	    	    	
	    	    	File photoFile = new File(AppMainActivity.this.getDir("root", Context.MODE_PRIVATE), imageName);

	    	    	for(int i = 0; i < mStorySwipeView.getPageCount(); i++)
	    	    	{
	    	    		
	    	    		RelativeLayout layout = ((RelativeLayout)mStorySwipeView.getChildContainer().getChildAt(i));
	    	    		
	    	    		if(((String [])layout.getTag())[0].equals(imageName))
	    	    		{	    		    		
	    				    ImageView imageView = new ImageView(AppMainActivity.this);
	    				    	
	    				    // Rebuilt pages open the story on click and have no landscape press
	    				    // effect.
	    				    imageView.setOnClickListener(new OnClickListener() 
	    				    {
	    				        public void onClick(View v) 
	    				        {
	    				        	Intent i = new Intent(AppMainActivity.this, StoryBoardActivity.class);
	    				        	i.putExtra("Story", stories.get(mStorySwipeView.getCurrentPage()));
	    				            startActivity(i);
	    				        }
	    				    });
	    				    
	    				    try
	    				    {					
								imageView.setImageBitmap(createCategoryImage(photoFile, false));
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    				    }
	    				    catch(OutOfMemoryError ofme)
	    					{
	    						ofme.printStackTrace();
	    					}
	    				    catch(IOException ex)
							{
								ex.printStackTrace();
							}
	    				    
	    					// The placeholder spinner and label are removed, even if framing
	    					// failed, leaving the page with an empty image view.
	    					layout.removeAllViews();
	    					layout.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    	    		}
	    	    	}
	            }
	        };
	        asynDownloader.execute(imageNames.toArray(new String[imageNames.size()]));
		}
		
    }
	
	private class SwipeImageLoader implements SwipeView.OnPageChangedListener
	{		
		/**
		 * Fills a gallery page with a zoomable image loaded at 1024 by 1024 at most. A tap opens
		 * the options menu, and the tag records the file for Delete.
		 */
		public void createImageView(File file, FrameLayout newView)
		{
			ImageViewTouch imageView = new ImageViewTouch(AppMainActivity.this, null);
			
			imageView.setOnImageTapListener(new OnImageTapListener()
			{
				@Override
				public void onImageTap() 
				{
					openOptionsMenu();
				}
			});
    	    	
	    	try
			{
				Bitmap bitmap = ImageLoader.loadFromUri(AppMainActivity.this, Uri.fromFile(file).toString(), 1024, 1024);
				
				imageView.setImageBitmapReset(bitmap, 0, true);
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}    	    		
    		
    	    newView.addView(imageView);
    	    	    
    	    newView.setTag(file);
		}
		
		@Override
		public void onPageChanged(int oldPage, int newPage) 
		{	
			 FrameLayout newView, oldView;
			
			// For single-page steps this keeps pages newPage-1 to newPage+1 loaded, e.g. with 5
			// photos, moving from 1 to 2 loads page 3 and releases page 0. The first and last
			// pages skip the neighbour that does not exist.
			if(newPage > oldPage)
			{
	    		if(newPage != savedPhotos.length - 1)
	    		{
	    			newView = (FrameLayout)mSavedPhotoView.getChildContainer().getChildAt(newPage + 1);

	    		    // `getChildAt` returns null for an index outside the container, hence the null
	    		    // checks.
	    		    if(newView != null)
	    		    	createImageView(savedPhotos[newPage + 1], newView);
	    		}
	    		
	    		if(oldPage != 0)
	    		{
	    			oldView = (FrameLayout)mSavedPhotoView.getChildContainer().getChildAt(oldPage - 1);
		    		
		    		if(oldView != null)
		    		{
		    			((ImageViewTouch)oldView.getChildAt(0)).dispose();
		    	    	oldView.removeAllViews();
		    		}
	    		}
			}
			else
			{
	    		if(newPage != 0)
	    		{
	    			newView = (FrameLayout)mSavedPhotoView.getChildContainer().getChildAt(newPage - 1);

	    		    if(newView != null)
	    		    	createImageView(savedPhotos[newPage - 1], newView);
	    		}
	    		
	    		if(oldPage != savedPhotos.length - 1)
	    		{
	    			oldView = (FrameLayout)mSavedPhotoView.getChildContainer().getChildAt(oldPage + 1);
		    		
		    		if(oldView != null)
		    		{
		    			((ImageViewTouch)oldView.getChildAt(0)).dispose();
		    	    	oldView.removeAllViews();
		    		}
	    		}
			}

    		newView = (FrameLayout)mSavedPhotoView.getChildContainer().getChildAt(newPage);
    		
    		if(newView != null)
    			((ImageViewTouch)newView.getChildAt(0)).updateHorPanModeActiveValue();
    		
    		// Requests garbage collection so the bitmaps just released can be reclaimed.
    		System.gc();
    		System.gc();
    		System.gc();
    			    			    	    		    		  		
		}
	}
	
	private class CategoryImageLoader implements CategorySwipeView.OnPageChangedListener
	{		
		private TextView categoryTitle;
		/**
		 * Makes sure the fade-out and fade-in each run once per swipe, even though move events
		 * arrive repeatedly.
		 */
		private Boolean textHidden;
		
		public CategoryImageLoader()
		{
			textHidden = false;
			categoryTitle = (TextView)findViewById(R.id.txtCategoryTitle);
		}
		
		@Override
		public void onPageChanged(int oldPage, int newPage) 
		{	
		
		}
		
		@Override
		public void onPageMoved() 
		{	
			// Starting a swipe cancels a press effect, so a page never stays on its landscape
			// banner.
			if(imageClickHandler != null)
			{
				handler.post(imageClickHandler);
				imageClickHandler = null;
			}

			if(!textHidden)
			{
				textHidden = true;
				categoryTitle.startAnimation(mTextOutAnimation);
			}
		}
		
		@Override
		public void onPageStopped() 
		{	
			if(textHidden)
			{
				textHidden = false;
				
				// The title comes from the story at the settled page index, relying on pages
				// following `stories` order.
				categoryTitle.setText(stories.get(mStorySwipeView.getCurrentPage()).getTitle());
				categoryTitle.startAnimation(mTextInAnimation);
				
			}
		}
	}
	
	/**
	 * Rebuilds the whole gallery: one empty page per saved file, with images only around `pageNo`.
	 * It does not move the view to `pageNo`; Delete sets the page before calling this.
	 */
	public void updateSavedPhotos(int pageNo)
	{
	    savedPhotos = this.getDir("SavedPhotos", Context.MODE_PRIVATE).listFiles();
        
        // Sorts oldest first, so a newly saved photo becomes the last page.
        Arrays.sort(savedPhotos, new Comparator<File>()
		{
			@Override
			public int compare(File f1, File f2) 
			{
		        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
			}
		});
        	    	    	    	    	    
        TextView noPhotoView = (TextView)findViewById(R.id.txtNoPhotos);
        
        // Clears every old page, so pages from before a delete or resume never remain.
        mSavedPhotoView.getChildContainer().removeAllViews();
        
        if(savedPhotos.length != 0)
        {
        	noPhotoView.setVisibility(View.GONE);
    		
        	for(int i = 0; i < savedPhotos.length; i++)
        	{
        		FrameLayout newView = new FrameLayout(this);
        		
        	    mSavedPhotoView.addView(newView);
        	}
        	
        	// Clamps the loaded range to existing pages, e.g. pageNo 0 with 5 photos gives start 0
        	// and end 2, loading pages 0 and 1; pageNo 4 gives start 3 and end 5.
        	int start = pageNo - 1 >= 0 ? pageNo - 1 : 0;
        	int end = pageNo + 2 > savedPhotos.length ? savedPhotos.length : pageNo + 2;
        	FrameLayout newView;
        	
        	for(int i = start; i < end; i++)
    		{    			
    		    newView = (FrameLayout)mSavedPhotoView.getChildContainer().getChildAt(i);

    		    ImageViewTouch imageView = new ImageViewTouch(this, null);
    			
    			imageView.setOnImageTapListener(new OnImageTapListener()
    			{
    				@Override
    				public void onImageTap() 
    				{
    					openOptionsMenu();
    				}
    			});
    			
    	    	
    	    	try
    			{
    				Bitmap bitmap = ImageLoader.loadFromUri(this, Uri.fromFile(savedPhotos[i]).toString(), 1024, 1024);
    					
    				imageView.setImageBitmapReset(bitmap, 0, true);
    			}
    			catch(IOException ex)
    			{
    				ex.printStackTrace();
    			}    	    		
        	    		
        	    newView.addView(imageView);
        	    	    
        	    newView.setTag(savedPhotos[i]);
    		}
        	
        	// Installed only after pages exist. When no photos remain, the listener Delete cleared
        	// stays unset.
        	mSavedPhotoView.setOnPageChangedListener(new SwipeImageLoader());
        }
        else
        {
        	noPhotoView.setVisibility(View.VISIBLE);
        }
	}
}
