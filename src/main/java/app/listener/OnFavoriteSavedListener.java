package app.listener;

/**
 * Told when FavoriteStopDetailDialog has stored a favourite's alias and colour.
 */
public interface OnFavoriteSavedListener {
    void onFavoriteSaved();
}
