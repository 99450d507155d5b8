/*
 * Fetches a client's settings and story list from a REST service on a background thread and hands
 * the stories to the splash screen. doInBackground first calls getClientBasicInfo, and its boolean
 * decides whether getStories asks the service or reads the cached copy. Parsed results are
 * serialized with saveObject into the app's private "root" directory and read back with loadObject
 * when the service cannot be reached. Client settings are written into the shared static
 * AppMainActivity.clientInfo. The caller must assign splashScreen and applicationContext before
 * the task is executed.
 */
package com.torletec.storyboard.utilites;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.FloatMath;

import com.torletec.storyboard.AppMainActivity;
import com.torletec.storyboard.SplashScreenActivity;
import com.torletec.storyboard.entites.Address;
import com.torletec.storyboard.entites.ClientInfo;
import com.torletec.storyboard.entites.Frame;
import com.torletec.storyboard.entites.Photo;
import com.torletec.storyboard.entites.Story;
import com.torletec.storyboard.entites.URL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynWebService extends AsyncTask<String, String, ArrayList<Story>> 
{
	/**
	 * Prefix for every service request here and for the icon downloads in LinkHelpers.
	 */
	public static String baseURLString = "http://www.mobility-host.example/";
    public static String clientID = "YOUR_CLIENT_ID";
    public SplashScreenActivity splashScreen;
    public Context applicationContext;
    /**
     * Set when either step throws, and passed to the splash screen along with the result.
     */
    private Boolean noData = false;

    
    @Override
    protected ArrayList<Story> doInBackground(String... params)
    {    	
    	// Stays null if anything throws before getStories returns, so the splash screen then
    	// receives null with noData true.
    	ArrayList<Story> story = null;
    	try
		{
			Boolean connectionAvailable;
	    	connectionAvailable = getClientBasicInfo();
	    	story = getStories(connectionAvailable);	    		
		}
		catch (Exception e)
		{
			noData = true;
		}

    	return story;
    }
    
    @Override
    protected void onPostExecute(ArrayList<Story> result) 
    {
    	// Runs on the UI thread after doInBackground, so the splash screen is told only once both
    	// client info and stories are settled.
    	splashScreen.onWebServiceComplete(result, noData);
    }
	                    
    // Returns false when the service is unreachable and cached client info was loaded instead
    private Boolean getClientBasicInfo() throws Exception
    {
        // The "rm" parameter selects the request: "cbi" here and "cs" in getStories go to the same
        // endpoint.
        RestClient client = new RestClient(baseURLString + "/Service/mobilityrest.ashx");
        client.AddParam("rm", "cbi");
        client.AddParam("i", clientID);
        
        try
        {
        	client.Execute(RestClient.RequestMethod.GET);
        }
        catch (Exception e)
        {
        	// When the request fails, the cached settings replace the shared client info. With no
        	// cache, the original exception escapes to doInBackground, which sets noData.
        	AppMainActivity.clientInfo = (ClientInfo)loadObject("ClientInfo.dat");
        	if (AppMainActivity.clientInfo == null) 
        	    throw e;
        	return false;
        }
        
        parseBasicInfoJSON(client.getResponse());
        return true;
    }

    private void parseBasicInfoJSON(String jsonResponse)
    {
    	// Writes into the existing AppMainActivity.clientInfo object rather than creating one, so
    	// that object must already be set. A JSONException at any step stops parsing and skips the
    	// save at the end, and fields set before it stay in place.
    	JSONObject jo;
    	try
    	{
			jo = new JSONObject(jsonResponse);
			AsynDownloader downloader = new AsynDownloader();
			
			AppMainActivity.clientInfo.setEmailAddress(jo.getString("EmailAddress"));
			AppMainActivity.clientInfo.setSmsBody(jo.getString("InvitationSMSText"));
			AppMainActivity.clientInfo.setAboutImageName(jo.getString("DescriptiveImage"));
			AppMainActivity.clientInfo.setSplashScreenImageName(jo.getString("SplashScreenImage"));
			AppMainActivity.clientInfo.setLogoImageName(jo.getString("LogoImage"));
			// Color values arrive without a leading hash, so one is added. A null color or a null
			// background image becomes an empty string.
			AppMainActivity.clientInfo.setBackgroundColor((!jo.isNull("BackgroundColor")) ? String.format("#%s", jo.getString("BackgroundColor")) : "");
			AppMainActivity.clientInfo.setBackgroundImage((!jo.isNull("BackgroundImage")) ? jo.getString("BackgroundImage") : "");
			AppMainActivity.clientInfo.setTapAnimationId(jo.getInt("TapAnimationId"));
			AppMainActivity.clientInfo.setMainMenuStyleId(jo.getInt("MainMenuStyleId"));
			AppMainActivity.clientInfo.setAboutText(jo.getString("ImageText"));			
			if (!jo.isNull("ImageUrls")) {
				AppMainActivity.clientInfo.setAboutURLs(getURLs(jo.getJSONArray("ImageUrls")));
			}
			else {
				AppMainActivity.clientInfo.setAboutURLs(new ArrayList<URL>());
			}
			
			// Image names come from the response, so each target path is checked with
			// isInsideDirectory before anything is written. A name that resolves outside root is
			// neither downloaded nor loaded.
			File rootDir = applicationContext.getDir("root", Context.MODE_PRIVATE);
			File splashScreenPath = new File(rootDir, jo.getString("SplashScreenImage"));
			boolean splashScreenInRoot = isInsideDirectory(rootDir, splashScreenPath);
			// A missing splash image is downloaded first and then shown, and a download failure is
			// only logged. An existing one is shown directly.
			if (splashScreenInRoot && !splashScreenPath.exists())
			{
				try
				{
					downloader.downloadFile(downloader.getImageURL(jo.getString("SplashScreenImage")), splashScreenPath);
					splashScreen.loadImage(splashScreenPath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (splashScreenInRoot) {
				splashScreen.loadImage(splashScreenPath);
			}
			
			File savePath = new File(rootDir, jo.getString("DescriptiveImage"));
			File logoPath = new File(rootDir, jo.getString("LogoImage"));
			// The descriptive and logo images are fetched only when missing. Failures are logged
			// and the rest of the parse continues.
			if (isInsideDirectory(rootDir, savePath) && !savePath.exists()) {			
				try {
					downloader.downloadFile(downloader.getImageURL(jo.getString("DescriptiveImage")), savePath);					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (isInsideDirectory(rootDir, logoPath) && !logoPath.exists()) {			
				try {
					downloader.downloadFile(downloader.getImageURL(jo.getString("LogoImage")), logoPath);					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// May be null when no enabled provider or no last fix exists. The addresses then get
			// no distance set.
			Location curLoc = getCurrentLocation();			
			JSONArray jsonAddresses = jo.getJSONArray("Addresses");
			ArrayList<Address> addresses = new ArrayList<Address>();
			for (int i = 0; i < jsonAddresses.length(); i++) {
				JSONObject jsonAddress = jsonAddresses.getJSONObject(i);
				
				Address address = new Address();
				address.setDescription(jsonAddress.getString("Description"));
				address.setLongitude(jsonAddress.getDouble("Longitude"));
				address.setLatitude(jsonAddress.getDouble("Latitude"));
				
				if (curLoc != null) {
					address.setDistance(calcDistance(address.getLatitude(), address.getLongitude(), curLoc.getLatitude(), curLoc.getLongitude()));
				}
				addresses.add(address);
			}
			
			// Sorts nearest first by the distance set above. Without a location, every address
			// keeps whatever distance Address holds by default.
			Collections.sort(addresses, new Comparator<Address>() {
		        public int compare(Address arg0, Address arg1) {
		            return Double.valueOf(arg0.getDistance()).compareTo(arg1.getDistance());
		        }
		    });			
			AppMainActivity.clientInfo.setAddresses(addresses);
			
			// Cached only after a complete parse, so a later offline start reads the last fully
			// parsed settings.
			saveObject(AppMainActivity.clientInfo, "ClientInfo.dat");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a sibling such as root2 is not accepted as inside root. For example, a name
     * "../x.png" under root resolves to the parent folder and fails the prefix test. A null
     * directory means the current directory, and any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file)
    {
    	try
    	{
    		String base = ((directory != null) ? directory : new File("")).getCanonicalPath();
    		if (!base.endsWith(File.separator))
    			base += File.separator;
    		return file.getCanonicalPath().startsWith(base);
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    }
    
    /**
     * With false, reads the cached list without any request. With true, a failed request or an
     * unparsable response also falls back to the cache, which is null when nothing was ever saved.
     */
    private ArrayList<Story> getStories(Boolean loadOnlineVersion)
    {
    	ArrayList<Story> stories ;
    	if (!loadOnlineVersion) 
    	{
    		stories = loadOfflineData();
    	}
    	else 
    	{
	    	RestClient client = new RestClient(baseURLString + "/Service/mobilityrest.ashx");
	        
	    	client.AddParam("rm", "cs");
	        client.AddParam("i", clientID);
	        
	        try
	        {
	        	client.Execute(RestClient.RequestMethod.GET);
	        }
	        catch (Exception e)
	        {	  
	        	e.printStackTrace();
	        	return  loadOfflineData();
	        }        
	        String responseString = client.getResponse();
	        stories = parseStoryJSONResponse(responseString);
    	}

        return stories;
    }

    private ArrayList<Story> loadOfflineData()
    {
    	// Unchecked cast. loadObject returns null for a missing or unreadable file, and that null
    	// passes straight through.
    	return (ArrayList<Story>) loadObject("Stories.dat");
    }    
    
    private ArrayList<Story> parseStoryJSONResponse(String jsonResponse)
    {
    	// Missing optional text becomes an empty string and missing URL arrays become empty lists,
    	// so readers of Story need not test for null. A missing required field throws
    	// JSONException, which discards every story parsed so far and returns the cache instead.
    	ArrayList<Story> stories = new ArrayList<Story>();
    	JSONArray json;

    	try
		{
			json = new JSONArray(jsonResponse);
			for (int i = 0; i < json.length(); i++)
			{
				JSONObject jsonStory = json.getJSONObject(i);
				  			
				Story story = new Story();
				story.setStoryID(jsonStory.getInt("StoryId"));
				story.setTitle((!jsonStory.isNull("Title")) ? jsonStory.getString("Title") : "");
				story.setBannerPathPortrait(jsonStory.getString("BannerPathPortrait"));
				story.setBannerPathLandscape(jsonStory.getString("BannerPathLandscape"));
				story.setImageText((!jsonStory.isNull("ImageText")) ? jsonStory.getString("ImageText") : "");
				if (!jsonStory.isNull("ImageUrls"))
				{
					story.setImageURLs(getURLs(jsonStory.getJSONArray("ImageUrls")));
				}
				else
				{
					story.setImageURLs(new ArrayList<URL>());
				}
				
				// Frames start as an empty list, so a story without "Frames" still has a non-null
				// list.
				story.setFrames(new ArrayList<Frame>());
				if (!jsonStory.isNull("Frames"))
				{
					JSONArray frames = jsonStory.getJSONArray("Frames");
					for (int j = 0; j < frames.length(); j++)
					{
						JSONObject jsonFrame = frames.getJSONObject(j);
						
						Frame frame = new Frame();
						frame.setFrameID(jsonFrame.getInt("FrameId"));
						frame.setSortOrder(jsonFrame.getInt("SortOrder"));
						if (!jsonFrame.isNull("MainPhoto")) {
							JSONObject jsonPhoto = jsonFrame.getJSONObject("MainPhoto");							
							frame.setMainPhoto(populatePhoto(jsonPhoto, story.getStoryID()));
						}
						if (!jsonFrame.isNull("UpperPhoto")) {
							JSONObject jsonPhoto = jsonFrame.getJSONObject("UpperPhoto");							
							frame.setUpperPhoto(populatePhoto(jsonPhoto, story.getStoryID()));
						}
						if (!jsonFrame.isNull("LowerPhoto")) {
							JSONObject jsonPhoto = jsonFrame.getJSONObject("LowerPhoto");							
							frame.setLowerPhoto(populatePhoto(jsonPhoto, story.getStoryID()));
						}
						
						story.getFrames().add(frame);
					}
	
					// Frames are sorted ascending by SortOrder. Equal values keep their response
					// order because Collections.sort is stable.
					Collections.sort(story.getFrames(), new Comparator<Frame>() {
				        public int compare(Frame arg0, Frame arg1) {
				            return Integer.valueOf(arg0.getSortOrder()).compareTo(arg1.getSortOrder());
				        }
				    });
				}
				stories.add(story);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return loadOfflineData();
		}
    	
    	// The cache is overwritten only after the whole array has parsed. The result of the save
    	// is ignored.
    	saveObject(stories, "Stories.dat");
    	return stories;
    }

    /**
     * Fills a Photo from one of a frame's MainPhoto, UpperPhoto or LowerPhoto objects. A null Text
     * becomes empty and null Urls become an empty list.
     */
    private Photo populatePhoto(JSONObject jsonPhoto, int storyID) throws JSONException {
		Photo photo = new Photo();
		photo.setPhotoID(jsonPhoto.getInt("PhotoID"));
		photo.setPortraitPhotoPath(jsonPhoto.getString("PortraitPhotoPath"));
		photo.setLandscapePhotoPath(jsonPhoto.getString("LandscapePhotoPath"));			
		photo.setText((!jsonPhoto.isNull("Text")) ? jsonPhoto.getString("Text") : "");
		photo.setInheritParentInfo(jsonPhoto.getBoolean("InheritParentInfo"));			
		if (!jsonPhoto.isNull("Urls")) {
			photo.setURLs(getURLs(jsonPhoto.getJSONArray("Urls")));
		}
		else {
			photo.setURLs(new ArrayList<URL>());
		}
		
		return photo;
	}

    /**
     * A null IconFileName or Label becomes an empty string. LinkHelpers checks that emptiness to
     * decide whether to show an icon and which text to show.
     */
    private ArrayList<URL> getURLs(JSONArray urls) throws JSONException {
		ArrayList<URL> returnUrls = new ArrayList<URL>();
    	for (int i = 0; i < urls.length(); i++) {
    		JSONObject jsonURL = urls.getJSONObject(i);
    		
    		URL url = new URL();
    		url.setUrlID(jsonURL.getInt("UrlId"));
    		url.setUrlValue(jsonURL.getString("UrlValue"));
    		url.setIconFileName((!jsonURL.isNull("IconFileName")) ? jsonURL.getString("IconFileName") : "");
    		url.setLabel((!jsonURL.isNull("Label")) ? jsonURL.getString("Label") : "");
    		url.setType(jsonURL.getInt("Type"));
    		url.setIsSMSPhoneNumber(jsonURL.getBoolean("IsSMSPhoneNumber"));
    		returnUrls.add(url);
    	}			
    	
    	return returnUrls;
	}

    /**
     * Returns false on any IOException. That includes NotSerializableException when obj, or
     * anything it holds, is not Serializable. Each call replaces the file.
     */
    private Boolean saveObject(Object obj, String fileName)
    {
    	File fileNamePath;

    	try
    	{
	    	fileNamePath = new File(applicationContext.getDir("root", Context.MODE_PRIVATE), fileName);

	    	try (FileOutputStream fos = new FileOutputStream(fileNamePath);
	    			ObjectOutputStream os = new ObjectOutputStream(fos)) {
	    		os.writeObject(obj);
	    	}
    	}
    	catch (IOException e)
    	{
    		return false;
    	}
    	return true;
    }
    
    /**
     * Returns null when the file is missing or unreadable, or when its class is unknown. Every
     * failure is logged and swallowed, so callers must treat null as no cached data.
     */
    private Object loadObject(String fileName)
    {
    	Object obj = null;
    	File fileNamePath;

    	try
    	{
    		fileNamePath = new File(applicationContext.getDir("root", Context.MODE_PRIVATE), fileName);
    		
			try (FileInputStream fis = new FileInputStream(fileNamePath);
					ObjectInputStream is = new ObjectInputStream(fis)) {
				obj = is.readObject();
			}
		} 
    	catch (OptionalDataException e)
    	{
			e.printStackTrace();
		} 
    	catch (ClassNotFoundException e)
    	{
			e.printStackTrace();
		} 
    	catch (IOException e)
		{
			e.printStackTrace();
		}
    	
    	return obj;
    }
    
    private Location getCurrentLocation()
    {
    	// Only providers that are currently enabled are considered. No new fix is requested, so
    	// the result is the provider's last cached location, which may be stale or null.
    	LocationManager locationManager = (LocationManager) splashScreen.getSystemService(Context.LOCATION_SERVICE);
    	Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_FINE); 
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(false);    
	    criteria.setCostAllowed(true);
	    criteria.setPowerRequirement(Criteria.POWER_LOW);
	    
    	String provider = locationManager.getBestProvider(criteria, true);
    	
    	return provider == null ? null : locationManager.getLastKnownLocation(provider);
    }
    
    // Great-circle distance in meters between two latitude/longitude points
    private double calcDistance(double lat_a, double lng_a, double lat_b, double lng_b )   {   
	    // Degrees are divided by pk (degrees per radian), and the spherical law of cosines gives
	    // the central angle. Example: (0,0) to (0,1) gives t1 = cos(1°) ≈ 0.99985 and t2 = t3 = 0,
	    // so acos ≈ 0.017453 rad, which times 6366000 is about 111,100 m.
	    final int radiusEarth = 6366000;   
	    float pk = (float) (180/Math.PI);   


	    float a1 = (float) lat_a / pk;   
	    float a2 = (float) lng_a / pk;   
	    float b1 = (float) lat_b / pk;   
	    float b2 = (float) lng_b / pk;   

	    float t1 = FloatMath.cos(a1)*FloatMath.cos(a2)*FloatMath.cos(b1)*FloatMath.cos(b2);   
	    float t2 = FloatMath.cos(a1)*FloatMath.sin(a2)*FloatMath.cos(b1)*FloatMath.sin(b2);   
	    float t3 = FloatMath.sin(a1)*FloatMath.sin(b1);   
	    double tt = Math.acos(t1 + t2 + t3);   
	    
	    return radiusEarth * tt;   
	}     	
}
