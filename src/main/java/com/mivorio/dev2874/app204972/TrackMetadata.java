/*
 * Immutable holder that copies the title, artist, album and year from a TrackMetadataBuilder; the
 * builder's duration and genre are not kept. empty() returns one shared instance whose fields are
 * all null.
 */
package com.mivorio.dev2874.app204972;

/**
 * Tags read from an audio file; a tag the file does not have is null.
 */
final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;

    TrackMetadata(TrackMetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
