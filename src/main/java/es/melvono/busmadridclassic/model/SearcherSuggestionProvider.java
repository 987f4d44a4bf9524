package es.melvono.busmadridclassic.model;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries (saved by ActivitySearcher, cleared from the settings) and
 * offers them as suggestions in the action bar's SearchView.
 */
public class SearcherSuggestionProvider extends SearchRecentSuggestionsProvider {

	public static final String AUTHORITY = "es.melvono.busmadridclassic.model.SearcherSuggestionProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SearcherSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
