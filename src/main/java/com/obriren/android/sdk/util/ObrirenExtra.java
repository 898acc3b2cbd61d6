package com.obriren.android.sdk.util;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONObject;

public final class ObrirenExtra {
	
	private int backgroundColor 	= Color.TRANSPARENT;
	private int textColor 			= Color.WHITE;
	private long refreshTime 		= 0;
	private int transition 			= 0;
	
	/**
	 * Extract the extras from the json string
	 * @param jsonString
	 */
	public ObrirenExtra(String jsonString){
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			backgroundColor = Color.parseColor(jsonObject.getString("bg_color"));		
			textColor = Color.parseColor(jsonObject.getString("text_color"));
			refreshTime = jsonObject.getLong("refresh_time");
			transition = jsonObject.getInt("transition");
		} catch (Exception e) {
			Log.i("Obriren Ad SDK", "Extras failed to populate - using default values.");
			
		}
	}
	
	/** @return The background color. */
	public int getBackgroundColor() 	{ return backgroundColor; 	}
	
	/** @return The text color. */
	public int getTextColor() 			{ return textColor; 		}
	
	/** @return The refresh time. */
	public long getRefreshTime() 		{ return refreshTime; 		}
	
	/** @return The animation transition. */
	public int getAnimationTransition() { return transition; 		}

}
