package ru.quavinia.android.repository;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.vo.HostsApi;

/**
 * Process-wide singleton holding the API host list, merged from saved preferences and remote
 * config and then persisted.
 */
public class NetworkRepository {

	private static NetworkRepository instance;

	private FirebaseRemoteConfig remoteConfig;
	private Map cache = new HashMap<>();
	private AppPreferences preferences;
	private List<String> hosts = new ArrayList<>();
	private List<String> backupHosts = new ArrayList<>();
	/**
	 * Set while loadHosts runs so that saveHosts skips writing back the values just read.
	 */
	private boolean updating = false;

	private NetworkRepository(FirebaseRemoteConfig remoteConfig, AppPreferences preferences) {
		this.remoteConfig = remoteConfig;
		this.preferences = preferences;
		loadHosts();
		// The fallback host is appended after loading, so it is always present but is not
		// persisted until the next saveHosts.
		if(!hosts.contains("api.love.ru")) {
			hosts.add("api.love.ru");
		}
	}

	/**
	 * With reset the cache is cleared first.
	 */
	private void applyEntries(List<HostsApi.Address> entries, boolean reset) {
		if(reset) {
			cache.clear();
		}
		Iterator<HostsApi.Address> iterator = entries.iterator();
		while (iterator.hasNext()) {
			HostsApi.Address address = iterator.next();
			cache.put(address.getHost(), address.getIp());
		}
	}

	/**
	 * Appends hosts not already present and keeps their order; reset drops all existing hosts
	 * first.
	 */
	private void mergeHosts(List<String> newHosts, boolean reset) {
		if (reset) {
			hosts.clear();
		}
		for (String newHost : newHosts) {
			if (!hosts.contains(newHost)){
				hosts.add(newHost);
			}
		}
	}

	/**
	 * Not synchronized, so concurrent first calls can each construct an instance. Later arguments
	 * are ignored once an instance exists.
	 */
	public static NetworkRepository getInstance(FirebaseRemoteConfig remoteConfig, AppPreferences preferences) {
		if (instance == null) {
			instance = new NetworkRepository(remoteConfig, preferences);
		}
		return instance;
	}

	/**
	 * A null payload or a null list leaves that part unchanged.
	 */
	public void applyHosts(HostsApi hostsApi) {
		if (hostsApi == null) {
			return;
		}
		if(hostsApi.getHosts() != null) {
			mergeHosts(hostsApi.getHosts(), hostsApi.isResetHosts());
		}
		if(hostsApi.getAddresses() != null) {
			applyEntries(hostsApi.getAddresses(), hostsApi.isResetAddresses());
		}
		saveHosts();
	}

	public void loadHosts() {
		updating = true;
		// Saved preferences are applied before remote config, so remote hosts are appended after
		// saved ones.
		applyHosts(preferences.getHostsApi());
		String remoteHost = remoteConfig.getString("addresses");
		if (!TextUtils.isEmpty(remoteHost)) {
			try {
				// Malformed JSON is swallowed, which keeps the hosts loaded so far.
				applyHosts(new Gson().fromJson(remoteHost, HostsApi.class));
			} catch (Exception ignored) {
			}
		}
		updating = false;
	}

	public void saveHosts() {
		if (updating) {
			return;
		}
		HostsApi entry = new HostsApi(hosts, backupHosts);
		preferences.setHostsApi(entry);
	}

	/** The host requests go to: the first of the list. */
	public String getBaseUrl() {
		return hosts.get(0);
	}

	/** A host that failed goes to the end of the list. */
	public void switchEndpoint(String host) {
		if (hosts.remove(host)) {
			hosts.add(host);
		}
	}

}
