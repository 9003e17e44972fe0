package com.ixnevel.login;

import android.app.Activity;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.utils.Log;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.ixnevel.uswish.CYIActivity;
import com.ixnevel.uswish.CYISurfaceView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

public class CYIAdobePassProxy implements IAccessEnablerDelegate{

	/**
	 * Static, so every proxy shares one AccessEnabler, and each new proxy takes over as its
	 * delegate. If a later getInstance throws, an earlier instance stays in place.
	 */
	private static AccessEnabler mAccessEnabler;
	private CYIActivity mActivity;
	
	static {
		// Loaded when the class loads, so the native methods resolve before the constructor calls
		// nativeInit.
		System.loadLibrary("adobepass_android");
	}
	
	
	public CYIAdobePassProxy(Activity activity) 
	{
		// Throws ClassCastException unless the activity is a CYIActivity.
		this.mActivity = (CYIActivity)activity;
		// Runs before setDelegate, so no AccessEnabler callback can reach a native method before
		// native setup.
		nativeInit();//initialize pointer
		
		//Initialize the AccessEnabler.  This only needs to happen once so consider moving
		//  this call to the your application initialization.
		try {
			mAccessEnabler = AccessEnabler.Factory.getInstance(activity);
		} catch (AccessEnablerException e) {
			Log.d("CYIAdobePassProxy", "Failed to initialize the AccessEnabler library.");
		}
		// When initialization failed and no earlier instance exists, this stays null and every
		// later library call throws NullPointerException.
		if (mAccessEnabler != null)
			mAccessEnabler.setDelegate(this);
		else
			Log.e("CYIAdobePassProxy", "Failed to configure AccessEnabler library.");
	}
	
	/**
	 * Set the requestor information in the Access Enabler library. This must be called to properly initialze
	 * the library. In order to persist the contents of the library, the order in which this 
	 * is called is to be the same every time it is run.
	 * @param sRequestorID - ID given by Adobe
	 * @param sSignedRequestorID - ID given by Adobe
	 * @param sAuthServerURL - Authentication server url
	 */
	private void SetRequestor(String sRequestorID,  String sSignedRequestorID, String sAuthServerURL)
	{
		//requestor 
		final ArrayList<String> spUrls=new ArrayList<String>();
		spUrls.add(sAuthServerURL);
		// Posted to the UI thread, so this method returns before setRequestor runs. The outcome
		// arrives later through setRequestorComplete.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				
				mAccessEnabler.setRequestor(sRequestorID, sSignedRequestorID, spUrls);	
			}
		});
	}
	
	
	
	/**
	 * Return the redirect URL
	 */
	private String GetRedirectURL()
	{return URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL);}
	

	/**
	 * Check if the user is authentication. Note that this does not have to be called but if it is, it must be called after SetRequestor
	 */
	private void CheckAuthentication()
	{mAccessEnabler.checkAuthentication();}

	private void GetMetadata(String sMetadata)
	{
		// user metadata key type
		MetadataKey key = new MetadataKey(3);
		// The argument name must match the one setMetadataStatus reads back, or the native side
		// gets a null key.
		key.addArgument(new SerializableNameValuePair("user_metadata_name", sMetadata));
		mAccessEnabler.getMetadata(key);
	}
	
	private void CheckPreauthorizedResources(String [] sResources)
	{mAccessEnabler.checkPreauthorizedResources(new ArrayList<String>(Arrays.asList(sResources)));}
	
	
	private void GetAuthentication()
	{mAccessEnabler.getAuthentication();}
	
	private void GetAuthenticationToken()
	{mAccessEnabler.getAuthenticationToken();}
	

	private void GetAuthorization(String sResource)
	{mAccessEnabler.getAuthorization(sResource);}
	
	private void SetSelectedProvider(String sProviderID)
	{mAccessEnabler.setSelectedProvider(sProviderID);}
	
	private void GetSelectedProvider()
	{mAccessEnabler.getSelectedProvider();}
	
	private void Logout()
	{mAccessEnabler.logout();}
	
	/**** Implementation of AccessEnabler callbacks *****/
	/**
	 * This callback will contain a list of resources that the current 
	 * viewer is authorized to watch. It is called the first time that
	 * SetRequestor is called and every subsequent times the viewer logs
	 * in or out.
	 * @param resources - List of resource Id's
	 */
	@Override
	public void preauthorizedResources(ArrayList<String> resources) 
	{
		// A null list throws here. An empty list passes an empty array.
		nativePreauthorizedResources(resources.toArray(new String[resources.size()]));
	}

	@Override
	public void displayProviderDialog(ArrayList<com.adobe.adobepass.accessenabler.models.Mvpd> mvpds) 
	{
		
		// Unlike the token and status callbacks, this one and selectedProvider call native code
		// directly on the callback thread, not through the engine queue.
		Mvpd [] myMvpds = new Mvpd[mvpds.size()];
		for(int i=0;i<mvpds.size();++i)
		{
			myMvpds[i] = new Mvpd();
			myMvpds[i].sProviderID = mvpds.get(i).getId();
			myMvpds[i].sImageURL = mvpds.get(i).getLogoUrl();
			myMvpds[i].sDisplayName = mvpds.get(i).getDisplayName(); 
		}
	
		//call into native
		nativeDisplayProviders(myMvpds);
	}

	@Override
	public void selectedProvider(com.adobe.adobepass.accessenabler.models.Mvpd mvpd) 
	{
		nativeSelectedProvider(mvpd.getId(), mvpd.getLogoUrl(), mvpd.getDisplayName());
	}

	@Override
	public void tokenRequestFailed(final String resourceId, final String errorCode, final String errorDescription) 
	{
		// With no surface view the callback is dropped, not queued. Otherwise native code runs
		// later on the engine queue, so the values are captured as finals.
		if(mActivity.getSurfaceView()!=null)
		{
			CYISurfaceView.postToEngineQueue(new Runnable() {
	            @Override
	            public void run() {
	            	nativeTokenRequestFailed(resourceId, errorCode, errorDescription);
	            }
	        });
		}
	}

	@Override
	public void setToken(final String token, final String resourceId) 
	{
		if(mActivity.getSurfaceView()!=null)
		{
			CYISurfaceView.postToEngineQueue(new Runnable() {
	            @Override
	            public void run() {
	            	nativeSetToken(token, resourceId);
	            }
	        });
		}
	}

	

	@Override
	public void setAuthenticationStatus(final int status, final String errorCode) 
	{
		if(mActivity.getSurfaceView()!=null)
		{
			CYISurfaceView.postToEngineQueue(new Runnable() {
	            @Override
	            public void run() {
	            	// Only a status of 1 counts as authenticated. Any other value passes false.
	            	nativeSetAuthenticationStatus(status ==1, errorCode);
	            	
	            }
	        });
		}
	}

	@Override
	public void setRequestorComplete(final int status) 
	{
		if(mActivity.getSurfaceView()!=null)
		{
			CYISurfaceView.postToEngineQueue(new Runnable() {
	            @Override
	            public void run() {
	            	nativeSetRequestorComplete(status == 1);
	            }
	        });
		}
		
	}

	@Override
	public void sendTrackingData(Event event, ArrayList<String> data) {
	}

	@Override
	public void setMetadataStatus(final MetadataKey key, final MetadataStatus result) 
	{
		if(mActivity.getSurfaceView()!=null)
		{
			CYISurfaceView.postToEngineQueue(new Runnable() {
	            @Override
	            public void run() {
	            	String sKey = key.getArgument("user_metadata_name");
					String sMetaData="";
					// A null result or null user metadata gives false and an empty string, never
					// null.
					boolean hasMetadata = result!=null && result.getUserMetadataResult()!= null ? true:false;
					if(hasMetadata)
						sMetaData = result.getUserMetadataResult().toString();
					
					nativeSetMetadataStatus(hasMetadata, sMetaData, sKey);
	            }
	        });
		}
	}

	@Override
	public void navigateToUrl(final String url) 
	{
		if(mActivity.getSurfaceView()!=null)
		{
			CYISurfaceView.postToEngineQueue(new Runnable() {
	            @Override
	            public void run() {
	            	nativeNavigateToURL(url);
	            }
	        });
		}
	}
	
	
	/**
	 * Native interfaces
	 */
	private native void nativeInit();
	/**
	 * JNI binds these by class and method name, so renaming or moving them breaks the native link.
	 */
	private native void nativePreauthorizedResources(String [] sResourceList);
	private native void nativeDisplayProviders(Mvpd [] mvpds);
	private native void nativeSelectedProvider(String sId, String sLogoUrl, String sDisplayName);
	private native void nativeTokenRequestFailed(String sResourceId, String sErrorCode, String sErrorDescription);
	private native void nativeSetToken(String sToken, String sResourceId);
	private native void nativeSetAuthenticationStatus(boolean bStatus, String sErrorCode);
	private native void nativeSetRequestorComplete(boolean bStatus);
	private native void nativeSetMetadataStatus(boolean bStatus, String sMetadata, String sMetadataKey);
	private native void nativeNavigateToURL(String sURL);
	
	/**
	 * Instances are handed to native code, so native code may depend on these field names.
	 */
	private class Mvpd
	{
		String sProviderID;
		String sImageURL;
		String sDisplayName;
	}

}
