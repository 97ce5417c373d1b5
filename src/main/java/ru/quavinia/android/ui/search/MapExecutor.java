/*
 * Drives a Google map that shows other users as clustered avatar markers and centers the camera on
 * a start point. onMapReady wires a custom cluster manager and renderer to the map. Each accepted
 * camera change stores the visible bounds and re-clusters, and after a 500 ms debounce it requests
 * the persons in that region unless the exact region was asked for already. Loaded persons go into
 * a login-keyed map and into a subject whose one-second buffer triggers re-clustering filtered to
 * the current bounds. onMapLoaded picks the start point from intent extras, search settings,
 * geocoding, or the user's profile or city, and restartSubscriptions must run for person updates
 * to reach the map.
 */
package ru.quavinia.android.ui.search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.OnMapPerson;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CollectionsUtil;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class MapExecutor implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Optional launch intent; its source, lat, lng and person extras are read in onMapReady and
     * onMapLoaded, and a null intent sends onMapLoaded down the search-settings path.
     */
    private final Intent intent;
    private Context context;
    private GoogleMap map;
    /**
     * Set by each accepted camera change; null until the first one, and refreshClusters does
     * nothing while it is null.
     */
    private LatLngBounds visibleBounds;
    /**
     * Created only when onMapReady gets a non-null map; until then the camera subscription and
     * region results are skipped.
     */
    private SearchClusterManager clusterManager;

    /**
     * Every person loaded so far, keyed by login, so a person returned by several region requests
     * is added once; logins must be non-null because Hashtable rejects null keys.
     */
    private Map<String, OnMapPerson> persons = new Hashtable<>();
    /**
     * Keys from boundsKey for regions already requested; entries are never removed, so returning
     * to an exact earlier view sends no new request.
     */
    private Set<String> requestedAreas = new HashSet<>();
    /**
     * Sent with each region request; replaced by the intent's source extra when present.
     */
    private String source = "search";
    /**
     * Start coordinates from the intent or from the user's profile; a zero in either makes
     * LoadProfileRequestListener fall back to the city center.
     */
    private double latitude;
    private double longitude;
    /**
     * Emits each newly added person; subscribePersonUpdates batches these into one cluster refresh
     * per second.
     */
    private PublishSubject<OnMapPerson> personSubject = PublishSubject.create();

    private CompositeDisposable disposables = new CompositeDisposable();

    public MapExecutor(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Sets up the map once it exists: location layer, the cluster manager as camera and marker
     * listener, the avatar renderer, click handlers, the camera subscription and the loaded
     * callback. A null map only shows a toast, which leaves every later step disabled.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            map = googleMap;
            enableMyLocation(true);
            map.setIndoorEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);
            clusterManager = new SearchClusterManager(context, map);

            // The cluster manager handles camera changes itself, and that is where visible bounds
            // and the camera stream are updated.
            map.setOnCameraChangeListener(clusterManager);
            map.setOnMarkerClickListener(clusterManager);
            PersonRenderer renderer = new PersonRenderer(map, clusterManager);
            clusterManager.setRenderer(renderer);
            // A single person opens their profile; returning true suppresses the default marker
            // behaviour.
            clusterManager.setOnClusterItemClickListener(item -> {
                NavigationUtils.openProfile(context, item.getLogin(), "-map");
                return true;
            });
            // Zooms so every member of the cluster fits with 100 px padding, so tapping a group of
            // three spreads them across the screen.
            clusterManager.setOnClusterClickListener(cluster -> {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (ClusterItem item : cluster.getItems()) {
                    builder.include(item.getPosition());
                }

                final LatLngBounds bounds = builder.build();

                // Exceptions from the camera update are printed instead of propagated, leaving the
                // camera unmoved.
                try {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
            // Needs clusterManager, which is why it runs here and not in the constructor.
            subscribeCameraChanges();

            if (intent != null && intent.hasExtra("source")) {
                source = intent.getStringExtra("source");
            }
            // The start location is chosen only after the map has loaded, in onMapLoaded.
            map.setOnMapLoadedCallback(this);
        } else {
            ToastHelper.showToastRes(context, R.string.map_not_available);
        }
    }

    /**
     * Asks the server for a city's coordinates by id and animates there at zoom 13; a missing lat
     * or lng reads as 0.0 from the Bundle.
     */
    private void loadCityCenter(long cityId) {
        Request request = new Request(751);
        request.put("city_id", cityId);
        MyLoveRequestManager.getInstance(context).execute(request, new DefaultRequestListener(context) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                double lat = resultData.getDouble("lat");
                double lng = resultData.getDouble("lng");
                moveToLocation(lat, lng);
            }
        });
    }

    /**
     * Debounces camera targets by 500 ms, so a drag yields one region request after it settles,
     * and loads on the main thread. Returns without subscribing before the map is ready.
     */
    private void subscribeCameraChanges() {
        if(clusterManager == null) return;

        Disposable subscribe = clusterManager.getCameraSubject()
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(latLng -> loadPersonsInView(), LogUtils::logException);
        disposables.add(subscribe);
    }

    /**
     * Collects new persons in one-second windows and refreshes clusters once per non-empty window,
     * so a response with 50 people causes a single re-cluster rather than 50.
     */
    private void subscribePersonUpdates() {
        Disposable disposable = personSubject.buffer(1, TimeUnit.SECONDS)
                .filter(persons -> !persons.isEmpty())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe($ -> refreshClusters(), LogUtils::logException);
        disposables.add(disposable);
    }

    /**
     * farRight serves as the north-east corner and nearLeft as the south-west one; all four values
     * are sent as decimal strings together with the source tag.
     */
    private void loadPersonsInView() {
        if(map == null || map.getProjection() == null) return;

        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        LatLng northEast = visibleRegion.farRight;
        LatLng southWest = visibleRegion.nearLeft;
        String boundsKey = boundsKey(northEast, southWest);
        // The key is recorded before the response arrives, so a repeated view is skipped even
        // while its first request is still pending.
        if (!requestedAreas.contains(boundsKey)) {
            requestedAreas.add(boundsKey);
            Request request = new Request(754);
            request.put("sw_y", Double.toString(southWest.latitude));
            request.put("sw_x", Double.toString(southWest.longitude));
            request.put("ne_y", Double.toString(northEast.latitude));
            request.put("ne_x", Double.toString(northEast.longitude));
            request.put("source", source);
            MyLoveRequestManager.getInstance(context).execute(request, new DefaultRequestListener(context) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    List<OnMapPerson> onMapPeople = resultData
                            .getParcelableArrayList("search");
                    // Results are used only while the map and cluster manager exist; an empty or
                    // missing list adds nothing.
                    if (onMapPeople != null && !onMapPeople.isEmpty() && map != null && clusterManager != null) {
                        for (OnMapPerson person : onMapPeople) {
                            addPerson(person);
                        }
                    }
                }
            });
        }
    }

    /**
     * A login already present is ignored, so only first-seen persons reach the subject and trigger
     * a refresh.
     */
    private void addPerson(OnMapPerson person) {
        if (!persons.containsKey(person.getLogin())) {
            persons.put(person.getLogin(), person);
            personSubject.onNext(person);
        }
    }

    /**
     * Joins both corners' latitude and longitude with x; a change in any coordinate yields a new
     * key, so only an identical view matches.
     */
    private String boundsKey(LatLng geo1, LatLng geo2) {
        return String.format("%sx%sx%sx%s", Double.toString(geo1.latitude),
                Double.toString(geo1.longitude), Double.toString(geo2.latitude),
                Double.toString(geo2.longitude));
    }

    private void moveToLocation(double latitude, double longitude) {
        moveCamera(latitude, longitude, 13);
    }

    /**
     * Animates rather than jumps, and does nothing before the map is ready. Zooms used: 17 for an
     * intent person, 13 for a city or profile, 7 for a geocoded place.
     */
    private void moveCamera(double latitude, double longitude, float zoom) {
        if (map != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(latitude, longitude));
            builder.zoom(zoom);
            CameraPosition position = builder.build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * Rebuilds the cluster set from scratch: clears items, re-adds only persons inside the last
     * visible bounds, then re-clusters. A person now off screen stays in persons and reappears
     * when the view covers them again.
     */
    private void refreshClusters() {
        if(visibleBounds == null) return;

        if (clusterManager != null) {
            clusterManager.clearItems();

            for (OnMapPerson person : persons.values()) {
                if (visibleBounds.contains(person.getPosition())) {
                    clusterManager.addItem(person);
                }
            }
            clusterManager.cluster();
        }
    }

    /**
     * With lat and lng extras, shows that single person and zooms to 17 on them; other extras may
     * be absent and are then null or false. Otherwise it fetches search settings, whose listener
     * picks the start point.
     */
    @Override
    public void onMapLoaded() {
        if (intent != null && intent.hasExtra("lat") && intent.hasExtra("lng")) {
            latitude = intent.getDoubleExtra("lat", 0);
            longitude = intent.getDoubleExtra("lng", 0);

            String login = intent.getStringExtra("login");
            String name = intent.getStringExtra("name");
            String sex = intent.getStringExtra("sex");
            String imageUrl = intent.getStringExtra("avatar");
            boolean strawberry = intent.getBooleanExtra("strawberry", false);
            boolean moderated = intent.getBooleanExtra("moderated", false);

            OnMapPerson person = new OnMapPerson(login, name, sex, imageUrl,
                    latitude, longitude, strawberry, moderated);
            addPerson(person);

            moveCamera(latitude, longitude, 17);
        } else {
            Request request = new Request(8);
            MyLoveRequestManager.getInstance(context).execute(request, new GetSearchSettingsRequestListener(context));
        }
    }

    /**
     * Turns the my-location layer on only when coarse location permission is granted; without it
     * the layer is forced off even when enable is true. No effect before the map exists.
     */
    public void enableMyLocation(boolean enable) {
        if (map != null) {
            int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if(permission == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(enable);
            } else {
                map.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * Clears both subscriptions and subscribes again; this is the only place the person-update
     * stream starts, so new persons reach the map only after it has been called.
     */
    public void restartSubscriptions() {
        disposables.clear();
        subscribeCameraChanges();
        subscribePersonUpdates();
    }

    /** Ends the camera and person subscriptions once the map's screen is gone. */
    public void dispose() {
        disposables.clear();
    }

    /**
     * Handles the current user's profile and centers on its stored location.
     */
    private class LoadProfileRequestListener extends DefaultRequestListener {

        LoadProfileRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            Profile profile = resultData.getParcelable("profile");
            // The latitude field takes getLatitude and the longitude field takes getLongitude.
            latitude = profile.getLatitude();
            longitude = profile.getLongitude();
            // An exact 0.0 in either coordinate counts as no location, and the city id stored in
            // preferences is used instead.
            if (latitude == 0d || longitude == 0d) {
                loadCityCenter(AppPreferences.getInstance().getCityId());
            } else {
                moveToLocation(latitude, longitude);
            }
        }
    }

    /**
     * Chooses the start point from search settings in priority order: a city id in lookingFor,
     * then a geocoded keyword and orientation, then the user's own profile location.
     */
    class GetSearchSettingsRequestListener extends DefaultRequestListener {

        private GetSearchSettingsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            SearchSettings searchSettings = resultData.getParcelable("search_settings_additional");
            if (searchSettings.getLookingFor() != null
                    && !TextUtils.isEmpty(searchSettings.getLookingFor().trim())) {
                try {
                    // lookingFor must be a decimal city id; any other text throws
                    // NumberFormatException, which is logged and leaves the camera unmoved.
                    int cityId = Integer.parseInt(searchSettings.getLookingFor());
                    Request cityRequest = new Request(751);
                    cityRequest.put("city_id", cityId);
                    MyLoveRequestManager.getInstance(context).execute(cityRequest, new DefaultRequestListener(context) {
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            double lat = resultData.getDouble("lat");
                            double lng = resultData.getDouble("lng");
                            moveToLocation(lat, lng);
                        }
                    });
                } catch (Exception exception) {
                    LogUtils.logException(exception);
                }
            } else if (!TextUtils.isEmpty(searchSettings.getOrientation()) || !TextUtils.isEmpty(searchSettings.getKeyword())) {
                try {
                    // Geocoder.getFromLocationName does blocking I/O, so it runs on an io thread.
                    Geocoder gcd = new Geocoder(context);
                    // Keyword comes before orientation and nulls are dropped, so keyword "Paris"
                    // with orientation null geocodes just "Paris", and both set give "Paris,
                    // France".
                    List<String> values = new ArrayList<>();
                    values.add(searchSettings.getKeyword());
                    values.add(searchSettings.getOrientation());
                    Single.fromCallable(() -> gcd.getFromLocationName(TextUtils.join(", ", CollectionsUtil.removeNulls(values)), 1))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(addresses -> {
                                // Only the single best match is requested; it is shown at zoom 7,
                                // a regional view.
                                if(!addresses.isEmpty()) {
                                    Address first = addresses.get(0);
                                    moveCamera(first.getLatitude(), first.getLongitude(), 7);
                                }
                            }, failure -> {
                                // Geocoding failed; the camera stays where it is
                            });
                } catch (Exception error) {
                    // Geocoding failed; the camera stays where it is
                }
            } else {
                // Last resort: loads the profile of the stored login and centers on its location.
                String login = AppPreferences.getInstance().getLogin();
                Request cityRequest = new Request(210);
                cityRequest.put("login", login);
                try {
                    MyLoveRequestManager.getInstance(context).execute(cityRequest, new LoadProfileRequestListener(context));
                } catch (Exception exception) {
                    LogUtils.logException(exception);
                }
            }
        }
    }

    /**
     * Draws a pin with the person's avatar for single markers and a count badge for clusters. One
     * avatar view and one icon generator are shared by all markers, and each marker gets its own
     * bitmap from makeIcon.
     */
    private class PersonRenderer extends DefaultClusterRenderer<OnMapPerson> {
        private final IconGenerator personIconGenerator = new IconGenerator(context);
        private final IconGenerator clusterIconGenerator = new IconGenerator(context);

        private final ImageView avatarView;
        private final int imageSize;
        /**
         * Most recent icon bitmap produced by any of the render methods.
         */
        private Bitmap lastBitmap;

        public PersonRenderer(GoogleMap map, ClusterManager<OnMapPerson> clusterManager) {
            super(context, map, clusterManager);

            // Cluster icons use the marker_person layout with no background; the count text is
            // passed to makeIcon in onBeforeClusterRendered.
            View markerView = View.inflate(context, R.layout.marker_person, null);
            clusterIconGenerator.setContentView(markerView);
            clusterIconGenerator.setBackground(null);

            ImageView imageView = markerView.findViewById(R.id.image);

            avatarView = new ImageView(context);
            imageSize = context.getResources().getDimensionPixelSize(R.dimen.custom_profile_image);
            // A fixed square size gives every avatar pin the same dimensions.
            avatarView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));

            int padding = (int) context.getResources().getDimension(R.dimen.pin_profile_padding);
            avatarView.setPadding(padding, padding, padding, padding);

            // The pin fill uses the renderer's color for a cluster size of 100.
            personIconGenerator.setColor(getColor(100));
            personIconGenerator.setContentView(avatarView);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<OnMapPerson> cluster, MarkerOptions markerOptions) {
            int clusterCount = cluster.getSize();
            // Counts above 50 are bucketed: 75 shows "50+", 300 shows "100+", 501 shows "500+",
            // while 50 or fewer show the exact number.
            final String clusterText = clusterCount > 500 ? "500+" : clusterCount > 100 ? "100+" : clusterCount > 50 ? "50+" : String.valueOf(clusterCount);
            Bitmap newBitmap = clusterIconGenerator.makeIcon(clusterText);
            lastBitmap = newBitmap;
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(newBitmap);

            markerOptions.icon(icon);
        }

        /**
         * Draws the first pin: a sex-based placeholder when there is no avatar URL, otherwise a
         * generic small placeholder that onClusterItemRendered replaces once the avatar loads. The
         * pin background is chosen by sex.
         */
        @Override
        protected void onBeforeClusterItemRendered(OnMapPerson person, MarkerOptions markerOptions) {

            if (TextUtils.isEmpty(person.getAvatarUrl())) {
                int avatarResource = UserUtil.getAvatarPlaceholder(person.getSex());
                avatarView.setImageResource(avatarResource);
            } else {
                avatarView.setImageResource(R.drawable.ph_avatar_small);
            }

            if (UserUtil.isMale(person.getSex())) {
                personIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_male));
            } else {
                personIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_female));
            }
            Bitmap newBitmap = personIconGenerator.makeIcon();
            lastBitmap = newBitmap;
            BitmapDescriptor icon;
            try {
                icon = BitmapDescriptorFactory.fromBitmap(newBitmap);
                markerOptions.icon(icon);
            } catch (Exception e) {
                // A failed descriptor is reported and the marker keeps its default icon.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        /**
         * After the marker exists, loads the avatar with Glide and redraws the pin with a rounded
         * image. The tag is set before loading, and the callback skips setIcon when it finds the
         * tag null. When GlideHelper.canLoadImages returns false the placeholder stays.
         */
        @Override
        protected void onClusterItemRendered(OnMapPerson person, Marker marker) {
            super.onClusterItemRendered(person, marker);
            if (!TextUtils.isEmpty(person.getAvatarUrl())) {
                if (marker.getTag() == null) {
                    marker.setTag(0);
                }

                if(!GlideHelper.canLoadImages(context)) {
                    return;
                }

                GlideApp.with(context).asBitmap().load(person.getAvatarUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .thumbnail(0.1f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                        // The background is set again because the shared generator may have been
                        // switched by other markers since this one was drawn.
                        if (UserUtil.isMale(person.getSex())) {
                            personIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_male));
                        } else {
                            personIconGenerator.setBackground(ContextCompat.getDrawable(context, R.drawable.pin_female));
                        }
                        Drawable drawable = DrawableUtils.createRoundedDrawable(context.getResources(), bitmap);
                        avatarView.setImageDrawable(drawable);
                        lastBitmap = personIconGenerator.makeIcon();

                        if(marker.getTag() == null) {
                            FirebaseCrashlytics.getInstance().log("3 ) MapExecutor: onResourceReady  tag = " + marker.getTag());
                            return;
                        }

                        try {
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(lastBitmap));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Cluster manager that also filters camera changes and publishes the accepted targets.
     */
    private class SearchClusterManager extends ClusterManager<OnMapPerson> implements GoogleMap.OnCameraChangeListener {
        private PublishSubject<LatLng> cameraSubject = PublishSubject.create();
        final private GoogleMap map;

        CameraPosition lastPosition;

        private SearchClusterManager(Context context, GoogleMap map) {
            super(context, map);
            this.map = map;
        }

        PublishSubject<LatLng> getCameraSubject() {
            return cameraSubject;
        }

        @Override
        public void onCameraChange(CameraPosition position) {
            // Compares against the last accepted position, not the last event, so many tiny moves
            // add up until one exceeds the threshold. At zoom 10 the threshold is 0.001 degrees
            // per axis; any zoom change always passes.
            if (lastPosition != null) {
                // Move was very small, don't do anything
                if (lastPosition.zoom == position.zoom &&
                        (Math.abs((lastPosition.target.latitude - position.target.latitude)) < (0.0001 * position.zoom)) &&
                        (Math.abs((lastPosition.target.longitude - position.target.longitude)) < (0.0001 * position.zoom))) {
                    Log.d(SearchClusterManager.class.getSimpleName(), "onCameraChange: ");
                    return;
                }
            }
            // Order matters: bounds are stored before refreshClusters, which filters by them, and
            // before the target is published for the debounced region load.
            lastPosition = position;
            visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
            cameraSubject.onNext(position.target);
            refreshClusters();
        }
    }
}
