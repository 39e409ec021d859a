/*
 * Holds values for an AudioState tied to its parent: empty-string text fields and an empty
 * raw-typed track list.
 */
package com.mivorio.dev2874.app204972;

import java.util.ArrayList;
import java.util.List;

final class AudioStateBuilder {
	final AudioState parent;
	String title;
	String artist;
	String album;
	String genre;
	List tracks;

	AudioStateBuilder(AudioState parent) {
		this.parent = parent;
		this.title = "";
		this.artist = "";
		this.album = "";
		this.genre = "";
		tracks = new ArrayList();
	}
}
