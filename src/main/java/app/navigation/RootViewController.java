/*
 * Keeps one process-wide controller that turns navigation requests into screen changes. start
 * hands the context to the settings, favorites and resources singletons, then registers a local
 * broadcast receiver. The receiver reads an ActionRequest from each broadcast and calls the method
 * that matches its action string. Section methods replace the fragment in the main activity's
 * content frame and close the drawer. The open/show methods for detail screens start another
 * activity, but only from allowed origin screens. Every method reads the stored activity and
 * context, so register (through start) must run before any action is dispatched, and register or
 * setActivity replaces them.
 */
package app.navigation;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.priribex.util.AppLog;
import app.priribex.util.AppUtils;
import app.priribex.util.FuelPromotion;
import app.model.ActionRequest;
import app.model.AlertRecord;
import app.model.WorkspaceSection;

import es.melvono.busmadridclassic.activity.ActivityBase;
import es.melvono.busmadridclassic.activity.ActivityIncidentDetail;
import es.melvono.busmadridclassic.activity.ActivityLineDirections;
import es.melvono.busmadridclassic.activity.ActivityLineStopInformation;
import es.melvono.busmadridclassic.activity.ActivityLineStops;
import es.melvono.busmadridclassic.activity.ActivityMain;
import es.melvono.busmadridclassic.activity.ActivitySearcher;
import es.melvono.busmadridclassic.activity.ActivityStop;
import es.melvono.busmadridclassic.activity.ActivityStopMap;
import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.DialogFragmentConsentForm;
import es.melvono.busmadridclassic.fragment.FragmentAbout;
import es.melvono.busmadridclassic.fragment.FragmentAllLines;
import es.melvono.busmadridclassic.fragment.FragmentBase;
import es.melvono.busmadridclassic.fragment.FragmentFavoriteStops;
import es.melvono.busmadridclassic.fragment.FragmentHelp;
import es.melvono.busmadridclassic.fragment.FragmentIncidents;
import es.melvono.busmadridclassic.fragment.FragmentLines;
import es.melvono.busmadridclassic.fragment.FragmentMyMap;
import es.melvono.busmadridclassic.fragment.FragmentSettings;

import java.util.Hashtable;

public class RootViewController {

	// *********************************************************************************************
    // # Automatic Singleton definition
    // *********************************************************************************************

    private static RootViewController instance = null; 

    /**
     * Private so the only instance is the one getInstance creates.
     */
    private RootViewController() {
    }
    
    /**
     * Synchronized so two first calls on different threads cannot each create an instance; later
     * calls only read the field once it is set.
     */
    private static synchronized void ensureInstance() {
        if (RootViewController.instance == null) {
        	RootViewController.instance = new RootViewController();
        }
    }
    
    public static RootViewController getInstance() {
    	ensureInstance();
        return RootViewController.instance;
    }

	// *********************************************************************************************
    // # Main methods
    // *********************************************************************************************
    
    /***
     * Start app base controller
     * 
     * @param currentContext
     * @param currentActivity
     */
    public void start(Context currentContext, ActivityBase currentActivity) {
    	// Settings and favorites get the same context the receiver is registered with, so their
    	// preference reads and the broadcast routing share it.
    	WorkspaceSettings.getInstance().setContext(currentContext);
    	RootViewController.getInstance().register(currentContext, currentActivity);
    	FavoriteStops.getInstance().setContext(currentContext);
    	// AppResources must be initialised before sendSuggestionsMail or tellAFriend run, since
    	// both read localised strings from it.
    	AppResources.getInstance().init(currentContext);
    }
    
    /***
     * Stopped app base controller
     */
    public void onDestroy() {
    	AppLog.logDebug("RootViewController - onDestroy");
    	// The receiver is null when register never ran, and then there is nothing to unregister;
    	// otherwise it is removed using the last stored context.
    	if (this.receiver != null) {
    		LocalBroadcastManager.getInstance(context).unregisterReceiver(this.receiver);
    	}
    }

	// *********************************************************************************************
    // # Register and Broadcasting methods
    // *********************************************************************************************

    private BroadcastReceiver receiver;

    /**
     * Each call unregisters the previous receiver and stores a new one, so one receiver handles
     * each broadcast. onDestroy unregisters the last one.
     */
    public void register(Context currentContext, ActivityBase currentActivity) {
    	if (this.receiver != null) {
    		LocalBroadcastManager.getInstance(currentContext).unregisterReceiver(this.receiver);
    	}
    	// Context and activity are stored before the receiver exists, because every dispatched
    	// action reads these fields rather than the onReceive arguments.
    	this.context = currentContext;
    	this.activity = currentActivity;
		this.receiver = createReceiver();
		IntentFilter filter = new IntentFilter(ActionRequest.actionName);
	    // Only broadcasts whose action is ActionRequest.actionName reach the receiver; the
	    // singleton's context is the one stored two lines above.
	    LocalBroadcastManager.getInstance(RootViewController.getInstance().context).registerReceiver(this.receiver, filter);
	}

    /**
     * A new receiver is built on each register call; protected, so a subclass can supply its own
     * routing.
     */
    protected BroadcastReceiver createReceiver() {
    	BroadcastReceiver msgBroadcastReceiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			// The request travels as a serializable extra named "msg"; broadcasts without it
    			// are ignored.
    			ActionRequest message = (ActionRequest) intent.getSerializableExtra("msg");
    			if (message != null) {
    				// Matching is exact and case-sensitive, and an action not listed here does
    				// nothing. Senders must use these literal strings, including "TellAFriend"
    				// with its capitals.
    				if (message.action.equals("exitApp")) {
    					RootViewController.getInstance().exitApp();
    				} else if (message.action.equals("showFavoritesStops")) {
    					RootViewController.getInstance().showFavoriteStops();
    				} else if (message.action.equals("showAllLines")) {
    					RootViewController.getInstance().showAllLines();
    				} else if (message.action.equals("showUrbansLines")) {
    					RootViewController.getInstance().showUrbanLines();
    				} else if (message.action.equals("showNightsLines")) {
    					RootViewController.getInstance().showNightLines();
    				} else if (message.action.equals("showOthersLines")) {
    					RootViewController.getInstance().showOtherLines();
    				} else if (message.action.equals("writeReview")) {
    					RootViewController.getInstance().writeReview();
    				} else if (message.action.equals("sendMailSuggestions")) {
    					RootViewController.getInstance().sendSuggestionsMail();
    				} else if (message.action.equals("TellAFriend")) {
    					RootViewController.getInstance().tellAFriend();
    				} else if (message.action.equals("showIncidents")) {
    					RootViewController.getInstance().showIncidents();
    				} else if (message.action.equals("showHelp")) {
    					RootViewController.getInstance().showHelp();
    				} else if (message.action.equals("showSettings")) {
    					RootViewController.getInstance().showSettings();
    				} else if (message.action.equals("showLineDirections")) {
    					// The parameter table is passed through unchecked; each open/show method
    					// checks for null itself.
    					RootViewController.getInstance().openLineDirections(message.parameters);
    				} else if (message.action.equals("showLineStops")) {
    					RootViewController.getInstance().openLineStops(message.parameters);
    				} else if (message.action.equals("showStop")) {
    					RootViewController.getInstance().openStop(message.parameters);
    				} else if (message.action.equals("showLocationStop")) {
    					RootViewController.getInstance().showStopMap(message.parameters);
    				} else if (message.action.equals("showMap")) {
    					RootViewController.getInstance().showMap();
    				} else if (message.action.equals("showLineStopsInformation")) {
    					RootViewController.getInstance().showLineStopsInformation(message.parameters);
    				} else if (message.action.equals("showIncidentDetail")) {
    					RootViewController.getInstance().showIncidentDetail(message.parameters);
    				} else if (message.action.equals("showAbout")) {
    					RootViewController.getInstance().showAbout();
    				} else if (message.action.equals("showAppFuel")) {
    					RootViewController.getInstance().showFuel();
    				}
    			}
    		}
    	};
    	return msgBroadcastReceiver;
    }   

	// *********************************************************************************************
    // # getters/setters
    // *********************************************************************************************
    
    private Context context;
    private ActivityBase activity = null;
    private boolean ready = true;

    /**
     * Returns null until register or setActivity has stored an activity.
     */
    public ActivityBase getActivity() {
    	return this.activity;
    }
    
    /**
     * Looks up the fragment by the tag the activity reports. Returns null when there is no
     * activity, when the tag is null or empty, or when no fragment carries that tag.
     */
    public FragmentBase getCurrentFragment() {
    	if (this.activity != null) {
	    	String currentTag = this.activity.getCurrentTag();
	    	if (currentTag != null && !currentTag.equals("")) {
	        	final Fragment f = activity.getSupportFragmentManager().findFragmentByTag(currentTag);
	        	if (f != null) {
	        		return ((FragmentBase) f);
	        	}
	    	}
    	}
    	return null;
    }
    
    /**
     * Maps the stored initial workspace to the action string the receiver understands. For
     * example, stored 3 is NightLinesWorkspace and gives "showNightsLines", while 1 or any
     * unlisted value keeps "showAllLines". An empty preference becomes 6 in getInitialWorkspace
     * and so gives "showFavoritesStops".
     */
    public String getWorkspaceAction() {
    	int workspace = WorkspaceSettings.getInitialWorkspace();
    	String result = "showAllLines";
		switch (workspace) {
	    	case WorkspaceSettings.FavoritesStopsWorkspace:
	    		result = "showFavoritesStops";
	    		break;
	    	case WorkspaceSettings.UrbanLinesWorkspace:
	    		result = "showUrbansLines";
	    		break;
	    	case WorkspaceSettings.NightLinesWorkspace:
	    		result = "showNightsLines";
	    		break;
	    	case WorkspaceSettings.OtherLinesWorkspace:
	    		result = "showOthersLines";
	    		break;
	    	case WorkspaceSettings.IncidentsWorkspace:
	    		result = "showIncidents";
	    		break;
	    	case WorkspaceSettings.MapWorkspace:
	    		result = "showMap";
	    		break;
	    	default:
	    		break;
		}
    	return result;
    }

    /***
     * Whether the fragment shown in the activity matches the initial workspace
     */
    public boolean isCurrentWorkspace() {
    	// The three line workspaces share FragmentLines, so the class alone is not enough; the
    	// section type must match as well. The method returns false when there is no activity or
    	// fragment.
    	int workspace = WorkspaceSettings.getInitialWorkspace();
    	if (RootViewController.getInstance().getActivity() != null) {
    		FragmentBase fragment = RootViewController.getInstance().getActivity().getCurrentFragment();
    		if (fragment != null) {
    			switch (workspace) {
	    	    	case WorkspaceSettings.UrbanLinesWorkspace:
	    	    		// For example, workspace 2 with a FragmentLines whose section type is
	    	    		// "320" returns false, because the class matches but the type does not.
	    	    		return (fragment instanceof FragmentLines && RootViewController.getInstance().isLineShown("110"));
	    	    	case WorkspaceSettings.NightLinesWorkspace:
	    	    		return (fragment instanceof FragmentLines && RootViewController.getInstance().isLineShown("320"));
	    	    	case WorkspaceSettings.OtherLinesWorkspace:
	    	    		return (fragment instanceof FragmentLines && RootViewController.getInstance().isLineShown("***"));
	    	    	case WorkspaceSettings.FavoritesStopsWorkspace:
	    	    		return (fragment instanceof FragmentFavoriteStops);
	    	    	case WorkspaceSettings.IncidentsWorkspace:
	    	    		return (fragment instanceof FragmentIncidents);
	    	    	case WorkspaceSettings.MapWorkspace:
	    	    		return (fragment instanceof FragmentMyMap);
	    	    	default:
	    	    		return (fragment instanceof FragmentAllLines);
    	    	}
    		}
    	}
    	return false;
    }
    
    /**
     * True only when the tag-based current fragment is a FragmentLines whose informationRequest
     * type equals lineType exactly. A null section, a null type or another fragment class gives
     * false.
     */
    private boolean isLineShown(String lineType) {
		if (RootViewController.getInstance().getCurrentFragment() instanceof FragmentLines) {
			FragmentLines f = (FragmentLines) RootViewController.getInstance().getCurrentFragment();
            if (f != null) {
    			WorkspaceSection workspaceSection = f.informationRequest;
    			if (workspaceSection != null) {
    				if (workspaceSection.type != null && workspaceSection.type.equals(lineType)) {
    					return true;
    				}
    			}
            }
		}
		return false;
	}
    
	// *********************************************************************************************
    // # Steps actions
    // *********************************************************************************************

    /***
     * Finish application and close all current activities
     */
    public void exitApp() {
    	// Closing is delegated to the activity's finish-all broadcast; with no stored activity,
    	// nothing happens.
    	if (RootViewController.getInstance().activity != null) {
    		RootViewController.getInstance().activity.sendFinishAllBroadcast();
    	}
    }

    /***
     * Show Initial Workspace
     * 
     */
    public void showInitialWorkspace() {
    	// Same mapping as getWorkspaceAction, but it calls the section methods directly instead of
    	// going through a broadcast.
    	int workspace = WorkspaceSettings.getInitialWorkspace();
    	switch (workspace) {
	    	case WorkspaceSettings.FavoritesStopsWorkspace:
	    		RootViewController.getInstance().showFavoriteStops();
	    		break;
	    	case WorkspaceSettings.UrbanLinesWorkspace:
	    		RootViewController.getInstance().showUrbanLines();
	    		break;
	    	case WorkspaceSettings.NightLinesWorkspace:
	    		RootViewController.getInstance().showNightLines();
	    		break;
	    	case WorkspaceSettings.OtherLinesWorkspace:
	    		RootViewController.getInstance().showOtherLines();
	    		break;
	    	case WorkspaceSettings.IncidentsWorkspace:
	    		RootViewController.getInstance().showIncidents();
	    		break;
	    	case WorkspaceSettings.MapWorkspace:
	    		RootViewController.getInstance().showMap();
	    		break;
	    	default:
	    		RootViewController.getInstance().showAllLines();
	    		break;
    	}
    }
    
    /***
     * Show FragmentAllLines section
     * 
     */
	public void showAllLines() {
		// The stored activity must be an ActivityMain, since the cast gives access to the drawer
		// that is closed at the end.
		FragmentBase currentFragment = this.activity.getCurrentFragment();
		ActivityMain activity = (ActivityMain) this.activity;
		// When all lines is already shown, the fragment stack is left untouched and only the
		// drawer closes.
		if (currentFragment instanceof FragmentAllLines == false) {
			// Clearing the stack first leaves the new section as the only entry, so Back does not
			// return to an earlier section.
			RootViewController.getInstance().activity.clearFragmentStack();
        	FragmentAllLines new_fragment = new FragmentAllLines();
        	Bundle bundle = new Bundle();
			new_fragment.setArguments(bundle);
	    	// The fragment's own toString is passed as the second argument, and the fragment goes
	    	// into the main content frame.
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Urban Lines section
     * 
     */
	public void showUrbanLines() {
		ActivityMain activity = (ActivityMain) this.activity;
		// Rebuilds only when the shown fragment is not a FragmentLines of type "110"; a
		// FragmentLines of another type is replaced.
		if (!RootViewController.getInstance().isLineShown("110")) {
			WorkspaceSection workspaceSection = new WorkspaceSection();
			workspaceSection.type = "110";
			RootViewController.getInstance().activity.clearFragmentStack();
			FragmentLines new_fragment = new FragmentLines();
			Bundle bundle = new Bundle();
			// The section goes under "informationRequest", the same name as the FragmentLines
			// field that isLineShown reads back.
			bundle.putSerializable("informationRequest", workspaceSection);
			new_fragment.setArguments(bundle);
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Night Lines section
     * 
     */
	public void showNightLines() {
		ActivityMain activity = (ActivityMain) this.activity;
		// Same flow as showUrbanLines, with type "320".
		if (!RootViewController.getInstance().isLineShown("320")) {
			WorkspaceSection workspaceSection = new WorkspaceSection();
			workspaceSection.type = "320";
			RootViewController.getInstance().activity.clearFragmentStack();
			FragmentLines new_fragment = new FragmentLines();
			Bundle bundle = new Bundle();
			bundle.putSerializable("informationRequest", workspaceSection);
			new_fragment.setArguments(bundle);
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Other Lines section
     * 
     */
	public void showOtherLines() {
		ActivityMain activity = (ActivityMain) this.activity;
		// Same flow as showUrbanLines, with type "***".
		if (!RootViewController.getInstance().isLineShown("***")) {
			WorkspaceSection workspaceSection = new WorkspaceSection();
			workspaceSection.type = "***";
			RootViewController.getInstance().activity.clearFragmentStack();
			FragmentLines new_fragment = new FragmentLines();
			Bundle bundle = new Bundle();
			bundle.putSerializable("informationRequest", workspaceSection);
			new_fragment.setArguments(bundle);
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Favorite Stops section
     * 
     */
	public void showFavoriteStops() {
		FragmentBase currentFragment = this.activity.getCurrentFragment();
		ActivityMain activity = (ActivityMain) this.activity;
		// Compared by class only; the "+++" type below is passed as the argument but is never
		// checked by isLineShown.
		if (currentFragment instanceof FragmentFavoriteStops == false) {
			WorkspaceSection workspaceSection = new WorkspaceSection();
			workspaceSection.type = "+++";
			RootViewController.getInstance().activity.clearFragmentStack();
			FragmentFavoriteStops new_fragment = new FragmentFavoriteStops();
			Bundle bundle = new Bundle();
			bundle.putSerializable("informationRequest", workspaceSection);
			new_fragment.setArguments(bundle);
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Fragment Incidents section
     * 
     */
	private void showIncidents() {
		// Private, so it is reached only through the receiver or showInitialWorkspace.
		FragmentBase currentFragment = this.activity.getCurrentFragment();
		ActivityMain activity = (ActivityMain) this.activity;
		if (currentFragment instanceof FragmentIncidents == false) {
			RootViewController.getInstance().activity.clearFragmentStack();
			FragmentIncidents new_fragment = new FragmentIncidents();
			Bundle bundle = new Bundle();
			new_fragment.setArguments(bundle);
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Fragment Settings section
     *
     */
	private void showSettings() {
		FragmentBase currentFragment = this.activity.getCurrentFragment();
		ActivityMain activity = (ActivityMain) this.activity;
		// Unlike the list sections, settings, help and about get no arguments bundle.
		if (currentFragment instanceof FragmentSettings == false) {
			RootViewController.getInstance().activity.clearFragmentStack();
        	FragmentSettings new_fragment = new FragmentSettings();
			this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Fragment Help section
     * 
     */
	private void showHelp() {
		FragmentBase currentFragment = this.activity.getCurrentFragment();
		ActivityMain activity = (ActivityMain) this.activity;
		if (currentFragment instanceof FragmentHelp == false) {
			RootViewController.getInstance().activity.clearFragmentStack();
        	FragmentHelp new_fragment = new FragmentHelp();
			this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Send Email with suggestions
     * 
     */
	private void sendSuggestionsMail() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type restricts the share chooser to mail-capable apps.
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"suggestions@mail.example"});
		// Subject is built as S (vV, LR), where S is the suggestions subject string, V the version
		// name, L the system label and R Build.VERSION.RELEASE.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppResources.getInstance().getStringByName("mail_subject_suggestions") + " (v" + AppUtils.getVersionName(RootViewController.getInstance().context) + ", " + AppResources.getInstance().getStringByName("mail_subject_suggestions_operation_system") + Build.VERSION.RELEASE + ")");
		// The new-task flag is needed because the activity is started from the stored context
		// rather than necessarily from an Activity.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RootViewController.getInstance().context.startActivity(sendIntent);
	}
	
    /***
     * Tell a Friend
     * 
     */
	protected void tellAFriend() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppResources.getInstance().getStringByName("mail_subject_tellafriend"));
		// The body is the localised invitation text, a space, then the store page address.
		sendIntent.putExtra(Intent.EXTRA_TEXT, AppResources.getInstance().getStringByName("mail_text_tellafriend") + " https://play.google.com/store/apps/details?id=es.melvono.busmadridclassic.apk");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RootViewController.getInstance().context.startActivity(sendIntent);
	}
	
    /***
     * Show FragmentAbout section
     * 
     */
	protected void showAbout() {
		FragmentBase currentFragment = this.activity.getCurrentFragment();
		ActivityMain activity = (ActivityMain) this.activity;
		// Same guard-clear-show pattern as the other sections, so tapping About twice does not
		// rebuild it.
		if (currentFragment instanceof FragmentAbout == false) {
			RootViewController.getInstance().activity.clearFragmentStack();
			FragmentAbout new_fragment = new FragmentAbout();
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }
	
    /***
     * Show Map
     * 
     */
	private void showMap() {
		FragmentBase currentFragment = this.activity.getCurrentFragment();
		ActivityMain activity = (ActivityMain) this.activity;
		// A map that is already shown is kept as it is, and only the drawer closes.
		if (currentFragment instanceof FragmentMyMap == false) {
			RootViewController.getInstance().activity.clearFragmentStack();
			FragmentMyMap new_fragment = new FragmentMyMap();
			Bundle bundle = new Bundle();
			new_fragment.setArguments(bundle);
	    	this.activity.showFragment(new_fragment, new_fragment.toString(), R.id.activity_main_drawer_layout_main_content_frame, true);
		}
		activity.drawerLayout.closeDrawer(activity.contentLayout);
    }

	/***
     * Show Fuel promotion
     * 
     */
	protected void showFuel() {
		// Skipped when there is no activity, or when it is destroyed or finishing. Any
		// exception from the dialog is swallowed.
		if (this.activity != null && !(this.activity.isDestroyed() || this.activity.isFinishing())) {
			try {
	    		// A new promotion object is created and its dialog shown each time the action
	    		// arrives.
	    		new FuelPromotion(this.activity).showDialog();
    		} catch (Exception error) {

    		}
		}
	}

	/***
     * Open Stop
     * 
     * @param parameters
     */
	private void openStop(Hashtable<String, Object> parameters) {
		// Opens the stop screen only from the line stops, searcher or stop map activities, or from
		// the favorites or map fragments; any other origin is ignored.
		if (parameters != null) {
			// The table must hold a WorkspaceSection under "informationRequest"; a missing entry
			// leaves the method with nothing to do.
			WorkspaceSection workspaceSection = (WorkspaceSection) parameters.get("informationRequest");
			FragmentBase currentFragment = this.activity.getCurrentFragment();
			if (workspaceSection != null) {
				if (this.activity instanceof ActivityLineStops || this.activity instanceof ActivitySearcher ||
					currentFragment instanceof FragmentFavoriteStops || currentFragment instanceof FragmentMyMap ||
					this.activity instanceof ActivityStopMap
				) {
					// The intent is built against the stored activity but started through the
					// stored context, hence the new-task flag.
					Intent intent = new Intent(this.activity, ActivityStop.class);
					intent.putExtra("informationRequest", workspaceSection);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RootViewController.getInstance().context.startActivity(intent);
				}
			}
		}
	}
	
	/******
     * Show Stop Map
     * 
     * @param parameters
     */
	protected void showStopMap(Hashtable<String, Object> parameters) {
		if (parameters != null) {
			WorkspaceSection workspaceSection = (WorkspaceSection) parameters.get("informationRequest");
			if (workspaceSection != null) {
				// The stop map can be opened only while the stop screen is the stored activity.
				if (this.activity instanceof ActivityStop) {
					Intent intent = new Intent(this.activity, ActivityStopMap.class);
					intent.putExtra("informationRequest", workspaceSection);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RootViewController.getInstance().context.startActivity(intent);
				}
			}
		}
	}

	/*****
     * Show line Stops
     * 
     * @param parameters
     */
	private void openLineStops(Hashtable<String, Object> parameters) {
		if (parameters != null) {
			WorkspaceSection workspaceSection = (WorkspaceSection) parameters.get("informationRequest");
			if (workspaceSection != null) {
				// Line stops open only from the directions or stop screens.
				if (this.activity instanceof ActivityLineDirections || this.activity instanceof ActivityStop) {
					Intent intent = new Intent(this.activity, ActivityLineStops.class);
					intent.putExtra("informationRequest", workspaceSection);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RootViewController.getInstance().context.startActivity(intent);
				}
			}
		}
	}
	
	/*****
     * Show line Stop Information
     * 
     * @param parameters
     */
	protected void showLineStopsInformation(Hashtable<String, Object> parameters) {
		if (parameters != null) {
			WorkspaceSection workspaceSection = (WorkspaceSection) parameters.get("informationRequest");
			if (workspaceSection != null) {
				// Stop information is reachable only from the line stops screen.
				if (this.activity instanceof ActivityLineStops) {
					Intent intent = new Intent(this.activity, ActivityLineStopInformation.class);
					intent.putExtra("informationRequest", workspaceSection);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RootViewController.getInstance().context.startActivity(intent);
				}
			}
		}
	}
	
	/*****
     * Show incident detail
     * 
     * @param parameters
     */
	protected void showIncidentDetail(Hashtable<String, Object> parameters) {
		if (parameters != null) {
			// Incidents use the key "informationIncident" holding an AlertRecord, not a
			// WorkspaceSection.
			AlertRecord alert = (AlertRecord) parameters.get("informationIncident");
			FragmentBase currentFragment = this.activity.getCurrentFragment();
			if (alert != null) {
				// Both conditions are needed: the main activity and the incidents list as its
				// current fragment.
				if (this.activity instanceof ActivityMain && currentFragment instanceof FragmentIncidents) {
					Intent intent = new Intent(this.activity, ActivityIncidentDetail.class);
					intent.putExtra("informationIncident", alert);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RootViewController.getInstance().context.startActivity(intent);
				}
			}
		}
	}
	
	/*****
     * Show line Directions list
     * 
     * @param parameters
     */
	private void openLineDirections(Hashtable<String, Object> parameters) {
		if (parameters != null) {
			WorkspaceSection workspaceSection = (WorkspaceSection) parameters.get("informationRequest");
			FragmentBase currentFragment = this.activity.getCurrentFragment();
			if (workspaceSection != null) {
				// Two routes: from the searcher, whatever fragment it reports, or from the main
				// activity while an all-lines or line-type list is shown.
				if (this.activity instanceof ActivitySearcher) {
					Intent intent = new Intent(this.activity, ActivityLineDirections.class);
					intent.putExtra("informationRequest", workspaceSection);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					RootViewController.getInstance().context.startActivity(intent);
				} else if (currentFragment instanceof FragmentAllLines || currentFragment instanceof FragmentLines) {
					if (this.activity instanceof ActivityMain) {
						Intent intent = new Intent(this.activity, ActivityLineDirections.class);
						intent.putExtra("informationRequest", workspaceSection);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						RootViewController.getInstance().context.startActivity(intent);
					}
				}
			}
		}
	}

	/*****
     * Refresh current activity
     * 
     * @param currentActivity
     */
	public void setActivity(ActivityBase currentActivity) {
    	// A null activity is ignored, so the previous one stays. Unlike register, this leaves the
    	// context and receiver unchanged.
    	if (currentActivity != null) {
    		this.activity = currentActivity;
    	}
    }

	/*****
     * Write application review on Google Play
     * 
     */
	private void writeReview() {
		// Tries the store app's market URI first; only ActivityNotFoundException switches to the
		// web page, and any other exception is dropped.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.melvono.busmadridclassic.apk"));
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			RootViewController.getInstance().activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) { 
        	// No store app available: open the store page in the browser
        	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=es.melvono.busmadridclassic.apk"));
        	try {
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		// A failure of the web fallback is also swallowed, so the action can end silently.
        		RootViewController.getInstance().activity.startActivity(intent);
        	} catch (Exception error) {
        		
        	}
		} catch (Exception error) {
			
		}
	}
	
	/*****
     * Show Consent Form dialog
     * 
     */
	public void showConsentForm() {
		// Step 1. Get current fragment
		FragmentBase currentFragment = getCurrentFragment();
		// Requires a stored activity, since its fragment manager holds the dialog.
		FragmentManager store = RootViewController.getInstance().getActivity().getSupportFragmentManager();
		if (currentFragment != null && store != null) {
			// Step 2. Add dialog
			FragmentTransaction fragment_transaction = store.beginTransaction();
			// A consent dialog already present under the same tag is removed in the same
			// transaction, so only one is shown.
			Fragment prev = store.findFragmentByTag("dialogConsentForm");
			// The dialog is kept on the current fragment's dialog field, and the current fragment
			// is also passed to newInstance.
			currentFragment.dialog = DialogFragmentConsentForm.newInstance(currentFragment);
			if (prev != null) {
				fragment_transaction.remove(prev);
			}
			// Step 3. Show dialog
			if (currentFragment.dialog != null) {
				// Showing with the transaction commits the removal and the new dialog together
				// under "dialogConsentForm".
				currentFragment.dialog.show(fragment_transaction, "dialogConsentForm");
			}
		}
	}

	// *********************************************************************************************
    // # Clone in order to maintain singleton
    // *********************************************************************************************
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is refused so the singleton cannot be copied.
        throw new CloneNotSupportedException(); 
    }
}
