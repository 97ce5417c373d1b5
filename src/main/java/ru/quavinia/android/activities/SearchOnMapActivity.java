/*
 * Shows people on a map; tapping a person opens that profile. When the map fragment hands over the
 * map, setupMap creates the cluster manager and the two sets that stop repeat work. Once the map
 * has loaded, it either centres on one person described by the intent or loads search settings to
 * pick a centre: a city, the user's own profile location, or geocoded names. The first camera move
 * wires the cluster manager as camera listener. From then on, moves ask the server for people in
 * the visible rectangle, and a renderer draws each person's marker from a cached avatar or a
 * placeholder.
 */
package ru.quavinia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dating.mylove.R;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quavinia.android.activities.base.BaseActivity;
import ru.quavinia.android.object.OnMapPerson;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.SearchSettings;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.CollectionsUtil;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;

public class SearchOnMapActivity extends BaseActivity {

    /**
     * Null until onMapReady delivers it; setupMap and the camera and area methods check it before
     * use.
     */
    private GoogleMap map;
    /**
     * Created in setupMap. moveCameraWithZoom registers it as the camera, marker and item-click
     * listener, and addPerson and the area loader add people to it.
     */
    private SearchClusterManager clusterManager;
    /**
     * Together with longitude, holds the last centre taken from the intent or from the loaded
     * profile.
     */
    private double latitude;
    private double longitude;
    /**
     * Logins already added to the map, so a person returned by several overlapping area requests
     * gets only one marker.
     */
    private Set<String> loadedPersonKeys;
    /**
     * Keys of visible rectangles already requested. Only an exact repeat of the same view is
     * skipped; any small shift of the corners gives a new key.
     */
    private Set<String> loadedAreaKeys;
    /**
     * Sent with every area request; setupMap replaces it with the intent's "source" extra when one
     * is present.
     */
    private String source = "search";

    /**
     * Joins the four corner coordinates with "x": for corners (55.75, 37.6) and (55.7, 37.65) the
     * key is "55.75x37.6x55.7x37.65". Double.toString keeps full precision, so keys match only
     * when the corners are identical.
     */
    private String buildAreaKey(LatLng start, LatLng end) {
        return String.format("%sx%sx%sx%s", Double.toString(start.latitude), Double.toString(start.longitude), Double.toString(end.latitude), Double.toString(end.longitude));
    }

    /**
     * Centres at zoom 13; city centres and the user's own profile location are shown this way.
     */
    private void moveCamera(double lat, double lng) {
        moveCameraWithZoom(lat, lng, 13f);
    }

    /**
     * Does nothing until the map exists. Besides animating the camera, each call installs a new
     * PersonRenderer and registers the cluster manager again. No camera listener is set anywhere
     * else, so no area loads start before the first centre is chosen.
     */
    private void moveCameraWithZoom(double lat, double lng, float zoom) {
        if (map != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(lat, lng))
                    .zoom(zoom)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            clusterManager.setRenderer(new PersonRenderer(map, clusterManager));

            map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) clusterManager);
            map.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);

            // Tapping a single person opens that profile by login; returning true marks the click
            // as handled.
            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<OnMapPerson>() {
                @Override
                public boolean onClusterItemClick(OnMapPerson clusterItem) {
                    String login = clusterItem.getLogin();
                    NavigationUtils.openProfile(SearchOnMapActivity.this, login);
                    return true;
                }
            });
        }
    }

    /**
     * Request type 751 returns "lat" and "lng" for the city id, and the camera then moves there at
     * zoom 13.
     */
    private void loadCityCenter(long cityId) {
        Request personItemRequest = new Request(751);
        personItemRequest.put("city_id", cityId);
        MyLoveRequestManager.getInstance(this).execute(personItemRequest, new DefaultRequestListener(this) {
            @Override
            public void onRequestFinished(Request request, Bundle args) {
                super.onRequestFinished(request, args);
                double lat = args.getDouble("lat");
                double lng = args.getDouble("lng");
                moveCamera(lat, lng);
            }
        });
    }

    /**
     * The login is checked and recorded first, so duplicates are dropped before any image load
     * starts. A person with a usable avatar URL is added only after the image loader finishes.
     * Anyone else is added at once, without clustering here; the area loader runs one cluster pass
     * after its loop.
     */
    private void addPerson(final OnMapPerson person) {
        if (!loadedPersonKeys.contains(person.getLogin())) {
            loadedPersonKeys.add(person.getLogin());
        } else {
            return;
        }
        if (!TextUtils.isEmpty(person.getAvatarUrl()) && PhotosUtils.isValidAvatar(person)) {
            Log.d("SearchOnMap", "has avatar");
            // The marker is added once the avatar is in the cache, whether loading succeeded or not
            ImageLoader.getInstance().loadImage(person.getAvatarUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Each finished load clusters again so the new marker appears, and the
                    // renderer can then read this avatar from the disk cache.
                    clusterManager.addItem(person);
                    clusterManager.cluster();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load still shows the person; the renderer then finds no cached file
                    // and draws the sex-based placeholder.
                    clusterManager.addItem(person);
                    clusterManager.cluster();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            Log.d("SearchOnMap", "hasn't avatar");
            clusterManager.addItem(person);
        }
    }

    /**
     * Loads the people inside the visible rectangle. It projects two screen corners to coordinates
     * and skips a rectangle whose key was already requested. Otherwise it sends the bounds as
     * south-west and north-east strings with request type 754. Each result goes through addPerson,
     * followed by one cluster pass.
     */
    private void registerNetworkReceiver() {
        if (map != null) {
            if (map.getProjection() != null) {
                View root = getWindow().getDecorView();
                Projection projection = map.getProjection();
                // The bottom-right point uses the whole window size, read from the decor view's
                // right and bottom edges.
                LatLng leftTop = projection.fromScreenLocation(new Point(0, 0));
                // The screen's top-left is the north-west corner and its bottom-right the
                // south-east: south and east come from the one, north and west from the other.
                LatLng rightBottom = projection.fromScreenLocation(new Point(root.getRight(), root.getBottom()));
                String key = buildAreaKey(leftTop, rightBottom);
                // The key is stored before the request is sent, so the same rectangle is not
                // requested again whatever the response.
                if (!loadedAreaKeys.contains(key)) {
                    loadedAreaKeys.add(key);
                } else {
                    return;
                }
                Request request = new Request(754);
                request.put("sw_y", Double.toString(rightBottom.latitude));
                request.put("sw_x", Double.toString(leftTop.longitude));
                request.put("ne_y", Double.toString(leftTop.latitude));
                request.put("ne_x", Double.toString(rightBottom.longitude));
                request.put("source", source);
                MyLoveRequestManager.getInstance(this).execute(request, new DefaultRequestListener(this) {
                    @Override
                    public void onRequestFinished(Request request, Bundle bundle) {
                        super.onRequestFinished(request, bundle);
                        List<OnMapPerson> personList = bundle.getParcelableArrayList("search");
                        // Missing or empty lists are ignored, and the map and cluster manager are
                        // checked again because the response arrives later.
                        if (personList != null && !personList.isEmpty() && map != null && clusterManager != null) {
                            for (OnMapPerson person : personList) {
                                addPerson(person);
                            }
                            clusterManager.cluster();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the default icon and title and shows a custom bar layout whose text is the map search
     * title. getSupportActionBar is used without a null check, so the activity needs an action
     * bar.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.action_bar_simple, null);

        TextView title = (TextView) v.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.search_on_map));

        activity.getSupportActionBar().setCustomView(v);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.search_on_map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout and action bar are set here; getting the map waits until onPostCreate.
        setContentView(R.layout.activity_map);
        setupActionBar(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The map fragment is looked up through the platform fragment manager, not the support
        // one, and cast to MapFragment.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(ru.quavinia.android.R.id.map);
        // The maps library hands the map over only through getMapAsync; the setup runs once it is
        // ready.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                setupMap();
            }
        });
    }

    /**
     * Runs when onMapReady delivers the map. It creates the cluster manager, both sets and the
     * request source, then chooses a starting centre once the map has loaded. A null map shows a
     * toast and closes the screen.
     */
    private void setupMap() {
        if (map != null) {
            clusterManager = new SearchClusterManager(this, map);
            loadedPersonKeys = new HashSet<String>();
            loadedAreaKeys = new HashSet<String>();
            final Intent intent = getIntent();
            if (intent != null) {
                // Without the extra, the default "search" source stays.
                if (intent.hasExtra("source")) {
                    source = intent.getStringExtra("source");
                }
            }
            // Choosing the centre waits until the map reports that it has loaded.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if (intent != null && intent.hasExtra("lat") && intent.hasExtra("lng")) {
                        latitude = intent.getDoubleExtra("lat", 0);
                        longitude = intent.getDoubleExtra("lng", 0);
                        String login = intent.getStringExtra("login");
                        String name = intent.getStringExtra("name");
                        String gender = intent.getStringExtra("sex");
                        String avatarSmall = intent.getStringExtra("avatar");
                        boolean strawberry = intent.getBooleanExtra("strawberry", false);
                        boolean moderated = intent.getBooleanExtra("moderated", false);
                        // Both "lat" and "lng" must be present for this branch. The flag extras
                        // default to false, and the person goes through addPerson, so that login
                        // is then marked as already loaded.
                        addPerson(new OnMapPerson(login, name, gender, avatarSmall, latitude, longitude, strawberry, moderated));
                        // A single person is shown close up, at zoom 17 rather than the default
                        // 13.
                        moveCameraWithZoom(latitude, longitude, 17f);
                    } else {
                        // Request type 8 loads the search settings;
                        // GetSearchSettingsRequestListener picks the centre from them.
                        MyLoveRequestManager.getInstance(SearchOnMapActivity.this).execute(new Request(8), new GetSearchSettingsRequestListener(SearchOnMapActivity.this));
                    }
                }
            });

        } else {
            ToastHelper.showToast(this, R.string.map_not_available);
            finish();
        }
    }

    /**
     * Cluster manager that also implements the camera-change callback, so panning or zooming the
     * map starts area loads.
     */
    private class SearchClusterManager extends ClusterManager<OnMapPerson> implements GoogleMap.OnCameraChangeListener {

        private SearchClusterManager(Context context, GoogleMap map) {
            super(context, map);
        }

        /** The camera position of the last reload (the library keeps its own one private). */
        private CameraPosition previousCameraPosition;

        // Reloads the visible area only when the camera target moved by more than a zoom-dependent threshold
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Refreshes when there is no previous position, the zoom changed, or the target moved
            // by at least zoom × 0.0001 degrees in latitude or longitude; at zoom 13 that is 0.0013 degrees.
            if (previousCameraPosition == null || previousCameraPosition.zoom != cameraPosition.zoom || !((Math.abs(previousCameraPosition.target.latitude - cameraPosition.target.latitude)) < cameraPosition.zoom * 0.0001) || !((Math.abs(previousCameraPosition.target.longitude - cameraPosition.target.longitude) < cameraPosition.zoom * 0.0001))) {
                // Worked example at zoom 13, where the threshold is 0.0013 degrees. A target
                // moving from latitude 55.7500 to 55.7510 changes nothing, while one moving to
                // 55.7520 reloads. The call goes to the outer clusterManager field, which is this
                // same instance once setupMap has run.
                previousCameraPosition = cameraPosition;
                registerNetworkReceiver();
                clusterManager.cluster();
            }

        }
    }

    /**
     * Draws each single person as a bitmap icon. A padded ImageView, sized from dimension
     * resources, is the content of markerIconGenerator. For each person the view gets that
     * person's image and the generator makes an icon from it. Because the view and generator are
     * shared, each icon is made right after its image is set.
     */
    private class PersonRenderer extends DefaultClusterRenderer<OnMapPerson> {
        private final IconGenerator markerIconGenerator = new IconGenerator(getApplicationContext());
        private final IconGenerator layoutIconGenerator = new IconGenerator(getApplicationContext());
        private final ImageView photoView;
        private final ImageView markerImageView;
        private final int imageSize;

        public PersonRenderer(GoogleMap googleMap, ClusterManager<OnMapPerson> clusterManager) {
            super(getApplicationContext(), googleMap, clusterManager);
            View multiProfile = getLayoutInflater().inflate(R.layout.marker_person, null);
            layoutIconGenerator.setContentView(multiProfile);
            photoView = (ImageView) multiProfile.findViewById(ru.quavinia.android.R.id.image);
            markerImageView = new ImageView(getApplicationContext());
            imageSize = (int) getResources().getDimension(R.dimen.custom_profile_image);
            markerImageView.setLayoutParams(new ViewGroup.LayoutParams(imageSize, imageSize));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            markerImageView.setPadding(padding, padding, padding, padding);
            markerIconGenerator.setContentView(markerImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(OnMapPerson person, MarkerOptions markerOptions) {
            // Uses the avatar bitmap only when the URL is set, the loader has a disk cache and
            // that cache holds the file. In every other case the person's sex picks the
            // placeholder.
            if (!TextUtils.isEmpty(person.getAvatarUrl())) {
                if (ImageLoader.getInstance().getDiskCache() != null) {
                    File imageFile = ImageLoader.getInstance().getDiskCache().get(person.getAvatarUrl());
                    if (imageFile != null) {
                        markerImageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                    } else {
                        markerImageView.setImageResource(UserUtil.getAvatarPlaceholder(person.getSex()));
                    }
                } else {
                    markerImageView.setImageResource(UserUtil.getAvatarPlaceholder(person.getSex()));
                }
            } else {
                markerImageView.setImageResource(UserUtil.getAvatarPlaceholder(person.getSex()));
            }
            // The icon is made from the view's current image, so it must come after the branches
            // above have set it.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIconGenerator.makeIcon()));
        }
    }

    /**
     * Picks the map's starting centre from the search settings returned by request type 8.
     */
    class GetSearchSettingsRequestListener extends DefaultRequestListener {

        private boolean loaded;

        private GetSearchSettingsRequestListener(Context context) {
            super(context);
            this.loaded = loaded;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // The result must contain the settings; they are read without a null check.
            SearchSettings settings = resultData.getParcelable("search_settings_additional");
            // Order of fallbacks: a numeric city id centres on that city; with no city or country
            // name, the user's own profile location is used; otherwise the names are geocoded. A
            // looking-for value that is no number, or a failed geocoding, centres on the stored city.
            if (settings.getLookingFor() != null && !TextUtils.isEmpty(settings.getLookingFor().trim())) {
                try {
                    // A looking-for value of "42" centres on city 42 through request type 751. A
                    // value that is not a number, such as "abc", falls back to the city id stored
                    // in preferences.
                    int cityId = Integer.parseInt(settings.getLookingFor());
                    Request personItemRequest = new Request(751);
                    personItemRequest.put("city_id", cityId);
                    MyLoveRequestManager.getInstance(SearchOnMapActivity.this).execute(personItemRequest, new DefaultRequestListener(SearchOnMapActivity.this) {
                        @Override
                        public void onRequestFinished(Request request, Bundle args) {
                            super.onRequestFinished(request, args);
                            double lat = args.getDouble("lat");
                            double lng = args.getDouble("lng");
                            moveCamera(lat, lng);
                        }
                    });
                } catch (NumberFormatException ignored) {
                    loadCityCenter(AppPreferences.getInstance().getCityId());
                }
            } else if (TextUtils.isEmpty(settings.getOrientation()) && TextUtils.isEmpty(settings.getKeyword())) {
                // Reached when looking-for is empty and both orientation and keyword are empty.
                // Request type 210 then loads the user's own profile, and
                // LoadProfileRequestListener centres on it.
                String login = AppPreferences.getInstance().getLogin();
                Request personItemRequest = new Request(210);
                personItemRequest.put("login", login);
                MyLoveRequestManager.getInstance(getApplicationContext()).execute(personItemRequest, new LoadProfileRequestListener(SearchOnMapActivity.this));
            } else {
                try {
                    Geocoder geocoder = new Geocoder(SearchOnMapActivity.this);
                    // Parts are joined keyword first, then orientation. A keyword "Kazan" with an
                    // empty orientation gives the query "Kazan"; both set gives "Kazan, Russia".
                    List<String> parts = new ArrayList<String>();
                    parts.add(settings.getKeyword());
                    parts.add(settings.getOrientation());
                    // Empty parts are dropped before joining, so a lone country gives no leading
                    // comma; one result is enough. The lookup is blocking I/O, so it runs on an io thread.
                    Single.fromCallable(() -> geocoder.getFromLocationName(TextUtils.join(", ", CollectionsUtil.removeEmpty(parts)), 1))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(addresses -> {
                                // An empty result leaves the camera where it is; only a thrown
                                // error falls back to the stored city.
                                if (!addresses.isEmpty()) {
                                    Address firstAddress = addresses.get(0);
                                    // Geocoded places are shown at zoom 7, wider than the city
                                    // zoom of 13.
                                    moveCameraWithZoom(firstAddress.getLatitude(), firstAddress.getLongitude(), 7f);
                                }
                            }, failure -> loadCityCenter(AppPreferences.getInstance().getCityId()));
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Centres on the user's own profile coordinates. A latitude or longitude of exactly 0.0 counts
     * as unknown, and the stored city centre is used instead.
     */
    private class LoadProfileRequestListener extends DefaultRequestListener {

        LoadProfileRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            Profile profile = resultData.getParcelable("profile");
            // Writes the activity's latitude and longitude fields, replacing any centre set
            // earlier.
            latitude = profile.getLatitude();
            longitude = profile.getLongitude();
            if (latitude != 0.0 && longitude != 0.0) {
                moveCamera(latitude, longitude);
            } else {
                loadCityCenter(AppPreferences.getInstance().getCityId());
            }
        }
    }

}
