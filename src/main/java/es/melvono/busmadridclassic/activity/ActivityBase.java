/*
 * Shared base for the app's activities. It keeps its own stack of fragment tags alongside the
 * FragmentManager back stack, drives the map fragment's location buttons and camera from the fused
 * location client, and sets up the consent form and a local broadcast that finishes every open
 * subclass. showFragment pushes a tag and getCurrentFragment reads the top tag, so the back,
 * location and zoom methods all act on whichever fragment sits on top of that stack. onCreate must
 * run before any of them, because it creates the tag stack, the FragmentManager reference and the
 * location client. Location state is shared through locationPermissionGranted and lastLocation,
 * which several methods read and clear.
 */
package es.melvono.busmadridclassic.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;

import es.melvono.busmadridclassic.apk.R;
import es.melvono.busmadridclassic.fragment.FavoriteStopDetailDialog;
import es.melvono.busmadridclassic.fragment.FragmentBase;
import es.melvono.busmadridclassic.fragment.FragmentMap;

import java.util.Stack;

import app.navigation.AppResources;
import app.navigation.ConsentManager;
import app.navigation.FavoriteStops;
import app.navigation.RootViewController;

import app.model.ItemGroup;
import app.model.WorkspaceSection;

import camera.CameraUpdateProvider;

import constants.MapConstants;

/**
 * Base class for all activities.
 */
public abstract class ActivityBase extends AppCompatActivity {

    /**
     * Action string for the local broadcast; the receiver's filter and sendFinishAllBroadcast both
     * use it, so they must match.
     */
    private static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    /**
     * Used for proper Firebase Analytics data collection.
     */
    protected FirebaseAnalytics firebaseAnalytics;
    /**
     * Base activity.
     */
    protected ActivityBase activity;
    /**
     * Used to show messages.
     */
    protected Toast toast;
    public CharSequence subtitle;
    public CharSequence title;
    /**
     * Set to true only by requestLocationPermission, and only when the permission is already held;
     * every location method checks it before touching the location client or the map layer.
     */
    protected boolean locationPermissionGranted;
    /**
     * Map position used when the device location is not known.
     */

    protected LatLng defaultLocation;
    /**
     * The entry point to the Fused Location Provider.
     */
    protected FusedLocationProviderClient locationClient;
    /**
     * Last fix delivered by requestLocationUpdate; cleared when the permission is missing, and
     * read by moveToLocation and updateLocationUi to decide whether the location button is shown.
     */
    public Location lastLocation;
    /**
     * Tags of fragments added through showFragment with the back stack, with the current
     * fragment's tag on top; created in onCreate, so any method that reads it needs onCreate to
     * have run.
     */
    private Stack<String> fragmentTags;
    private BroadcastReceiver finishReceiver;
    private FragmentManager fragmentManager;
    protected ConsentForm consentForm;

    /**
     * Fallback camera target used when no device location can be obtained.
     */
    protected ActivityBase() {
        defaultLocation = new LatLng(MapConstants.DEFAULT_LATITUDE, MapConstants.DEFAULT_LONGITUDE);
    }

    private static final String TAG = ActivityBase.class.getSimpleName();

    /**
     * Removes the fragment held under this tag, if the FragmentManager still has one; null and
     * empty tags are ignored. The cast assumes every tagged fragment is a FragmentBase.
     */
    private void popFragmentByTag(String tag) {
        if (tag != null && !tag.equals("")) {
            FragmentBase fragment = (FragmentBase) fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }

    /**
     * Every instance registers in onCreate and unregisters in onDestroy, so one broadcast finishes
     * each activity of this type that is still alive, the sender included.
     */
    private void registerFinishReceiver() {
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION))
                    ActivityBase.this.finish();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    public void pushFragmentTag(String tag) {
        fragmentTags.add(tag);
    }

    /**
     * Hides the current fragment instead of removing it, so going back can show it again. With
     * addToBackStack the new fragment is added under its tag and the tag is pushed, so
     * getCurrentFragment will find it; otherwise the container's contents are replaced and nothing
     * is pushed, so the tag stack keeps its old top.
     */
    public void showFragment(FragmentBase fragment, String tag, int container, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentBase currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            // onPause is called by hand because hide only changes visibility and does not move the
            // fragment through its lifecycle.
            currentFragment.onPause();
            transaction.hide(currentFragment);
        }
        if (addToBackStack) {
            transaction.add(container, fragment, tag);
            transaction.addToBackStack(tag);
            this.pushFragmentTag(tag);
        } else {
            transaction.replace(container, fragment, null);
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Syncs the location buttons with provider state: they are shown only when the permission is
     * held, GPS or network is on, and a fix is cached. Example: permission granted, GPS off,
     * network on and lastLocation null gives hidden controls. Does nothing unless the top fragment
     * is a FragmentMap with a ready map.
     */
    public void updateLocationUi() {
        FragmentBase fragmentBase = getCurrentFragment();
        if (fragmentBase != null) {
            if (fragmentBase instanceof FragmentMap) {
                if (((FragmentMap) fragmentBase).googleMap == null) {
                    return;
                }
                if (activity == null || (activity.isDestroyed() && activity.isFinishing()))
                    return;
                if (locationPermissionGranted) {
                    try {
                        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean isLocationProviderGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isLocationProviderNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        if (!isLocationProviderGPSEnabled && !isLocationProviderNetworkEnabled) {
                            setMapControlsVisible(false);
                        } else {
                            setMapControlsVisible(lastLocation != null);
                        }
                    } catch (Exception e) {
                        // Any failure while reading provider state is logged to Crashlytics and
                        // treated as no location.
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getMessage());
                        setMapControlsVisible(false);
                    }
                } else {
                    // Without the permission the cached fix is dropped, so later calls won't move
                    // the camera to it.
                    setMapControlsVisible(false);
                    lastLocation = null;
                }
            }
        }
    }

    /**
     * The size is read once up front because each pop shrinks the stack. Removes every tagged
     * fragment and resets the stack; if there is no FragmentManager yet, the tags are left as they
     * were.
     */
    public void clearFragmentStack() {
        int size = fragmentTags.size();
        if (fragmentManager != null) {
            for(int i = 0; i < size; i++) {
                popFragmentByTag(fragmentTags.pop());
            }
            fragmentTags = new Stack<>();
        }
    }

    /**
     * Toggles the current fragment's stop in FavoriteStops, keyed by the stop id as a string.
     * Removing shows a short toast and adding opens FavoriteStopDetailDialog for the group.
     * Nothing happens unless the fragment, its informationRequest and its group are all non-null.
     */
    protected void toggleFavorite() {
        FragmentBase fragmentBase = getCurrentFragment();

        if(fragmentBase != null) {
            WorkspaceSection infoRequest = fragmentBase.informationRequest;
            if (infoRequest != null) {
                ItemGroup infoGroup = infoRequest.group;
                if (infoGroup != null) {
                    if (FavoriteStops.contains(String.valueOf(fragmentBase.informationRequest.group.stopId))) {
                        FavoriteStops.remove(String.valueOf(fragmentBase.informationRequest.group.stopId));
                        showToast(AppResources.getInstance().getStringByName("message_favorite_delete"), Toast.LENGTH_SHORT);
                    } else {
                        FavoriteStops.add(String.valueOf(fragmentBase.informationRequest.group.stopId));
                        new FavoriteStopDetailDialog(this, fragmentBase.informationRequest.group, null).show();
                    }

                    // Rebuilds the options menu so it can reflect the new favourite state.
                    supportInvalidateOptionsMenu();
                }
            }
        }
    }

    public void sendFinishAllBroadcast() {
        final Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns null when no tag has been pushed, or when the FragmentManager holds no fragment
     * under the top tag.
     */
    public FragmentBase getCurrentFragment() {
        return fragmentTags.size() > 0 ? findFragment(fragmentTags.peek()) : null;
    }

    /**
     * Asks the fused client for its last known fix and does the work in the completion callback.
     * The fragment is captured before the request, so the callback acts on the fragment that was
     * on top when the request was made. On success it enables the my-location layer and stores the
     * fix, and with moveCamera it centres on that fix at zoom 15; a null fix only shows a toast.
     * On failure it can move to defaultLocation and hides the controls.
     */
    public void requestLocationUpdate(final boolean moveCamera) {
        final FragmentBase fragment = getCurrentFragment();
        try {
            if (locationPermissionGranted) {
                Task<Location> locationResult = locationClient.getLastLocation();
                // Passing the activity ties the listener to its lifecycle, so the listener is
                // removed when the activity stops.
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful()) {
                            if(fragment instanceof FragmentMap) {
                                ((FragmentMap) fragment).googleMap.setMyLocationEnabled(true);
                                setMapControlsVisible(true);
                            }
                            lastLocation = task.getResult();
                            if (lastLocation != null) {
                                if(fragment instanceof FragmentMap && moveCamera) {
                                    ((FragmentMap) fragment).googleMap.moveCamera(CameraUpdateProvider.newLatLngZoom(
                                            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15));
                                }
                            } else {
                                showToast(AppResources.getInstance().getStringByName("snackbar_message_map_error_no_last_location"), Toast.LENGTH_SHORT);
                            }
                        } else {
                            Log.d(TAG, "Current location is null. Using defaults.");
                            Log.e(TAG, "Exception: %s", task.getException());
                            if(fragment instanceof FragmentMap && moveCamera) {
                                ((FragmentMap) fragment).googleMap.moveCamera(CameraUpdateProvider
                                        .newLatLngZoom(defaultLocation, 15));
                                setMapControlsVisible(false);
                            }
                            showNoLocationMessage();
                        }
                        // Runs last so the buttons end up matching the stored fix and the current
                        // provider state.
                        if(fragment instanceof FragmentMap) {
                            updateLocationUi();
                        }
                    }
                });
            } else if(fragment instanceof FragmentMap) {
                setMapControlsVisible(false);
                showPermissionRequiredMessage();
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage(), e);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getMessage());
            setMapControlsVisible(false);
            showNoLocationMessage();
        }
    }

    /**
     * Null tags and unknown tags both give null; a found fragment is cast to FragmentBase.
     */
    public FragmentBase findFragment(String tag) {
        if (tag != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                return (FragmentBase) fragment;
            }
        }
        return null;
    }

    /**
     * Prompts the user for permission to use the device location.
     */
    public void requestLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            // The request completes asynchronously, so locationPermissionGranted is left unchanged
            // when the dialog is shown.
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Returns 0 before onCreate has created the stack.
     */
    public int getFragmentStackSize() {
        if (fragmentTags != null) {
            return fragmentTags.size();
        }
        return 0;
    }

    /**
     * The activity is passed both as outer and as activity to the load listener, which shows the
     * form on it; forceEEA becomes the listener's force flag.
     */
    public void loadConsentForm(final boolean forceEEA) {
        // Load the consent form; load errors are ignored.
        UserMessagingPlatform.loadConsentForm(
                this,
                new ConsentFormLoadedListener(this, this, forceEEA),
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {}
                });
    }

    /**
     * With more than one tagged fragment, pops the tag, shows and resumes the fragment below, then
     * lets the platform pop the FragmentManager back stack, which undoes the hide and add done by
     * showFragment. With one fragment or none, the activity finishes instead.
     */
    protected void handleBack() {
        if (getFragmentStackSize() > 1) {
            popCurrentFragment();
            getCurrentFragment().onResume();
            super.onBackPressed();
        } else {
            this.closeActivity();
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Stores the ConsentInformation in ConsentManager.consentInformation, which ConsentFormLoadedListener
     * reads. The form is loaded only when one is available. Update failures are ignored.
     */
    protected void initConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        ConsentManager.getInstance().consentInformation = UserMessagingPlatform.getConsentInformation(this.getApplicationContext());
        ConsentManager.getInstance().consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (ConsentManager.getInstance().consentInformation.isConsentFormAvailable()) {
                            loadConsentForm(false);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {}
                });
    }

    /**
     * If both the GPS and network providers are off, hides the controls and shows a dialog whose
     * positive button opens the system location settings. Otherwise it centres on lastLocation at
     * zoom 15 when one exists, then always calls requestLocationUpdate(true), so the camera can
     * move a second time when a fresh fix arrives.
     */
    public void moveToLocation() {
        FragmentBase fragmentBase = getCurrentFragment();
        if (fragmentBase != null) {
            if (fragmentBase instanceof FragmentMap) {
                if (activity == null || (activity.isDestroyed() && activity.isFinishing()))
                    return;
                if (locationPermissionGranted) {
                    try {
                        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        boolean isLocationProviderGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean isLocationProviderNetworkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        if (!isLocationProviderGPSEnabled && !isLocationProviderNetworkEnabled) {
                            setMapControlsVisible(false);
                            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
                            dialog.setCancelable(true);
                            dialog.setMessage(getString(R.string.maps_gps_no_enabled_title));
                            dialog.setButton(Dialog.BUTTON_POSITIVE, AppResources.getInstance().getStringByName("maps_gps_no_enabled_btn_positive"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                            dialog.setButton(Dialog.BUTTON_NEGATIVE, AppResources.getInstance().getStringByName("maps_gps_no_enabled_btn_negative"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // getButton returns null until the dialog has been created, so the
                            // button colours are set in the show listener.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface shownDialog) {
                                    dialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(getColor(R.color.colorSecondary));
                                    dialog.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(getColor(R.color.colorSecondary));
                                }
                            });
                            dialog.show();
                        } else {
                            if (lastLocation != null) {
                                setMapControlsVisible(true);
                                ((FragmentMap) fragmentBase).googleMap.moveCamera(CameraUpdateProvider.newLatLngZoom(
                                        new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15));

                            } else {
                                setMapControlsVisible(false);
                                showToast(AppResources.getInstance().getStringByName("snackbar_message_map_error_no_last_location"), Toast.LENGTH_SHORT);
                            }
                            requestLocationUpdate(true);
                        }
                    } catch(Exception e) {
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getMessage());
                        setMapControlsVisible(false);
                        showToast(AppResources.getInstance().getStringByName("snackbar_message_map_error_no_last_location"), Toast.LENGTH_SHORT);
                    }
                } else {
                    setMapControlsVisible(false);
                    showPermissionRequiredMessage();
                }
            }
        }
    }

    /**
     * Entry point for the location button. If the flag is false but the permission is in fact
     * held, requestLocationPermission sets the flag and the flow continues to moveToLocation. If
     * the permission must be requested, the request is asynchronous, so the second check fails and
     * the method stops with a message.
     */
    public void checkLocationAndMove() {
        FragmentBase fragmentBase = getCurrentFragment();
        if (fragmentBase != null) {
            if (fragmentBase instanceof FragmentMap) {
                if (activity == null || (activity.isDestroyed() && activity.isFinishing()))
                    return;
                if (!locationPermissionGranted) {
                    requestLocationPermission();
                    if (!locationPermissionGranted) {
                        setMapControlsVisible(false);
                        showPermissionRequiredMessage();
                        return;
                    } else {
                        setMapControlsVisible(true);
                    }
                }
                moveToLocation();
            }
        }
    }

    /**
     * Returns an empty string, not null, when the stack is empty.
     */
    public String getCurrentTag() {
        return fragmentTags.size() > 0 ? fragmentTags.peek() : "";
    }

    /**
     * Shows exactly one of the two location buttons: the normal one when visible is true, the
     * no-GPS one otherwise. Does nothing unless the top fragment is a FragmentMap whose map and
     * both buttons exist.
     */
    public void setMapControlsVisible(boolean visible) {
        FragmentBase fragmentBase = getCurrentFragment();
        if (fragmentBase != null) {
            if (fragmentBase instanceof FragmentMap) {
                FragmentMap fragmentMap = (FragmentMap) fragmentBase;
                if (fragmentMap.googleMap != null && fragmentMap.locationNoGpsButton != null) {
                    if (fragmentMap.locationButton != null) {
                        if (visible) {
                            fragmentMap.locationButton.setVisibility(View.VISIBLE);
                            fragmentMap.locationNoGpsButton.setVisibility(View.INVISIBLE);
                        } else {
                            fragmentMap.locationButton.setVisibility(View.INVISIBLE);
                            fragmentMap.locationNoGpsButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pops only the tag and shows the fragment now on top; the popped fragment is not removed
     * here. The transaction is committed only when a fragment is found under the new top tag.
     */
    public void popCurrentFragment() {
        if (fragmentTags.size() > 0) {
            fragmentTags.pop();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            FragmentBase currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                transaction.show(currentFragment);
                transaction.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read by the destroyed/finishing guards in the map methods, which return early while it
        // is null.
        this.activity = this;

        // Both must exist before any fragment or back-stack method runs.
        fragmentTags = new Stack<>();
        fragmentManager = getSupportFragmentManager();

        registerFinishReceiver();

        // Construct a FusedLocationProviderClient.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    protected void onDestroy() {
        cancelToast();
        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registers this activity with RootViewController each time it comes to the foreground, so
        // the controller refers to the visible activity.
        RootViewController.getInstance().setActivity(this);
        super.onResume();
    }

    /**
     * Click handler for the zoom buttons: animates one zoom step in or out on the top FragmentMap
     * and ignores other views.
     */
    public void onZoom(View v) {
        FragmentBase fragmentBase = getCurrentFragment();
        if(fragmentBase != null) {
            if(fragmentBase instanceof FragmentMap) {
                FragmentMap fragmentMap = (FragmentMap) fragmentBase;
                if (fragmentMap.googleMap != null && v != null) {
                    if (activity == null || (activity.isDestroyed() && activity.isFinishing()))
                        return;
                    if (v.getId() == R.id.zoom_in_button) {
                        fragmentMap.googleMap.animateCamera(CameraUpdateProvider.zoomIn());
                    } else if (v.getId() == R.id.zoom_out_button) {
                        fragmentMap.googleMap.animateCamera(CameraUpdateProvider.zoomOut());
                    }
                }
            }
        }
    }

    /**
     * Shows a toast saying that the device location is not available.
     */
    protected void showNoLocationMessage() {
        showToast(AppResources.getInstance().getStringByName("maps_not_location"), Toast.LENGTH_SHORT);
    }

    /**
     * Shows a toast saying that the location permission is required.
     */
    protected void showPermissionRequiredMessage() {
        showToast(AppResources.getInstance().getStringByName("permission_required_toast"), Toast.LENGTH_SHORT);
    }

    /**
     * Cancels the current toast and shows a new one on the UI thread.
     */
    public void showToast(final String message, final int duration) {
        if(toast != null) {
            toast.cancel();
        }
        // The toast is built on the UI thread, so the method can be called from background
        // callbacks.
        final ActivityBase self = this;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(self != null && (!self.isDestroyed() || !self.isFinishing())) {
                    toast = Toast.makeText(self, message, duration);
                    toast.show();
                }
            }
        });
    }

    /**
     * Aligns the map's my-location layer with the permission flag. Without the permission it turns
     * the layer off, hides the controls, drops the cached fix and asks for the permission again.
     */
    public void updateMyLocationLayer() {
        FragmentBase fragmentBase = getCurrentFragment();
        if(fragmentBase != null) {
            if(fragmentBase instanceof FragmentMap) {
                if (((FragmentMap) fragmentBase).googleMap == null) {
                    return;
                }
                try {
                    if (locationPermissionGranted) {
                        ((FragmentMap) fragmentBase).googleMap.setMyLocationEnabled(true);
                        setMapControlsVisible(true);
                    } else {
                        ((FragmentMap) fragmentBase).googleMap.setMyLocationEnabled(false);
                        setMapControlsVisible(false);
                        lastLocation = null;
                        requestLocationPermission();
                    }
                } catch (SecurityException e) {
                    Log.e("Exception: %s", e.getMessage());
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            }
        }
    }
}
