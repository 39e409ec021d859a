/*
 * Mutable builder whose setters each return this so calls can be chained. build passes the builder
 * to TrackMetadata, which copies the fields it keeps, so later changes to the builder do not
 * affect objects already built.
 */
package com.mivorio.dev2874.app204972;

final class TrackMetadataBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    TrackMetadata build() {
        return new TrackMetadata(this);
    }
}
