/*
 * Sample host activity that wires an ObrirenAdView from the main layout to itself. It hides the
 * view and registers itself as the view's listener and content provider. The ad view pulls text
 * and keywords through getContent and getKeywords, and reports loads back through the listener
 * callbacks, which show short toasts. The activity also implements the DemographyDataProvider
 * methods with fixed values. However, onCreate registers a MyUser instance instead, so the ad view
 * as set up here reads gender and age from MyUser.
 */
package com.obriren.AdExample;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obriren.android.sdk.ObrirenAdView;
import com.obriren.android.sdk.provider.AdListener;
import com.obriren.android.sdk.provider.ContentProvider;
import com.obriren.android.sdk.provider.DemographyDataProvider;
import com.obriren.android.sdk.provider.DemographyDefaultDataProvider;

/**
 * Demo host for a ObrirenAdView. It acts as the ad's content provider and listener, and also
 * implements DemographyDataProvider itself.
 */
public class DemoActivity extends Activity implements ContentProvider, AdListener, DemographyDataProvider {
    
	/**
	 * Demography provider actually handed to the ad view; it overrides only gender and age and
	 * inherits every other value from DemographyDefaultDataProvider.
	 */
	private class MyUser extends DemographyDefaultDataProvider{	
		@Override
		public int getGender(){
			// Fixed demo code, different from the value 1 that the activity's own getGender
			// returns.
			return 2;
			
		}
		
		@Override
		public int getAge(){
			return 5;
			
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The cast assumes R.layout.main declares the view with id tbaAd as an ObrirenAdView;
        // otherwise it throws ClassCastException, or the calls below throw NullPointerException if
        // the id is absent.
        ObrirenAdView ad = (ObrirenAdView) findViewById(R.id.tbaAd);
        ad.setBackgroundColor(Color.GREEN);
        // GONE keeps the view out of the layout entirely, so the green background shows only once
        // something makes it visible.
        ad.setVisibility(View.GONE);
        ad.addAdListener(this);
        // A new MyUser, not this activity, answers the ad view's demography queries.
        ad.setDemographyDataProvider(new MyUser());
        ad.setContentProvider(this);
    }

    @Override
    public String getContent() {
        // Fixed sample text handed to the ad view as content; every call returns the same string.
        return "Ob 14. uri so se začele prve tekme virtualnega svetovnega prvenstva, ki bodo trajale do nedelje do 19. ure. Svoji reprezentanci lahko že danes zagotovite prve točke, ki vodijo do naslova svetovnega prvaka!";
    }

    public String getKeywords() {
        // Keywords as a single comma-separated string with no spaces.
        return "moj,key,word";
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getAge()
     */
    @Override
    public int getAge() {
        // This and the activity-level values below are not what the ad view reads after onCreate,
        // since MyUser is registered there.
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getEmploymentStatus()
     */
    @Override
    public int getEmploymentStatus() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getGender()
     */
    @Override
    public int getGender() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getHouseholdIncome()
     */
    @Override
    public int getHouseholdIncome() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getHouseholdSize()
     */
    @Override
    public int getHouseholdSize() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getInfants()
     */
    @Override
    public int getInfants() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getLanguage()
     */
    @Override
    public String getLanguage() {
        // Language is a two-letter code string, unlike the integer codes around it.
        return "sl";
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getLevelOfEducation()
     */
    @Override
    public int getLevelOfEducation() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getMainIncomeEarnerInHousehold()
     */
    @Override
    public int getMainIncomeEarnerInHousehold() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getPersonalIncome()
     */
    @Override
    public int getPersonalIncome() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getResponsibleForHousehold()
     */
    @Override
    public int getResponsibleForHousehold() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getSchoolChildren()
     */
    @Override
    public int getSchoolChildren() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.DemographyDataProvider#getYoungAdults()
     */
    @Override
    public int getYoungAdults() {
        return 1;
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.AdListener#onFailedLoad(com.obriren.android.sdk.ObrirenAdView, int)
     */
    @Override
    public void onFailedLoad(ObrirenAdView ad_view, int errorCode) {
        // The error code is ignored; every failure shows the same short toast.
        Toast.makeText(this, "Ad not loaded", Toast.LENGTH_SHORT).show();
    }

    /* (non-Javadoc)
     * @see com.obriren.android.sdk.provider.AdListener#onSuccessfulLoad(com.obriren.android.sdk.ObrirenAdView)
     */
    @Override
    public void onSuccessfulLoad(ObrirenAdView ad_view) {
        Toast.makeText(this, "Ad loaded :)", Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty on purpose in effect: receiving an ad shows nothing, only a finished load triggers a
     * toast.
     */
    public void onSuccessfulReceive(ObrirenAdView ad_view) {
    }

    

}
