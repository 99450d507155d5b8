/*
 * Opens links chosen from a list and draws that list. handleLink turns a URL entity into an intent
 * for a web page, a phone call or an SMS, chosen by its type and SMS flag. LinksListAdapter shows
 * each entry as an icon-and-label row and fetches missing icons from the service into the given
 * folder when a row is drawn.
 */
package com.torletec.storyboard.utilites;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torletec.storyboard.entites.URL;

import it.sephiroth.android.library.imagezoom.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LinkHelpers {
	
	/**
	 * Same canonical-path prefix test as in AsynWebService. It returns false for names that
	 * resolve outside directory and when resolution fails.
	 */
	private static boolean isInsideDirectory(File directory, File file)
	{
		try {
			String base = ((directory != null) ? directory : new File("")).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void handleLink(URL url, Context context)
	{
		if (url.getType() == 0) {
			String linkURL = url.getUrlValue();
			if (!linkURL.startsWith("http://") && !linkURL.startsWith("https://"))
				linkURL = "http://" + linkURL;
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(linkURL));
			context.startActivity(i);
		}
		else {
			if (!url.getIsSMSPhoneNumber()) {
				// Only the SMS branch catches ActivityNotFoundException. For calls and web links
				// it reaches the caller.
				Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(String.format("tel:%s", url.getUrlValue())));
				context.startActivity(i);
			}
			else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setType("vnd.android-dir/mms-sms"); 
				i.setData(Uri.parse(String.format("sms:%s", url.getUrlValue())));
				try
				{
					context.startActivity(Intent.createChooser(i, "Send SMS..."));
				}
				catch (ActivityNotFoundException e)
				{                                 
					Toast.makeText(context, "There are no SMS clients installed.", Toast.LENGTH_SHORT).show();
				}				
			}
		}
	}
	
	static public class LinksListAdapter extends BaseAdapter 
	{
	    private Context mContext;
	    private ArrayList<URL> mURLs;
	    private File directory;
	    
	    /**
	     * imagePath is the folder that icons are read from and downloaded into.
	     */
	    public LinksListAdapter(Context context, ArrayList<URL> urls, File imagePath) {
	        mContext = context;
	        mURLs = urls;
	        directory = imagePath;
	    }
	    
	    public int getCount() {
	        return mURLs.size();
	    }

	    public Object getItem(int position) {
	        return mURLs.get(position);	    
	        }

	    public long getItemId(int position) {
	    	return position;
	    }

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			float sizeInDp = 60;
			// Converts 60 dp to pixels for the current screen density, for example 120 px at
			// density 2.0.
			int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, mContext.getResources().getDisplayMetrics()); 
	        
			// A new row is built on every call.
			LinearLayout layout = new LinearLayout(mContext);
			layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
			
			ImageView image = new ImageView(mContext);
			// The icon width of 48 is in raw pixels, unlike the row height, which is in dp.
			image.setLayoutParams(new LinearLayout.LayoutParams(48, LayoutParams.MATCH_PARENT));	        
			image.setScaleType(ImageView.ScaleType.CENTER);
	        
			String linkIconFileName = mURLs.get(position).getIconFileName();
			// An empty icon name leaves the image blank. When the file is absent, the download
			// runs on the calling thread. Any failure, including the folder check, is only logged:
			// the image stays blank and the label still shows.
			if (linkIconFileName.length() != 0) {
				File linkIcon = new File(directory, linkIconFileName);
				try {
					if (!isInsideDirectory(directory, linkIcon))
						throw new IOException("Icon file name is outside the image folder: " + linkIconFileName);
					if (!linkIcon.exists()) 
						downloader.downloadFile(String.format("%s/images/%s", AsynWebService.baseURLString, linkIconFileName), linkIcon);	                

					image.setImageBitmap(ImageLoader.loadFromUri(mContext, Uri.fromFile(linkIcon).toString(), 32, 32));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			TextView txtDesc = new TextView(mContext);
			// Shows the raw link value when the label is empty.
			txtDesc.setText(((mURLs.get(position).getLabel().length() != 0) ? mURLs.get(position).getLabel() : mURLs.get(position).getUrlValue()));
			txtDesc.setGravity(Gravity.CENTER_VERTICAL);
			txtDesc.setTextSize(20);
			txtDesc.setTextColor(Color.WHITE);
			txtDesc.getPaint().setShadowLayer(2.5f, 1, 1, Color.BLACK);
			txtDesc.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
	        layout.addView(image);
	        layout.addView(txtDesc);
	        
	        return layout;	    	
		}
		
		/**
		 * One downloader per adapter, shared by all rows.
		 */
		private AsynDownloader downloader = new AsynDownloader();
	}
}
