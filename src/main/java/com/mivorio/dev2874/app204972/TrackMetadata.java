package com.mivorio.dev2874.app204972;

/**
 * Tags read from an audio file; a tag the file does not have is null.
 */
final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackMetadata(TrackMetadataBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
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
