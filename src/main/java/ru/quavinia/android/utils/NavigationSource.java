/*
 * Lists screens a navigation can start from, each with the path string it reports; some differ
 * from the constant name, as diaryComment gives "comment-d".
 */
package ru.quavinia.android.utils;

public enum NavigationSource {

	search("search"),

	diary("diary"),

	chat("chat"),

	photoVotes("photo-votes"),

	guests("guests"),

	diaryComment("comment-d"),

	photoComment("comment-p"),

	articleComment("comment-a"),

	gallery("gallery"),

	surprise("surprise"),

	favorites("favorites"),

	whosLike("whos-like"),

	sympathy("sympathy"),

	contest("contest");

	private String path;

	NavigationSource(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
